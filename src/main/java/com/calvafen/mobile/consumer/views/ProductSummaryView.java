/*
 * Shows one product's image, title, size and color line, price, optional promotion title, quantity
 * and buy button in an inflated layout. The constructors inflate the layout and look up the child
 * views, and every setter relies on those lookups having happened. setProduct fills everything
 * that comes from a Product, reading size and color straight from its JSON. Quantity, buy-button
 * visibility and text appearances are set separately by the host.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.product.Product;
import com.woodcraft.android.R;

import org.json.JSONObject;

/**
 * Simple view that can be used to show the product meta information such as product title,
 * current price, thumbnail etc.
 */
public class ProductSummaryView extends FrameLayout {
    private NetworkImageView imageView;
    private TextView titleView;
    private TextView variantInfoView;
    private TextView priceView;
    private TextView promoTitleView;
    private TextView quantityView;
    private TextView buyButton;

    public ProductSummaryView(Context context) {
        super(context);
        initViews();
    }

    public ProductSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Create views
        inflate(getContext(), R.layout.view_product_summary, this);

        imageView = (NetworkImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        variantInfoView = (TextView) findViewById(R.id.variant_info);
        priceView = (TextView) findViewById(R.id.price);
        promoTitleView = (TextView) findViewById(R.id.promo_title);
        quantityView = (TextView) findViewById(R.id.quantity);
        buyButton = (TextView) findViewById(R.id.btn_buy);

        // Starts with the quantity line hidden, because setQuantity hides it for any value of zero
        // or below.
        setQuantity(0);
    }

    public void setQuantity(int quantity) {
        // The quantity is formatted into a string resource. A value of 0 or below takes the line
        // out of the layout (GONE), so 3 shows the label and 0 hides it.
        quantityView.setText(getResources().getString(R.string.view_product_quantity_label, quantity));
        quantityView.setVisibility(quantity <= 0 ? GONE : VISIBLE);
    }

    public void setProduct(Product product) {
        // Display the picture
        imageView.setImageUrl(product.getImageUrl(), ApiClient.getImageLoader());

        // Display the product title
        titleView.setText(product.getTitle());

        // Display the variant information (if it exists)
        String variantLabel = buildVariantInfo(product);
        // An empty label means neither Size nor Color is in the JSON. The line then becomes
        // INVISIBLE, which keeps its space, unlike the promo title below, which goes GONE.
        if (variantLabel.isEmpty()) {
            variantInfoView.setVisibility(INVISIBLE);
        } else {
            variantInfoView.setText(variantLabel);
            variantInfoView.setVisibility(VISIBLE);
        }


        // Display the product price
        priceView.setText(product.getFormattedPrice());

        // Display the product promo title if there is an active promotion
        if (product.getActivePromotionTitle().isPresent()) {
            // Visibility and text both come from the same Optional. When it is absent, the promo
            // line collapses out of the layout.
            promoTitleView.setVisibility(VISIBLE);
            promoTitleView.setText(product.getActivePromotionTitle().get());
        } else {
            promoTitleView.setVisibility(GONE);
        }
    }

    /**
     * Hide the buy button
     */
    public void setBuyButtonHidden(boolean hidden) {
        // Only a true argument changes anything; false leaves whatever visibility the button
        // already has.
        if (hidden) {
            buyButton.setVisibility(GONE);
        }
    }

    public void setTitleTextAppearance(int resId) {
        titleView.setTextAppearance(getContext(), resId);
    }

    /**
     * The details style covers only the variant line and the price; the promo title and quantity
     * keep their layout styles.
     */
    public void setDetailsTextAppearance(int resId) {
        variantInfoView.setTextAppearance(getContext(), resId);
        priceView.setTextAppearance(getContext(), resId);
    }

    /**
     * Builds the size and color line from the product's raw JSON using the exact keys "Size" and
     * "Color". For example, Size "M" with Color "Red" gives the size label, the two-space dash
     * separator, then the color label. With only Size it is the size label alone, and with neither
     * key it returns an empty string.
     */
    private String buildVariantInfo(Product product) {
        String result = "";
        JSONObject productJson = product.getJson();

        if (productJson.has("Size")) {
            result = getResources().getString(R.string.view_product_size_label, productJson.optString("Size"));
        }

        // The separator is added only when both keys exist, so a single value never carries a
        // dangling dash.
        if (productJson.has("Size") && productJson.has("Color")) {
            result += "  -  ";
        }

        if (productJson.has("Color")) {
            result += getResources().getString(R.string.view_product_color_label, productJson.optString("Color"));
        }

        return result;
    }
}
