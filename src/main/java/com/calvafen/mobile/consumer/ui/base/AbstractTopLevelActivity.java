/*
 * Wraps a subclass layout in a navigation drawer and keeps the drawer toggle in step with the
 * action bar. Subclasses get the drawer only by calling setContentWithDrawer; until then
 * drawerToggle is null and the toggle-related overrides defer to the superclass. The drawer menu
 * is rebuilt from the mobile config at setup and on every resume.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.navmenu.NavMenuBuilder;
import com.woodcraft.android.R;

public abstract class AbstractTopLevelActivity extends AbstractStyledActivity {

  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  protected void setContentWithDrawer(int id) {
    // The drawer root is inflated first, and its content stub is then replaced by the subclass
    // layout id.
    View contentRoot = getLayoutInflater().inflate(R.layout.root_drawer_layout, null);
    ViewStub stub = (ViewStub) contentRoot.findViewById(R.id.content_area_stub);
    stub.setLayoutResource(id);
    stub.inflate();
    // Goes through the styled setContentView so the styler runs, and the views must be attached
    // before setupDrawer looks them up by id.
    setContentView(contentRoot);
    setupDrawer();
  }

  @Override
  protected void onResume() {
    super.onResume();
    invalidateOptionsMenu();
    refreshNavigationDrawer();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle handles home taps to open or close the drawer before the styled handling, which
    // would otherwise finish the activity.
    if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the indicator with the drawer's open state after restoration.
    if (drawerToggle != null) {
      drawerToggle.syncState();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }

  private void setupDrawer() {
    // Expects the drawer root layout to contain drawer_layout, drawer_scroll and left_drawer.
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

    findViewById(R.id.drawer_scroll)
        .setBackgroundColor(MobileConfigManager.getInstance().getConfig().getIosMenuBackgroundColor());

    MobileConfigManager.getInstance().getConfig().getHamburgerMenuItems();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    MobileConfigManager.getInstance().getConfig();

    // ActionBarDrawerToggle ties together the the proper interactions
    // between the navigation drawer and the action bar app icon.

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name,
        R.string.app_name) {
      @Override
      public void onDrawerClosed(View view) {
        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
      }
    };
    // The toggle receives drawer open and close events, which drive its indicator and the menu
    // invalidation above.
    drawerLayout.setDrawerListener(drawerToggle);
    refreshNavigationDrawer();
  }

  protected void refreshNavigationDrawer() {
    LinearLayout container = (LinearLayout) findViewById(R.id.left_drawer);
    // No container means setContentWithDrawer was never used, so onResume's call does nothing.
    if (container != null) {
      container.removeAllViews();
      // The first callback reruns this method, clearing and rebuilding the menu, and the second
      // closes the drawer.
      NavMenuBuilder.buildMenu(this, getActivityTracker(), container, getMobileConfig(), new Runnable() {
        @Override
        public void run() {
          refreshNavigationDrawer();
        }
      }, new Runnable() {
        @Override
        public void run() {
          drawerLayout.closeDrawers();
        }
      });
    }
  }
}
