/*
 * Robolectric tests for product search: type-ahead results and paging, filter, sort and price
 * refinements, the no-results and bad-connection states, scanning a barcode through an external
 * scanner app, and browsing categories from the drawer. Screens are reached from MainActivity or a
 * deep link, and each activity a screen starts is taken with nextStarted and launched with start.
 * Results are read from the grid adapter and from the results fragment's ViewState, which are
 * polled with await because searches finish asynchronously against the test backend. The refine
 * helper runs the refine screen itself and hands its result back to the search screen through the
 * shadow.
 */
package com.calvafen.mobile.consumer.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class SearchJobsTest extends AppTestBase {

    /** Titles of the products the results grid holds, in order. */
    private static List<String> results(ProductInstantSearchActivity search) {
        GridView grid = search.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // A grid that is not visible yields an empty list even if its adapter still holds items;
        // null items are skipped.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item != null) {
                // Every non-null item is assumed to be a Product; anything else throws a
                // ClassCastException.
                titles.add(((Product) item).getTitle());
            }
        }
        return titles;
    }

    private static SearchResultsFragment resultsFragment(ProductInstantSearchActivity search) {
        // The results fragment is found by its container id in the search activity's layout, so
        // this returns null if that fragment is not attached.
        return (SearchResultsFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_results_fragment);
    }

    private static void awaitState(ProductInstantSearchActivity search, SearchResultsFragment.ViewState state) {
        await("search " + state, () -> resultsFragment(search).getState() == state);
    }

    private static EditText searchBox(ProductInstantSearchActivity search) {
        // The box is the platform SearchView's inner EditText, which is not in the app's R class,
        // so its framework id android:id/search_src_text is resolved at runtime through
        // getIdentifier.
        return search.getSupportActionBar().getCustomView()
                .findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
    }

    private static ProductInstantSearchActivity openSearch() {
        MainActivity main = launch();
        // Fires the search menu action as a tap would, then launches the activity it started.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_search, 0);
        return start(nextStarted(main));
    }

    /** Opens the refine screen with the given button, picks the labels, and hands its answer back. */
    private static void refine(ProductInstantSearchActivity search, int button, String... labels) {
        search.findViewById(button).performClick();
        // The same intent object is passed to receiveResult later so the result is matched to this
        // request.
        Intent intent = nextStarted(search);
        SearchRefineActivity refine = start(intent);
        for (String label : labels) {
            click(refine.getWindow().getDecorView(), label);
        }
        refine.findViewById(R.id.okay_button).performClick();
        // Pressing okay must have finished the refine screen, otherwise it has no result to hand
        // back.
        assertTrue(refine.isFinishing());
        // The refine screen's result code and intent are delivered to the search screen as its
        // activity result, which applies the picks.
        shadowOf(search).receiveResult(intent, shadowOf(refine).getResultCode(), shadowOf(refine).getResultIntent());
    }

    @Test
    public void searchTypeAheadPagesThenFilterSortAndPrice() {
        ProductInstantSearchActivity search = openSearch();
        // Setting the text alone starts the search; search-as-you-type needs no submit.
        searchBox(search).setText("fenwood");
        awaitState(search, SearchResultsFragment.ViewState.RESULTS);
        // The first page holds three products.
        assertEquals(List.of("Wrap Dress", "Cashmere Scarf", "Denim Jacket"), results(search));
        // The next page is asked for with the search token the first page's answer carried.
        await("next page", () -> backend.searches().size() == 2);
        // The second request starts at 3 because the first page returned three products, at
        // indexes 0 to 2.
        JsonObject next = backend.searches().get(1);
        assertEquals(3, next.get("start").getAsInt());
        assertTrue(next.toString(), next.has("token") && next.get("token").getAsString().startsWith("SEARCH-"));

        // Refinements stack: Women drops Cashmere Scarf, the sort then reverses the two that
        // remain, and the price range keeps only Wrap Dress.
        refine(search, R.id.filter_button, "Women");
        await("filtered", () -> results(search).equals(List.of("Wrap Dress", "Denim Jacket")));
        refine(search, R.id.sort_button, "Price: high to low");
        await("sorted", () -> results(search).equals(List.of("Denim Jacket", "Wrap Dress")));
        refine(search, R.id.filter_button, "$50 – $75");
        await("priced", () -> results(search).equals(List.of("Wrap Dress")));
        // The active refinements list shows a chip for each refinement still applied, so both the
        // Women filter and the price range must appear.
        String chips = screenText(search.findViewById(R.id.active_refinements_list));
        assertTrue(chips, chips.contains("Women") && chips.contains("$50"));
    }

    @Test
    public void noResultsAndBadConnectionThenRetryOnSubmit() throws Exception {
        ProductInstantSearchActivity search = openSearch();
        // No product matches this text, so the fragment lands in NO_RESULTS.
        searchBox(search).setText("zebra");
        awaitState(search, SearchResultsFragment.ViewState.NO_RESULTS);
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_results_text).getVisibility());
        // The configured no-results layout is shown once.
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.no_results_layout_fragment_area)).getChildCount());

        // Port 0 asks the OS for any free port, and the socket closes when the try block ends, so
        // nothing listens on that URL and the next search fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            DevSettings.Environment.setCustomUrl("http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        // Changing the text starts a new search against the dead URL, which ends in
        // BAD_CONNECTION.
        searchBox(search).setText("belt");
        awaitState(search, SearchResultsFragment.ViewState.BAD_CONNECTION);
        assertEquals(View.VISIBLE, search.findViewById(R.id.bad_connection).getVisibility());

        // Submitting after a failed connection searches again even with search-as-you-type on.
        DevSettings.Environment.setCustomUrl(backend.baseUrl());
        // The IME search action acts as a submit of the current text.
        searchBox(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitState(search, SearchResultsFragment.ViewState.RESULTS);
        assertEquals(List.of("Leather Belt"), results(search));
    }

    private static void installScanner() {
        // Registers a made-up scanner activity for the SCAN intent so that the package manager
        // resolves it.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    /** What the scanner app answers for a scanned code. */
    private static Intent scanned(String code) {
        // The scanner's answer carries the code and its format as extras.
        return new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
    }

    @Test
    public void scanBarcodeOpensProductAndUnknownCodeSaysSo() {
        installScanner();
        // The scanbarcode link opens the search screen and starts the scan intent straight away.
        ProductInstantSearchActivity search = open("com.calvafen://scanbarcode");
        Intent scan = nextStarted(search);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A successful scan of a known code makes the search screen start a product screen.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, scanned("0012345000031"));
        Activity product = start(nextStarted(search));
        // The product loads asynchronously, so its title is awaited in the window's text.
        await("product shown", () -> screenText(product.getWindow().getDecorView()).contains("Wrap Dress"));

        // The scan button of the search screen: a code no product carries.
        search.getSupportActionBar().getCustomView().findViewById(R.id.scanButton).performClick();
        // The scan button starts a fresh scan intent, which gets its own result.
        Intent again = nextStarted(search);
        shadowOf(search).receiveResult(again, Activity.RESULT_OK, scanned("999"));
        await("not-found message", () -> search.getString(R.string.ui_search_scanning_not_found_msg)
                .equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code shows only the toast and starts no screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void browseCategoriesFromDrawerDownToProductList() {
        MainActivity main = launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // The drawer's entries are polled until the category entry can be found.
        await("drawer open", () -> find(main.findViewById(R.id.left_drawer), "Shop by category") != null);
        click(main.findViewById(R.id.left_drawer), "Shop by category");
        CategoryBrowseActivity categories = start(nextStarted(main));
        View root = categories.getWindow().getDecorView();
        await("categories", () -> find(root, "WOMEN") != null);
        // Tapping a top-level category replaces the list with its subcategories, so the other
        // top-level entries disappear.
        click(root, "MEN");
        assertNotNull(find(root, "SHIRTS"));
        assertNull(find(root, "WOMEN"));
        // Back steps up one level before it leaves the screen.
        categories.onBackPressed();
        // Back from a subcategory level returns to the top list and keeps the screen open, which
        // is why MEN is tapped again next.
        assertFalse(categories.isFinishing());
        click(root, "MEN");
        click(root, "SHIRTS");
        // Tapping a leaf category opens its products in the search screen.
        ProductInstantSearchActivity list = start(nextStarted(categories));
        awaitState(list, SearchResultsFragment.ViewState.RESULTS);
        assertEquals(List.of("Oxford Shirt"), results(list));

        // Removing a category's chip steps up to its parent, whatever signs the name holds.
        categories.onBackPressed();
        // Back from the MEN level returns to the top list, where ACCESSORIES is tapped.
        click(root, "ACCESSORIES");
        click(root, "BELTS (LEATHER)");
        ProductInstantSearchActivity belts = start(nextStarted(categories));
        await("belts", () -> results(belts).equals(List.of("Leather Belt")));
        // The chip carries the category name in its own casing, parentheses included, and tapping
        // it removes the refinement.
        click(belts.findViewById(R.id.active_refinements_list), "Belts (Leather)");
        // Without the leaf category, the results widen to the parent's two products.
        await("accessories", () -> results(belts).size() == 2);
    }
}
