package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Product banner content.
 */
public enum BannerType {
    TEXT,
    IMAGE
}
