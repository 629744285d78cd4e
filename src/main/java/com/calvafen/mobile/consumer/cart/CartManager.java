/*
 * Holds the shopper's cart as static state: the item list, the last server cart response, coupon
 * and one-time promotion codes, gift cards, dollar rewards and cookie lists. Items are saved to
 * the default shared preferences as Gson JSON under one key, and loadCart reads them back.
 * Quantity changes go through changeQuantity. It either edits the local list through
 * updateQuantity, or sends an add-product request whose response replaces the stored cart
 * response. It takes the server path when sync cart, promotions or age-verified prepare-cart
 * apply. syncCartItemIds, applyGiftCardBalances and applyPriceAdjustments copy server results onto
 * local items and cards.
 */
package com.calvafen.mobile.consumer.cart;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.CheckoutManager;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.gift.GiftMessageManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductPriceAdjustment;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2.AddProductRequest;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.client.CartError;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartManager {
  private static final CalvaFenLogger log = new CalvaFenLogger(CartManager.class);

  /**
   * These lists start empty and grow by appending. clearCookies empties them in place, so
   * references already handed out by the getters see the change.
   */
  private static List<CookieModel> cookies = new ArrayList<>();
  private static List<CookieModel> pendingCookies = new ArrayList<>();
  private static int pendingRequestCount = 0;

  private static Gson gson;

  private static List<String> couponCodes;

  private static List<String> oneTimePromoCodes;


  private static List<GiftCard> giftCards;

  private static List<DollarReward> dollarRewards;

  /**
   * Starts as an empty response, so the readers below and the request builder can use it before
   * any server call. Each add-product response, setCartResponse and clearCart replace it.
   */
  private static CartResponse cartResponse;

  private static List<Product> cartItems;

  public static StoreModel store = null;

  public static boolean storePickupSelected = false;

  public static String storeId = null;
  public static CustomerAddressModel shippingAddress = null;
  public static ShippingMethodModel shippingMethod = null;

  public static String cartId = null;
  public static String sessionId = null;
  public static String customerId = null;

  public static Optional<String> contactPhone = Optional.absent();
  public static Optional<String> contactEmail = Optional.absent();

  static {
    gson = new Gson();

    // Every list starts empty rather than null, so the add, remove and contains methods need no
    // null checks.
    couponCodes = new ArrayList<>();

    oneTimePromoCodes = new ArrayList<>();

    giftCards = new ArrayList<>();

    dollarRewards = new ArrayList<>();

    cartResponse = new CartResponse();

    cartItems = new ArrayList<>();
  }

  public static List<Product> getCartItems() {
    return cartItems;
  }

  private static void persistCart() {
    // If we're server storing and already logged in, then just clear the cart
    if (MobileConfigManager.getInstance().getConfig().hasSyncCart() &&
            (!MobileConfigManager.getInstance().getConfig().hasSyncCart() ||
                    SessionManager.isLoggedIn())) {
      // The test above is true only when sync cart is on and the user is logged in, since its
      // second clause repeats hasSyncCart.
      SharedPreferences.Editor editor = CalvaFenApplication.getDefaultPreferences().edit();
      editor.remove("Product2016");
      editor.apply();
      return;
    }
    // Otherwise the whole current list is serialized, so an empty cart is stored as an empty JSON
    // array rather than removed.
    String json = gson.toJson(cartItems);
    SharedPreferences.Editor editor = CalvaFenApplication.getDefaultPreferences().edit();
    editor.putString("Product2016", json);
    editor.apply();
  }

  /**
   * Rebuilds the list from the saved JSON, and an absent or empty saved string gives an empty
   * cart. A quantity above the configured maximum resets to 1. For example, with a maximum of 10,
   * a saved 12 loads as 1 and a saved 10 stays 10.
   */
  public static void loadCart() {
    // Once login has loaded a server cart, the stored cart is not read and the current in-memory list is kept.
    if (!CalvaFenApplication.getInstance().serverCartLoaded) {
      cartItems = new ArrayList<>();
      String cart = CalvaFenApplication.getDefaultPreferences()
              .getString("Product2016", null);
      if (cart != null && !cart.isEmpty()) {
        // The TypeToken keeps the generic element type, so Gson builds Product objects rather than
        // maps.
        java.lang.reflect.Type productsType = new TypeToken<List<Product>>() {}.getType();
        List<Product> products = gson.fromJson(cart, productsType);
        for (Product product : products) {
          if (product.getQuantity() > MobileConfigManager.getInstance().getConfig()
                  .getMaxProductCount()) {
            product.setQuantity(1);
          }
          cartItems.add(product);
        }
      }
    }
  }

  /**
   * A null list is ignored, as is a call made before the mobile config exists. With sync cart the
   * given list replaces the cart outright; without it, each given product is merged into the local
   * cart.
   */
  public static void setCartItems(List<Product> products) {
    if (products != null) {
      log.debug("setting products in cart");

      if (cartItems != null && MobileConfigManager.getInstance().getConfig() != null) {
        if (MobileConfigManager.getInstance().getConfig().hasSyncCart()) {
          applyCartItems(products, false);
        } else {
          applyCartItems(products, true);
        }
      }
    }
  }

  /**
   * Always replaces the cart without merging, whatever the sync-cart setting; a null list is
   * ignored.
   */
  public static void updateCartItems(List<Product> products) {
    if (products != null) {
      applyCartItems(products, false); // Don't merge
    }
  }

  /**
   * The saved key is removed first, then persistCart rewrites it or leaves it removed. In replace
   * mode the caller's list object itself becomes the cart, so later changes the caller makes to it
   * show up in the cart.
   */
  private static void applyCartItems(List<Product> products, boolean merge) {
    SharedPreferences.Editor editor = CalvaFenApplication.getDefaultPreferences().edit();
    editor.remove("Product2016");
    editor.apply();

    if (!merge) {
      cartItems = products;
      persistCart();
    } else {
      // Merge items by either replacing or adding items
      for (int i = 0; i < products.size(); i++) {
        mergeCartItem(products.get(i));
      }

      persistCart();
    }
  }

  /**
   * Matches on getProductId. An existing line takes the incoming quantity and order item id
   * instead of adding to them: a line of 2 merged with the same product at 3 ends at 3, not 5.
   */
  private static void mergeCartItem(Product product) {
    Product cartProduct = findCartItem(product.getProductId());
    if (cartProduct != null) {
      cartProduct.setQuantity(product.getQuantity());
      cartProduct.setOrderItemId(product.getOrderItemId());
    } else {
      cartItems.add(product);
    }
  }

  /**
   * Adds up the quantities of all lines, e.g. lines of 2 and 3 give 5; the action-bar badge shows
   * this value.
   */
  public static int getTotalQuantity() {
    int totalQuantity = 0;
    for (Product product : cartItems) {
      totalQuantity += product.getQuantity();
    }
    return totalQuantity;
  }

  /**
   * Compares the fallback product id, unlike findCartItem and getProductQuantity, which compare
   * getProductId.
   */
  public static boolean containsProduct(String productId) {
    for (Product prod : cartItems) {
      if (prod.getProductIdFallback().equals(productId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first line whose getProductId equals the given id, or null when none does.
   */
  public static Product findCartItem(String productId) {
    for (Product product: cartItems) {
      if (product.getProductId().equals(productId)) {
        return product;
      }
    }

    return null;
  }

  /**
   * Listeners must accept null, because both local paths call them with null and only the server
   * path passes a CartResponse. The server path leaves cartItems unchanged.
   */
  public static void changeQuantity(Product product, int setQuantity, boolean didPromptAgeVerify,
                                    Response.Listener<CartResponse> listener,
                                    ApiErrorListener2 errorListener) {
    log.debug("Product " + product.getProductIdFallback() + " quantity changed to " + setQuantity);

    // Any applied coupon or one-time promotion code sends the change to the server, even with sync
    // cart off.
    boolean hasPromotions = !oneTimePromoCodes.isEmpty() || !couponCodes.isEmpty();

    if ((didPromptAgeVerify && MobileConfigManager.getInstance().getConfig().hasPrepareCart()) ||
            MobileConfigManager.getInstance().getConfig().hasSyncCart() ||
            hasPromotions
            ) {
      // If so, then we do add to cart
      if (!CalvaFenApplication.getInstance().localCartOnly) {
        // The product's current quantity is passed as the old quantity, read before anything
        // changes it.
        sendAddToCartRequest(product, setQuantity, product.getQuantity(), listener, errorListener);
      } else {
        // The previous quantity is stored on the product before updateQuantity overwrites it.
        product.setOldQuantity(product.getQuantity());
        updateQuantity(product, setQuantity);
        listener.onResponse(null);
      }
    } else {
      product.setOldQuantity(product.getQuantity());
      updateQuantity(product, setQuantity);
      listener.onResponse(null);
    }
  }

  /**
   * Edits only the local list and records an analytics event. A quantity of 0 removes the line and
   * its gift-product entry, and a positive quantity overwrites an existing line. A product not yet
   * in the cart is added with the new quantity.
   */
  public static void updateQuantity(Product product, int setQuantity) {
    AnalyticsHelper adobeTracker = CalvaFenApplication.getInstance().getAdobeTracker();

    HashMap<String, Object> productEntry = new HashMap<>();
    // The analytics product string uses the new quantity and the product's unit price.
    String skuString = ";" + AnalyticsHelper.formatProductEntry(product.getProductIdFallback(),
            setQuantity,
            product.getPriceDecimal().doubleValue());
    productEntry.put("&&products", skuString);

    // Update quantity of existing item instead
    Product cartProduct = findCartItem(product.getProductId());
    // With setQuantity 0 and no matching line, cartProduct is null, so no line is removed. The
    // gift removal, the save and the remove-from-cart event still run.
    if (cartProduct != null || setQuantity == 0) {
      EventType event = EventType.PRODUCT;
      AnalyticsEvent action = AnalyticsEvent.CART_QUANTITY;

      if (setQuantity == 0) {
        action = AnalyticsEvent.REMOVE_FROM_CART;

        cartItems.remove(cartProduct);
        ProductsManager.getInstance().removeGiftProduct(product.getProductIdFallback());
      } else {
        cartProduct.setQuantity(setQuantity);
      }

      persistCart();

      adobeTracker.trackWithContext(new TrackingEvent(event, action, product.getProductIdFallback()),
              productEntry, cartProduct);
    } else {
      EventType event = EventType.PRODUCT;
      AnalyticsEvent action = AnalyticsEvent.ADD_TO_CART;

      // The add event is sent before the quantity is set, so the product passed to tracking still
      // holds its prior quantity at that call.
      adobeTracker.trackWithContext(new TrackingEvent(event, action, product.getProductIdFallback()),
              productEntry, product);
      product.setQuantity(setQuantity);
      // The given object itself is added, so later changes the caller makes to it change the cart
      // line.
      cartItems.add(product);
      persistCart();
    }
  }

  /**
   * Sends the product's fallback id and new quantity, plus the cart id and session from the last
   * cart response. On success it stores the response and shows any cart errors as toasts before
   * calling the listener. Failures go straight to the error listener.
   */
  private static void sendAddToCartRequest(Product product, int setQuantity, int oldQuantity,
                                           final Response.Listener<CartResponse> listener,
                                           ApiErrorListener2 errorListener) {
    AddProductRequest addProductRequest = new AddProductRequest(
            product.getProductIdFallback(),
            setQuantity);

    // These locals shadow the public static cartId and sessionId fields, which this method leaves
    // unchanged.
    String cartId = null;
    String sessionId = null;
    if (cartResponse != null) {
      if (cartResponse.getCartId() != null) {
        cartId = cartResponse.getCartId();
        addProductRequest.setCartId(Optional.fromNullable(cartId));
      }
      if (cartResponse.getSession() != null) {
        addProductRequest.setSession(getCartResponse().getSession());
      }
    }

    String customerId = null;
    if (AccountApi.getCustomerId().isPresent()) {
      customerId = AccountApi.getCustomerId().get();
    }

    // The old quantity is sent only when an existing line changes: going from 2 to 5 sends 2. An
    // old quantity of 0, or an unchanged one, sends none.
    if (oldQuantity != 0 && (setQuantity != oldQuantity)) {
      addProductRequest.setOldQuantity(oldQuantity);
    }

    if (product.getOrderItemId() != null) {
      addProductRequest.setOrderItemId(product.getOrderItemId());
    }

    // The session token is attached only when the user is logged in and a customer id is known.
    if (SessionManager.isLoggedIn() && customerId != null) {
      if (SessionManager.getToken().isPresent()) {
        sessionId = SessionManager.getToken().get();
      }
      addProductRequest.setSessionId(Optional.fromNullable(sessionId));
    }

    // In prepare-order-only mode the request also carries the whole cart and every gift card and
    // code, taken from the current lists.
    if (MobileConfigManager.getInstance().getConfig().prepareOrderOnly()) {
      addProductRequest.setInstallationId(Optional.fromNullable(CalvaFenApplication.getInstance()
              .getInstallationId()));

      addProductRequest.setGiftCardList(getGiftCards());
      addProductRequest.setOneTimePromotionCodes(getOneTimePromoCodes());
      addProductRequest.setCustomerId(CalvaFenApplication.getInstance()
              .getCustomerIdHolder());
      addProductRequest.setCartItemlist(CheckoutManager.toCartItemModels(getCartItems()));
      addProductRequest.setPromotionCodes(getCouponCodes());
    }

    String finalSessionId = sessionId;
    ApiRequestFactory.addProductToCart(Optional.fromNullable(finalSessionId),
            Optional.fromNullable(customerId),
            cartId,
            addProductRequest,
            new Response.Listener<CartResponse>() {
              @Override
              public void onResponse(CartResponse response) {
                // The response replaces the stored one before the listener runs, so the listener
                // can read it through getCartResponse.
                cartResponse = response;
                // Each cart error message becomes a toast, and the listener gets the response in
                // both branches.
                if (cartResponse.getErrors() != null && !cartResponse.getErrors().isEmpty()) {
                  for (CartError error : cartResponse.getErrors()) {
                    ToastUtils.showMessage(error.getMessage());
                  }
                  listener.onResponse(response);
                } else {
                  listener.onResponse(response);
                }
              }
            }, errorListener);
  }

  /**
   * Matches on getProductId and returns 0 for a product not in the cart.
   */
  public static int getProductQuantity(String productId) {
    for (Product product: cartItems) {
      if (product.getProductId().equals(productId)) {
        return product.getQuantity();
      }
    }

    return 0;
  }

  /**
   * Must run while the lines still exist, since it walks the current list.
   */
  private static void untrackProducts() {
    ProductsManager productsManager = ProductsManager.getInstance();
    for (Product product : cartItems) {
      productsManager.removeGiftProduct(product.getProductIdFallback());
    }
  }

  /**
   * Empties cartItems in place but replaces the code, gift card and reward lists with new ones. A
   * list fetched earlier from getCartItems is emptied, while one fetched from getCouponCodes keeps
   * its old codes.
   */
  public static void clearCart() {
    log.debug("Clearing cart");
    untrackProducts();

    cartItems.clear();
    cartResponse = new CartResponse();
    couponCodes = new ArrayList<>();
    giftCards = new ArrayList<>();
    oneTimePromoCodes = new ArrayList<>();

    if (CalvaFenApplication.getInstance().getLoyaltyProfileHolder() != null &&
            CalvaFenApplication.getInstance().getLoyaltyProfileHolder().isPresent()) {
      // For each applied dollar reward, the first profile reward whose code equals its reward id
      // is removed, and the list is set back on the profile. This must run before dollarRewards is
      // reset below.
      List<LoyaltyRewardsModel> remainingRewards = CalvaFenApplication
              .getInstance().getLoyaltyProfileHolder().get().getRewardsList();
      for (DollarReward dollarReward : dollarRewards) {
        for (LoyaltyRewardsModel reward : remainingRewards) {
          if (dollarReward.getRewardId().equals(reward.getCode())) {
            // The break ends the inner loop right after the removal, so iteration never continues
            // over the list it just changed.
            remainingRewards.remove(remainingRewards.indexOf(reward));
            break;
          }
        }
      }
      CalvaFenApplication.getInstance().getLoyaltyProfileHolder()
              .get().setRewardsList(remainingRewards);
    }

    dollarRewards = new ArrayList<>();

    // With the list now empty, this saves an empty array, or removes the key when sync cart is on
    // and the user is logged in.
    persistCart();

    GiftMessageManager.getInstance().clear();
  }

  /**
   * A code already present, compared as an exact string, is not added again.
   */
  public static void addCouponCode(String couponCode) {
    log.debug("saving coupon code " + couponCode);
    if (!couponCodes.contains(couponCode)) {
      couponCodes.add(couponCode);
    }
  }

  /**
   * A null code is ignored, and removing a code that is not present does nothing.
   */
  public static void removeCouponCode(String couponCode) {
    if (couponCode != null) {
      log.debug("removing coupon code " + couponCode);
      if (couponCodes.contains(couponCode)) {
        couponCodes.remove(couponCode);
      }
    }
  }

  /**
   * A code already present is not added again.
   */
  public static void addOneTimePromoCode(String promoCode) {
    log.debug("saving one time promo code " + promoCode);
    if (!oneTimePromoCodes.contains(promoCode)) {
      oneTimePromoCodes.add(promoCode);
    }
  }

  public static void removeOneTimePromoCode(String promoCode) {
    log.debug("removing one time promo code " + promoCode);
    if (oneTimePromoCodes.contains(promoCode)) {
      oneTimePromoCodes.remove(promoCode);
    }
  }

  /**
   * A card whose number matches one already held, ignoring case, is not added: adding abc123 after
   * ABC123 keeps only the first.
   */
  public static void addGiftCard(GiftCard giftCard) {
    log.debug("saving gift card with code " + giftCard.getCardNum());
    for (GiftCard cardInList : giftCards) {
      if (cardInList.getCardNum().equalsIgnoreCase(giftCard.getCardNum())) {
        return;
      }
    }
    giftCards.add(giftCard);
  }

  public static void removeGiftCard(GiftCard card) {
    if (card != null) {
      log.debug("removing gift card" + card.getCardNum());

      // The loop does not stop at a match, so the last case-insensitive match is the one removed,
      // and at most one card goes per call.
      int foundIndex = -1;
      for (int i = 0; i < giftCards.size(); i++) {
        GiftCard curCard = giftCards.get(i);
        if (curCard.getCardNum().equalsIgnoreCase(card.getCardNum())) {
          foundIndex = i;
        }
      }
      if (foundIndex != -1) {
        giftCards.remove(foundIndex);
      }
    }
  }

  /**
   * A null code or no match returns null; matching ignores case.
   */
  public static GiftCard findGiftCard(String giftCardCode) {
    if (giftCardCode != null) {
      for (GiftCard card : giftCards) {
        if (card.getCardNum().equalsIgnoreCase(giftCardCode)) {
          return card;
        }
      }
    }

    return null;
  }

  /**
   * Reapply a gift card balance from a {@link CartResponse}.
   */
  public static void applyGiftCardBalances(CartResponse cartResponse) {
    // Only cards already held get the new balance, and cards in the response that are not held are
    // skipped. The parameter shadows the static field, which stays unchanged.
    for (GiftCard cartGiftCard : cartResponse.getGiftCardList()) {
      GiftCard card = findGiftCard(cartGiftCard.getCardNum());

      if (card != null) {
        card.setBalance(cartGiftCard.getBalance());
      }
    }
  }

  /**
   * The getters return the live lists, so changes made through them alter the cart state and what
   * later requests send.
   */
  public static List<String> getCouponCodes() {
    return couponCodes;
  }

  public static List<String> getOneTimePromoCodes() {
    return oneTimePromoCodes;
  }

  public static List<GiftCard> getGiftCards() {
    return giftCards;
  }

  public static List<DollarReward> getDollarRewards() {
    return dollarRewards;
  }

  /**
   * Stores the given list itself; clearCart later swaps it for a new empty list.
   */
  public static void setDollarRewards(List<DollarReward> rewards) {
    dollarRewards = rewards;
  }

  /**
   * Returns the index of the first reward with that id, or -1 when none matches.
   */
  public static int indexOfReward(String rewardId) {
    for (int i = 0; i < dollarRewards.size(); i++) {
      DollarReward reward = dollarRewards.get(i);
      if (reward.getRewardId().equals(rewardId)) {
        return i;
      }
    }
    return -1;
  }

  public static CartResponse getCartResponse() {
    return cartResponse;
  }

  /**
   * Pass a non-null response, because getDiscount, syncCartItemIds and the other readers use it
   * without a null check.
   */
  public static void setCartResponse(CartResponse cartResponse) {
    CartManager.cartResponse = cartResponse;
  }

  /**
   * Copies each server line's order item id onto the local line with the same product id. Server
   * lines with no local match are not added, and local lines missing from the response keep their
   * ids.
   */
  public static void syncCartItemIds() {
    // Update product order ids
    if (cartResponse.getCartItemList() != null) {
      for (Product product: cartResponse.getCartItemList()) {
        Product cartProduct = findCartItem(product.getProductId());
        if (cartProduct != null) {
          cartProduct.setOrderItemId(product.getOrderItemId());
        }
      }
    }
  }

  public static List<CookieModel> getCookies() { return cookies; }

  /**
   * Appends to the existing list, or adopts the given list itself when the field is null.
   */
  public static void addCookies(List<CookieModel> newCookies) {
    if (cookies != null) {
      cookies.addAll(newCookies);
    } else {
      cookies = newCookies;
    }
  }

  public static List<CookieModel> getPendingCookies() {
    return pendingCookies;
  }

  public static void addPendingCookies(List<CookieModel> newPendingCookies)  {
    if (pendingCookies != null) {
      pendingCookies.addAll(newPendingCookies);
    } else {
      pendingCookies = newPendingCookies;
    }
  }

  /**
   * Empties both lists in place rather than replacing them.
   */
  public static void clearCookies() {
    if (cookies != null) { cookies.clear(); }
    if (pendingCookies != null) { pendingCookies.clear(); }
  }

  /**
   * For each adjustment whose product is in the cart, sets the adjusted quantity to the line's
   * current quantity. It sets the adjusted price only when the adjustment carries one. Adjustments
   * with no product id or no matching line are skipped.
   */
  public static void applyPriceAdjustments(List<ProductPriceAdjustment> productPriceAdjustmentList) {
    if (productPriceAdjustmentList != null && productPriceAdjustmentList.size() > 0) {
      for (ProductPriceAdjustment productPriceAdjustment : productPriceAdjustmentList) {
        if (productPriceAdjustment.getProductId() != null) {
          Product product = CartManager.findCartItem(productPriceAdjustment.getProductId());
          if (product != null) {
            product.setAdjustedQuantity(product.getQuantity());
            if (productPriceAdjustment.getAdjustedPrice() != null) {
              product.setAdjustedPrice(productPriceAdjustment.getAdjustedPrice());
            }
          }
        }
      }
    }
  }

  public static Optional<String> getOptionalSessionId() {
    // Reads the current session token, not the contactPhone field.
    return SessionManager.getToken();
  }

  /**
   * Get sum of subtotals of all line items
   *
   * @return The subtotal of all line items in the cart
   */
  public static BigDecimal getSubtotal() {
    // Sums unit price times quantity in double arithmetic, e.g. 10.0 × 2 + 5.5 × 1 = 25.5. The
    // BigDecimal then holds the double's exact binary value rather than a rounded amount.
    Double subtotal = 0.0;
    for (Product product : getCartItems()) {
      subtotal += product.getPrice() * product.getQuantity();
    }
    return new BigDecimal(subtotal);
  }

  /**
   * Get discount from cart response
   */
  public static BigDecimal getDiscount() {
    // The discount and the applied reward come from the last cart response, not from the local
    // items.
    return getCartResponse().getDiscount();
  }

  public static BigDecimal getRewardApplied() {
    return getCartResponse().getRewardApplied();
  }

  /**
   * Writes into the current response object, so the value is lost when a new response replaces it
   * or clearCart runs.
   */
  public static void setRewardApplied(BigDecimal rewardApplied) {
    CartManager.getCartResponse().setRewardApplied(rewardApplied);
  }
}
