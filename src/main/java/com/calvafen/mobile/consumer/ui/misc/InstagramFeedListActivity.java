/*
 * Hosts the media feed screen: it sets the layout, which presumably contains the feed fragment,
 * and returns "INSTAGRAM_FEED" as its screen name; createIntent gives callers a plain intent to
 * open it.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

public class InstagramFeedListActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger log = new CalvaFenLogger(InstagramFeedListActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_instagram_feed_list);
    }

    @Override
    protected String getScreenName() {
        return "INSTAGRAM_FEED";
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, InstagramFeedListActivity.class);
    }
}
