/*
 * Shows one configured layout in a LayoutFragment, unless its ID matches a main-tab layout cell,
 * in which case it forwards to MainActivity at that tab and finishes. createIntent writes the
 * "LayoutID", "ShowOkay" and "Title" extras that onCreate and getActionBarTitle read back. The
 * FullscreenVideoHelper made in onCreate is exposed through getScreen, gets the first chance at
 * Back, and is released on pause. When the top menu is enabled, the cart item is kept so onResume
 * can set it up again.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.cart.CartMenuHelper;
import com.calvafen.mobile.consumer.layout.ScreenProvider;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLayout;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.woodcraft.android.R;

public class SingleLayoutActivity extends AbstractStyledActivity implements ScreenProvider {
  /**
   * Created in onCreate after the tab check; read by getScreen, onBackPressed and onPause.
   */
  private FullscreenVideoHelper fullscreenVideoHelper;
  private static final CalvaFenLogger LOG = new CalvaFenLogger("SingleLayoutActivity");
  /**
   * Stays null until onCreateOptionsMenu inflates the top menu, which happens only when
   * HAS_TOP_MENU_BAR_IN_LAYOUT is enabled.
   */
  private MenuItem cartMenuItem = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    // Expects the intent to carry extras, as createIntent builds them.
    LOG.debug("Got intent to display layout: " + extras.getString("LayoutID"));
    // If the layout is one of the main tabs, show that tab instead
    for (MobileConfigLayout layout : MobileConfigManager.getInstance().getConfig().getLayoutCells()) {
      LOG.debug(layout.getLayoutId());
      // The first cell whose ID equals the requested one wins, e.g. a cell at position 2 opens
      // MainActivity with TabNumber 2.
      if (layout.getLayoutId().equals(extras.getString("LayoutID"))) {
        Intent newIntent = new Intent(this, MainActivity.class);
        newIntent.putExtra("TabNumber", layout.getPosition());
        startActivity(newIntent);
        // Finishing keeps this screen off the back stack, and the return skips all view setup.
        finish();
        return;
      }
    }

    setContentView(R.layout.activity_misc_single_layout);

    fullscreenVideoHelper = new FullscreenVideoHelper(this);

    Button dismissButton = (Button)findViewById(R.id.dismiss_button);
    // A missing "ShowOkay" extra counts as true, so the button shows unless a caller turns it off.
    if (extras.getBoolean("ShowOkay", true)) {
      dismissButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          finish();
        }
      });
    } else {
      dismissButton.setVisibility(View.GONE);
    }

    String title = extras.getString("Title", "");
    if (!title.isEmpty()) {
    }

    // After recreation the container already holds the restored fragment, so a second one is not
    // added.
    if (getSupportFragmentManager().findFragmentById(R.id.layout_container) == null) {
      LayoutFragment fragment = LayoutFragment.newInstance(getIntent().getStringExtra("LayoutID"));
      getSupportFragmentManager().beginTransaction()
          .add(R.id.layout_container, fragment)
          .commit();
    }
  }

  @Override
  public FullscreenVideoHelper getScreen() {
    return fullscreenVideoHelper;
  }

  @Override
  public void onBackPressed() {
    // exitCustomView returning true means Back was used to leave the custom view, so the activity
    // stays open.
    if (!fullscreenVideoHelper.exitCustomView()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onPause() {
    fullscreenVideoHelper.release();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Update cart menu item if possible when we come back to the layout
    if (cartMenuItem != null) {
      CartMenuHelper.setupCartMenuItem(this, cartMenuItem);
    }
  }

  /**
   * Create an {@link Intent} to display this activity.
   * @param context The context that will make the launching of the intent.
   * @param messagingId The ID of the layout to display.
   * @param showOkayButton Whether to show the okay button.
   * @param title The title to show.
   * @return An {@link Intent} which will display this activity.
   */
  public static Intent createIntent(Context context, String messagingId, boolean showOkayButton,
      String title) {
    Intent intent = new Intent(context, SingleLayoutActivity.class);
    intent.putExtra("LayoutID", messagingId);
    intent.putExtra("ShowOkay", showOkayButton);
    // A null title is left out; getActionBarTitle then turns the missing extra into an empty
    // string.
    if (title != null) {
      intent.putExtra("Title", title);
    }
    return intent;
  }

  @Override
  protected String getActionBarTitle() {
    return com.google.common.base.Strings.nullToEmpty(getIntent().getStringExtra("Title"));
  }

  @Override
  protected String getScreenName() {
    return "LAYOUT";
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // With the flag off, no items are added, but returning true still lets the base class's menu
    // show.
    if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_TOP_MENU_BAR_IN_LAYOUT)) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.main, menu);
      MenuItem storeItem = menu.findItem(R.id.action_store_locator);
      if (MobileConfigManager.getInstance().getConfig().hasStoreLocator()) {
        storeItem.setIntent(StoresActivity.createNearMeIntent(this));
      } else {
        storeItem.setVisible(false);
      }
      cartMenuItem = menu.findItem(R.id.action_cart);
      CartMenuHelper.setupCartMenuItem(this, cartMenuItem);

      MenuItem actionSearch = menu.findItem(R.id.action_search);
      actionSearch.setIntent(new Intent(this, ProductInstantSearchActivity.class));

      // Tints the first three items by index, so this relies on R.menu.main having at least three
      // items with icons; mutate keeps the tint from reaching other users of the same drawable.
      Drawable icon = menu.getItem(0).getIcon();
      icon.mutate();
      icon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

      icon = menu.getItem(1).getIcon();
      icon.mutate();
      icon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

      icon = menu.getItem(2).getIcon();
      icon.mutate();
      icon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);
    }
    return true;
  }

}
