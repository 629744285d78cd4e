/*
 * Hosts the main tabbed screen and the location-based geofence refresh. onCreate builds a
 * ViewPager filled from the mobile config by a ConfigPagerAdapter, binds a styled tab strip to it,
 * and creates a location-services GoogleApiClient that connects in onStart and disconnects in
 * onStop. Once connected, the last known location is used to fetch nearby geofences, which are
 * stored and then registered if the client is still connected. Each onResume and each tab change
 * runs an update check that may force or suggest an app update or reveal a reload button, and then
 * applies any tab index delivered through a "TabNumber" intent extra. onPause cancels the pending
 * update check and geofence request and releases the fullscreen video helper.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.ConnectionResult;
import com.calvafen.mobile.consumer.ConfigPagerAdapter;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.GeofenceManager;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.cart.CartMenuHelper;
import com.calvafen.mobile.consumer.layout.ScreenProvider;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLayout;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.model.GeofenceItem;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.update.AppUpdateHelper;
import com.calvafen.mobile.consumer.update.UpdateCheckListener;
import com.calvafen.mobile.consumer.update.UpdateType;
import com.calvafen.mobile.consumer.util.FontManager;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.androidpay.GeofenceHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractTopLevelActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.ui.search.SearchResultsCallbacks;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The primary activity of the application showing the tab layouts.
 */
