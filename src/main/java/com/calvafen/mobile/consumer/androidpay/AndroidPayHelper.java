/*
 * Builds Android Pay wallet requests from the app's cart and turns what the wallet returns into
 * the app's address and payment models. createMaskedWalletRequest prices the cart with a fixed
 * estimated shipping fee and tax rate. exceedsLimit uses the same figures to test an order against
 * a total cap. createFullWalletRequest uses the chosen shipping method's own price and tax
 * instead. AppConfig.isNonceEnabled() picks the token path: when it is on, the caller's
 * tokenization parameters and the application's stored nonce are used; when it is off, a key from
 * the mobile config becomes the tokenization parameter and is later hashed into the token sent
 * back.
 */
package com.calvafen.mobile.consumer.androidpay;

import android.content.Context;
import android.util.Base64;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class AndroidPayHelper {

    /**
     * Flat estimated shipping, added to every masked-wallet cart and to the limit check; it is
     * taxed along with the products.
     */
    private static final BigDecimal shippingFee = new BigDecimal("15.00");
    /**
     * Estimated tax rate of 8%, applied to subtotal plus shipping.
     */
    private static final BigDecimal taxRate = new BigDecimal("0.08");
    private static final CalvaFenLogger logger = new CalvaFenLogger(AndroidPayHelper.class);

    private AndroidPayHelper(){}

    /**
     * Builds the first-stage wallet request. Shipping and tax go in as estimated line items and
     * into the estimated total price, not into the cart total. Example: one product at 10.00 with
     * quantity 2 and one at 5.00 with quantity 0 (bumped to 1) give subtotal 25.00, tax (25.00 +
     * 15.00) × 0.08 = 3.20 and an estimated total of 43.20. Returns null when nonce mode is off
     * and no public key can be derived; tokenizationParams is read only in nonce mode.
     */
    public static MaskedWalletRequest createMaskedWalletRequest(Context context, List<Product> products, PaymentMethodTokenizationParameters tokenizationParams) {

        // building cart
        Cart.Builder cartBuilder = Cart.newBuilder();

        BigDecimal subtotal = new BigDecimal(0).setScale(2, RoundingMode.HALF_EVEN);

        for (Product product: products) {
            // This writes to the caller's Product, so the quantity of 1 stays after the request is
            // built.
            if (product.getQuantity() == 0) product.setQuantity(1); // set quantity to 1 by default
            BigDecimal price = product.getPriceDecimal().setScale(2, RoundingMode.HALF_EVEN); // get the price per unit (formatted)
            // The subtotal adds unit price times quantity and is rounded to cents after each
            // addition.
            subtotal = subtotal.add(price.multiply(BigDecimal.valueOf(product.getQuantity()))).setScale(2, RoundingMode.HALF_EVEN);
            BigDecimal total = new BigDecimal(price.doubleValue() * (product.getQuantity())).setScale(2, RoundingMode.HALF_EVEN); // get the total cost (formatted)
            cartBuilder.addLineItem(LineItem.newBuilder()
                    .setCurrencyCode("USD") // defaulting to USD
                    .setDescription(product.getTitle())
                    .setQuantity(Integer.toString(product.getQuantity()))
                    .setUnitPrice(price.toString())
                    .setTotalPrice(total.toString())
                    .build());
        }

        // Rescaling after the multiply is what brings the tax back to cents, e.g. 40.00 × 0.08 =
        // 3.2000 becomes 3.20.
        BigDecimal taxTotal = subtotal.add(shippingFee).setScale(2, RoundingMode.HALF_EVEN).multiply(taxRate).setScale(2, RoundingMode.HALF_EVEN); //calculate taxes

        // The cart total is the subtotal alone; the estimated total set on the request adds
        // shipping and tax to it.
        cartBuilder.setCurrencyCode("USD")
                .setTotalPrice(subtotal.toPlainString()) // cost minus tax and shipping
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode("USD")
                        .setDescription("Estimated Shipping")
                        .setRole(2) // shipping role
                        .setTotalPrice(shippingFee.toPlainString())
                        .build())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode("USD")
                        .setDescription("Estimated Tax")
                        .setRole(1) // tax role
                        .setTotalPrice(taxTotal.toPlainString())
                        .build());

        MaskedWalletRequest request;

        if (AppConfig.isNonceEnabled()) {
            request = MaskedWalletRequest.newBuilder()
                    .setMerchantName(context.getString(R.string.app_name))
                    .setPhoneNumberRequired(true)
                    .setShippingAddressRequired(true)
                    .setCurrencyCode("USD") // defaulting to USD
                    .setCart(cartBuilder.build())
                    .setEstimatedTotalPrice(subtotal.add(shippingFee).add(taxTotal).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .setPaymentMethodTokenizationParameters(tokenizationParams)
                    .build();
        } else {

            // A null key means no request is built and the caller gets null.
            String publicKey = derivePublicKey();

            if (publicKey == null) {
                return null;
            }

            request = MaskedWalletRequest.newBuilder()
                .setMerchantName(context.getString(R.string.app_name))
                .setPhoneNumberRequired(true)
                .setShippingAddressRequired(true)
                .setCurrencyCode("USD") // defaulting to USD
                .setCart(cartBuilder.build())
                .setEstimatedTotalPrice(subtotal.add(shippingFee).add(taxTotal).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                .setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
                    .setPaymentMethodTokenizationType(2) // tokenization type
                    .addParameter("publicKey", publicKey)
                    .build())
                .build();
        }

        return request;
    }

    /**
     * Wraps the single product in a one-element list so the same cap applies.
     */
    public static boolean exceedsLimit(Product product) {
        List<Product> products = Lists.newArrayListWithCapacity(1);
        products.add(product);

        return exceedsLimit(products);
    }

    /**
     * True when products plus flat shipping plus 8% tax on both come to more than 1800.00. A
     * quantity of 0 counts as 1 through Math.max, which leaves the product unchanged. Example:
     * subtotal 1650.00 gives tax 133.20 and a total of 1798.20, so false; subtotal 1652.00 gives
     * tax 133.36 and a total of 1800.36, so true. An empty list totals 16.20.
     */
    public static boolean exceedsLimit(List<Product> products) {
        BigDecimal subtotal = new BigDecimal(0);
        
        for (Product product: products) {
            subtotal = subtotal.add(product.getPriceDecimal().multiply(BigDecimal.valueOf(Math.max(1, product.getQuantity()))));
        }

        BigDecimal taxTotal = subtotal.add(shippingFee).multiply(taxRate); //calculate taxes

        // Only the final total is rounded to cents, and a total of exactly 1800.00 returns false.
        if (subtotal.add(shippingFee).add(taxTotal).setScale(2, RoundingMode.HALF_EVEN).doubleValue() > 1800.00) {
            return true;
        }

        return false;
    }

    /**
     * Builds the second-stage request once a shipping method is known. Line totals come from
     * Product.getTotalPrice() and quantities are used as they stand, with no default of 1. The
     * cart total includes the method's price and tax, e.g. products 20.00 + shipping 5.00 + tax
     * 2.00 give 27.00. Shipping and tax also appear as role-marked line items, and the shipping
     * item is named after the method.
     */
    public static FullWalletRequest createFullWalletRequest(String googleTransactionId, ShippingMethodModel shipping, List<Product> products) {
        Cart.Builder cartBuilder = Cart.newBuilder();

        BigDecimal subtotal = new BigDecimal(0);

        for (Product product: products) {
            BigDecimal price = product.getPriceDecimal();
            subtotal = subtotal.add(product.getTotalPrice().setScale(2, RoundingMode.HALF_EVEN));

            cartBuilder.addLineItem(LineItem.newBuilder()
                    .setCurrencyCode("USD") // defaulting to USD
                    .setDescription(product.getTitle())
                    .setQuantity(Integer.toString(product.getQuantity()))
                    .setUnitPrice(product.getPriceDecimal().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .setTotalPrice(product.getTotalPrice().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .build());
        }

        cartBuilder.setCurrencyCode("USD")
                .setTotalPrice(subtotal.add(shipping.getPrice()).add(shipping.getTax()).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode("USD")
                        .setDescription(shipping.getName())
                        .setRole(2) // shipping role
                        .setTotalPrice(shipping.getPrice().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                        .build())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode("USD")
                        .setDescription("Tax")
                        .setRole(1) // tax role
                        .setTotalPrice(shipping.getTax().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                        .build());

        return FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setCart(cartBuilder.build())
                .build();
    }

    /**
     * Maps a wallet address onto the app's address model. The trimmed name is split on single
     * spaces. One word fills the first name; two fill first and last; three fill first, second and
     * last. Four or more fill first and second and join the rest as the last name, so "Ana Maria
     * de la Cruz" gives Ana / Maria / "de la Cruz". Empty address fields are stored as null.
     */
    public static CustomerAddressModel toCustomerAddress(UserAddress userAddress) {
        CustomerAddressModel address = new CustomerAddressModel();

        // Because the split is on one space, a run of spaces inside the name yields empty words
        // that count toward the length: "Ana  Cruz" gives first "Ana", second "" and last "Cruz".
        // An empty name gives one empty word, so the first name becomes "".
        String[] fullName = userAddress.getName().trim().split(" ");

        if (fullName.length == 1) {
            address.setFirstName(fullName[0]);
        } else if (fullName.length == 2) {
            address.setFirstName(fullName[0]);
            address.setLastName(fullName[1]);
        } else if (fullName.length == 3) {
            address.setFirstName(fullName[0]);
            address.setSecondName(fullName[1]);
            address.setLastName(fullName[2]);
        } else if (fullName.length >= 4) {
            address.setFirstName(fullName[0]);
            address.setSecondName(fullName[1]);

            StringBuilder lastName = new StringBuilder();

            for(int x = 2; x < fullName.length; x++) {
                lastName.append(fullName[x]).append(" ");
            }

            address.setLastName(lastName.toString().trim());
        }

        address.setAddressLine1(Strings.emptyToNull(userAddress.getAddress1()));
        address.setAddressLine2(Strings.emptyToNull(userAddress.getAddress2()));
        address.setState(Strings.emptyToNull(userAddress.getAdministrativeArea()));
        address.setCompany(Strings.emptyToNull(userAddress.getCompanyName()));
        address.setCountryCode(Strings.emptyToNull(userAddress.getCountryCode()));
        address.setCity(Strings.emptyToNull(userAddress.getLocality()));
        address.setPhone(Strings.emptyToNull(userAddress.getPhoneNumber()));
        address.setPostalCode(Strings.emptyToNull(userAddress.getPostalCode()));

        return address;
    }

    /**
     * Fills the card from the billing name and the first instrument, then sets the token to the
     * stored nonce or to a Base64 JSON envelope built from the wallet's payment token. If that
     * envelope can't be built, a toast is shown and null is returned.
     */
    public static PaymentDataModel toPaymentData(FullWallet fullWallet) {
        CustomerCardModel card = new CustomerCardModel();
        card.setOwner(fullWallet.getBuyerBillingAddress().getName());
        // Only the first instrument is read, so the array must hold at least one entry.
        card.setType(fullWallet.getInstrumentInfos()[0].getInstrumentType());
        card.setNumber(fullWallet.getInstrumentInfos()[0].getInstrumentDetails());

        PaymentDataModel paymentData = new PaymentDataModel();
        paymentData.setPaymentCard(card);
        paymentData.setPaymentType(PaymentType.ANDROID_PAY);

        if (AppConfig.isNonceEnabled()) {
            // In nonce mode the token comes from the application instance, not from fullWallet.
            paymentData.setToken(CalvaFenApplication.getInstance().androidPayNonce.get());
            logger.debug("Nonce set");
        } else {

            try {
                // The raw token is Base64-encoded, wrapped in JSON with the key hash and version,
                // and the whole JSON is Base64-encoded again, so the result carries two layers of
                // Base64. NO_WRAP keeps each layer on one line.
                String encodedCreditCardInfo = Base64.encodeToString(fullWallet.getPaymentMethodToken().getToken().getBytes(), Base64.NO_WRAP);

                JSONObject paymentToken = new JSONObject();
                // This is null when the hash can't be computed.
                paymentToken.put("publicKeyHash", AndroidPayHelper.androidPayPublicKeyHash());
                paymentToken.put("version", "1.0");
                paymentToken.put("data", encodedCreditCardInfo);

                String encodedToken = Base64.encodeToString(paymentToken.toString().getBytes(), Base64.NO_WRAP);

                paymentData.setToken(encodedToken);

            } catch (JSONException e) {
                ToastUtils.showMessageRes(R.string.ui_misc_transient_err);

                return null;
            }
        }

        return paymentData;
    }

    /**
     * Returns the Base64 of the SHA-256 digest of the configured key's decoded bytes, after
     * dropping a "HASH::" prefix. Any exception is logged and the method returns null.
     */
    private static String androidPayPublicKeyHash() {

        String result = null;

        try {

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String derivedPublicKey = MobileConfigManager.getInstance().getConfig().getAndroidPayKey();

            if (derivedPublicKey != null && derivedPublicKey.startsWith("HASH::")) {
                // 6 is the length of "HASH::".
                derivedPublicKey = derivedPublicKey.substring(6);
            }

            byte[] digested = digest.digest(Base64.decode(derivedPublicKey, Base64.NO_WRAP));
            result = new String(Base64.encode(digested, Base64.NO_WRAP));

        } catch (Exception e) {
            logger.error("error generating Android pay public key hash", e);
        }

        return result;
    }

    /**
     * Produces the public key string for the tokenization parameters. A value prefixed with
     * "HASH::" is returned as the remainder, with no decoding. Any other value is read as a Base64
     * X.509 EC public key, and the result is the Base64 of its point in uncompressed form. Any
     * failure is logged and gives null, which makes createMaskedWalletRequest return null.
     */
    private static String derivePublicKey() {
        String result = null;

        String derivedPublicKey = MobileConfigManager.getInstance().getConfig().getAndroidPayKey();

        if (derivedPublicKey != null && derivedPublicKey.startsWith("HASH::")) {
            result = derivedPublicKey.substring(6);
        } else {
            // Puts the SpongyCastle provider first so KeyFactory can find it under "SC".
            // Security.insertProviderAt changes nothing if the provider is already installed, so
            // repeated calls don't add copies.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);

            try {
                byte[] publicKeyBytes = org.spongycastle.util.encoders.Base64.decode(derivedPublicKey);
                KeyFactory keyFactory = KeyFactory.getInstance("EC", "SC");
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
                ECPublicKey publicKey = (ECPublicKey) keyFactory.generatePublic(publicKeySpec);
                // getEncoded(false) yields only the uncompressed curve point, not the X.509
                // structure that was decoded.
                byte[] output = publicKey.getQ().getEncoded(false);
                result = org.spongycastle.util.encoders.Base64.toBase64String(output);
            } catch (Exception e) {
                logger.error("error generating Android pay public key ", e);
            }
        }

        return result;
    }

    /**
     * Only "Prod" selects production; "Test" and any other name fall back to test. The configured
     * name must not be null, because a switch on a null String throws NullPointerException.
     */
    public static int getAndroidPayEnvironment() {

        String environment = MobileConfigManager.getInstance().getConfig().getAndroidPayEnvironment();

        // 3 = test environment, 1 = production environment
        int androidPayEnvironment = 3;

        switch (environment) {
            case "Prod":
                logger.info("Starting Android pay in Production Environment");
                androidPayEnvironment = 1;
                break;
            case "Test":
                logger.info("Starting Android pay in Test Environment");
                androidPayEnvironment = 3;
                break;
            default:
                logger.info("Starting Android pay in Test Environment");
                androidPayEnvironment = 3;
                break;
        }

        return androidPayEnvironment;
    }
}
