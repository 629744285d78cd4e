package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Scaling of search result images.
 */
public enum ImageFitMode {
    CENTER_FIT,
    CENTER_CROP
}
