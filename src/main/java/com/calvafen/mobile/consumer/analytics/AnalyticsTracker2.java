/*
 * Routes the app's analytics calls to one of three providers: Google Analytics, Adobe Mobile or
 * Tealium. These calls cover screens, generic events, product and cart actions, checkout and
 * purchase. The constructor picks the provider from app and mobile config, checking Tealium first,
 * then Adobe, then Google, and leaves at most one of the three enabled flags set. Each track
 * method then branches on those flags. Google receives event hits built by buildGaHit and
 * buildGaProduct, while Adobe and Tealium receive flat key/value maps that start from
 * createParams. The static key prefixes and the shared firstCartEvent flag shape what every method
 * sends.
 */
package com.calvafen.mobile.consumer.analytics;

import android.app.Activity;

import com.adobe.mobile.Config;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.gift.GiftMessageManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.product.Product;
import com.woodcraft.android.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lifecycle callbacks are empty. All setup happens in the constructor, and the track methods
 * read shared application, cart and gift-message state as well as their arguments.
 */
public class AnalyticsTracker2 implements AnalyticsTracker {

    /**
     * Static and public, so the constructor's reset to "" under Tealium affects every instance and
     * any other reader. With the default, a key such as ampKeyPrefix + "events" is "&&events";
     * under Tealium it is just "events".
     */
    public static String ampKeyPrefix = "&&";
    public static String adobeKeyPrefix = "s.";
    /**
     * Joined with "Var3", "Var7" or "Var8" to form keys such as "eVar7". Under Tealium it is
     * blanked, giving "Var7".
     */
    public static String eVarPrefix = "e";
    /**
     * Provider flags. Every branch of the constructor rewrites googleEnabled and leaves at most
     * one of the three true, and the track methods check them on each call.
     */
    private boolean adobeEnabled = false;
    private boolean googleEnabled = true;
    private boolean tealiumEnabled = false;
    /**
     * Created only in the Google branch of the constructor. Every use of it sits behind a
     * googleEnabled check, and that flag becomes true only right after the tracker is built.
     */
    private com.google.android.gms.analytics.Tracker googleTracker;
    /**
     * True until the first add-to-cart, remove-from-cart or cart-view report. That first report
     * gets an extra open event ("scOpen", "cartOpen" or "CartOpen") and clears the flag for the
     * rest of this tracker's life.
     */
    private boolean firstCartEvent = true;
    /**
     * Set only when a provider was actually configured: a Tealium instance created, the Adobe
     * config stream loaded, or a Google tracker built from a non-empty key.
     */
    private boolean initialized = false;

    public AnalyticsTracker2() {
        // Two brand prefixes get a fixed custom identifier key, and every other brand clears it to "".
        if (AppConfig.getBrand().startsWith("TORRID") || AppConfig.getBrand().startsWith("HOTTOPIC")) {
            CalvaFenApplication.getInstance().customIdentifierKey = "CustomString6";
        } else {
            CalvaFenApplication.getInstance().customIdentifierKey = "";
        }

        // Tealium is tested first and wins. If both config keys are on, the Adobe flag is cleared
        // inside the Tealium branch.
        adobeEnabled = AppConfig.isEnabled(AppConfig.ConfigKey.HAS_ADOBE_ANALYTICS);
        tealiumEnabled = AppConfig.isEnabled(AppConfig.ConfigKey.HAS_TEALIUM_ANALYTICS);

        if(tealiumEnabled){
            adobeEnabled = false;
            googleEnabled = false;
            // Tealium keys are plain names, so the static prefixes are emptied here. This changes
            // the keys built by every method for the rest of the process.
            ampKeyPrefix = "";
            eVarPrefix = "";
            adobeKeyPrefix = "";
            if(!MobileConfigManager.getInstance().isConfigMissing()) {
                String account = MobileConfigManager.getInstance().getConfig().getTaAccount();
                String profile = MobileConfigManager.getInstance().getConfig().getTaProfile();
                String envrion = MobileConfigManager.getInstance().getConfig().getTaEnv();

                // All three Tealium settings must be non-null and non-empty. Otherwise Tealium is
                // switched off, and since Adobe and Google were already cleared, no provider is
                // left.
                if(account != null && !account.isEmpty() &&  profile != null && !profile.isEmpty() && envrion != null && !envrion.isEmpty() ) {
                    // The instance is registered under the name "1", which every later Tealium
                    // call looks up with getInstance("1").
                    com.tealium.library.Tealium.createInstance("1", com.tealium.library.Tealium.Config.create(CalvaFenApplication.getInstance(), account, profile, envrion));
                    initialized = true;

                } else {
                    tealiumEnabled = false;
                }
            }
        }
        else if (adobeEnabled) {
            // init adobe
            Config.setContext(CalvaFenApplication.getInstance().getApplicationContext());
            try {
                // The asset name is the adobe_prefix string resource followed by "dev.json" in
                // staging mode or "prod.json" otherwise; a prefix "x_" would open "x_dev.json".
                String prefix = CalvaFenApplication.getInstance().getResources().getString(
                        R.string.adobe_prefix);

                if (DevSettings.isStagingMode()) {

                    Config.overrideConfigStream(CalvaFenApplication.getInstance().getAssets().open(prefix + "dev.json"));
                } else {
                    Config.overrideConfigStream(CalvaFenApplication.getInstance().getAssets().open(prefix + "prod.json"));
                }

                initialized = true;

                Config.setDebugLogging(true);

            } catch (IOException e) {
                // A missing or unreadable asset turns Adobe off and leaves initialized false.
                // Google is still cleared after the try, so no provider runs in that case.
                adobeEnabled = false;
            }
            googleEnabled = false;
        } else {
            // Master google tracker
            googleEnabled = false;
            String apikey = null;
            // The key comes from the apikey_googleanalytics resource only when the mobile config
            // is missing. With a config present, an absent analytics id leaves the key null and
            // Google off.
            if (MobileConfigManager.getInstance().isConfigMissing()) {
                apikey = CalvaFenApplication.getInstance().getResources().getString(
                        R.string.apikey_googleanalytics);
            } else {
                if (MobileConfigManager.getInstance().getConfig().getAnalyticsId().isPresent()) {
                    apikey = MobileConfigManager.getInstance().getConfig().getAnalyticsId().get();
                }
            }

            if (apikey != null && !apikey.isEmpty()) {
                googleEnabled = true;
                com.google.android.gms.analytics.GoogleAnalytics googleAnalytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(CalvaFenApplication.getInstance());

                googleTracker = googleAnalytics.newTracker(apikey);

                // Exception reporting is on, automatic activity tracking is off (leaving screen
                // views to trackScreen), and advertising-id collection is off.
                googleTracker.enableExceptionReporting(true);

                googleTracker.enableAutoActivityTracking(false);

                googleTracker.enableAdvertisingIdCollection(false);

                // So we never double dispatch.
                adobeEnabled = false;
                tealiumEnabled = false;
                initialized = true;
            }
        }

    }

