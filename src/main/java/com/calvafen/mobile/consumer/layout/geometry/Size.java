/*
 * Immutable integer width and height pair, produced by measuring a view.
 */
package com.calvafen.mobile.consumer.layout.geometry;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
