/*
 * Robolectric tests for the store locator: stores near a faked device location, stores for a typed
 * place picked from suggestions, a store's details with call and directions intents, and stock in
 * nearby stores from a product page. Fine-location permission is granted before each test. locate
 * sets a last-known location in the fused location API and the After method clears it, so a test
 * that never calls locate runs with no location at all. Stores are read from the list's screen
 * text, and map markers from the minimap fragment nested inside the locator fragment.
 */
package com.calvafen.mobile.consumer.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.woodcraft.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StoreJobsTest extends AppTestBase {

    @Before
    public void grantLocation() {
        // With the permission granted, location checks in the app pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void clearLocation() {
        // Clearing the location keeps one test's location from reaching the next.
        LocationServices.FusedLocationApi.setLastLocation(null);
    }

    private static void locate(double latitude, double longitude) {
        // Only latitude and longitude are set on the fix; the provider name is just a label.
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationServices.FusedLocationApi.setLastLocation(here);
    }

    private static StoresActivity openStores() {
        MainActivity main = launch();
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_store_locator, 0);
        return start(nextStarted(main));
    }

    private static String list(StoresActivity stores) {
        return screenText(stores.findViewById(R.id.store_list));
    }

    private static SearchView searchView(StoresActivity stores) {
        return stores.getSupportActionBar().getCustomView().findViewById(R.id.search);
    }

    private static List<String> markers(StoresActivity stores) {
        Fragment locator = stores.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The minimap is a child fragment of the fragment in the container, so it is found through
        // that fragment's child fragment manager.
        SupportMapFragment map = (SupportMapFragment) locator.getChildFragmentManager().findFragmentById(R.id.store_minimap_area);
        List<String> titles = new ArrayList<>();
        // The titles are filled in by the map callback, not by getMapAsync itself.
        map.getMapAsync((GoogleMap googleMap) -> {
            for (Marker marker : googleMap.getMarkers()) {
                titles.add(marker.getTitle());
            }
        });
        // Idling the main looper runs the pending map callback before the list is returned;
        // otherwise the list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }

    @Test
    public void findsStoresNearCurrentLocation() {
        locate(37.7749, -122.4194);
        StoresActivity stores = openStores();
        await("stores near", () -> list(stores).contains("Calvafen Oakland"));
        String shown = list(stores);
        // The nearer store is listed first, and the SoHo store must not appear near this location.
        assertTrue(shown, shown.indexOf("Calvafen Union Square") < shown.indexOf("Calvafen Oakland"));
        assertTrue(shown, !shown.contains("SoHo"));
        // The map carries one marker for each listed store, in the same order as the list.
        assertEquals(List.of("Calvafen Union Square", "Calvafen Oakland"), markers(stores));
    }

    @Test
    public void withoutLocationAsksForPlaceThenFindsTypedCityFromSuggestions() {
        // With no location set, the screen asks for a place with a toast.
        StoresActivity stores = openStores();
        await("prompt", () -> "Enter your zip code or city to find nearby stores".equals(ShadowToast.getTextOfLatestToast()));

        SearchView search = searchView(stores);
        AutoCompleteTextView box = search.findViewById(stores.getResources().getIdentifier("android:id/search_src_text", null, null));
        box.setText("San");
        // Typing fills the SearchView's suggestions adapter asynchronously, so it is polled until
        // it holds two entries.
        await("suggestions", () -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == 2);
        // The user taps the first suggestion in the drop-down.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking the suggestion puts its full text in the query and searches for it.
        await("stores", () -> list(stores).contains("Calvafen Union Square"));
        assertEquals("San Francisco, CA", search.getQuery().toString());
        assertEquals(List.of("Calvafen Union Square", "Calvafen Oakland"), markers(stores));

        // A place the backend cannot find leaves a message.
        search.setQuery("Atlantis", true);
        // A place with no result gives a toast that names that place.
        await("not found", () -> "We couldn't find any stores near Atlantis".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storeDetailsShowHoursAndStartCallAndDirections() {
        locate(37.7749, -122.4194);
        StoresActivity stores = openStores();
        await("stores near", () -> list(stores).contains("Calvafen Union Square"));
        // Each row shows the store's distance from the location set by locate.
        assertTrue(list(stores), list(stores).contains("1.1 mi"));
        // findViewById returns the first matching descendant, so this taps the first row.
        stores.findViewById(R.id.store_list).findViewById(R.id.content_view).performClick();
        // Idling the main looper lets the switch to the details view run before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        String details = screenText(stores.findViewById(R.id.fragment_container));
        assertTrue(details, details.contains("Calvafen Union Square\n233 Geary St\nSan Francisco, CA 94103"));
        String hours = screenText(stores.findViewById(R.id.store_hours));
        assertTrue(hours, hours.contains("11:00") && hours.contains("21:00"));

        stores.findViewById(R.id.call).performClick();
        // getNextStartedActivity hands back the intent the screen started without launching it.
        Intent dial = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4155550101", dial.getDataString());

        stores.findViewById(R.id.directions).performClick();
        Intent directions = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent carries the store's coordinates as the destination.
        assertEquals("http://maps.google.com/maps?daddr=37.7876,-122.4066", directions.getDataString());
    }

    @Test
    public void productPageFindsStockInNearbyStores() {
        locate(37.7749, -122.4194);
        launch();
        // The explicit class sends the product link straight to WaitForMobileConfigActivity, which
        // starts the product page.
        WaitForMobileConfigActivity wait = start(new Intent(Intent.ACTION_VIEW, Uri.parse("com.calvafen://product/P101"))
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class));
        ProductDetailActivity pdp = start(nextStarted(wait));
        // Find in store turns visible only once the product has loaded.
        await("product", () -> pdp.findViewById(R.id.find_in_store).getVisibility() == View.VISIBLE);
        pdp.findViewById(R.id.find_in_store).performClick();
        StoresActivity stores = start(nextStarted(pdp));
        await("stock", () -> list(stores).contains("Only 1 left"));
        String shown = list(stores);
        // A store with plain stock is listed before the one that has a single item left.
        assertTrue(shown, shown.indexOf("In stock") < shown.indexOf("Only 1 left"));
    }
}
