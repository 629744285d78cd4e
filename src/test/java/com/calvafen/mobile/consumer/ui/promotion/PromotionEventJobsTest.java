/*
 * Robolectric tests that open promotion and event detail screens from deep links, save the item
 * with the use-later action, and open its code screen. Each test reaches a screen through
 * AppTestBase helpers, waits for asynchronous loads with await, then reads views through the text,
 * shown and hasBarcode helpers. Saved state is checked in two places: the backend record of the
 * test account and the promotion or event manager.
 */
package com.calvafen.mobile.consumer.ui.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.event.EventsManager;
import com.calvafen.mobile.consumer.promotion.PromotionManager;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.ui.event.ViewCodeActivity;
import com.google.gson.JsonPrimitive;
import com.woodcraft.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PromotionEventJobsTest extends AppTestBase {
    @After
    public void forgetSavedItems() {
        // the saved lists live in process-wide singletons
        PromotionManager.getInstance().getPromotions().clear();
        EventsManager.getInstance().getEvents().clear();
    }

    /**
     * JsonArray.contains compares JSON elements, so the id is wrapped in a JsonPrimitive; a plain
     * string would never match.
     */
    private boolean wishlistHas(String id) {
        return backend.customer("ada@example.com").getAsJsonArray("wishlist").contains(new JsonPrimitive(id));
    }

    /**
     * The id must name a TextView or a subclass of it, otherwise the cast throws and the test
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A barcode counts as drawn only when the image holds a BitmapDrawable; an empty image or a
     * drawable of another type gives false.
     */
    private static boolean hasBarcode(Activity activity) {
        return ((ImageView) activity.findViewById(R.id.barcode_image)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void promotionIsSavedToTheWishlistAndUsedInStoreWithItsOneTimeCode() {
        // Signing in makes the use-later save reach the backend account, which wishlistHas then
        // reads.
        signIn("ada@example.com", "secret12");
        PromotionDetailActivity detail = open("com.calvafen://promotion/PR2");
        // The title view is looked up until it exists, meaning the promotion has loaded and its
        // layout is in place.
        await("the promotion", () -> detail.findViewById(R.id.promotion_detail_title) != null);
        assertEquals("$15 off $100", text(detail, R.id.promotion_detail_title));
        assertEquals("Minimum purchase $100. Codes are single use.", text(detail, R.id.description));
        assertEquals("Valid: All channels", text(detail, R.id.channels));

        detail.findViewById(R.id.use_later).performClick();
        // The toast is asserted right after the click, before awaiting the backend save, so it
        // appears without waiting for that save.
        assertEquals("$15 off $100 was added to your wishlist.", ShadowToast.getTextOfLatestToast());
        await("the saved promotion", () -> wishlistHas("PR2"));
        // The save is recorded both in the backend wishlist and in the promotion manager.
        assertTrue(PromotionManager.getInstance().isSaved("PR2"));

        // Use now is pressed only after the full-screen progress layout is hidden, the point the
        // test takes as the one-time code having arrived.
        await("the one-time code", () -> !shown(detail, R.id.full_screen_progress_layout));
        detail.findViewById(R.id.use_now).performClick();
        UseNowActivity useNow = start(nextStarted(detail));
        // Only the prefix is pinned, and the message argument prints the actual code if the check
        // fails.
        assertTrue(text(useNow, R.id.barcode_text), text(useNow, R.id.barcode_text).startsWith("PR2-"));
        assertTrue(hasBarcode(useNow));
        assertEquals("4455", text(useNow, R.id.pin));
        assertEquals("SAVE15", text(useNow, R.id.online_code));
    }

    @Test
    public void savedLinkSignedOutKeepsThePromotionOnTheDeviceAndItsFixedCodeIsShown() {
        // With no sign-in, the #save fragment still saves on open, and the promotion is held only
        // by the manager on the device.
        PromotionDetailActivity detail = open("com.calvafen://promotion/PR1#save");
        await("the promotion", () -> detail.findViewById(R.id.promotion_detail_title) != null);
        assertTrue(PromotionManager.getInstance().isSaved("PR1"));
        assertEquals("20% off shirts was added to your wishlist.", ShadowToast.getTextOfLatestToast());
        assertEquals("Valid: Online, In store", text(detail, R.id.channels));

        detail.findViewById(R.id.use_now).performClick();
        UseNowActivity useNow = start(nextStarted(detail));
        assertEquals("400020", text(useNow, R.id.barcode_text));
        assertTrue(hasBarcode(useNow));
        // This fixed code comes without a PIN, so the PIN section stays hidden while the barcode
        // and online code are shown.
        assertFalse(shown(useNow, R.id.pin_section));
        assertEquals("SHIRTS20", text(useNow, R.id.online_code));
    }

    @Test
    public void eventIsSavedToTheWishlistAndShowsItsCode() {
        signIn("ada@example.com", "secret12");
        EventDetailActivity detail = open("com.calvafen://event/EV2");
        await("the event", () -> detail.findViewById(R.id.event_detail_title) != null);
        assertEquals("Denim Workshop", text(detail, R.id.event_detail_title));
        assertEquals("Learn to care for and repair raw denim.", text(detail, R.id.description));
        // Only the zone suffix of the date text is asserted; the rest is left unpinned.
        assertTrue(text(detail, R.id.event_detail_dates), text(detail, R.id.event_detail_dates).endsWith(" EDT"));

        detail.findViewById(R.id.use_later).performClick();
        await("the saved event", () -> wishlistHas("EV2"));
        assertTrue(EventsManager.getInstance().isSaved("EV2"));

        // The event's code screen uses the event id itself as the barcode text and hides both the
        // PIN and the online-code sections.
        detail.findViewById(R.id.view_code).performClick();
        ViewCodeActivity code = start(nextStarted(detail));
        assertEquals("Denim Workshop", text(code, R.id.title));
        assertEquals("EV2", text(code, R.id.barcode_text));
        assertTrue(hasBarcode(code));
        assertFalse(shown(code, R.id.pin_section));
        assertFalse(shown(code, R.id.online_code_section));
    }
}
