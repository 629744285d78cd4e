/*
 * Shipping option parsed from JSON with id, name, price, tax, gift-card total and currency.
 * Amounts are BigDecimal values returned as parsed and may be null. The currency code is resolved
 * to a java.util.Currency with a USD fallback. isValid passes name, price and id to ApiModel's
 * notNull check.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.math.BigDecimal;
import java.util.Currency;

public class ShippingMethodModel extends ApiModel {

    @SerializedName("shippingMethodId")
    private String shippingMethodId;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private BigDecimal price;

    @SerializedName("tax")
    private BigDecimal tax;

    @SerializedName("taxCalculationDone")
    private boolean taxCalculationDone;

    @SerializedName("giftCardAppliedTotal")
    private BigDecimal giftCardAppliedTotal;

    @SerializedName("currencyCode")
    private String currencyCode;

    public String getShippingMethodId() {
        return shippingMethodId;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getTax() {
        return tax;
    }

    /**
     * The getter name adds an s that the JSON key taxCalculationDone lacks; an absent key reads as
     * false.
     */
    public boolean getTaxCalculationsDone() {
        return taxCalculationDone;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return giftCardAppliedTotal;
    }

    public Currency getCurrencyCode() {
        Currency currency;
        try {
            // A null code goes straight to USD. A code that getInstance does not recognize as ISO
            // 4217, such as a misspelled one, throws IllegalArgumentException, which the catch
            // also turns into USD.
            currency = Currency.getInstance(this.currencyCode == null ? "USD" : this.currencyCode);
        } catch (IllegalArgumentException e) {
            currency = Currency.getInstance("USD");
        }
        return currency;
    }

    @Override
    public boolean isValid() {
        return notNull(name, price, shippingMethodId);
    }
}
