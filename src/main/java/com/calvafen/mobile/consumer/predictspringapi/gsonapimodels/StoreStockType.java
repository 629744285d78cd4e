package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * Inventory code of a store search entry.
 */
public enum StoreStockType {
    IN_STOCK,
    LIMITED_STOCK,
    OUT_OF_STOCK
}
