package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Instagram grid layout, named as in the InstagramTemplateId setting.
 */
public enum InstagramRowType {
    onePerRow,
    twoPerRow,
    threePerRow,
    collage
}
