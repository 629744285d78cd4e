/*
 * Shows store search results as a list of store summary views and as markers on a Google map, and
 * tells the host activity which store the user picked. Startup arguments set a mode that picks the
 * first search: a typed location, fixed coordinates, or the device location once location services
 * connect. Every search, whether from typed text, an autocomplete suggestion, coordinates or the
 * device location, ends in handleSearchResponse, which rebuilds the list, the markers and the
 * camera and keeps the response so it can be drawn again. A small non-interactive map sits above
 * the list; tapping it or the map button swaps in a full-screen map fragment, and getMapFragment
 * uses the shared full-screen flag to decide which map later results are drawn on.
 */
package com.calvafen.mobile.consumer.ui.store;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CityAutocompleteResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LocationModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponseEntry;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.SearchViewStyler;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.StoreSummaryView;
import com.woodcraft.android.R;

import java.util.List;
import java.util.Map;

/**
 * A fragment which can either display a list of stores, or select a single store to be the preferred store,
 * depending on its creation parameters.
 */
public class StoreLocatorFragment extends AbstractBaseFragment
        implements
        SearchView.OnQueryTextListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener {

    private static final CalvaFenLogger LOGGER = new CalvaFenLogger(StoreLocatorFragment.class);

    /**
     * Used when the latitude or longitude string resource is empty; see getConfiguredLocation.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(38.223, -96.16);
    /**
     * Bundle keys and mode values read in onCreate and written by the static create*Arguments
     * factories; the mode string stays fixed for the fragment's life and is compared with equals
     * throughout.
     */
    private static final String MODE_KEY = "mode";
    private static final String NORMAL_MODE = "normal";
    private static final String SELECT_MODE = "select";
    private static final String LOCATION_MODE = "location";
    private static final String SEARCH_LOCATION_KEY = "searchLocation";
    private static final String LATLONG_MODE = "latlong";
    private static final String SEARCH_LATITUDE_KEY = "searchLat";
    private static final String SEARCH_LONGITUDE_KEY = "searchLong";
    private static final String PRODUCT_ID_KEY = "searchProductId";

    /**
     * Tag used to find the full-screen map fragment again, both when removing it in showListView
     * and in getMapFragment.
     */
    private static final String FULL_SCREEN_MAP_TAG = "Full Screen Map Tag";

    private TextView statusText;
    private ViewGroup storeListContainer;
    private SearchView searchView;
    private ImageView currentLocationButton;
    private ImageView mapViewButton;
    private ImageView listViewButton;
    /**
     * Stays null until a text search is submitted; onConnected only starts an automatic location
     * search while it is null, and the empty-results message includes it when set.
     */
    private String searchQuery = null;
    /**
     * Kept so the list and markers can be redrawn without a new request when switching between the
     * list and the full-screen map.
     */
    private StoreSearchResponse lastSearchResponse = null;
    /**
     * Filled as markers are added and cleared with the map, so that onMarkerClick can map a tapped
     * marker back to its store.
     */
    private final Map<Marker, StoreModel> storeByMarker = Maps.newHashMap();
    private String mode = NORMAL_MODE;

    /**
     * Each is set in onCreate only for the mode that needs it (locationQuery for the location
     * mode, both coordinates for the lat/long mode) and read with get() in runInitialSearch under
     * the same mode check.
     */
    private Optional<String> locationQuery = Optional.absent();
    private Optional<Double> searchLatitude = Optional.absent();
    private Optional<Double> searchLongitude = Optional.absent();
    private Optional<String> productId = Optional.absent();

    /**
     * Handle returned by the request factory and passed to ApiClient.cancelRequests in onPause;
     * each new search overwrites it, so only the latest search request is cancelled there.
     */
    private String storeSearchRequest;

    /**
     * Static, so every instance of this fragment shares this value and it outlives any single
     * instance; getMapFragment uses it to choose between the full-screen and the mini map.
     */
    private static boolean inFullScreenMap = false;

    /**
     * Container Activity must implement this interface
     */
    private StoreSelectionListener listener;

    /**
     * Google API client used for location services
     */
    private GoogleApiClient locationClient;


    /**
     * Handle of the latest autocomplete request, cancelled in onPause like storeSearchRequest.
     */
    private String cityAutocompleteRequest;
    /**
     * Upper limit on how many stores buildBounds fits into the camera, read from mobile config in
     * onCreate.
     */
    private int maxStores;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time so every later listener.onStoreSelected call can assume a
        // non-null listener.
        if(activity instanceof StoreSelectionListener) {
            listener = (StoreSelectionListener) activity;
        } else {
            throw new IllegalArgumentException("Host activity must implement callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment created without arguments behaves like a normal, non-full-screen locator.
        if(args == null) {
            args = createNormalArguments(false);
        }
        mode = args.getString(MODE_KEY, NORMAL_MODE);
        // A missing location string becomes an empty query, and missing coordinates fall back to
        // the configured location, so runInitialSearch can call get() on these Optionals without a
        // presence check.
        if (mode.equals(LOCATION_MODE)) {
            locationQuery = Optional.of(args.getString(SEARCH_LOCATION_KEY, ""));
        } else if (mode.equals(LATLONG_MODE)) {
            searchLatitude = Optional.of(args.getDouble(SEARCH_LATITUDE_KEY, getConfiguredLocation().latitude));
            searchLongitude = Optional.of(args.getDouble(SEARCH_LONGITUDE_KEY, getConfiguredLocation().longitude));
        }
        // Absent unless the product arguments set it; when present, searches ask for stock of that
        // product and store views show a stock status.
        productId = Optional.fromNullable(args.getString(PRODUCT_ID_KEY));
        maxStores = MobileConfigManager.getInstance().getConfig().getNumberOfStoresToBoundMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_store_locator, container, false);

        ViewGroup embeddedActionArea = (ViewGroup) rootView.findViewById(R.id.embedded_action_area);
        // When the fragment owns the action bar, configureActionBar wires the action bar's search
        // widgets instead, so the embedded copy is hidden and searchView is only set from there.
        if(ownsActionBar()) {
            embeddedActionArea.setVisibility(View.GONE);
        } else {
            searchView = (SearchView) embeddedActionArea.findViewById(R.id.search);
            // Keeps the search field expanded but unfocused, so the keyboard does not open by
            // itself when the view is created.
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(false);
            searchView.setFocusable(false);
            searchView.setFocusableInTouchMode(false);
            searchView.clearFocus();

            setupSearchViews(searchView,
                    (ImageView) embeddedActionArea.findViewById(R.id.get_current_location),
                    (ImageView) embeddedActionArea.findViewById(R.id.switch_to_map_view),
                    (ImageView) embeddedActionArea.findViewById(R.id.switch_to_list_view));
        }

        // Setup the mini map
        FragmentManager fragmentManager = getChildFragmentManager();

        // On recreation the child fragment manager may already hold a map in this container;
        // reusing it avoids stacking a second map fragment.
        SupportMapFragment mapFragment =
                (SupportMapFragment)
                fragmentManager.findFragmentById(R.id.store_minimap_area);
        if(mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.store_minimap_area, mapFragment);
            fragmentTransaction.commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The mini map is a non-interactive preview: gestures are off, any tap opens the
                // full-screen map, and marker taps still reach onMarkerClick.
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setPadding(0, 0, 0, 0);
                // Starts at zoom level 3 over the configured location until search results move
                // the camera.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getConfiguredLocation(), 3));
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        showFullScreenMap();
                    }
                });
                googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) StoreLocatorFragment.this);
                // The first search runs only after the mini map is ready, so handleSearchResponse
                // always has a map to draw markers on.
                runInitialSearch();
            }
        });

        storeListContainer = (ViewGroup) rootView.findViewById(R.id.store_list);
        statusText = (TextView) rootView.findViewById(R.id.status);
        return rootView;
    }

    /**
     * Gets the latitude/longitude from the configured string resources, if present, else
     * returns the default location.
     */
    private LatLng getConfiguredLocation() {
        // Both resources must be non-empty to be used; otherwise DEFAULT_LOCATION is returned. A
        // non-numeric value makes Double.parseDouble throw NumberFormatException.
        String latitudeString = getString(R.string.latitude);
        String longitudeString = getString(R.string.longitude);
        if(latitudeString == null || longitudeString == null ||
                latitudeString.isEmpty() || longitudeString.isEmpty()) {
            return DEFAULT_LOCATION;
        }
        return new LatLng(Double.parseDouble(latitudeString), Double.parseDouble(longitudeString));
    }

    private void runInitialSearch() {
        // Normal and select modes start nothing here; they wait for onConnected to run a device
        // location search. The location mode puts the text into the search field and submits it,
        // so the search goes through the same path as a typed query.
        if (mode.equals(LOCATION_MODE)) {
            searchView.setQuery(locationQuery.get(), false);
            onQueryTextSubmit(locationQuery.get());
        } else if (mode.equals(LATLONG_MODE)) {
            storeSearchRequest = ApiRequestFactory.searchStoresByCoordinates(
                            searchLatitude.get(),
                            searchLongitude.get(),
                            productId,
                            new Response.Listener<StoreSearchResponse>() {
                                @Override
                                public void onResponse(StoreSearchResponse response) {
                                    handleSearchResponse(response, true);
                                }

                            },
                            new ApiErrorListener2());
        }
    }

    /**
     * Reads the static flag, so it reflects the last map state set by any instance of this
     * fragment.
     */
    public boolean isInFullScreenMap() {
        return inFullScreenMap;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // Location services are only built here; onStart connects and onStop disconnects, and the
        // callbacks below drive the current-location button and the automatic first search.
        locationClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();
    }

    @Override
    protected void configureActionBar(ActionBar bar) {
        // Inflates the custom action bar layout and attaches it to the bar; its search field and
        // buttons are then wired exactly like the embedded ones.
        SearchViewStyler.styleSearchView(((AppCompatActivity)getActivity()),
                R.layout.action_bar_store_search,
                R.id.search,
                false, true);

        View customSearchView = bar.getCustomView();
        setupSearchViews((SearchView) customSearchView.findViewById(R.id.search),
                (ImageView) customSearchView.findViewById(R.id.get_current_location),
                (ImageView) customSearchView.findViewById(R.id.switch_to_map_view),
                (ImageView) customSearchView.findViewById(R.id.switch_to_list_view));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on searchView having been set earlier by onCreateView or configureActionBar.
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Stores the widgets in the fields that the rest of the fragment uses and tints all three
     * icons with the configured tint color. The map and list buttons swap visibility in
     * showFullScreenMap and showListView, so only one of them shows at a time.
     */
    private void setupSearchViews(final SearchView searchView,
                                  final ImageView currentLocationButton,
                                  final ImageView mapViewButton,
                                  final ImageView listViewButton) {
        this.searchView = searchView;
        this.currentLocationButton = currentLocationButton;
        this.mapViewButton = mapViewButton;
        this.listViewButton = listViewButton;

        IconResolver.setIconTint(this.currentLocationButton,
                MobileConfigManager.getInstance().getConfig().getIosTintColor());

        IconResolver.setIconTint(this.mapViewButton,
                MobileConfigManager.getInstance().getConfig().getIosTintColor());

        IconResolver.setIconTint(this.listViewButton,
                MobileConfigManager.getInstance().getConfig().getIosTintColor());

        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does not search at once; the permission check may first show a dialog or ask for
                // permission, and the search then continues in onRequestPermissionsResult.
                checkLocationPermissionAndSearch();
            }
        });

        mapViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityTracker().track(
                        new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.MAP_VIEW));
                showFullScreenMap();
            }
        });

        listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.LIST_VIEW));
                showListView();
            }
        });
    }

    private void requestCurrentLocationSearch() {
        LOGGER.debug("Finding users's current location");
        hideKeyboard();

        // getLastLocation can return null when no fix is known; the user then falls back to the
        // default location resource, or to a toast and the keyboard when that resource is empty.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        if (currentLocation == null) {
            String defaultLocation = getString(R.string.default_location);
            if(defaultLocation != null && !defaultLocation.isEmpty()) {
                onQueryTextSubmit(defaultLocation);
            } else {
                Toast toast = Toast.makeText(getActivity(), "Enter your zip code or city to find nearby stores", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 60);
                toast.show();
                showKeyboardAndSelectSearchView();
            }
        } else {
            // Saved as a "latitude,longitude" string, for example 40.5 and -73.2 give
            // "40.5,-73.2"; handleSearchResponse later overwrites it with the query location only
            // under the conditions noted there.
            CalvaFenApplication.getInstance().lastKnownLocation = String.valueOf(currentLocation.getLatitude()) + "," + String.valueOf(currentLocation.getLongitude());
            storeSearchRequest = ApiRequestFactory.searchStoresByCoordinates(
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            productId,
                            new Response.Listener<StoreSearchResponse>() {
                                @Override
                                public void onResponse(StoreSearchResponse response) {
                                    handleSearchResponse(response, true);
                                }
                            },
                            new ApiErrorListener2());
        }
    }

    private void showFullScreenMap() {
        // Without a view there is nothing to hide or add, so the call does nothing.
        if(getView() != null) {
            getView().findViewById(R.id.store_list_scroll_view).setVisibility(View.GONE);
            inFullScreenMap = true;

            // Show the full screen map
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Running pending transactions at once makes the new fragment findable by tag, because
            // getMapFragment looks it up immediately after this point.
            ft.add(R.id.store_list_layout_frame, new SupportMapFragment(), FULL_SCREEN_MAP_TAG).commit();
            fragmentManager.executePendingTransactions();
            // The redraw is posted to the view's queue and then waits for the new map, so the
            // markers and camera are applied to the full-screen map rather than the mini map; with
            // no earlier response the full-screen map shows nothing.
            if (lastSearchResponse != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        getMapFragment().getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                // The camera listener does nothing; the marker listener lets taps
                                // on full-screen markers select a store.
                                googleMap.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) StoreLocatorFragment.this);
                                googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) StoreLocatorFragment.this);
                                // Passing false moves the camera without animation, since these
                                // are the same results shown again.
                                handleSearchResponse(lastSearchResponse, false);
                            }
                        });
                    }
                });
            }

            listViewButton.setVisibility(View.VISIBLE);
            mapViewButton.setVisibility(View.GONE);
        }
    }

    private void showListView() {
        if(getView() != null) {
            // Removes the full-screen map if present, clears the flag so getMapFragment returns
            // the mini map again, and redraws the last results on it without animation.
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fullScreenMapFragment = fragmentManager.findFragmentByTag(FULL_SCREEN_MAP_TAG);
            if (fullScreenMapFragment != null) {
                fragmentManager.beginTransaction().remove(fullScreenMapFragment).commit();
            }
            getView().findViewById(R.id.store_list_scroll_view).setVisibility(View.VISIBLE);
            inFullScreenMap = false;

            if (lastSearchResponse != null) {
                handleSearchResponse(lastSearchResponse, false);
            }

            listViewButton.setVisibility(View.GONE);
            mapViewButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the full-screen map shows, any options item, such as the up button, returns to the
        // list instead of reaching the superclass.
        if (inFullScreenMap) {
            showListView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs pending child transactions first so a just-added or just-removed full-screen map is
     * taken into account; returns null if the chosen fragment is not there.
     */
    private SupportMapFragment getMapFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        if(inFullScreenMap) {
            return (SupportMapFragment)fragmentManager.findFragmentByTag(FULL_SCREEN_MAP_TAG);
        } else {
            return (SupportMapFragment)fragmentManager.findFragmentById(R.id.store_minimap_area);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers created from search results are in the map; returning true handles the tap
        // here and skips the map's default marker behavior, while false leaves other markers to
        // the default.
        if (storeByMarker.containsKey(marker)) {
            StoreModel store = storeByMarker.get(marker);
            listener.onStoreSelected(store);
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected or onConnectionFailed, which show or hide the
        // current-location button.
        locationClient.connect();
        if(getView() != null) {
            // Every start returns the screen to the list view; posting waits until the view is
            // attached before the fragment transaction runs.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    showListView();
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Cancels only the last autocomplete and search requests, so their callbacks should not
        // arrive while the fragment is paused.
        ApiClient.cancelRequests(cityAutocompleteRequest);
        ApiClient.cancelRequests(storeSearchRequest);
        super.onPause();
    }

    @Override
    public void onStop() {
        locationClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Fires a request on every text change for up to 10 city suggestions; each change
        // overwrites the stored handle, so onPause cancels only the latest one.
        cityAutocompleteRequest = ApiRequestFactory.getCityAutocomplete(
                text,
                10,
                new Response.Listener<CityAutocompleteResponse>() {
                    @Override
                    public void onResponse(final CityAutocompleteResponse response) {
                        // The cursor needs an "_id" column for the cursor adapter; ids are counted
                        // from 0, so cities ["A", "B"] become rows (0, "A") and (1, "B"), and a
                        // row's position matches its index in response.getCities().
                        String[] columnNames = {"_id", "text"};
                        MatrixCursor cursor = new MatrixCursor(columnNames);
                        String[] temp = new String[2];
                        int id = 0;
                        for(String city : response.getCities()) {
                            temp[0] = Integer.toString(id++);
                            temp[1] = city;
                            cursor.addRow(temp);
                        }

                        String[] from = {"text"};
                        int[] to = {android.R.id.text1};

                        // The suggestion list uses the action bar's themed context; without a base
                        // activity the suggestions are dropped.
                        if(getBaseActivity().isPresent()) {
                            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                                    ((AbstractBaseActivity)getBaseActivity().get()).getSupportActionBar().getThemedContext(),
                                    android.R.layout.simple_list_item_1, cursor, from, to, 0);
                            searchView.setSuggestionsAdapter(adapter);
                            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                                @Override
                                public boolean onSuggestionSelect(int position) {
                                    return false;
                                }

                                @Override
                                public boolean onSuggestionClick(int position) {
                                    // Submitting with true fires onQueryTextSubmit, so picking a
                                    // suggestion runs a store search for that city.
                                    searchView.setQuery(response.getCities().get(position), true);
                                    return true;
                                }
                            });
                            searchView.postInvalidate();
                        }
                    }
                },
                new ApiErrorListener2() {
                    @Override
                    protected void onApiError(ApiError error) {
                        ToastUtils.showMessage(error.getErrorMessage());
                    }

                    @Override
                    protected void onFailure() {
                        // Not sure we care
                    }
                });

        // Returning false leaves the search view's own text-change handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Stored before the request so the empty-results message can name the query.
        searchQuery = query;
        showProgressMessage(getResources().getString(R.string.ui_store_locator_getting_stores_msg, query));
        getActivityTracker().track(new TrackingEvent(EventType.STORE, AnalyticsEvent.SEARCH, query));
        storeSearchRequest = ApiRequestFactory.searchStoresByLocation(
                        query,
                        productId,
                        new Response.Listener<StoreSearchResponse>() {
                            @Override
                            public void onResponse(StoreSearchResponse response) {
                                handleSearchResponse(response, true);
                            }
                        },
                        new ApiErrorListener2() {
                            @Override
                            protected void onApiError(ApiError error) {
                                onFailure();
                            }

                            @Override
                            protected void onFailure() {
                                // A server error and a failed request give the same toast and both
                                // close the progress message, so the progress message is not left
                                // open after a failure.
                                ToastUtils.showMessage("We couldn't find any stores near " + query);
                                hideProgress();
                            }

                        });
        hideKeyboard();
        // Clears the autocomplete suggestions once a search is submitted.
        searchView.setSuggestionsAdapter(null);
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition p) {
    }

    /**
     * Rebuilds the list, the markers and the camera from a response; animate is true for fresh
     * results and false when shown again after switching views. It returns early once the fragment
     * has no activity or view, because late network callbacks can arrive after that.
     */
    private void handleSearchResponse(final StoreSearchResponse response, final boolean animate) {
        if(getActivity() == null) {
            LOGGER.warn("Tried to handle search response after fragment has been detached!");
            return;
        }
        if(getView() == null) {
            LOGGER.warn("Tried to handle search response after fragment view was destroyed!");
            return;
        }

        storeListContainer.removeAllViews();
        // Map work is queued through getMapAsync, so the clear of old markers and the lookup map
        // is queued before any of the new markers.
        getMapFragment().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                storeByMarker.clear();
            }
        });

        // Create a view for each store in the results
        final FragmentActivity activity = getActivity();
        final AnalyticsHelper analytics = getActivityTracker();
        for (final StoreSearchResponseEntry storeEntry : response.getStores()) {
            final StoreModel store = storeEntry.getStore();

            // Click handler for viewing store details
            View.OnClickListener viewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStoreSelected(store);
                }
            };

            // Click handler for calling a phone
            Optional<String> phoneNumber = store.getNumericPhoneNumber();
            com.calvafen.mobile.consumer.listeners.PhoneCallClickListener phoneCallListener = null;
            if (phoneNumber.isPresent()) {
                phoneCallListener = new com.calvafen.mobile.consumer.listeners.PhoneCallClickListener(activity, analytics, phoneNumber.get());
            }

            // Click handler for directions
            final com.calvafen.mobile.consumer.listeners.DirectionsClickListener directionsListener
                    = new com.calvafen.mobile.consumer.listeners.DirectionsClickListener(activity, analytics, store);

            StoreSummaryView storeView = new StoreSummaryView(getActivity());
            storeView.bindStore(store, viewListener, phoneCallListener, directionsListener);

            // Stock status needs a product search and both inventory fields; otherwise the view
            // shows no stock line.
            if (productId.isPresent() && storeEntry.getInventoryText().isPresent() && storeEntry.getInventoryCode().isPresent()) {
                storeView.setStockStatus(storeEntry.getInventoryCode().get(), storeEntry.getInventoryText().get());
            }

            // In select mode each view also shows a label for choosing it as the store.
            if (mode.equals(SELECT_MODE)) {
                storeView.showStoreSelectLabel();
            }

            final MarkerOptions options = new MarkerOptions()
                    .position(store.getLatLng())
                    .title(store.getName());

            storeListContainer.addView(storeView);
            // Markers are added when the map is ready, and each is recorded with its store so a
            // tap can be traced back to it.
            getMapFragment().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    storeByMarker.put(googleMap.addMarker(options), store);
                }
            });
        }

        // Center the map on the results
        LocationModel queryLocation = response.getQueryLocation();
        if (queryLocation != null) {
            // The bounds cover the query point and at most maxStores stores, with 200 pixels of
            // padding.
            final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                    buildBounds(response.getStores(), queryLocation.getLatitude(), queryLocation.getLongitude()), 200);

            // lastKnownLocation takes the query location only when fine location permission is not
            // granted or no location is set yet. With permission granted, a coordinate already
            // set from the device location is kept.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || CalvaFenApplication.getInstance().lastKnownLocation.isEmpty()) {
                CalvaFenApplication.getInstance().lastKnownLocation = String.valueOf(queryLocation.getLatitude()) + "," + String.valueOf(queryLocation.getLongitude());
            }

            getMapFragment().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    // A bounds camera update can throw IllegalStateException when the map has not
                    // been laid out yet; the camera is then left as it was and the exception is
                    // only logged.
                    try
                    {
                        if(animate)
                        {
                            googleMap.animateCamera(update);
                        }
                        else
                        {
                            googleMap.moveCamera(update);
                        }
                    }
                    catch(IllegalStateException exception) {
                        LOGGER.debug("Caught Google Maps exception", exception);
                    }
                }
            });
        }

        // Show a message if we have no results
        if (response.getStores().isEmpty()) {
            // With no query yet (a coordinate or device location search) the generic message
            // shows; otherwise the message includes the submitted text.
            if (searchQuery == null) {
                statusText.setText(R.string.ui_store_locator_no_stores_without_query_label);
            } else {
                statusText.setText(getResources().getString(R.string.ui_store_locator_no_stores_with_query_label, searchQuery));
            }
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }

        hideProgress();

        // Saved last, after the views are built, so the list and full-screen switches redraw
        // exactly what was shown.
        lastSearchResponse = response;
    }

    /**
     * Returns bounds that contain the query location and the given stores
     * (up to a maximum number of stores).
     */
    private LatLngBounds buildBounds(List<StoreSearchResponseEntry> stores, double latitude, double longitude) {
        // Includes only the first storeCount stores in response order plus the query point. For
        // example, 12 stores with maxStores 5 give bounds around stores 0 to 4 and the query
        // point; a maxStores of 0 or less gives bounds around the query point alone.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int storeCount = Math.min(stores.size(), maxStores);
        for (int i = 0; i < storeCount; i++) {
            builder.include(stores.get(i).getStore().getLatLng());
        }
        builder.include(new LatLng(latitude, longitude));
        return builder.build();
    }

    private void hideKeyboard() {
        // Hides the keyboard and clears focus from whichever view holds focus; with nothing
        // focused it does nothing.
        View focus = getActivity().getCurrentFocus();
        if(focus != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            focus.clearFocus();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LOGGER.debug("Location services connected");
        // The current-location button shows only while location services are connected.
        currentLocationButton.setVisibility(View.VISIBLE);

        // Automatic device location search runs only in normal and select modes and only before
        // any text search, so it does not override a location or lat/long start or a typed query.
        if (searchQuery == null && (mode.equals(NORMAL_MODE) || mode.equals(SELECT_MODE))) {
            // Goes through the button's click handler, so the permission check runs as if the user
            // had tapped it.
            currentLocationButton.performClick();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        LOGGER.debug("Location services disconnected");
        currentLocationButton.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.debug("Location services failed to connect");
        currentLocationButton.setVisibility(View.GONE);
        // Without location services the user must type a place, so the search field is focused.
        showKeyboardAndSelectSearchView();
    }

    private void showKeyboardAndSelectSearchView() {
        LOGGER.debug("In showKeyboardAndSelectSearchView");
        // searchView may not be set up yet; then the call does nothing.
        if(searchView == null) {
            return;
        }

        // Delayed by 500 ms, and any exception is only logged, so failing to show the keyboard
        // does not affect the search.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.debug("Trying to show keyboard...");
                    searchView.setFocusable(true);
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();
                    if(getBaseActivity().isPresent()) {
                        ((AbstractBaseActivity)getBaseActivity().get())
                                .showSoftInput();
                    }
                } catch(Exception e) {
                    LOGGER.error("Failed to show keyboard after location services failure", e);
                }
            }
        }, 500);

    }

    private void checkLocationPermissionAndSearch() {
        // Three paths: with permission granted it searches at once; if a rationale should be
        // shown, the request waits for OK in the dialog; otherwise it requests permission
        // directly. Request code 1 ties the result to onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                showRationaleDialog("We need to access your location for finding stores nearest to you", new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                });
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } else {
            requestCurrentLocationSearch();
        }
    }

    /**
     * The negative button has no listener, so Cancel only closes the dialog and no permission is
     * requested.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Handles the code 1 used by checkLocationPermissionAndSearch; an empty result array,
            // which can happen when the request is interrupted, counts as denied.
            case 1: {
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCurrentLocationSearch();
                } else {
                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates a bundle that can be passed as startup arguments to have this fragment
     * load up in "select" mode to make this the user's preferred store
     * @return A bundle which can be passed in as fragment arguments
     */
    public static Bundle createSelectArguments() {
        // Select mode always passes true for the full-screen flag.
        Bundle args = createArguments(true);
        args.putString(MODE_KEY, SELECT_MODE);
        return args;
    }

    /**
     * Creates a bundle that can be passed as startup arguments to have this fragment
     * load up in "Normal" mode to find stores.
     * @param fullScreen Make this normal store locator into a "fullscreen" store locator
     * @return A bundle which can be passed in as fragment arguments
     */
    public static Bundle createNormalArguments(boolean fullScreen) {
        Bundle args = createArguments(fullScreen);
        args.putString(MODE_KEY, NORMAL_MODE);
        return args;
    }

    /**
     * Create an arguments bundle that searches for stores by location such as a ZIP code.
     */
    public static Bundle createLocationArguments(boolean fullScreen, String location) {
        // The location string is submitted as a text search by runInitialSearch; when it is
        // missing, onCreate uses an empty string.
        Bundle args = createArguments(fullScreen);
        args.putString(MODE_KEY, LOCATION_MODE);
        args.putString(SEARCH_LOCATION_KEY, location);
        return args;
    }

    /**
     * Create an arguments bundle that searches for stores by lat/long.
     */
    public static Bundle createLatLongArguments(boolean fullScreen, double latitude, double longitude) {
        // Both coordinates are read in onCreate, and each falls back to the configured location if
        // its key is missing.
        Bundle args = createArguments(fullScreen);
        args.putString(MODE_KEY, LATLONG_MODE);
        args.putDouble(SEARCH_LATITUDE_KEY, latitude);
        args.putDouble(SEARCH_LONGITUDE_KEY, longitude);
        return args;
    }

    /**
     * Create an arguments bundle in normal mode that also searches for stock of the given product ID.
     */
    public static Bundle createProductArguments(boolean fullScreen, String productId) {
        // Builds on normal mode, so the device location search still starts on connect, now also
        // asking for stock of the product.
        Bundle args = createNormalArguments(fullScreen);
        args.putString(PRODUCT_ID_KEY, productId);
        return args;
    }

    @Override
    public CalvaFenLogger getLogger() {
        return LOGGER;
    }
}
