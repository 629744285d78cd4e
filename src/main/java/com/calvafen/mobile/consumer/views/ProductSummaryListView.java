/*
 * Shows one product as a card row: image, title, promotion, and a struck-through list price beside
 * the sales price, styled from the search layout in the current mobile config. initViews inflates
 * the row and keeps references to its children once; setProduct fills and restyles them for each
 * product.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.woodcraft.android.R;

public class ProductSummaryListView extends CardView {

    private NetworkImageView productImage;
    private TextView titleText;
    private TextView listPriceText;
    private TextView salesPriceText;
    private TextView promoText;

    private SearchLayoutModel searchLayout;

    public ProductSummaryListView(Context context) {
        super(context);
        initViews();
    }

    public ProductSummaryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The search layout is fetched once here and kept for every later setProduct call.
        searchLayout = MobileConfigManager.getInstance().getConfig().getSearchLayout();
        inflate(getContext(), R.layout.list_item_product_suggest, this);
        titleText = (TextView) findViewById(R.id.title);
        listPriceText = (TextView) findViewById(R.id.list_price);
        listPriceText.setPaintFlags(listPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        salesPriceText = (TextView) findViewById(R.id.sales_price);
        promoText = (TextView) findViewById(R.id.promo_title);
        productImage = (NetworkImageView) findViewById(R.id.image);

    }

    public void setProduct(Product product) {

        // Sale state is exact equality of list price and price; any difference shows the list
        // price.
        boolean isFullPrice = product.getListPriceValue() == product.getPrice();

        productImage.setImageUrl(product.getImageUrl(), ApiClient.getImageLoader());
        titleText.setText(product.getTitle());

        listPriceText.setText(searchLayout.getListPriceTextPrefix()
                + product.formatPriceWithMode(product.getListPriceValue(),searchLayout.getPriceDecimalMode()));

        listPriceText.setVisibility(isFullPrice ? View.GONE : View.VISIBLE);

        // Unlike the grid cell, this row adds the sales prefix even at full price.
        salesPriceText.setText(searchLayout.getSalesPriceTextPrefix()
                + product.formatPriceWithMode(product.getPrice(),searchLayout.getPriceDecimalMode()));

        promoText.setText(product.getPromotionTitle());

        // Styling runs on every bind, after the text is set. When the layout was not parsed, the
        // config colors just below then override the text colors.
        ViewStyler.applyLayoutText(getContext().getAssets(), titleText, searchLayout.getTitleText());
        ViewStyler.applyLayoutText(getContext().getAssets(), promoText, searchLayout.getPromoText());
        ViewStyler.applyLayoutText(getContext().getAssets(), listPriceText, searchLayout.getListPriceText());
        ViewStyler.applyLayoutText(getContext().getAssets(), salesPriceText, searchLayout.getSalesPriceText());


        boolean useConfigColors = MobileConfig.isSearchLayoutParsed();

        if (!useConfigColors) {
            promoText.setTextColor(MobileConfigManager.getInstance().getConfig().getProductPromotionTextColor());
            listPriceText.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceTextColor());
            salesPriceText.setTextColor(MobileConfigManager.getInstance().getConfig().getSalesPriceTextColor());
        }

        // On sale, the list price gets the on-sale style or the config color. At full price, the
        // sales price takes the layout's list price color, whether or not the layout was parsed.
        if (!isFullPrice) {
            if (useConfigColors) {
                ViewStyler.applyLayoutText(getContext().getAssets(), listPriceText, searchLayout.getListPriceOnSalesPriceText());
            } else {
                listPriceText.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceOnSalesPriceColor());
            }
        } else {
            salesPriceText.setTextColor(searchLayout.getListPriceText().getColor().toAndroidColor());
        }

    }

    /**
     * Tags the title and price views with the row position i under testing_name_tag_id, matching
     * the grid cell's tag strings.
     */
    public void setTags(int i) {
        titleText.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT TITLE " + i);
        listPriceText.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LIST_PRICE " + i);
        salesPriceText.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT SALES_PRICE " + i);

    }


}