    /**
     * Reports whether the constructor set up a provider. Nothing after construction changes the
     * value.
     */
    public boolean isInitialized(){
        return initialized;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void trackScreen(String screenName) {
        // A null or empty name sends nothing to any provider.
        if (screenName != null && !screenName.isEmpty()) {

            if (googleEnabled) {
                // Set screen name.
                googleTracker.setScreenName(screenName);
                // Send a screen view.
                googleTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
            }

            if (adobeEnabled) {
                HashMap<String, Object> params = createParams();
                // The name is written under three keys: the prefixed "pagename", the literal
                // "s.pageName" and "page_name".
                params.put(adobeKeyPrefix + "pagename", screenName);
                params.put("s.pageName", screenName);
                params.put("page_name", screenName);
                // Screens with no entry in ScreenCategories are "LayoutTab" when the mobile config
                // has a layout tab of that name, otherwise "Other".
                if(ScreenCategories.categories.get(screenName) == null) {
                    if(CalvaFenApplication.getInstance().hasLayoutTab(screenName)) {
                        params.put("page_category","LayoutTab");
                        params.put("page_name_type","LayoutTab");
                    }
                    else {
                        params.put("page_category","Other");
                        params.put("page_name_type", "Other");
                    }
                }
                else{
                    params.put("page_category", ScreenCategories.categories.get(screenName));
                    params.put("page_name_type", ScreenCategories.categories.get(screenName));
                }

                // Unlike page_category, page_type is the raw map lookup, so it is null for screens
                // not in ScreenCategories; HashMap stores that null value.
                params.put("page_type", ScreenCategories.categories.get(screenName));
                params.put("app.name", CalvaFenApplication.getInstance().getResources().getString(R.string.app_name));
                params.put("app.version", CalvaFenApplication.getInstance().getVersionName());
                params.put("app.os", "Android");
                params.put("app.locale.country", CalvaFenApplication.getInstance().getRegionCode());
                params.put("app.locale.language", CalvaFenApplication.getInstance().getLocaleLanguage());
                // currencyCode must be non-null here. An empty code leaves app.locale.currency out.
                if(!CalvaFenApplication.getInstance().currencyCode.isEmpty()) {
                    params.put("app.locale.currency", CalvaFenApplication.getInstance().currencyCode);
                }

                // trackState reports a screen view to Adobe, while event reports elsewhere in this
                // class use trackAction.
                com.adobe.mobile.Analytics.trackState(screenName, params);
            }

            if(tealiumEnabled){
                // createParams adds the installation id under "Var3", because the prefix is empty
                // under Tealium.
                HashMap<String, Object> params = createParams();

                params.put("page_name", screenName);
                params.put("page_id", screenName);

                // The same category rule as the Adobe block: an explicit category, else
                // "LayoutTab" for a known layout tab, else "Other".
                if(ScreenCategories.categories.get(screenName) == null) {
                    if(CalvaFenApplication.getInstance().hasLayoutTab(screenName)) {
                        params.put("page_category","LayoutTab");
                        params.put("page_name_type","LayoutTab");
                    }
                    else {
                        params.put("page_category","Other");
                        params.put("page_name_type", "Other");
                    }
                }
                else{
                    params.put("page_category", ScreenCategories.categories.get(screenName));
                    params.put("page_name_type", ScreenCategories.categories.get(screenName));
                }

                // The value is the string 'true' with the single quotes included, not a boolean.
                params.put("is_mobile", "'true'");

                    // Login state from SessionManager sets three flags: authenticated and
                    // registered always match, and anonymous is their opposite.
                    if (SessionManager.isLoggedIn()) {
                        params.put("user_authenticated", "true");
                        params.put("user_registered", "true");
                        params.put("user_anonymous", "false");
                    } else {
                        params.put("user_authenticated", "false");
                        params.put("user_registered", "false");
                        params.put("user_anonymous", "true");
                    }

                com.tealium.library.Tealium.getInstance("1").trackView(screenName, params);

            }
        }
    }

    @Override
    public void track(final TrackingEvent trackingEvent) {
        if(googleEnabled) {
            // Google gets an event hit from buildGaHit. sendEvent below dispatches only to Adobe
            // or Tealium, so only the enabled provider receives the event, and nothing is sent if
            // none is on.
            googleTracker.send(buildGaHit(trackingEvent).build());
        }

        sendEvent(trackingEvent.getEvent().getEventName(), null);
    }

    @Override
    public void trackWithProperties(final TrackingEvent trackingEvent, Map<String, Object> _params) {
        // The Google hit does not carry the caller's properties. Only the Adobe or Tealium map
        // gets them, merged over createParams in sendEvent.
        if(googleEnabled) {
            googleTracker.send(buildGaHit(trackingEvent).build());
        }
        sendEvent(trackingEvent.getEvent().getEventName(), _params);
    }

    @Override
    public void trackWithContext(final TrackingEvent trackingEvent, Map<String, Object> _params, Product _product) {
        // Nothing is sent when _product is null.
        if (_product != null) {
            com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = buildGaHit(trackingEvent);
            hitBuilder.addProduct(buildGaProduct(_product));

            // A caller-supplied map is written into directly, so the keys added below remain in
            // the caller's map afterwards.
            Map<String, Object> params = _params;

            if(params == null)
                params = createParams();

            // Event lists for the map providers: list uses the Adobe cart event names and
            // tealiumList the Tealium names. Both stay empty for events other than the three
            // handled below.
            String tealiumList = "";
            String list = "";

            // Only PRODUCT events set a product action. For example, the first ADD_TO_CART of this
            // tracker's life gives list "scOpen, scAdd", and later ones give just "scAdd".
            if (trackingEvent.getCategory() == EventType.PRODUCT) {
                switch (trackingEvent.getEvent()) {

                    case ADD_TO_CART: {
                        hitBuilder.setProductAction(new com.google.android.gms.analytics.ecommerce.ProductAction("add"));
                        params.put(adobeKeyPrefix + "pagename", "PRODUCT_DETAIL");
                        // The flag is cleared here whatever provider is active, so under Google
                        // the first cart action also uses up the open event.
                        if (firstCartEvent) {
                            list = "scOpen, scAdd";
                            tealiumList = "cartOpen,cartAdd";
                            firstCartEvent =  false;
                        } else {
                            list = "scAdd";
                            tealiumList = "cartAdd";
                        }
                    }
                    break;

                    case REMOVE_FROM_CART: {
                        hitBuilder.setProductAction(new com.google.android.gms.analytics.ecommerce.ProductAction("remove"));

                        if (firstCartEvent) {
                            list = "scOpen, scRemove";
                            tealiumList = "cartOpen, cartRemove";
                            firstCartEvent = false;
                        } else {
                            list = "scRemove";
                            tealiumList = "cartRemove";
                        }
                    }
                    break;

                    case VIEW_PRODUCT_DETAIL: {
                        hitBuilder.setProductAction(new com.google.android.gms.analytics.ecommerce.ProductAction("detail"));
                        params.put(adobeKeyPrefix + "pagename", "PRODUCT_DETAIL");
                        // Per-product detail keys are added only for Tealium, and
                        // addProductDetails also drops any "&&products" entry.
                        if(tealiumEnabled){
                            addProductDetails(params, _product);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }

            // Google receives only the hit with product and action, and the map providers receive
            // the map instead. Never both, since the constructor enables at most one provider.
            if(googleEnabled) {
                googleTracker.send(hitBuilder.build());
            }
            else{
                params.put("Action", trackingEvent.getEvent().getEventName());
                // prop8 carries the title only when it is non-empty; under Tealium the key is just
                // "prop8".
                if (_product.getTitle() != null && _product.getTitle().length() > 0) {
                    params.put(adobeKeyPrefix + "prop8", _product.getTitle());
                }

                // Tealium is called directly with params, so a caller-supplied map is sent without
                // createParams' installation id. The Adobe path goes through sendEvent, which
                // merges it in.
                if(tealiumEnabled){
                    params.put(ampKeyPrefix + "events", tealiumList);
                    com.tealium.library.Tealium.getInstance("1").trackEvent(trackingEvent.getEvent().getEventName(), params);
                }
                else {
                    params.put(ampKeyPrefix + "events", list);
                    sendEvent(trackingEvent.getEvent().getEventName(), params);
                }

            }
        }
    }


    /**
     * Writes single-product keys for a Tealium product-detail view. Brand and category are added
     * only when their Optionals are present, size and colour fall back to "" when null, and
     * quantity is fixed at "1". The original price is the list price truncated to two decimals by
     * formatAmount, while unit and final price both take getPrice unchanged.
     */
    private void addProductDetails(Map<String, Object> _params, Product _product)
    {
        _params.remove("&&products");
        com.google.common.base.Optional<String> brand = _product.getBrandOptional();
        if(brand != null && brand.isPresent()){
            _params.put("product_brand", brand.get());
        }

        com.google.common.base.Optional<String> productCategory = _product.getCustomIdentifier();
        if(productCategory != null && productCategory.isPresent()){
            _params.put("product_category", productCategory.get());
        }

        _params.put("product_id", _product.getVariantGroupId());
        _params.put("product_name", _product.getTitle());
        _params.put("product_quantity", "1");
        _params.put("product_sku", _product.getProductId());
        if (_product.displayPrice != null) {
            _params.put("product_size", _product.displayPrice);
        } else {
            _params.put("product_size", "");
        }

        if (_product.displayTitle != null) {
            _params.put("product_color", _product.displayTitle);
        } else {
            _params.put("product_color", "");
        }
        _params.put("product_original_price", formatAmount(_product.getListPriceValue()));
        _params.put("product_unit_price", _product.getPrice());
        _params.put("product_final_price", _product.getPrice());
    }



    @Override
    public void trackProductPosition(List<Product> _products, int _position) {
        // Google only. This builds a SEARCH product event with one impression per product in list
        // order.
        if (googleEnabled) {
            com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = buildGaHit(new TrackingEvent(EventType.PRODUCT,
                    AnalyticsEvent.SEARCH));
            for (int i = 0; i < _products.size(); i++) {
                // Positions start at _position, so _position 20 with three products gives 20, 21
                // and 22, all under the search-results list name.
                hitBuilder.addImpression(buildGaProduct(_products.get(i))
                        .setPosition(_position + i), ScreenName.SEARCH_RESULTS.getValue());
            }
            googleTracker.send(hitBuilder.build());
        }
    }

    @Override
    public void trackProducts(List<Product> products) {
        // Reports a cart view. The Google hit is built in every case but sent only when Google is
        // on.
        com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = buildGaHit(new TrackingEvent(EventType.NAVIGATION,
                AnalyticsEvent.VIEW_CART));

        long totalCents = 0;

        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            hitBuilder.addProduct(buildGaProduct(product).setQuantity(product.getQuantity()));
            // Each line adds the whole-unit part of its price times its quantity, because
            // longValue drops the fraction. A price of 19.99 with quantity 2 adds 38.
            totalCents += product.getPriceDecimal().longValue() * product.getQuantity();
        }

        // The cart view is checkout step 1; trackProductList and trackPurchase use steps 2 and 3.
        hitBuilder.setProductAction(new com.google.android.gms.analytics.ecommerce.ProductAction("checkout").setCheckoutStep(1))
                .setValue(totalCents);

        if (googleEnabled) {
            googleTracker.send(hitBuilder.build());
        }

        if (adobeEnabled) {
            String event = "scView";
            // Adobe gets "scOpen" for the first cart interaction and "scView" afterwards, with the
            // same flag shared by trackWithContext.
            if (firstCartEvent) {
                event = "scOpen";
                firstCartEvent = false;
            }

            String productString = formatProductList(products);


            HashMap<String, Object> params = createParams();

            params.put(ampKeyPrefix + "events", event);
            params.put(ampKeyPrefix + "products", productString);

            // The event name appears three times: in the events list, as its own key with value 1,
            // and as the action name.
            params.put(event, 1);

            com.adobe.mobile.Analytics.trackAction(event, params);
        }
        // Tealium gets "CartOpen" or "CartView" on the same rule.
        if(tealiumEnabled) {
            String event = "CartView";
            if (firstCartEvent) {
                event = "CartOpen";
                firstCartEvent = false;
            }

            formatProductList(products);


            HashMap<String, Object> params = createParams();

            params.put("events", event);
            // Tealium gets bracketed per-field product lists instead of the single products
            // string.
            addProductLists(params, products);
            com.tealium.library.Tealium.getInstance("1").trackEvent(event, params);

        }
    }

    @Override
    public void trackProductList(List<Product> products, Boolean androidPay) {
        // Reports the start of checkout as a step-2 hit for Google. Otherwise a "Checkout" event
        // goes to Tealium if on, or a "scCheckout" event to Adobe.
        if (googleEnabled) {
            com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = buildGaHit(new TrackingEvent
                    (EventType.NAVIGATION, AnalyticsEvent.PROCEED_TO_CHECKOUT));

            long totalCents = 0;

            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                hitBuilder.addProduct(buildGaProduct(product).setQuantity(product.getQuantity()));
                totalCents += product.getPriceDecimal().longValue() * product.getQuantity();
            }

            hitBuilder.setProductAction(new com.google.android.gms.analytics.ecommerce.ProductAction("checkout").setCheckoutStep(2))
                    .setValue(totalCents);

            googleTracker.send(hitBuilder.build());

        } else {
            // The products string enters the map only on the Adobe path below.
            String productString = formatProductList(products);

            HashMap<String, Object> params = createParams();

            // androidPay is unboxed here, so it must be non-null on the non-Google path. The
            // payment label goes under the Var7 key.
            if (androidPay) {
                params.put(eVarPrefix + "Var7", "Android Pay");
            } else {
                params.put(eVarPrefix + "Var7", "Card");
            }

            if(tealiumEnabled) {
                params.put("order_payment_type", CartManager.cartId);
                params.put(ampKeyPrefix+"events","Checkout");

                addProductLists(params, products);
                com.tealium.library.Tealium.getInstance("1").trackEvent("Checkout", params);

            }
            else if (adobeEnabled) {
                params.put(ampKeyPrefix + "events", "scCheckout");
                params.put(ampKeyPrefix + "products", productString);
                com.adobe.mobile.Analytics.trackAction("scCheckout", params);
            }
        }
    }


    /**
     * Copies shipping-address and customer fields from CartManager's static state, so
     * CartManager.shippingAddress must be non-null. customer_id is added only when known, and a
     * null country becomes "".
     */
    private void addCustomerDetails(Map<String, Object> _params){
        _params.put("customer_city", CartManager.shippingAddress.getCity());
        _params.put("customer_email", CartManager.sessionId);

        if(CartManager.customerId != null)
            _params.put("customer_id", CartManager.customerId);

        if(CartManager.shippingAddress.getCountry() != null)
            _params.put("customer_country", CartManager.shippingAddress.getCountry());
        else
            _params.put("customer_country", "");

        _params.put("customer_locale", CalvaFenApplication.getInstance().getLocaleCode());
        _params.put("customer_postal_code", CartManager.shippingAddress.getPostalCode());
        _params.put("customer_state", CartManager.shippingAddress.getState());

    }

    /**
     * Builds eleven parallel list strings, one per product field, each opened with "[" and closed
     * with "]" with a comma after every element. Two products give "[A,B,]", and an empty list
     * gives "[]". Brand and category entries are skipped for products whose Optional is absent, so
     * those two lists can hold fewer entries than there are products.
     */
    private void addProductLists(Map<String, Object> _params, List<Product> products){
        String brandList = "[";
        String categoryList = "[";
        String idList = "[";
        String nameList = "[";
        String quantityList = "[";
        String skuList = "[";
        String sizeList = "[";
        String colorList = "[";
        String originalPriceList = "[";
        String unitPriceList = "[";
        String finalPriceList = "[";
        for(Product item : products){

            com.google.common.base.Optional<String> brand = item.getBrandOptional();
            if(brand != null && brand.isPresent()){
                brandList += brand.get() + ",";
            }

            com.google.common.base.Optional<String> productCategory = item.getCustomIdentifier();
            if(productCategory != null && productCategory.isPresent()){
                categoryList += productCategory.get() + ",";
            }

            idList += item.getVariantGroupId() + ",";
            nameList += item.getTitle() + ",";
            quantityList += item.getQuantity() + ",";
            skuList += item.getProductId() + ",";
            sizeList += item.getSize() + ",";
            colorList += item.getColor() + ",";
            originalPriceList += item.getListPriceValue() + ",";
            unitPriceList += item.getPrice() + ",";
            // Multiplication binds before the string concatenation, so the numeric product is
            // appended; a price of 10 with quantity 3 appends "30,". Prices here are not passed
            // through formatAmount.
            finalPriceList += item.getPrice() * item.getQuantity() + ",";
        }
        brandList = brandList + "]";
        categoryList = categoryList + "]";
        idList = idList + "]";
        nameList = nameList + "]";
        quantityList = quantityList + "]";
        skuList = skuList + "]";
        sizeList = sizeList + "]";
        colorList = colorList + "]";
        originalPriceList = originalPriceList + "]";
        unitPriceList = unitPriceList + "]";
        finalPriceList = finalPriceList + "]";

        _params.put("product_brand", brandList);
        _params.put("product_category", categoryList);
        _params.put("product_id", idList);
        _params.put("product_name", nameList);
        _params.put("product_quantity", quantityList);
        _params.put("product_sku", skuList);
        _params.put("product_size", sizeList);
        _params.put("product_color", colorList);
        _params.put("product_original_price",originalPriceList);
        _params.put("product_unit_price",unitPriceList);
        _params.put("product_final_price",finalPriceList);

        // The order currency is added alongside the lists.
        _params.put("order_currency", CalvaFenApplication.getInstance().currencyCode);


    }

    @Override
    public void trackPurchase(List<Product> products, String orderId,
            BigDecimal totalAmount,
            BigDecimal tax,
            BigDecimal fullShippingAmount,
            Boolean androidPay) {

        // Google gets a step-3 checkout hit carrying revenue, shipping, tax and order id, which
        // needs totalAmount, tax and fullShippingAmount non-null.
        if (googleEnabled) {
            com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = buildGaHit(new TrackingEvent
                    (EventType.NAVIGATION, AnalyticsEvent.PLACE_ORDER));

            long totalCents = 0;

            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                hitBuilder.addProduct(buildGaProduct(product).setQuantity(product.getQuantity()));
                totalCents += product.getPriceDecimal().longValue() * product.getQuantity();
            }

            hitBuilder.setProductAction(new com.google.android.gms.analytics.ecommerce.ProductAction("checkout").setCheckoutStep(3).setTransactionRevenue(totalAmount.doubleValue())
                    .setTransactionShipping(fullShippingAmount.doubleValue()).setTransactionId(orderId)
                    .setTransactionTax(tax.doubleValue())
            ).setValue(totalCents);

            googleTracker.send(hitBuilder.build());
        } else {
            // Any other provider goes through sendPurchase, with discount and gift-card total read
            // from CartManager's current cart response, which must be non-null.
            sendPurchase("purchase", products, totalAmount, tax, fullShippingAmount, orderId,
                    CartManager.getCartResponse().getDiscount(),
                    CartManager.getCartResponse().getGiftCardAppliedTotal(),
                    androidPay
            );
        }
    }

    /**
     * Converts an app product into a Google ecommerce product, and a null product yields an empty
     * one. Category, brand and variant are set only when the product has JSON. The variant is set
     * only for a non-empty variant group id, and then holds getProductIdFallback rather than the
     * group id.
     */
    private com.google.android.gms.analytics.ecommerce.Product buildGaProduct(Product product) {
        com.google.android.gms.analytics.ecommerce.Product gaProduct = new com.google.android.gms.analytics.ecommerce.Product();

        if (product != null) {
            gaProduct.setId(getProductId(product));
            gaProduct.setName(product.getTitle());
            gaProduct.setPrice(product.getPriceDecimal().doubleValue());
            if (product.getJson() != null) {
                if (product.getMerchantCategory().isPresent()) {
                    gaProduct.setCategory(product.getMerchantCategory().get());
                }
                if (product.getBrandOptional().isPresent()) {
                    gaProduct.setBrand(product.getBrandOptional().get());
                }
                if (!product.getVariantGroupId().isEmpty()) {
                    gaProduct.setVariant(product.getProductIdFallback());
                }
            }
        }

        return gaProduct;
    }

    /**
     * Prefers the variant group id and falls back to the product id only when it is null; an empty
     * group id is returned as is.
     */
    private String getProductId(Product product) {
        String productId = product.getVariantGroupId();
        if (productId == null) {
            productId = product.getProductId();
        }

        return productId;
    }

    /**
     * Category and action are the enum constant names of the event's category and event. Label and
     * value are set only when present, and the cast means the value must be an Integer at runtime.
     */
    private com.google.android.gms.analytics.HitBuilders.EventBuilder buildGaHit(TrackingEvent trackingEvent) {
        com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
                trackingEvent.getCategory().name(), trackingEvent.getEvent().name());

        if (trackingEvent.getLabels().isPresent()) {
            hitBuilder.setLabel(trackingEvent.getLabels().get());
        }

        if (trackingEvent.getValues().isPresent()) {
            hitBuilder.setValue(((Integer) trackingEvent.getValues().get()).intValue());
        }

        return hitBuilder;
    }



