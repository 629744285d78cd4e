/*
 * Gson model of a color with alpha as a fraction from 0 to 1 and red, green and blue as integers.
 * The int constructor and toAndroidColor convert to and from Android's packed int colors through
 * android.graphics.Color.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class ColorModel {
    @SerializedName("a")
    private Double alpha;

    @SerializedName("r")
    private int red;

    @SerializedName("g")
    private int green;

    @SerializedName("b")
    private int blue;
    
    public ColorModel() {
        
    }

    public ColorModel(double alpha, int red, int green, int blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Example: opaque pure red, 0xFFFF0000, gives alpha 255 / 255.0 = 1.0, red 255, green 0 and
     * blue 0.
     */
    public ColorModel(int color) {
        this(Color.alpha(color) / 255.0, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Scales alpha back to 0..255 and truncates, so getA() of 0.5 gives (int) 127.5 = 127; a
     * missing alpha counts as 1.0 and gives 255.
     */
    public int toAndroidColor() {
        return Color.argb((int) (getA() * 255), getR(), getG(), getB());
    }

    // Alpha defaults to fully opaque when absent
    public double getA() {
        return alpha == null ? 1.0 : alpha;
    }

    public void setA(Double alpha) {
        this.alpha = alpha;
    }

    public int getR() {
        return red;
    }

    public void setR(int red) {
        this.red = red;
    }

    public int getG() {
        return green;
    }

    public void setG(int green) {
        this.green = green;
    }

    public int getB() {
        return blue;
    }

    public void setB(int blue) {
        this.blue = blue;
    }


}
