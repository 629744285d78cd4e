package com.calvafen.mobile.consumer.ui.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.wishlist.WishlistFragment;
import com.woodcraft.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class WishlistJobsTest extends AppTestBase {
    private static <T extends Activity> T open(String link) {
        WaitForMobileConfigActivity wait = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class));
        return start(nextStarted(wait));
    }

    /** Signs in as the seed customer through the sign-in screen. */
    private static void signIn() {
        MerchantSignInActivity signIn = open("com.calvafen://signin");
        ((EditText) signIn.findViewById(R.id.email)).setText("ada@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret12");
        signIn.findViewById(R.id.sign_in).performClick();
        await("signed in", signIn::isFinishing);
    }

    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    private String saved() {
        return backend.customer("ada@example.com").getAsJsonArray("wishlist").toString();
    }

    @Test
    public void wishlistLinkAndTabListSavedItemsAndRemoveAProduct() {
        backend.addTab("Saved", "com.calvafen://wishlist");
        signIn();
        // the wishlist link lists the saved products
        ProductWishlistActivity products = open("com.calvafen://wishlist");
        await("products listed", () -> text(products).contains("Wrap Dress"));

        // the wishlist tab shows the same saved items
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        WishlistFragment[] tab = new WishlistFragment[1];
        await("wishlist tab", () -> {
            for (Object f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof WishlistFragment && ((WishlistFragment) f).isResumed()) {
                    tab[0] = (WishlistFragment) f;
                }
            }
            return tab[0] != null;
        });
        String shown = screenText(tab[0].getView());
        System.out.println(shown);
        for (String expected : new String[] {"Wrap Dress", "20% off shirts"}) {
            assertTrue(shown, shown.contains(expected));
        }

        // removing a product from its row menu updates the backend and both lists
        View overflow = null;
        ViewGroup rows = products.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (screenText(rows.getChildAt(i)).contains("Wrap Dress")) {
                overflow = rows.getChildAt(i).findViewById(R.id.overflow);
            }
        }
        overflow.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(products.getString(R.string.view_product_remove_from_wishlist_button), menu.getMenu().findItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        await("P301 removed", () -> !saved().contains("\"P301\""));
        await("product list updated", () -> !text(products).contains("Wrap Dress"));
        shown = screenText(tab[0].getView());
        assertFalse(shown, shown.contains("Wrap Dress"));
    }
}
