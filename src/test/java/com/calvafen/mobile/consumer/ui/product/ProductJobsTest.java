/*
 * Robolectric tests that drive the product detail screens from deep links, menu actions and
 * search, then check what is rendered, which activities start next, toasts and cart contents. Each
 * test opens a page, waits on a condition over the screen text, then interacts through clicks,
 * option dialogs and options-menu items. Each activity a screen launches is reached by taking the
 * next started intent and starting it by hand, so every hop is asserted. Some tests first switch
 * config with a token, which changes the page type or search behaviour they then check.
 */
package com.calvafen.mobile.consumer.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.views.ColorSwatchView;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.woodcraft.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ProductJobsTest extends AppTestBase {

    /** Each test runs as a new app process: no config or products from another test in memory. */
    @Before
    @After
    public void freshProcess() throws Exception {
        // Reflection nulls the static field named instance on each manager, and set(null, null)
        // needs no target object only because the field is static. If that field is absent,
        // getDeclaredField throws and every test fails in setup.
        for (Class<?> singleton : new Class<?>[] {MobileConfigManager.class, ProductsManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Text of everything in the activity's window, used by the wait conditions and as assertion
     * messages.
     */
    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** Picks the row of the option dialog that just opened whose text starts with the value. */
    static void choose(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The first row whose string form starts with the value wins, so a short value can
            // match a longer label: with rows S, M, L, choose("S") clicks row 0.
            if (String.valueOf(rows.getItem(i)).startsWith(value)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Throwing here makes a misspelled or absent option fail at the choice itself rather than
        // at a later check.
        throw new AssertionError("no option " + value);
    }

    @Test
    public void viewProductWithVariantsImagesQuantityAndShare() {
        // The wait covers both the name and the Blue colour label because the price, pager and
        // variant steps below need the loaded product.
        ProductDetailActivity pdp = (ProductDetailActivity) open("com.calvafen://product/P101");
        View root = pdp.getWindow().getDecorView();
        await("product", () -> text(pdp).contains("Oxford Shirt") && find(root, "Blue") != null);
        // Both the sale price and the original price appear for P101 as first shown.
        assertTrue(text(pdp), text(pdp).contains("Now $39.50") && text(pdp).contains("Was $49.50"));
        ViewPager images = pdp.findViewById(R.id.image_pager);
        assertEquals(2, images.getAdapter().getCount());

        // The full-screen view of the image pager.
        images.getChildAt(0).performClick();
        // The click fires an intent that is started by hand; the full-screen pager holds the same
        // two images and opens on the first, the page that was clicked.
        ImageViewActivity full = start(nextStarted(pdp));
        ViewPager fullPager = full.findViewById(R.id.pager);
        assertEquals(2, fullPager.getAdapter().getCount());
        assertEquals(0, fullPager.getCurrentItem());

        // Another colour shows that variant with its own images.
        click(root, "Blue");
        choose("White");
        // The chosen variant's id appearing on the page marks the swap as done.
        await("white variant", () -> find(root, "P103") != null);
        assertEquals(1, images.getAdapter().getCount());
        // With a single image there is nothing to page through, so the indicator is hidden.
        assertEquals(View.GONE, pdp.findViewById(R.id.image_page_indicator).getVisibility());

        pdp.findViewById(R.id.qty_frame).findViewById(R.id.btn_add).performClick();
        assertTrue(screenText(pdp.findViewById(R.id.qty_frame)).contains("2"));

        // Runs the queued main-looper work before the share item is triggered, so the action sees
        // the page as it stands after the variant change.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(pdp).getOptionsMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = nextStarted(pdp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent; its text is the link of the selected variant
        // P103, not the P101 that was opened, and its subject is the product name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.calvafen://product/P103", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Oxford Shirt", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void swatchTemplatePicksVariantBySwatch() {
        // With this config the variant parameters show as two swatch views, with Blue and M
        // selected at first.
        useConfigToken("swatchpdp");
        Activity pdp = productPage("P101");
        View area = pdp.findViewById(R.id.variant_parameter_area);
        assertEquals(2, all(area, ColorSwatchView.class).size());
        assertTrue(screenText(area), screenText(area).contains("Blue") && screenText(area).contains("M"));

        // Picking the L swatch switches to variant P102, and the website button then puts that
        // variant in the cart.
        click(area, "L");
        await("large variant", () -> find(pdp.getWindow().getDecorView(), "P102") != null);
        pdp.findViewById(R.id.website_button).performClick();
        await("large variant in cart", () -> CartManager.findCartItem("P102") != null);
    }

    @Test
    public void unknownProductSaysSo() {
        open("com.calvafen://product/NOPE");
        // An unknown product id produces no page content; the user learns of it only through a
        // toast with this text.
        await("error message", () -> "Failed to fetch product from network".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void customProductPageFromConfigWithVariants() {
        useConfigToken("custompdp");
        Activity pdp = open("com.calvafen://product/P301");
        // This config routes the product link to the custom activity class, which is asserted
        // before anything loads.
        assertEquals(CustomProductDetailActivity.class, pdp.getClass());
        View root = pdp.getWindow().getDecorView();
        await("custom product page", () -> text(pdp).contains("Wrap Dress") && text(pdp).contains("$71.20")
                && find(root, "Select") != null);
        // The first Select opens the colour options; after Black is chosen, the later Select click
        // opens the size options, answered with S.
        click(root, "Select");
        choose("Black");
        await("black chosen", () -> find(root, "Black") != null);
        // The page's own add-to-cart button asks for the size first.
        click(root, "SELECT A SIZE");
        // The expected toast is the app's unselected-variant string formatted with the parameter
        // name Size.
        assertEquals(pdp.getString(R.string.ui_product_detail_variant_unselected_err, "Size"), ShadowToast.getTextOfLatestToast());
        click(root, "Select");
        choose("S");
        click(root, "ADD TO BAG");
        // Black in size S is variant P303, which ADD TO BAG puts in the cart.
        await("black variant in cart", () -> CartManager.findCartItem("P303") != null);
    }

    @Test
    public void webProductPageWhereConfigSaysSo() {
        MainActivity main = useConfigToken("webpdp");
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_search, 0);
        ProductInstantSearchActivity search = start(nextStarted(main));
        // The query field is the platform search view's text box, found by its full framework id
        // name inside the action bar's custom view; getIdentifier accepts package and type inside
        // the name when both other arguments are null.
        EditText query = search.getSupportActionBar().getCustomView().findViewById(
                search.getResources().getIdentifier("android:id/search_src_text", null, null));
        // This config has no search-as-you-type: the query runs when submitted.
        query.setText("belt");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = search.findViewById(R.id.list);
        await("results", () -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ProductDetailActivity pdp = start(nextStarted(search));
        // Opening the first result starts the detail activity, which finishes itself and hands
        // over to a web view.
        assertTrue(pdp.isFinishing());
        WebViewActivity page = start(nextStarted(pdp));
        WebView view = page.findViewById(R.id.web_view);
        // Only the prefix up to the question mark is compared, because a query string follows the
        // backend's product path for P501.
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith(backend.baseUrl() + "p/P501?"));

        // Reached by a product link, the page opens once the product has been fetched.
        ProductDetailActivity linked = (ProductDetailActivity) open("com.calvafen://product/P501");
        WebView linkedView = ((WebViewActivity) start(nextStarted(linked))).findViewById(R.id.web_view);
        assertTrue(linked.isFinishing());
        assertTrue(shadowOf(linkedView).getLastLoadedUrl().startsWith(backend.baseUrl() + "p/P501?"));
    }

    @Test
    public void productLinkOnColdStartOpensOnceConfigIsLoaded() {
        // The link intent is aimed directly at the waiting activity, as on a cold start; the
        // activity it starts next is the product page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.calvafen://product/P101"))
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class);
        ProductDetailActivity pdp = start(nextStarted(start(view)));
        await("product", () -> text(pdp).contains("Oxford Shirt"));
    }

    @Test
    public void readReviewsAndRatingsSummary() {
        ProductDetailActivity pdp = (ProductDetailActivity) open("com.calvafen://product/P101");
        // The histogram turning visible is the cue that the reviews have arrived.
        await("reviews", () -> pdp.findViewById(R.id.ratings_histogram).getVisibility() == View.VISIBLE);
        pdp.findViewById(R.id.ratings_summary).performClick();
        ProductReviewListActivity list = start(nextStarted(pdp));
        String all = text(list);
        assertTrue(all, all.contains("Great fit") && all.contains("Good") && all.contains("Runs small"));
        click(list.getWindow().getDecorView(), "Runs small");
        ProductReviewActivity one = start(nextStarted(list));
        assertTrue(text(one), text(one).contains("Order a size up."));

        // A product without reviews: no histogram, and the summary opens nothing.
        ProductDetailActivity other = (ProductDetailActivity) open("com.calvafen://product/P201");
        await("summary", () -> text(other).contains("0 reviews"));
        assertEquals(View.GONE, other.findViewById(R.id.ratings_histogram).getVisibility());
        other.findViewById(R.id.ratings_summary).performClick();
        // No started activity means the summary click does nothing for a product with no reviews.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
