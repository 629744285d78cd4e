package com.calvafen.mobile.consumer.layout;

/**
 * Corner shape of a layout tile; ROUNDED picks the rounded border and shows the mask overlay.
 */
public enum CornerStyle {
    SHARP,
    ROUNDED
}
