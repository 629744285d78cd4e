/*
 * Fixed set of template identifiers; valueOf matches these camel-case names exactly and is
 * case-sensitive.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum PdpTemplateId {
    scrollingSwatches,
    pdpSwatchesTopImage,
    pdpSwatches,
    classicImageTop,
    classic,
    classicV2,
}
