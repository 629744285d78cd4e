/*
 * Builds the request body for preparing a cart from contact details, products, billing address,
 * coupons, promotion codes, gift cards, device id, an optional note and the chosen shipping
 * method.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

public class PrepareCartRequest extends CartRequest {

    public PrepareCartRequest(Optional<String> email, Optional<String> phone, Optional<String> name, List<Product> products,
                              Optional<CustomerAddressModel> billingAddress, List<String> activeCoupons, List<String> autoPromotionCodes, List<GiftCard> appliedGiftCards,
                              String deviceId, Optional<String> note, Optional<String> selectedShippingMethodId) {
        // Passes null for the slots this request leaves unset and false for the last argument, so
        // the argument order must follow the CartRequest constructor.
        super(email, phone, name, products, null, null, billingAddress, null, activeCoupons, autoPromotionCodes, appliedGiftCards, deviceId, note, selectedShippingMethodId, null, false);
    }
}