public class MainActivity extends AbstractTopLevelActivity
        implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, ScreenProvider, SearchResultsCallbacks {

    /**
     * Shared logger for this activity; it also receives geofence request errors through
     * ApiErrorListener2.
     */
    private static final CalvaFenLogger LOG = new CalvaFenLogger(MainActivity.class);

    /**
     * Stays null until setupTabs runs, which is why getCurrentTabName and getCurrentTabConfig test
     * it before use.
     */
    private ConfigPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Handle of the most recent update check that was started, cancelled in onPause. A skipped
     * check returns null and leaves it as it was.
     */
    private String layoutSubscription;
    /**
     * Handle of the latest nearby-geofence fetch, passed to ApiClient.cancelRequests in onPause;
     * it stays null until the client first connects with a known location.
     */
    private String geofenceRequest;

    // Integer handler for pending tab page.
    private com.google.common.base.Optional<Integer> pendingTabIndex = com.google.common.base.Optional.absent();

    /**
     * Set in onCreateOptionsMenu; while it is still null, onResume skips refreshing the cart icon
     * because the menu does not exist yet.
     */
    private MenuItem cartMenuItem = null;

    /**
     * Built once in onCreate; its connection follows onStart and onStop, and each successful
     * connection triggers updateGeofences through onConnected.
     */
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;

    /**
     * Exposed through getScreen for ScreenProvider, consulted on back presses and released in
     * onPause.
     */
    private FullscreenVideoHelper fullscreenVideoHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.debug("Started up with intent: " + CalvaFenLogger.describeIntent(getIntent()));

        setContentWithDrawer(R.layout.activity_misc_main);
        AppRater.countLaunch(this);
        // The pager must be looked up before setupTabs, which attaches the adapter and the tab
        // strip to it.
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Treats the launch intent like a later one, so a TabNumber extra becomes pendingTabIndex
        // and is applied by the refreshLayouts call in onResume.
        onNewIntent(getIntent());
        setupTabs();

        // Check availability of Play services.
        com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Create Google API client
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failed connection is only logged, so onConnected and the geofence
                        // update do not run for that start.
                        LOG.error("Connection to Google API Client failed: " + connectionResult);
                    }
                }).build();

        fullscreenVideoHelper = new FullscreenVideoHelper(this);
    }

    @Override
    public FullscreenVideoHelper getScreen() {
        return fullscreenVideoHelper;
    }

    @Override
    public void onBackPressed() {
        // A true result means the press was spent leaving a fullscreen video, so the activity is
        // not closed; otherwise normal back handling runs.
        if (!fullscreenVideoHelper.exitCustomView()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected fires later and starts the geofence update.
        googleApiClient.connect();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // After this disconnect, a geofence response that arrives late is still stored, but
        // handleGeofences skips registering it.
        googleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * Google Play services - GoogleApiClient connection callbacks
     */
    @Override
    public void onConnected(Bundle bundle) {

        LOG.info("Connected to Google API Client: " + bundle);
        // Runs on every connection, so geofences are refreshed on each start of the activity.
        updateGeofences();
    }

    /* Connection to Google API Client lost */
    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; the geofence update runs again on the next onConnected.
        LOG.warn("Connection suspended: " + i);

    }

    /**
     * Reads the last known location, records it as "latitude,longitude" on the application, and
     * asynchronously fetches nearby geofences for it. Without a connected client or a known
     * location it returns before any request, leaving geofenceRequest unchanged.
     */
    private void updateGeofences() {

        // The fused location call needs a connected client, so a call made before onConnected
        // returns early.
        if (!googleApiClient.isConnected()) {
            LOG.warn("Tried updating geofences without connecting google api client");
            return;
        }

        // Get last known location. This may return null.
        final Location location = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        // The last location can be null, for example when no fix has been obtained yet; in that
        // case no request is sent.
        if (location == null) {
            LOG.info("Last known location is null. Skipping geofence update");
            return;
        }

        // Remember the current location as "latitude,longitude"
        CalvaFenApplication.getInstance().locationString = String.valueOf(
                location.getLatitude()) + "," + String.valueOf(location.getLongitude());

        // Fetch new geofences.
        // Register new geofences in response listener!
        geofenceRequest = GeofenceManager.fetchNearbyGeofences(location,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        handleGeofences((List<GeofenceItem>) o);
                    }
                    // Uses the coordinates captured when the request started, not the current
                    // position, for both storage and registration. Storage always happens, while
                    // registration needs a client that is still connected.
                    public void handleGeofences(List<GeofenceItem> geofences) {

                        // Store geofences
                        GeofenceManager.storeGeofences(location.getLatitude(),
                                location.getLongitude(), geofences);

                        // Register geofences if client is still connected.
                        if (googleApiClient.isConnected()) {
                            GeofenceHelper.registerGeofences(
                                    MainActivity.this, googleApiClient,
                                    location.getLatitude(), location.getLongitude(),
                                    geofences, false);
                        }
                    }
                },
                new ApiErrorListener2(LOG)
        );
    }

    /**
     * Builds the pages from the current mobile config and styles the tab strip from the same
     * config. Tab changes are tracked for analytics and rerun the update check.
     */
    private void setupTabs() {
        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        LOG.debug("Setting up tabs");
        // The cart is loaded before the config-driven pages are created.
        CartManager.loadCart();
        pagerAdapter = new ConfigPagerAdapter(this, config, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        com.google.common.base.Optional<String> fontConfig = config.getMenuTextStyles().getFont();
        // The custom typeface is applied only when the config names a font and FontManager loads
        // it; otherwise the strip keeps its default typeface.
        if (fontConfig.isPresent() && FontManager.ensureTypefaceLoaded(getAssets(), fontConfig.get())) {
            tabStrip.setTypeface(FontManager.getTypeface(getAssets(), fontConfig.get()), Typeface.NORMAL);
        }
        // The pager already has its adapter at this point, which the tab strip needs in order to
        // build its tabs.
        tabStrip.setViewPager(viewPager);
        // The strip forwards page changes to this listener. Each selection reports the new tab's
        // title and reruns refreshLayouts.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                HashMap<String, Object> contextData = new HashMap<>();
                // getCurrentTabName reads the pager's current item, which is already the newly
                // selected page i.
                contextData.put("s.prop16", getCurrentTabName());
                getActivityTracker().trackWithProperties(new TrackingEvent(
                        EventType.NAVIGATION, AnalyticsEvent.CHANGE_TAB, getCurrentTabName()), contextData);

                refreshLayouts();
            }
        });
        // Sizes are given in dp and converted to pixels for this device: a 4dp indicator and 10dp
        // text.
        tabStrip.setIndicatorHeight(ViewStyler.dpToPx(4, this));
        tabStrip.setTextSize(ViewStyler.dpToPx(10, this));
        tabStrip.setIndicatorColor(config.getPrimaryButtonColor());
        tabStrip.setTextColor(config.getTabTextColor());
        tabStrip.setBackgroundColor(config.getTabColor());
    }


    @Override
    public void onResume() {
        super.onResume();

        // The update check and any pending tab switch run on every resume, not just on the first
        // one.
        refreshLayouts();
        // This refreshes the cart icon after returning from other screens; the null check covers
        // resumes that happen before the menu is built.
        if (cartMenuItem != null) {
            CartMenuHelper.setupCartMenuItem(this, cartMenuItem);
        }
    }

    /**
     * Reveals the reload button. Tapping it makes the adapter reload its layouts, requests a
     * redraw of the pager and hides the button again, so it reappears only after a later check
     * reports changed layouts.
     */
    private void showUpdateButton() {
        final View updateButton = findViewById(R.id.update_button);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerAdapter.reloadLayouts();
                viewPager.postInvalidate();
                updateButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts an asynchronous update check and then applies pendingTabIndex once the pager is
     * ready, since both need to happen on resume and on each tab change.
     */
    private void refreshLayouts() {
        String check = AppUpdateHelper.checkForUpdates(new UpdateCheckListener() {
            @Override
            public void onUpdateChecked(String latestVersion, UpdateType updateType, List<JSONObject> updatedLayouts) {
                // A version that differs from the running one triggers FORCED handling, which
                // starts the forced update and returns before any layout handling, or MAJOR
                // handling, which suggests an update and continues. Other update types change
                // nothing here. For example, if the running version equals latestVersion, the code
                // goes straight to the layout count.
                if (!CalvaFenApplication.getInstance().getVersionName().equals(latestVersion)) {
                    // The updated version is different from what we're using...
                    if (updateType == UpdateType.FORCED) {
                        AppUpdateHelper.startForcedUpdate(MainActivity.this);
                        return;
                    } else if (updateType == UpdateType.MAJOR) {
                        AppUpdateHelper.suggestUpdate(MainActivity.this);
                    }
                }
                LOG.info(updatedLayouts.size() + " layouts updated");
                // Any changed layout shows the reload button rather than reloading at once, so the
                // visible page is not swapped under the user.
                if (!updatedLayouts.isEmpty()) {
                    showUpdateButton();
                }

            }
        });
        if (check != null) {
            layoutSubscription = check;
        }

        // Posting defers the tab change until the pager has processed its pending layout. The
        // second check inside run turns into a no-op any runnable queued by another refreshLayouts
        // call before the first one ran. Clearing the index afterwards makes it apply only once.
        // For example, TabNumber=2 leads to setCurrentItem(2, true) and then to absent.
        if (pendingTabIndex.isPresent()) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (pendingTabIndex.isPresent()) {
                        LOG.debug("Setting tab to position: " + pendingTabIndex.get());
                        LOG.debug("viewPager child count: " + viewPager.getChildCount());
                        viewPager.setCurrentItem(pendingTabIndex.get(), true);
                        pendingTabIndex = com.google.common.base.Optional.absent();
                    }
                }
            });
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onPause() {
        // Both in-flight requests are dropped so that their callbacks do not run against a paused
        // activity.
        AppUpdateHelper.cancelRequests(layoutSubscription);
        ApiClient.cancelRequests(geofenceRequest);
        fullscreenVideoHelper.release();
        super.onPause();
    }

    @Override
    public void onResultSelected(Product product) {
        startActivity(ProductDetailActivity.intentForProductJson(this, product));
    }

    @Override
    public void onLoadMore() {
        // When more search results are requested, the soft keyboard is hidden.
        hideSoftInput();
    }

    @Override
    protected String getScreenName() {
        // Reports the title of the current tab, which is null until the tabs exist.
        return getCurrentTabName();
    }

    public String getCurrentTabName() {
        // The view fields are set only after onCreate runs, so early callers get null instead of
        // an exception.
        if (pagerAdapter == null || viewPager == null) {
            return null;
        }
        return pagerAdapter.getTabTitle(viewPager.getCurrentItem()).toString();
    }

    public String getCurrentTabKey() {
        // Returns the layout id of the selected tab, or null when there is no tab config.
        MobileConfigLayout config = getCurrentTabConfig();
        return config == null ? null : config.getLayoutId();
    }

    public MobileConfigLayout getCurrentTabConfig() {
        if (pagerAdapter == null || viewPager == null) {
            return null;
        }
        return pagerAdapter.getLayoutConfig(viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        // Change search icon to a "tintable" icon
        Drawable searchIcon = menu.getItem(1).getIcon();
        // mutate gives this icon its own drawable state, so the tint does not change every other
        // use of the same icon resource.
        searchIcon.mutate();
        searchIcon.setColorFilter(MobileConfigManager.getInstance()
                .getConfig().getIosTintColor(),
                PorterDuff.Mode.SRC_IN);

        MenuItem storeLocatorItem = menu.findItem(R.id.action_store_locator);
        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        // The store locator opens the near-me store list when the config enables it; otherwise the
        // item is hidden.
        if (config.hasStoreLocator()) {
            storeLocatorItem.setIntent(StoresActivity.createNearMeIntent(this));
        } else {
            storeLocatorItem.setVisible(false);
        }

        // Change cart icon
        cartMenuItem = menu.findItem(R.id.action_cart);
        // The cart item is set up here and kept in cartMenuItem, so onResume can refresh it later.
        CartMenuHelper.setupCartMenuItem(this, cartMenuItem);

        // Change hamburger icon to "tintable" icon.
        Drawable hamburgerIcon = menu.getItem(0).getIcon();
        // mutate is called for the same reason as for the search icon, so only this copy gets the
        // tint color.
        hamburgerIcon.mutate();
        hamburgerIcon.setColorFilter(MobileConfigManager.getInstance()
                .getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

        // Link the search menu item with ProductInstantSearchActivity
        menu.findItem(R.id.action_search).setIntent(
                new Intent(this, ProductInstantSearchActivity.class));

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only store-locator taps are tracked. Every item, that one included, is then passed to
        // the superclass handler.
        switch (item.getItemId()) {
            case R.id.action_store_locator:
                getActivityTracker().track(new TrackingEvent(
                        EventType.NAVIGATION, AnalyticsEvent.STORE_LOCATOR));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the stored one, so later getIntent calls see the latest launch
        // data.
        setIntent(intent);
        LOG.debug("Got new intent: " + CalvaFenLogger.describeIntent(getIntent()));
        if (intent.hasExtra("TabNumber")) {
            // The default of 0 is never used, because the extra is known to exist here.
            pendingTabIndex = com.google.common.base.Optional.of(intent.getIntExtra("TabNumber", 0)); // default tab index 0
            // Removing the extra and storing the intent again ensures the same intent cannot queue
            // the tab jump a second time.
            intent.removeExtra("TabNumber");
            setIntent(intent);
        }
    }

}
