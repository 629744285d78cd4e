/*
 * Covers the loyalty tab end to end against the test backend. The test signs in, opens the loyalty
 * deep link and waits for the tab's fragment to have a view. It then checks the profile text and
 * barcode, redeems points and checks both the backend balance and the rebuilt reward list. Finally
 * it opens the reward as a coupon screen, checks the clipboard, and confirms that a second
 * redemption is refused. The helpers loyaltyTab and points find the fragment and read the
 * backend's point count.
 */
package com.calvafen.mobile.consumer.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.woodcraft.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoyaltyJobsTest extends AppTestBase {
    private static LoyaltyFragment loyaltyTab(MainActivity main) {
        // A one-element array lets the lambda passed to await store the fragment it finds.
        LoyaltyFragment[] found = new LoyaltyFragment[1];
        await("loyalty tab", () -> {
            for (Object f : main.getSupportFragmentManager().getFragments()) {
                // Only a LoyaltyFragment whose view already exists is taken. If several exist, the
                // last one in the manager's list wins.
                if (f instanceof LoyaltyFragment && ((LoyaltyFragment) f).getView() != null) {
                    found[0] = (LoyaltyFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int points() {
        // Reads the points balance from the backend's record, not from the screen.
        return backend.customer("ada@example.com").get("points").getAsInt();
    }

    @Test
    public void loyaltyTabShowsPointsBarcodeActivityAndRedeemsACoupon() {
        // The backend is set to barcode redemption before sign-in, and the test then expects a
        // barcode image.
        backend.setLoyaltyRedemptionType("BARCODE");
        signIn("ada@example.com", "secret12");
        MainActivity main = open("com.calvafen://loyalty");
        View tab = loyaltyTab(main).getView();
        // The test waits for an order row, because the profile text arrives after the tab is
        // created.
        await("loyalty profile", () -> screenText(tab).contains("Order O1000"));
        String shown = screenText(tab);
        System.out.println(shown);
        for (String expected : new String[] {"Ada ", "Lovelace", "LC1001", "Available points", "104", "Tier", "Member", "No rewards yet"}) {
            assertTrue(shown, shown.contains(expected));
        }
        assertNotNull(((ImageView) tab.findViewById(R.id.barcode_image)).getDrawable());

        // redeem 100 points for a reward, then open it as a coupon
        tab.findViewById(R.id.btn_redeem).performClick();
        await("reward shown", () -> screenText(tab).contains("$10 reward"));
        // Redeeming costs 100 points, so the balance goes from 104 to 4.
        assertEquals(4, points());
        assertTrue(screenText(tab), screenText(tab).contains("Redeemed $10 reward"));
        ViewGroup rewards = tab.findViewById(R.id.rewards_layout);
        // the reply's profile replaces the rows shown before
        assertEquals(1, rewards.getChildCount());
        String after = screenText(tab);
        // The order row's first and last positions are equal, so it appears exactly once.
        assertEquals(after, after.indexOf("Order O1000"), after.lastIndexOf("Order O1000"));
        // Clicking the barcode of the last reward row starts LoyaltyCouponActivity.
        rewards.getChildAt(rewards.getChildCount() - 1).findViewById(R.id.barcode_image).performClick();
        LoyaltyCouponActivity coupon = start(nextStarted(main));
        // The expected coupon code is the first reward the backend stored for the customer.
        String code = backend.customer("ada@example.com").getAsJsonArray("rewards").get(0).getAsJsonObject().get("code").getAsString();
        String couponText = screenText(coupon.getWindow().getDecorView());
        System.out.println(couponText);
        for (String expected : new String[] {"$10 reward", code, "Show this code at the till", "One reward per order."}) {
            assertTrue(couponText, couponText.contains(expected));
        }
        ClipboardManager clipboard = (ClipboardManager) coupon.getSystemService(Context.CLIPBOARD_SERVICE);
        // This check runs before the copy button is pressed, so the coupon screen must already
        // have put the code on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        coupon.findViewById(R.id.btn_copy).performClick();
        assertEquals("Coupon code copied to Clipboard", ShadowToast.getTextOfLatestToast());

        // with 4 points left the backend refuses a second reward
        tab.findViewById(R.id.btn_redeem).performClick();
        // With 4 points left, the backend's refusal must arrive as a toast, and the balance stays
        // at 4.
        await("refusal", () -> "You need 100 points to redeem a reward".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, points());
    }
}
