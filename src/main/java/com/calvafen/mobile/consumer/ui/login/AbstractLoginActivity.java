/*
 * Sets up login-flow screens. Before the superclass creates anything, it installs a layout
 * inflater factory that applies the font named in the loaded mobile config. It then applies the
 * light theme, styles the action bar and shows the subclass's title with an up arrow. With no
 * config loaded, only the superclass setup runs. The home menu item closes the screen unless a
 * progress view is showing.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.calvafen.mobile.consumer.util.ActionBarStyler;
import com.calvafen.mobile.consumer.util.FontInflaterFactory;
import com.calvafen.mobile.consumer.util.FontManager;
import com.woodcraft.android.R;

/**
 * Abstract base activity class for activities within this package
 */
abstract class AbstractLoginActivity extends AbstractLoggingActivity {
    @Override
    public void onCreate(final Bundle savedState) {
        // The config can still be null if it has not loaded yet; font, theme and action bar setup
        // are then all skipped.
        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();
        if (mobileConfig != null) {
            boolean fontCheck = FontManager.ensureTypefaceLoaded(getAssets(),mobileConfig.getAndroidFont());  // ensure typeface is ready

            if (fontCheck) {
                FontInflaterFactory fontFactory = new FontInflaterFactory(FontManager.getTypeface(getAssets(),mobileConfig.getAndroidFont()), this);  // override default layout font inflater
                // Installed before super.onCreate so that it is in place before any view is
                // inflated; an inflater accepts a factory only once.
                LayoutInflater.from(this).setFactory(fontFactory);  // set custom font inflater
            }

            super.onCreate(savedState);
            setTheme(R.style.LightTheme);
            ActionBarStyler.styleActionBar(this);

            final ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeButtonEnabled(true);
                // The title comes from the subclass through getTitleResId.
                mActionBar.setTitle(getTitleResId());
            }
        } else {
            super.onCreate(savedState);
        }
    }

    /**
     * Subclasses return the string resource shown as the action bar title.
     */
    protected abstract int getTitleResId();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        // While progress is showing, no item is handled or passed to the superclass, so the home
        // arrow cannot close the screen mid-request.
        if (getProgressShowing()) {
            handled = false;
        } else if (item.getItemId() == android.R.id.home) {
            // close this Activity as if the back arrow were pressed
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
