package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Search result cell template: the order of name, price and promotion, or the variants cell.
 */
public enum TemplateId {
    NORMAL_NAME_PRICE_PROMO,
    NORMAL_PRICE_PROMO_NAME,
    OVERLAY_NAME_PRICE_PROMO,
    VARIANTS_WISHLIST_CELL
}
