/*
 * Read-only view over an order-details model. Totals and status come straight from the model,
 * while the card and shipping address are wrapped in their own item types.
 */
package com.calvafen.mobile.consumer.model;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderDetailsModel;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

@Deprecated
public class OrderDetailsItem {
    private final OrderDetailsModel orderDetails;

    public OrderDetailsItem(OrderDetailsModel orderDetails) {
        this.orderDetails = orderDetails;
    }

    public String getId() {
        return orderDetails.getId();
    }

    public String getStatus() {
        return orderDetails.getStatus();
    }

    public String getCreationDate() {
        return orderDetails.getCreationDate();
    }

    public BigDecimal getProductSubTotal() {
        return orderDetails.getProductSubTotal();
    }

    public BigDecimal getTotalAmount() {
        return orderDetails.getTotalAmount();
    }

    public BigDecimal getTaxSubTotal() {
        return orderDetails.getTaxSubTotal();
    }

    public BigDecimal getShippingSubTotal() {
        return orderDetails.getShippingSubTotal();
    }

    public Optional<PaymentCardItem> getPaymentCard() {
        // A missing card gives an absent Optional, not null. A new item is created on each call.
        return orderDetails.getPaymentCard() != null ? Optional.of(new PaymentCardItem(orderDetails.getPaymentCard())) : Optional.absent();
    }

    public AddressItem getShippingAddress() {
        // Creates a fresh AddressItem each call around the model's address, with no null check.
        return new AddressItem(orderDetails.getShippingAddress());
    }

    public List<Product> getProductList() {
        // Returns the model's own list, so changes made by the caller reach the model.
        return getOrderDetails().getProductList();
    }

    public OrderDetailsModel getOrderDetails() {
        return orderDetails;
    }

}
