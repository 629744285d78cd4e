/*
 * Refuses to start without a loaded mobile config. Before the framework's onCreate it uses that
 * config to choose the window feature, theme and a font-applying inflater factory. After creation
 * it styles the action bar, shows either a title or a logo, and records whether this is the first
 * activity, so the home button can relaunch the main screen. Every setContentView variant
 * reapplies the config styler to the whole window, and menu selections are ignored while the
 * progress overlay shows.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.misc.AppRater;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.util.ActionBarStyler;
import com.calvafen.mobile.consumer.util.FontInflaterFactory;
import com.calvafen.mobile.consumer.util.FontManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

public abstract class AbstractStyledActivity extends AbstractLoggingActivity {

  private static final CalvaFenLogger logger = new CalvaFenLogger(AbstractStyledActivity.class);

  protected boolean launchMainOnHome;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    MobileConfig config = getMobileConfig();

    // With no config, creation fails with IllegalStateException instead of continuing with
    // defaults.
    if (config == null) {
      logger.fatal("Somehow tried to start a CalvaFenActivity without the mobile config: " + CalvaFenLogger.describeIntent(getIntent()));
      throw new IllegalStateException("Configuration needed before activity can start.");
    }

    // A window feature must be requested before any content is added, so this comes before
    // super.onCreate and setContentView.
    getWindow().requestFeature(getWindowFeature());
    if (AppRater.isAppLaunched(this)) {
      AppRater.countClick(this);
    }

    // Set before super.onCreate so every view inflated afterwards uses the light theme.
    if (!usesDarkTheme()) {
      setTheme(R.style.LightTheme);
    }

    // The factory is installed only when the typeface loads, and before super.onCreate, because a
    // LayoutInflater accepts a factory only once.
    if (FontManager.ensureTypefaceLoaded(getAssets(), config.getAndroidFont())) {
      FontInflaterFactory factory = new FontInflaterFactory(FontManager.getTypeface(getAssets(), config
          .getAndroidFont()), this);
      LayoutInflater inflater = LayoutInflater.from(this);
      inflater.setFactory(factory);
    }

    super.onCreate(savedInstanceState);

    ActionBarStyler.styleActionBar(this);
    setupActionBar();

    // Computed after creation and read by onOptionsItemSelected when home is pressed.
    launchMainOnHome = WaitForMobileConfigActivity.isFirstActivity(this);

  }

  /**
   * Public so AbstractBaseFragment can call it. An empty title, which is the default, shows the
   * logo layout as a custom view instead of text.
   */
  public void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      String title = getActionBarTitle();
      if (title.isEmpty()) {
        actionBar.setCustomView(R.layout.action_bar_logo);
        actionBar.setDisplayShowCustomEnabled(true);
      } else {
        actionBar.setTitle(title);
      }
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after each content change over the decor root, so the action bar and overlay views are
    // styled as well.
    MobileConfigManager.getInstance().getStyler().applyStyles(getContentRoot());
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    MobileConfigManager.getInstance().getStyler().applyStyles(getContentRoot());
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    MobileConfigManager.getInstance().getStyler().applyStyles(getContentRoot());
  }

  protected MobileConfig getMobileConfig() {
    return MobileConfigManager.getInstance().getConfig();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (getProgressShowing()) {
      // While the overlay shows, every item, home included, returns false and is not handled.
      return false;
    }
    if (item.getItemId() == android.R.id.home) {
      if (launchMainOnHome) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity in the task forward and removes the activities
        // above it; this activity then finishes either way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Subclass hooks; the defaults give the logo, no extra window feature and the light theme.
   */
  protected String getActionBarTitle() {
    return "";
  }

  protected int getWindowFeature() {
    return 0;
  }

  protected boolean usesDarkTheme() {
    return false;
  }

}
