package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

/**
 * Cart request submitted to place an order. It always carries payment data,
 * a shipping method and the grand total.
 */
public class SubmitCartRequest extends CartRequest {


    public SubmitCartRequest(h<String> customerId,
                             h<String> session,
                             List<Product> cartItems,
                             PaymentDataModel paymentData,
                             h<CustomerAddressModel> billingAddress,
                             h<CustomerAddressModel> shippingAddress,
                             String shippingId,
                             List<String> promoCodes,
                             List<String> oneTimeCodes,
                             List<GiftCard> giftCards,
                             String cartId,
                             h<String> customerEmail,
                             h<String> giftMessage,
                             BigDecimal grandTotal) {
        // Payment data, shipping id and grand total are each passed through h.b. For this request
        // the third argument is always null and the last always true.
        super(customerId, session, null, cartItems, h.b(paymentData), billingAddress, shippingAddress, h.b(shippingId), promoCodes, oneTimeCodes, giftCards, cartId, customerEmail, giftMessage, h.b(grandTotal),true);
    }
}
