/*
 * Immutable integer x and y pair used as an element's position.
 */
package com.calvafen.mobile.consumer.layout.geometry;

public class Point2 {
    public final int x;
    public final int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
