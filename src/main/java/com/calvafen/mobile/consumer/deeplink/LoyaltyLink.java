/*
 * Deep link to the loyalty screen. It prefers the MainActivity tab whose layout cell in the mobile
 * config holds a loyalty link, and falls back to LoyaltyActivity. matchesActivity repeats that
 * test for the tab on screen.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLayout;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.misc.LoyaltyActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;

public class LoyaltyLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        // Prefer the main screen tab that already shows this link
        for (MobileConfigLayout layout : MobileConfigManager.getInstance().getConfig().getLayoutCells()) {
            com.google.common.base.Optional deepLink = layout.getDeepLink();
            // Each cell's link string goes through fromUri. The first cell whose link is a
            // LoyaltyLink supplies its position as TabNumber, and an exception from any cell's
            // link ends the loop.
            if (deepLink.isPresent() && DeepLink.fromUri(Uri.parse((String) deepLink.get())) instanceof LoyaltyLink) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("TabNumber", layout.getPosition());
                return intent;
            }
        }
        return new Intent(context, LoyaltyActivity.class);
    }

    @Override
    protected String buildPath() {
        return "loyalty";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        if (activity instanceof MainActivity) {
            // With no tab config, or with a tab that has no link, control falls through to the
            // class check, which a MainActivity never passes.
            MobileConfigLayout layout = ((MainActivity)activity).getCurrentTabConfig();
            if (layout != null) {
                com.google.common.base.Optional deepLink = layout.getDeepLink();
                if (deepLink.isPresent()) {
                    return DeepLink.fromUri(Uri.parse((String) deepLink.get())) instanceof LoyaltyLink;
                }
            }
        }
        // Exact class comparison, so subclasses of LoyaltyActivity do not count.
        return activity.getClass() == LoyaltyActivity.class;
    }
}
