/*
 * Names the kinds of item a wishlist holds: event, product and promotion.
 */
package com.calvafen.mobile.consumer.wishlist;

public enum WishlistItemType {
    EVENT, PRODUCT, PROMOTION
}
