/*
 * Update screen whose one button launches the store intent built by AppUpdateHelper.marketIntent.
 * If no app can handle that intent, the ActivityNotFoundException is caught and the user stays on
 * this screen.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.View;

import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.update.AppUpdateHelper;
import com.woodcraft.android.R;

public class ForcedUpdateActivity extends AbstractStyledActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_forced_update);

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(AppUpdateHelper.marketIntent());
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; the update screen stays.
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "FORCED_UPDATE";
    }
}
