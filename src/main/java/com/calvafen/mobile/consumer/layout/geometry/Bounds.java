/*
 * Immutable rectangle made of a position and a size, as computed for a rendered element. The
 * getters read straight through to the two parts.
 */
package com.calvafen.mobile.consumer.layout.geometry;

public class Bounds {

    private final Point2 position;
    private final Size size;

    public Bounds(Point2 position, Size size) {
        this.position = position;
        this.size = size;
    }

    public int getX() {
        return position.x;
    }

    public int getY() {
        return position.y;
    }

    public int getWidth() {
        return size.width;
    }

    public int getHeight() {
        return size.height;
    }
}
