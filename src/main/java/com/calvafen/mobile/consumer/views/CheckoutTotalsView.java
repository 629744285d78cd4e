/*
 * Displays an order's price breakdown, formatting each amount with PriceFormatter for the given
 * currency. The products, shipping, tax and grand total rows stay on screen. The discounts, gift
 * card and rewards rows are hidden when their amount is null or zero. setTotalsPending puts a
 * placeholder in the shipping, tax and grand total fields until the matching setters overwrite
 * them. Each setter touches only its own views, so they can be called in any order.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.util.Currency;

public class CheckoutTotalsView extends FrameLayout {

    private TextView productsTotal;
    private TextView discountsTotal;
    private View discountsSection;
    private TextView shippingTotal;
    private TextView taxTotal;
    private TextView grandTotal;
    private TextView giftCardTotal;
    private TextView rewardsTotal;
    private View giftSection;
    private View rewardsSection;

    public CheckoutTotalsView(Context context) {
        super(context);
        initViews();
    }

    public CheckoutTotalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both constructors call this, so every view field is bound as soon as the view exists and
     * before any setter can run.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_checkout_totals, this);
        productsTotal = (TextView) findViewById(R.id.products_total);
        discountsTotal = (TextView) findViewById(R.id.discounts_total);
        discountsSection = findViewById(R.id.discounts_section);
        shippingTotal = (TextView) findViewById(R.id.shipping_total);
        taxTotal = (TextView) findViewById(R.id.tax_total);
        grandTotal = (TextView) findViewById(R.id.grand_total);
        giftCardTotal = (TextView) findViewById(R.id.gift_card_total);
        giftSection = findViewById(R.id.gift_section);
        rewardsSection = findViewById(R.id.rewards_section);
        rewardsTotal = (TextView) findViewById(R.id.rewards_total);
    }

    public void setProductsTotal(BigDecimal total, Currency currency) {
        productsTotal.setText(PriceFormatter.formatCurrency(total, currency));
    }

    public void setDiscountsTotal(BigDecimal total, Currency currency) {
        // compareTo is used rather than equals, so a zero with any scale, such as 0.00, also hides
        // the row. Hiding both the amount and its section leaves no empty label behind.
        if (total == null || total.compareTo(BigDecimal.ZERO) == 0) {
            discountsTotal.setVisibility(View.GONE);
            discountsSection.setVisibility(View.GONE);
        } else {
            discountsTotal.setVisibility(View.VISIBLE);
            discountsTotal.setText(PriceFormatter.formatCurrency(total, currency));
            discountsSection.setVisibility(View.VISIBLE);
        }
    }

    public void setShippingTotal(BigDecimal total, Currency currency) {
        shippingTotal.setText(PriceFormatter.formatCurrency(total, currency));
    }

    public void setGiftCardTotal(BigDecimal total, Currency currency) {
        // A zero or null amount hides only the section and leaves the amount view's own visibility
        // as it was.
        if (total == null || total.compareTo(BigDecimal.ZERO) == 0) {
            giftSection.setVisibility(View.GONE);
        } else {
            // The amount view is made visible again here because hideGiftCard may have set it to
            // GONE.
            giftCardTotal.setVisibility(View.VISIBLE);
            giftCardTotal.setText(PriceFormatter.formatCurrency(total, currency));
            giftSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike a zero amount, this also hides the amount view itself, so a later non-zero
     * setGiftCardTotal must restore both views.
     */
    public void hideGiftCard() {
        giftCardTotal.setVisibility(View.GONE);
        giftSection.setVisibility(View.GONE);
    }

    public void setRewardsTotal(BigDecimal total, Currency currency) {
        // A zero or null amount hides the section, and the previously shown amount text stays in
        // place underneath it.
        if (total == null || total.compareTo(BigDecimal.ZERO) == 0) {
            rewardsSection.setVisibility(View.GONE);
        } else {
            rewardsTotal.setText(PriceFormatter.formatCurrency(total, currency));
            rewardsSection.setVisibility(View.VISIBLE);
        }
    }

    public void setTaxTotal(BigDecimal total, Currency currency) {
        taxTotal.setText(PriceFormatter.formatCurrency(total, currency));
    }

    public void setGrandTotal(BigDecimal total, Currency currency) {
        grandTotal.setText(PriceFormatter.formatCurrency(total, currency));
    }

    /**
     * The products total is left as it was, and any later setShippingTotal, setTaxTotal or
     * setGrandTotal call replaces its placeholder.
     */
    public void setTotalsPending() {
        shippingTotal.setText("TBD");
        taxTotal.setText("TBD");
        grandTotal.setText("TBD");
    }
}
