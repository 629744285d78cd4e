package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Image banner height: S, M or L.
 */
public enum BannerSize {
    S,
    M,
    L
}
