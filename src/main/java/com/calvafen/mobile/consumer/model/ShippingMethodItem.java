/*
 * Wraps a shipping method model that must pass its validity check. It exposes name, price, tax and
 * gift-card total, and renders a label made of the name and the formatted price.
 */
package com.calvafen.mobile.consumer.model;

import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.util.PriceFormatter;

import java.math.BigDecimal;

@Deprecated
public class ShippingMethodItem {
    private final ShippingMethodModel shippingMethod;

    public ShippingMethodItem(ShippingMethodModel shippingMethod) {
        // An invalid model throws IllegalArgumentException, so every item holds a valid method.
        Preconditions.checkArgument(shippingMethod.isValid());
        this.shippingMethod = shippingMethod;
    }

    public String getName() {
        return shippingMethod.getName();
    }

    public BigDecimal getPrice() {
        return shippingMethod.getPrice();
    }

    public BigDecimal getTax() {
        return shippingMethod.getTax();
    }

    public ShippingMethodModel getShippingMethod() {
        return shippingMethod;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return shippingMethod.getGiftCardAppliedTotal();
    }

    @Override
    public String toString() {
        // The price is formatted in the model's own currency code, giving a label shaped like
        // "Name (price)".
        return String.format("%s (%s)", getName(), PriceFormatter.formatCurrency(getPrice(), shippingMethod.getCurrencyCode()));
    }
}
