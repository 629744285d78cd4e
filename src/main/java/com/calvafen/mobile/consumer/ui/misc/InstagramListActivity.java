/*
 * Screen that only inflates its list layout and returns "PRODUCT_SEARCH" as its screen name.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;

import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

public class InstagramListActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger log = new CalvaFenLogger(InstagramListActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_instagram_list);
    }

    @Override
    protected String getScreenName() {
        return "PRODUCT_SEARCH";
    }
}