    /**
     * Merges the caller's map over createParams, so a caller key equal to the installation-id key
     * replaces it. Adobe takes priority over Tealium, and with neither on, as whenever Google is
     * the provider, nothing is sent.
     */
    private void sendEvent(String _event, Map<String, Object> _params) {
        HashMap<String, Object> _allParams = createParams();

        if (_params != null) {
            _allParams.putAll(_params);
        }

        if (adobeEnabled) {
            com.adobe.mobile.Analytics.trackAction(_event, _allParams);
        }
        else if(tealiumEnabled){
            com.tealium.library.Tealium.getInstance("1").trackEvent(_event, _allParams);

        }
    }

    /**
     * Starts with a space, then adds ";" plus one AnalyticsHelper entry per item with "," after
     * each, and cuts the final comma. Two items give " ;E1,;E2", where E1 and E2 are the formatted
     * entries, and a null or empty list gives "".
     */
    private String formatProductList(List<Product> _cartItems) {
        String productString = "";

        if (_cartItems != null && !_cartItems.isEmpty()) {
            productString = " ";
            for (Product lineItem : _cartItems) {
                productString += ";" + AnalyticsHelper.formatProductEntry(
                        lineItem.getProductIdFallback(), lineItem.getQuantity(),
                        lineItem.getPriceDecimal().doubleValue());
                productString += ",";
            }
            productString = productString.substring(0, productString.length() - 1);
        }
        return productString;
    }




