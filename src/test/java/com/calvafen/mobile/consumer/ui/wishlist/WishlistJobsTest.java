/*
 * Robolectric tests for the wishlist: the wishlist link and tab, removing items through row menus,
 * the sign-in gate for signed-out users, the product page heart, the closet, and the promotion and
 * event wishlist screens. The Before method imitates a new process: it nulls the mobile config
 * singleton through reflection and empties the product, promotion and event managers. Saved state
 * is checked against the backend wishlist of the test account, read as JSON text by saved() and
 * polled with await because saves and removals reach the backend asynchronously.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Button;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.event.EventsManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.promotion.PromotionManager;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;
import com.woodcraft.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class WishlistJobsTest extends AppTestBase {
    /** A new app process: no mobile config and no saved lists in memory (process-wide singletons). */
    @Before
    public void freshProcess() throws Exception {
        // The private static instance field is nulled, which drops the config an earlier test
        // loaded.
        Field config = MobileConfigManager.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        ProductsManager.getInstance().getProducts().clear();
        PromotionManager.getInstance().getPromotions().clear();
        EventsManager.getInstance().getEvents().clear();
    }

    /**
     * Returns the text of the whole window, taken from its decor view.
     */
    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    private String saved() {
        // Callers search this text for a quoted id such as "\"P301\"", so an id that only starts
        // with the same characters does not match.
        return backend.customer("ada@example.com").getAsJsonArray("wishlist").toString();
    }

    @Test
    public void wishlistLinkAndTabListSavedItemsAndRemoveAProduct() {
        // The backend gets an extra Saved tab that opens the wishlist link.
        backend.addTab("Saved", "com.calvafen://wishlist");
        signIn("ada@example.com", "secret12");
        // the wishlist link lists the saved products
        ProductWishlistActivity products = open("com.calvafen://wishlist");
        await("products listed", () -> text(products).contains("Wrap Dress"));

        // the wishlist tab shows the same saved items
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        // A one-slot array lets the lambda store the fragment it finds, since a captured local
        // must stay effectively final.
        WishlistFragment[] tab = new WishlistFragment[1];
        await("wishlist tab", () -> {
            for (Object f : main.getSupportFragmentManager().getFragments()) {
                // Only a resumed WishlistFragment is taken, so the fragment of the page on screen
                // is used.
                if (f instanceof WishlistFragment && ((WishlistFragment) f).isResumed()) {
                    tab[0] = (WishlistFragment) f;
                }
            }
            return tab[0] != null;
        });
        // The tab shows saved promotions beside saved products.
        String shown = screenText(tab[0].getView());
        for (String expected : new String[] {"Wrap Dress", "20% off shirts"}) {
            assertTrue(shown, shown.contains(expected));
        }

        // removing a product from its row menu updates the backend and both lists
        View overflow = null;
        // The loop finds the row showing Wrap Dress and keeps its overflow button.
        ViewGroup rows = products.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (screenText(rows.getChildAt(i)).contains("Wrap Dress")) {
                overflow = rows.getChildAt(i).findViewById(R.id.overflow);
            }
        }
        overflow.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 1 of the row menu is the remove action; its title is checked before it is
        // picked.
        assertEquals(products.getString(R.string.view_product_remove_from_wishlist_button), menu.getMenu().findItem(1).getTitle().toString());
        // The item is picked through the shadow's listener, as a tap in the popup would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        // Wrap Dress is saved as P301, so the removal shows in the backend as that id going away.
        await("P301 removed", () -> !saved().contains("\"P301\""));
        await("product list updated", () -> !text(products).contains("Wrap Dress"));
        // The tab fragment is updated by the same removal.
        shown = screenText(tab[0].getView());
        assertFalse(shown, shown.contains("Wrap Dress"));
    }

    @Test
    public void signedOutWishlistAsksToSignInThenListsTheSavedProducts() {
        ProductWishlistActivity products = open("com.calvafen://wishlist");
        // Signed out, the link shows the must-log-in toast along with a dialog that offers
        // sign-in.
        assertEquals(products.getString(R.string.ui_login_must_login_err), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_in).performClick();
        // The sign-in dialog starts a choice screen, and the sign-in completes through it for this
        // account.
        signInThroughChoice(products, nextStarted(products), "ada@example.com", "secret12");
        await("products listed", () -> text(products).contains("Wrap Dress"));

        // An account whose wishlist is empty signs in next: the first account's products go.
        signIn("hal@example.com", "secret56");
        // After the switch of accounts, the product manager's list is emptied and not kept from
        // the earlier account.
        await("hal's empty wishlist", () -> ProductsManager.getInstance().getProducts().isEmpty());
    }

    @Test
    public void savedProductLinkReachesTheBackendAndTheHeartRemovesIt() {
        signIn("ada@example.com", "secret12");
        // The #save fragment saves the product as soon as the page opens.
        ProductDetailActivity pdp = open("com.calvafen://product/P102#save");
        await("P102 saved", () -> saved().contains("\"P102\""));
        assertEquals("Oxford Shirt was added to your wishlist.", ShadowToast.getTextOfLatestToast());
        Button heart = pdp.findViewById(R.id.wishlist_icon);
        // The heart's label shows the saved state, switching between SAVED and SAVE with each tap.
        assertEquals("SAVED", heart.getText().toString());

        heart.performClick();
        await("P102 removed", () -> !saved().contains("\"P102\""));
        assertEquals("SAVE", heart.getText().toString());
        heart.performClick();
        await("P102 saved by the heart", () -> saved().contains("\"P102\""));

        // a product whose one choice is its colour saves the same way
        Activity scarf = productPage("P401");
        // P401 saves with a single tap of the heart.
        scarf.findViewById(R.id.wishlist_icon).performClick();
        await("P401 saved", () -> saved().contains("\"P401\""));
    }

    @Test
    public void closetCellOpensTheProductPageWhereAnUnselectedSizeBlocksSaving() {
        // signed out, the closet sends the user to sign in
        Activity gated = open("com.calvafen://mycloset");
        assertEquals(gated.getString(R.string.ui_login_must_login_err), ShadowToast.getTextOfLatestToast());
        // Signed out, the closet link starts the merchant sign-in screen.
        assertEquals(MerchantSignInActivity.class.getName(), nextStarted(gated).getComponent().getClassName());

        signIn("ada@example.com", "secret12");
        MyClosetActivity closet = open("com.calvafen://mycloset");
        await("closet listed", () -> text(closet).contains("Canvas Sneakers"));
        // Starts left over from the sign-in are dropped so that nextStarted after the tap returns
        // the product page.
        drainStarted(closet);
        // The first cell showing Leather Belt is tapped; get() throws if no cell shows it.
        all(closet.findViewById(R.id.products_area), ProductSummaryGridView.class).stream()
                .filter(cell -> screenText(cell).contains("Leather Belt")).findFirst().get().performClick();
        ProductDetailActivity pdp = start(nextStarted(closet));
        // The page is ready once the product title is shown and its variant area is visible.
        await("product shown", () -> text(pdp).contains("Leather Belt") && pdp.findViewById(R.id.variant_parameter_area).isShown());

        // opened from the closet the size is left to choose, so the heart names it and saves nothing
        pdp.findViewById(R.id.wishlist_icon).performClick();
        // The toast names the size that still has to be chosen.
        assertEquals("Please select Size : .", ShadowToast.getTextOfLatestToast());
        // Here the id is unquoted, so any saved id containing P50 would count as saved.
        assertFalse(saved().contains("P50"));
    }

    @Test
    public void promotionAndEventWishlistScreensListSavedItemsAndRemoveThem() {
        backend.addTab("Saved", "com.calvafen://wishlist");
        signIn("ada@example.com", "secret12");
        // Both links save their item on open through #save.
        open("com.calvafen://promotion/PR2#save");
        open("com.calvafen://event/EV1#save");
        await("PR2 and EV1 saved", () -> saved().contains("\"PR2\"") && saved().contains("\"EV1\""));
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        // The events header exists and is shown only once the wishlist tab has loaded.
        await("wishlist tab", () -> main.findViewById(R.id.eventsHeader) != null && main.findViewById(R.id.eventsHeader).isShown());

        // Starts queued so far are dropped so that the next started screen is the one the header
        // opens.
        drainStarted(main);
        main.findViewById(R.id.promotionsHeader).performClick();
        PromotionWishlistActivity promotions = start(nextStarted(main));
        assertTrue(text(promotions).contains("$15 off $100"));
        // PR2 is the only saved promotion, so removing the first row removes it.
        removeFirst(promotions, R.string.view_promotion_remove_button);
        await("PR2 removed", () -> !saved().contains("\"PR2\""));

        main.findViewById(R.id.eventsHeader).performClick();
        EventWishlistActivity events = start(nextStarted(main));
        assertTrue(text(events).contains("Autumn Styling Night"));
        removeFirst(events, R.string.view_event_remove_button);
        await("EV1 removed", () -> !saved().contains("\"EV1\""));
    }

    /** Drops the screens started so far (the sign-in starts the main screen). */
    private static void drainStarted(Activity activity) {
        // Each call removes one queued start, so the loop ends when none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Picks the remove item of the overflow menu of the first row. */
    private static void removeFirst(Activity screen, int removeLabel) {
        ((ViewGroup) screen.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.overflow).performClick();
        // Waits until a popup exists whose item 1 carries the expected remove title, then picks
        // that item through the shadow's listener.
        await("row menu", () -> ShadowPopupMenu.getLatestPopupMenu() != null
                && ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(1).getTitle().toString().equals(screen.getString(removeLabel)));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
    }
}
