package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Text decoration of layout JSON.
 */
public enum Type {
    REGULAR,
    BOLD,
    ITALIC,
    UNDERLINE,
    STRIKETHROUGH,
    UPPERCASE
}