    /**
     * Sends the purchase to Adobe or Tealium as a flat map and does nothing when neither is on.
     * The constructor never enables both, so only one inner block runs.
     */
    private void sendPurchase(String event, List<Product> products, BigDecimal totalAmount,
                              BigDecimal tax, BigDecimal fullShippingAmount, String _orderId,
                              BigDecimal discountAmount, BigDecimal giftCardTotal, Boolean androidPay
    ) {


        if (adobeEnabled || tealiumEnabled) {
            String productList = "";
            // list collects Adobe event names and productList their values. A discount of 5 and
            // tax of 1.20 with nothing else give "purchase,event80,event83" and
            // "event80=5|event83=1.20".
            String list = "purchase";
            HashMap<String, Object> params = createParams();
            // Purchase related
            if (adobeEnabled) {
                if (discountAmount != null) {
                    params.put("discount", discountAmount);
                    list += ",event80";
                    productList += "event80=" + discountAmount;
                }
                if (giftCardTotal != null) {
                    params.put("giftcardTotal", giftCardTotal);
                    list += ",event81";
                    productList += "|event81=" + giftCardTotal;
                }
                if (fullShippingAmount != null) {
                    params.put("shipping", fullShippingAmount);
                    list += ",event82";
                    productList += "|event82=" + fullShippingAmount;
                }
                if (tax != null) {
                    params.put("tax", tax);
                    list += ",event83";
                    productList += "|event83=" + tax;
                }
                if (CartManager.getCouponCodes().size() > 0) {
                    String couponCodeString = "";
                    for (String code : CartManager.getCouponCodes()) {
                        // Coupon codes get ":" after each one, so codes A and B give "A:B:".
                        couponCodeString += code + ":";
                    }
                    params.put("coupons", couponCodeString);
                    list += ",event84";
                    productList += "|event84=" + couponCodeString;
                    params.put(eVarPrefix + "Var8", couponCodeString);
                }
                if (CartManager.getGiftCards().size() > 0) {
                    String giftCardNumString = "";
                    for (GiftCard gc : CartManager.getGiftCards()) {
                        giftCardNumString += gc.getCardNum() + ":";
                    }
                    params.put("giftcards", giftCardNumString);
                    list += ",event85";
                    productList += "|event85=" + giftCardNumString + ";";
                }
                // The gift message raises event86 but adds nothing to productList.
                if (GiftMessageManager.getMessage() != null && !GiftMessageManager.getMessage().isEmpty()) {
                    params.put("giftmessage", GiftMessageManager.getMessage());
                    list += ",event86";
                }
                // Add reward tracking
                if (CartManager.getRewardApplied() != null) {
                    params.put("rewardTotal", CartManager.getRewardApplied());
                    list += ",event87";
                    productList += "event87=" + CartManager.getRewardApplied();
                }

                if (CartManager.getDollarRewards().size() > 0) {
                    String rewardString = "";
                    for (DollarReward dr : CartManager.getDollarRewards()) {
                        // Empty reward ids are left out of the string, and getRewardId must be
                        // non-null.
                        if (!dr.getRewardId().isEmpty()) {
                            rewardString += dr.getRewardId() + ":";
                        }
                    }
                    params.put("rewards", rewardString);
                    list += ",event88";
                    productList += "|event88=" + rewardString;
                }

                params.put(ampKeyPrefix + "events", list);
                // androidPay is unboxed, so it must be non-null.
                if (androidPay) {
                    params.put(eVarPrefix + "Var7", "Android Pay");
                } else {
                    params.put(eVarPrefix + "Var7", "Card");
                }
                // The products value is formatProductList followed by ",;;;;" and the collected
                // event values, and rawProducts below repeats it.
                params.put(ampKeyPrefix + "products",
                        formatProductList(products) + ",;;;;" + productList);
                params.put("Action", "purchase");
                params.put("m.purchase", 1);
                // The order id is written under both the eVar2 and purchaseid keys only when it is
                // non-null.
                if (_orderId != null) {
                    params.put("eVar2", _orderId);
                    params.put("m.purchaseid", _orderId);
                }

                params.put("rawProducts", formatProductList(products) + ",;;;;" + productList);
                com.adobe.mobile.Analytics.trackAction(event, params);
            }
            if(tealiumEnabled){
                // Tealium uses order_* keys in the same map. Amounts go through formatAmount, so
                // they are sent as truncated strings rather than BigDecimals.
                if (discountAmount != null) {
                    params.put("order_discount", formatAmount(discountAmount.doubleValue()));
                }
                if (giftCardTotal != null) {
                    params.put("order_giftcard", formatAmount(giftCardTotal.doubleValue()));
                }
                if (fullShippingAmount != null) {
                    params.put("order_shipping", formatAmount(fullShippingAmount.doubleValue()));
                }
                if (tax != null) {
                    params.put("order_tax", formatAmount(tax.doubleValue()));
                }
                if (CartManager.getCouponCodes().size() > 0) {
                    String couponCodeString = "";
                    for (String code : CartManager.getCouponCodes()) {
                        // Here coupon codes and gift card numbers are joined with "," rather than
                        // ":", while reward ids still use ":".
                        couponCodeString += code + ",";
                    }
                    params.put("order_promo_code", couponCodeString);
                    params.put(eVarPrefix + "Var8", couponCodeString);
                }
                if (CartManager.getGiftCards().size() > 0) {
                    String giftCardNumString = "";
                    for (GiftCard gc : CartManager.getGiftCards()) {
                        giftCardNumString += gc.getCardNum() + ",";
                    }
                    params.put("order_gift_cards", giftCardNumString);

                }
                if (GiftMessageManager.getMessage() != null && !GiftMessageManager.getMessage().isEmpty()) {
                    params.put("order_gift_message", GiftMessageManager.getMessage());

                }
                if (CartManager.getRewardApplied() != null) {
                    params.put("order_reward_total", formatAmount(CartManager.getRewardApplied().doubleValue()));

                }

                if (CartManager.getDollarRewards().size() > 0) {
                    String rewardString = "";
                    for (DollarReward dr : CartManager.getDollarRewards()) {
                        if (!dr.getRewardId().isEmpty()) {
                            rewardString += dr.getRewardId() + ":";
                        }
                    }
                    params.put("order_rewards", rewardString);

                }

                params.put("order_payment_type", CartManager.cartId);
                // CartManager.shippingMethod must be non-null here.
                params.put("order_shipping_method", CartManager.shippingMethod.getName());

                // The store-pickup flag chooses between the two destination labels.
                if(CartManager.storePickupSelected)
                    params.put("order_shipping_destination", "ShiptoStore");
                else
                    params.put("order_shipping_destination", "ShiptoHome");

                params.put("Action", "purchase");

                if (_orderId != null) {
                    params.put("order_id", _orderId);
                }

                params.put("order_total", formatAmount(totalAmount.doubleValue()));

                // Subtotal is total minus shipping minus tax; 50.00 − 5.00 − 3.50 gives "41.5"
                // after formatAmount. This line needs all three amounts non-null.
                params.put("order_subtotal", formatAmount(totalAmount.subtract(fullShippingAmount).subtract(tax).doubleValue()));

                // Bracketed product lists and the CartManager customer fields complete the map
                // before the single Tealium event is sent.
                addProductLists(params, products);

                addCustomerDetails(params);

                com.tealium.library.Tealium.getInstance("1").trackEvent(event, params);


            }
        }
    }


    /**
     * Starts each provider map with the installation id under eVarPrefix + "Var3" ("eVar3", or
     * "Var3" under Tealium) and leaves it out when the id is null. A new map is returned on each
     * call.
     */
    HashMap<String, Object> createParams() {
        final HashMap<String, Object> params = new HashMap<>();
        String registrationID = CalvaFenApplication.getInstance().getInstallationId();
        if (registrationID != null) {
            params.put(eVarPrefix + "Var3", registrationID);
        }
        return params;
    }

    // Truncates the amount to two decimal places.
    private String formatAmount(double amount) {
        // 12.349 becomes 1234.9, is cut to 1234 and printed as "12.34". 41.50 prints as "41.5" and
        // 10 as "10.0", since String.valueOf of a double sets the digits, and negative amounts
        // truncate toward zero.
        return String.valueOf(((int) BigDecimal.valueOf(amount).movePointRight(2).doubleValue()) / 100D);
    }

}
