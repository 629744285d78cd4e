/*
 * Shows one store's details from a store that newInstance serializes to JSON under "StoreJson" and
 * that onCreate decodes back. onCreate keeps the decoded model only if the argument is present and
 * the model passes isValid. onCreateView then fills the name, address, phone, directions, website
 * and hours views and adds a non-interactive mini map centred on the store. When no store survives
 * onCreate, the inflated layout is hidden and a generic error toast is shown, and
 * configureActionBar leaves the title untouched. The store field is the state shared by all three
 * steps, so onCreate must run before the other two.
 */
package com.calvafen.mobile.consumer.ui.store;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.layout.WebViewLinkClickListener;
import com.calvafen.mobile.consumer.listeners.DirectionsClickListener;
import com.calvafen.mobile.consumer.listeners.PhoneCallClickListener;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreHoursModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.StoreHoursView;
import com.woodcraft.android.R;

import java.util.List;

public class StoreDetailFragment extends AbstractBaseFragment {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(StoreDetailFragment.class);

    /**
     * Decoded store, or null when the argument was missing or invalid; null selects the error path
     * in onCreateView and configureActionBar.
     */
    private StoreModel store;
    private TextView nameView;
    private TextView addressView;
    private TextView aptOrSuiteView;
    private TextView cityStateZipView;
    private View callView;
    private View directionsView;
    private View websiteView;
    private StoreHoursView storeHoursView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gson gson = new Gson();
        Bundle args = getArguments();

        // Both the bundle and the JSON string must be present; otherwise the else branch logs the
        // problem and leaves the store null.
        if (args != null && args.getString("StoreJson") != null) {
            store = gson.fromJson(args.getString("StoreJson"), StoreModel.class);
            // A model that fails isValid is dropped, so onCreateView only ever binds a model that
            // passed the check.
            if (!store.isValid()) {
                LOG.error("Store model is invalid!");
                store = null;
            }
        } else {
            LOG.error("Expecting store JSON but got none!");
            store = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_store_details, container, false);

        // The layout is still inflated and returned so the fragment has a view, but it is kept
        // invisible while the toast reports the error.
        if (store == null) {
            root.setVisibility(View.INVISIBLE);
            ToastUtils.showGenericError();
        } else {
            // bindViews must run before any of the setText calls below, because the view fields
            // stay null until then.
            bindViews(root);

            nameView.setText(store.getName());
            addressView.setText(store.getAddressLine1());
            // An absent second address line becomes an empty string here, and the view is then
            // removed with GONE just below.
            aptOrSuiteView.setText(store.getAddressLine2().or(""));
            // For example, city "Austin", state "TX" and postal code "78701" give "Austin, TX
            // 78701".
            cityStateZipView.setText(store.getCity() + ", " + store.getState() + " " + store.getPostalCode());

            if (!store.getAddressLine2().isPresent()) {
                aptOrSuiteView.setVisibility(View.GONE);
            }

            // The call button only appears when a numeric phone number exists; without one it is
            // removed from the layout.
            if (store.getNumericPhoneNumber().isPresent()) {
                callView.setOnClickListener(
                        new PhoneCallClickListener(getActivity(), getActivityTracker(),
                        store.getNumericPhoneNumber().get()));
            } else {
                callView.setVisibility(View.GONE);
            }

            // Directions are offered for every valid store, and the listener receives the whole
            // model.
            directionsView.setOnClickListener(
                    new DirectionsClickListener(getActivity(), getActivityTracker(), store));

            if (store.getWebsite().isPresent()) {
                // The tracking event carries the website URL and is created once, then handed to
                // the link listener together with the same URL.
                final TrackingEvent event = new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.WEB_LINK,
                        store.getWebsite().get());
                WebViewLinkClickListener linkClickListener = new WebViewLinkClickListener(getActivity(),
                        getActivityTracker(), store.getWebsite().get(), event, "STORE_WEB_VIEW");
                websiteView.setOnClickListener(linkClickListener);
            } else {
                websiteView.setVisibility(View.GONE);
            }

            List<StoreHoursModel> storeHoursGson = store.getHours();
            storeHoursView.setStoreHours(storeHoursGson);

            // The mini map is a child fragment placed in the store_minimap container. getMapAsync
            // delivers the map later, possibly after this method has returned.
            SupportMapFragment storeMiniMap = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.store_minimap, storeMiniMap).commit();
            storeMiniMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Gestures and the map toolbar are turned off so the map acts as a static
                    // preview. The camera then moves to the store's coordinates at zoom 12 and
                    // adds a marker titled with the store name.
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(store.getLatLng(), 12));
                    googleMap.addMarker(new MarkerOptions().position(store.getLatLng()).title(store.getName()));
                }
            });
        }

        return root;
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        // The title is set only when a valid store was decoded.
        if (store != null) {
            actionBar.setTitle(store.getName());
        }
    }

    /**
     * Caches the detail views from the inflated root; an id missing from fragment_store_details
     * leaves its field null, and the binding in onCreateView then fails.
     */
    private void bindViews(ViewGroup root) {
        nameView = (TextView) root.findViewById(R.id.name);
        addressView = (TextView) root.findViewById(R.id.address);
        aptOrSuiteView = (TextView) root.findViewById(R.id.apt_or_suite);
        cityStateZipView = (TextView) root.findViewById(R.id.city_state_zip);
        callView = root.findViewById(R.id.call);
        directionsView = root.findViewById(R.id.directions);
        websiteView = root.findViewById(R.id.website);
        storeHoursView = (StoreHoursView) root.findViewById(R.id.store_hours);
    }

    /**
     * Returns an argument bundle, not a fragment: createArguments(isRoot) plus the store as JSON
     * under "StoreJson", the key onCreate reads back.
     */
    public static Bundle newInstance(boolean isRoot, StoreModel store) {
        Gson gson = new Gson();
        Bundle args = createArguments(isRoot);
        args.putString("StoreJson", gson.toJson(store));

        return args;
    }

    @Override
    public CalvaFenLogger getLogger() {
        return LOG;
    }
}
