package com.calvafen.mobile.consumer.layout;

/**
 * Whether a layout tile draws a border overlay: build shows it for THIN and hides it for NONE.
 */
public enum BorderStyle {
    NONE,
    THIN
}
