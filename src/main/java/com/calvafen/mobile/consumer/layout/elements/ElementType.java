/*
 * Lists the kinds of element a layout description can hold, and turns an element's name string
 * into one of these kinds so that each element can be built by kind.
 */
package com.calvafen.mobile.consumer.layout.elements;

/**
 * Kinds of layout elements; unrecognised element names map to UNKNOWN.
 */
public enum ElementType {
  LABEL, PRODUCT_IMAGE, SALE_PRICE_LABEL, LIST_PRICE_LABEL, VARIANT_BUTTON, ADD_TO_CART_BUTTON, WISHLIST_BUTTON,
  VIEW_GROUP, STATIC_LABEL, STATIC_IMAGE, VIDEO, RATINGS_SUMMARY, RATINGS_HISTOGRAM, REVIEWS_LIST, EXPRESS_CHECKOUT,
  UNKNOWN;

  /**
   * Compares name against a fixed list of names, ignoring case, and the first match wins. The
   * names differ from the constant names, so "cartButton" or "CARTBUTTON" gives ADD_TO_CART_BUTTON
   * while "ADD_TO_CART_BUTTON" gives UNKNOWN, and "productPriceLabel" gives SALE_PRICE_LABEL. A
   * null name throws NullPointerException, because equalsIgnoreCase is called on it.
   */
  public static ElementType fromName(String name) {
    return name.equalsIgnoreCase("label") ? LABEL
        : name.equalsIgnoreCase("productImage") ? PRODUCT_IMAGE
            : name.equalsIgnoreCase("productPriceLabel") ? SALE_PRICE_LABEL
                : name.equalsIgnoreCase("originalPriceLabel") ? LIST_PRICE_LABEL
                    : name.equalsIgnoreCase("variantButton") ? VARIANT_BUTTON
                        : name.equalsIgnoreCase("cartButton") ? ADD_TO_CART_BUTTON
                            : name.equalsIgnoreCase("wishlistButton") ? WISHLIST_BUTTON
                                : name.equalsIgnoreCase("viewGroup") ? VIEW_GROUP
                                    : name.equalsIgnoreCase("staticLabel") ? STATIC_LABEL
                                        : name.equalsIgnoreCase("staticImage") ? STATIC_IMAGE
                                            : name.equalsIgnoreCase("video") ? VIDEO
                                                : name.equalsIgnoreCase("ratingsSummary") ? RATINGS_SUMMARY
                                                    : name.equalsIgnoreCase("ratingsHistogram") ? RATINGS_HISTOGRAM
                                                        : name.equalsIgnoreCase("reviewsList") ? REVIEWS_LIST
                                                            : name.equalsIgnoreCase("expressCheckout") ? EXPRESS_CHECKOUT
                                                                : UNKNOWN;

  }
}
