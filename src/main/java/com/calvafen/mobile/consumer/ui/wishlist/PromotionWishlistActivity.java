/*
 * Lists up to three promotions from PromotionManager as tappable rows. A tap records a
 * promotion-detail tracking event with the promotion id. It then opens PromotionDetailActivity
 * with the promotion serialized as JSON under the extra "promo_json".
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.promotion.PromotionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.woodcraft.android.R;

import java.util.List;

public class PromotionWishlistActivity extends AbstractStyledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wishlist);

        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        // Clears the container so only the rows added below remain.
        list.removeAllViews();
        List<PromotionItem> items = PromotionManager.getInstance().getPromotions();
        // At most three rows: four promotions show indices 0 to 2, and one promotion shows just
        // that one.
        for (int i = 0; i < items.size() && i < 3; i++) {
            final PromotionItem item = items.get(i);
            View view = item.createViewFromActivity(this, false, null, false);
            view.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    getActivityTracker().track(new TrackingEvent(EventType.PROMOTION, AnalyticsEvent.DETAIL, item.getPromotionId()));
                    Intent i = new Intent(PromotionWishlistActivity.this, PromotionDetailActivity.class);
                    // The item crosses to the detail screen as a JSON string, so getJson must be
                    // non-null for any listed promotion.
                    i.putExtra("promo_json", item.getJson().toString());
                    startActivity(i);
                }
            });

            list.addView(view);
        }
    }

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }
}
