package com.calvafen.mobile.consumer.util;

import android.graphics.Color;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorJsonHelper
{
    private static final CalvaFenLogger LOG = new CalvaFenLogger("JSONHelper");

    /**
     * Keeps the array order. getJSONObject throws JSONException if any element is not an object.
     */
    public static List<JSONObject> toJsonObjectList(final JSONArray array) throws JSONException
    {
        List<JSONObject> result = com.google.common.collect.Lists.newArrayListWithCapacity(array.length());

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject jso = array.getJSONObject(i);
            result.add(jso);
        }
        return result;
    }

    public static int parseColor(JSONObject colorJson)
    {
        // A null colorJson yields dark gray.
        final int returnColor = Color.DKGRAY;
        return toAndroidColor(parseColorModel(colorJson), returnColor);
    }

    public static int parseColorWithDefault(JSONObject colorJson, int defaultColor)
    {
        return toAndroidColor(parseColorModel(colorJson), defaultColor);
    }


    /**
     * Converts a color model to an android color.
     * @param colorModel The color model returned from the server
     * @param unknownColor The return color to use if colorModel is null.
     * @return An integer in ARGB format that android can use
     */
    public static int toAndroidColor(final ColorModel colorModel, final int unknownColor)
    {
        if (colorModel == null)
        {
            LOG.warn("Color is null; returning default color");
            return unknownColor;
        }

        // alpha in colorModel is [0,1], and values in Color.argb method are [0,255]
        // so, scale alpha and return
        final int a = (int) (colorModel.getA() * 255.0);
        final int r = colorModel.getR();
        final int g = colorModel.getG();
        final int b = colorModel.getB();

        return Color.argb(a, r, g, b);
    }

    private static ColorModel parseColorModel(final JSONObject colorJson) {
        // Only a null JSON object leads to the default color; exceptions from parsing are not
        // caught here.
        return colorJson == null ? null : new com.google.gson.Gson().fromJson(colorJson.toString(), ColorModel.class);
    }
}
