package com.calvafen.mobile.consumer.ui.store;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;

/**
 * Container Activity must implement this interface so that we can let the
 * activity know when a store has been selected. What it does with that info is up to
 * it.
 */
public interface StoreSelectionListener {
    /**
     * Invoked when the user selects a particular store from the list in the {@link StoreLocatorFragment}.
     * @param store The store which was selected
     */
    void onStoreSelected(StoreModel store);
}
