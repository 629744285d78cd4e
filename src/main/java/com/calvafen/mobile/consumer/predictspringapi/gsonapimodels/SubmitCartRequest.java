package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

/**
 * Cart request submitted to place an order. It always carries payment data,
 * a shipping method and the grand total.
 */
public class SubmitCartRequest extends CartRequest {


    public SubmitCartRequest(Optional<String> customerId,
                             Optional<String> session,
                             List<Product> cartItems,
                             PaymentDataModel paymentData,
                             Optional<CustomerAddressModel> billingAddress,
                             Optional<CustomerAddressModel> shippingAddress,
                             String shippingId,
                             List<String> promoCodes,
                             List<String> oneTimeCodes,
                             List<GiftCard> giftCards,
                             String cartId,
                             Optional<String> customerEmail,
                             Optional<String> giftMessage,
                             BigDecimal grandTotal) {
        // Payment data, shipping id and grand total are each passed through Optional.of. For this request
        // the third argument is always null and the last always true.
        super(customerId, session, null, cartItems, Optional.of(paymentData), billingAddress, shippingAddress, Optional.of(shippingId), promoCodes, oneTimeCodes, giftCards, cartId, customerEmail, giftMessage, Optional.of(grandTotal),true);
    }
}
