/*
 * Runs the store-locator flow, whose starting search is read from a launch-mode extra written by
 * the static create...Intent factories. On a fresh start, onCreate turns that mode into
 * StoreLocatorFragment arguments and adds the fragment under a tag; after recreation, it finds the
 * fragment again by that tag. onStoreSelected either returns the chosen store as the activity
 * result or pushes a StoreDetailFragment onto the back stack. A back-stack listener keeps
 * screenName in step with what is shown, and the up and back handlers let the locator leave its
 * full-screen map first.
 */
package com.calvafen.mobile.consumer.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

/**
 * Activity for store locator. Presents a StoreLocatorFragment as the initial fragment. Once a store is selected, either
 * returns it to the caller (select mode) or launches a StoreDetailFragment.
 */
public class StoresActivity extends AbstractStyledActivity implements StoreSelectionListener {
    /**
     * The factories write these keys and onCreate reads them back, so both sides must use the same
     * constants.
     */
    private static final String LAUNCH_MODE_EXTRA = qualify("launchMode");
    private static final String SEARCH_QUERY_EXTRA = qualify("searchQuery");
    private static final String SEARCH_LAT_EXTRA = qualify("searchLat");
    private static final String SEARCH_LONG_EXTRA = qualify("searchLong");
    private static final String SEARCH_PRODUCT_ID_EXTRA = qualify("searchProductId");
    /**
     * Returned by getScreenName and sent to the tracker; it starts as the search screen and is
     * updated only by the back-stack listener.
     */
    private String screenName = "STORE_SEARCH";
    private StoreLocatorFragment storeListFragment;
    /**
     * Read from the intent in onCreate and compared in onStoreSelected to choose between returning
     * a result and showing details.
     */
    private String launchMode = "";
    private static final String STORE_LIST_TAG = "storeList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_stores);

        Bundle extras = getIntent().getExtras();

        // Without a launch-mode extra, the activity behaves as NEAR_ME.
        launchMode = extras.getString(LAUNCH_MODE_EXTRA, LaunchMode.NEAR_ME);

        // Arguments and the fragment are created only on a fresh start, because after recreation
        // the fragment manager restores the existing fragment and adding another would show two.
        if (savedInstanceState == null) {
            Bundle fragmentArgs;
            switch (launchMode) {
                case LaunchMode.QUERY:
                    fragmentArgs = StoreLocatorFragment.createLocationArguments(true,
                            extras.getString(SEARCH_QUERY_EXTRA, ""));
                    break;
                case LaunchMode.LAT_LONG:
                    // A missing coordinate reads as 0.0, the default of Bundle.getDouble.
                    fragmentArgs = StoreLocatorFragment.createLatLongArguments(true,
                            extras.getDouble(SEARCH_LAT_EXTRA), extras.getDouble(SEARCH_LONG_EXTRA));
                    break;
                case LaunchMode.SELECT:
                    fragmentArgs = StoreLocatorFragment.createSelectArguments();
                    break;
                // NEAR_ME and any unrecognised mode land here; createProductIntent uses NEAR_ME
                // plus a product id, so the presence of that id chooses product arguments over
                // plain ones.
                default:
                    if (extras.getString(SEARCH_PRODUCT_ID_EXTRA) != null) {
                        fragmentArgs = StoreLocatorFragment.createProductArguments(true,
                                extras.getString(SEARCH_PRODUCT_ID_EXTRA));
                    } else {
                        fragmentArgs = StoreLocatorFragment.createNormalArguments(true);
                    }
                    break;
            }

            storeListFragment = new StoreLocatorFragment();
            storeListFragment.setArguments(fragmentArgs);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, storeListFragment, STORE_LIST_TAG)
                    .commit();
        } else {
            // Looking up by STORE_LIST_TAG recovers the restored fragment, so the up and back
            // handlers can still ask whether its map is full screen.
            storeListFragment = (StoreLocatorFragment) getSupportFragmentManager()
                    .findFragmentByTag(STORE_LIST_TAG);
        }

        // Depth zero means only the locator is showing, and any entry means onStoreSelected pushed
        // a detail screen. The screen is tracked on each change, including pops.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    screenName = "STORE_SEARCH";
                } else {
                    screenName = "STORE_DETAIL";
                }

                getActivityTracker().trackScreen(screenName);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentManager fm = getSupportFragmentManager();
        // Up first pops a detail screen; at depth zero it goes to the locator while its map is
        // full screen; otherwise the default handling runs.
        if (android.R.id.home == item.getItemId()) {
            if (fm.getBackStackEntryCount() != 0) {
                fm.popBackStack();
                return true;
            } else {
                if (storeListFragment != null && storeListFragment.isInFullScreenMap()) {
                    return storeListFragment.onOptionsItemSelected(item);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (storeListFragment != null && storeListFragment.isInFullScreenMap()) {
            // While the locator's map is full screen, back goes to the fragment's
            // onOptionsItemSelected with a null item instead of the default back handling.
            storeListFragment.onOptionsItemSelected(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStoreSelected(StoreModel store) {
        // In select mode the store is returned as a bundle under the "store" extra with RESULT_OK,
        // and the activity finishes without showing details.
        if (launchMode.equals(LaunchMode.SELECT)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("store", store.toBundle());
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            StoreDetailFragment fragment = new StoreDetailFragment();
            fragment.setArguments(StoreDetailFragment.newInstance(true, store));
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // The first two animations play when the detail screen enters, and the last two play
            // when it is popped. addToBackStack(null) is what lets up and back return to the
            // locator, and it fires the screen-name listener.
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragment_container, fragment, null)
                .addToBackStack(null)
                .commit();
        }
    }

    @Override
    protected String getScreenName() {
        return screenName;
    }

    public static Intent createNearMeIntent(final Context context) {
        Intent intent = new Intent(context, StoresActivity.class);
        intent.putExtra(LAUNCH_MODE_EXTRA, LaunchMode.NEAR_ME);
        return intent;
    }

    public static Intent createQueryIntent(final Context context, final String query) {
        Intent intent = new Intent(context, StoresActivity.class);
        intent.putExtra(LAUNCH_MODE_EXTRA, LaunchMode.QUERY);
        intent.putExtra(SEARCH_QUERY_EXTRA, query);
        return intent;
    }

    public static Intent createLatLongIntent(final Context context, final double latitude, final double longitude) {
        Intent intent = new Intent(context, StoresActivity.class);
        intent.putExtra(LAUNCH_MODE_EXTRA, LaunchMode.LAT_LONG);
        intent.putExtra(SEARCH_LAT_EXTRA, latitude);
        intent.putExtra(SEARCH_LONG_EXTRA, longitude);
        return intent;
    }

    public static Intent createProductIntent(final Context context, final String productId) {
        // A product search reuses NEAR_ME mode, and only the extra product id sets it apart in
        // onCreate's default branch.
        Intent intent = createNearMeIntent(context);
        intent.putExtra(SEARCH_PRODUCT_ID_EXTRA, productId);
        return intent;
    }

    /**
     * Holds the string values stored under LAUNCH_MODE_EXTRA and matched by onCreate's switch; the
     * private constructor keeps the class from being instantiated.
     */
    private static class LaunchMode {

        public static final String NEAR_ME = "nearMe";
        public static final String QUERY = "query";
        public static final String LAT_LONG = "latlong";
        public static final String SELECT = "select";

        private LaunchMode() {
        }
    }
}
