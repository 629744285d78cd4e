/*
 * Shows one promotion by adding a detail fragment once its data is available. onCreate sets
 * promotionLoaded when the container already holds a fragment, so onStart loads nothing in that
 * case. Loading uses inline JSON from the extras directly, or fetches by ID through
 * PromotionManager with this activity as listener, so onResponse leads back into showPromotion.
 * onStop cancels any pending fetch by its stored ID.
 */
package com.calvafen.mobile.consumer.ui.promotion;

import android.os.Bundle;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.promotion.PromotionDetailFragment;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.promotion.PromotionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

import org.json.JSONObject;

/** Displays a promotion from promo JSON or a promotion ID passed in the extras. */
public class PromotionDetailActivity extends AbstractStyledActivity implements Response.Listener<PromotionItem> {
    /**
     * Keeps a second fragment from being added; set from the container in onCreate and by
     * showPromotion.
     */
    private boolean promotionLoaded = false;
    /**
     * ID returned by fetchPromotion; stays null unless an ID fetch was started, and is what onStop
     * passes to cancelRequests.
     */
    private String promotionRequestId;

    @Override
    public void onResponse(PromotionItem promotion) {
        showPromotion(promotion);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_detail);
        // After recreation the fragment manager has restored the fragment, so finding one here
        // means no reload is needed.
        promotionLoaded = getSupportFragmentManager().findFragmentById(R.id.promotion_detail_container) != null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!promotionLoaded) {
            loadPromotionFromExtras();
        }
    }

    private void loadPromotionFromExtras() {
        Bundle extras = getIntent().getExtras();

        // Inline JSON wins when both extras are present; with neither key, nothing is shown.
        if (extras.containsKey("promo_json")) {
            JSONObject promoJson = getIntentJsonObject("promo_json");

            // TODO: Handle this better! Should have some kind of onError case...
            if (promoJson != null) {
                PromotionItem promotion = new PromotionItem(promoJson);
                showPromotion(promotion);
            }
        } else if (extras.containsKey("PromotionID")) {
            String promoId = extras.getString("PromotionID");
            promotionRequestId = PromotionManager.getInstance().fetchPromotion(promoId, this);
        }
    }

    public void showPromotion(PromotionItem promotion) {
        // Set before the fragment is added so a later onStart does not load again.
        promotionLoaded = true;
        Bundle extras = getIntent().getExtras();
        // The promotion is passed to the fragment as a JSON string; getBoolean yields false when
        // Autosave is absent.
        showDetailFragment(promotion.getJson().toString(), extras.getBoolean("Autosave"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancel any pending promotion request.
        PromotionManager.getInstance().cancelRequests(promotionRequestId);
    }

    private void showDetailFragment(String promoJson, boolean autosave) {
        PromotionDetailFragment individualPromoDisplay = new PromotionDetailFragment();
        Bundle args = new Bundle();
        args.putString("promo_json", promoJson);
        args.putBoolean("Autosave", autosave);
        individualPromoDisplay.setArguments(args);

        // Uses add, not replace, so promotionLoaded is what prevents stacking fragments.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.promotion_detail_container, individualPromoDisplay)
                .commit();
    }

    @Override
    protected String getScreenName() {
        return "PROMOTION_DETAIL";
    }
}
