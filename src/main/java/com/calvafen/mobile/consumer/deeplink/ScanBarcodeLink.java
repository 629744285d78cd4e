/*
 * Deep link for the scanbarcode host with no parameters. ProductInstantSearchActivity supplies an
 * Intent that starts in barcode-scan mode, and the link shows the search icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.woodcraft.android.R;

public class ScanBarcodeLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        return ProductInstantSearchActivity.createBarcodeScanIntent(context);
    }

    @Override
    protected String buildPath() {
        return "scanbarcode";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_search_white;
    }
}
