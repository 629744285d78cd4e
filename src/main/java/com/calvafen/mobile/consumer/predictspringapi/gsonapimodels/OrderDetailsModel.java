/*
 * Models the full details of one order read by Gson: identifiers, status, money amounts as
 * BigDecimal, payment card, shipping and billing addresses, products and email. isValid passes the
 * order id and the four amount fields to the inherited notNull check. Status, creation date, card,
 * addresses and the product list are not part of that check, and their getters return null when
 * missing. getCurrencyCode turns the raw currency string into a java.util.Currency, falling back
 * to USD.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class OrderDetailsModel extends ApiModel {

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("orderStatus")
    private String status;

    @SerializedName("creationDate")
    private String creationDate;

    @SerializedName("currencyCode")
    private String currencyCode;

    @SerializedName("productSubTotal")
    private BigDecimal productSubTotal;

    @SerializedName("shippingSubTotal")
    private BigDecimal shippingSubTotal;

    @SerializedName("taxSubTotal")
    private BigDecimal taxSubTotal;

    @SerializedName("totalAmount")
    private BigDecimal totalAmount;

    @SerializedName("paymentCard")
    private CustomerCardModel paymentCard;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;

    @SerializedName("billingAddress")
    private CustomerAddressModel billingAddress;

    @SerializedName("productList")
    private List<Product> productList;

    @SerializedName("email")
    private String email;

    @Override
    public boolean isValid() {
        return notNull(orderId, productSubTotal, totalAmount, shippingSubTotal, taxSubTotal);
    }

    public String getId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public BigDecimal getProductSubTotal() {
        return productSubTotal;
    }

    public BigDecimal getShippingSubTotal() {
        return shippingSubTotal;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTaxSubTotal() {
        return taxSubTotal;
    }

    public CustomerCardModel getPaymentCard() {
        return paymentCard;
    }

    public CustomerAddressModel getShippingAddress() {
        return shippingAddress;
    }

    public CustomerAddressModel getBillingAddress() {
        return billingAddress;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public Currency getCurrencyCode() {
        try {
            // A missing code is replaced with "USD" before the lookup. A string that
            // Currency.getInstance rejects, such as one that is not an ISO 4217 code, throws
            // IllegalArgumentException and also ends in USD. A valid code such as "EUR" returns
            // the euro currency.
            return Currency.getInstance(currencyCode == null ? "USD" : currencyCode);
        } catch (IllegalArgumentException e) {
            return  Currency.getInstance("USD");
        }
    }
}
