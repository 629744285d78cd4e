/*
 * Runs the final checkout screen: it lists the cart's products and collects a shipping address or
 * store pickup, a shipping method, a billing address, a payment card or bitcoin, gift cards and
 * rewards, then submits the order. Each address or store choice is quoted by prepareCart.
 * applyCartResponse then copies the response's totals, loadShippingMethods fills the method
 * selector, and updateTotals redraws the summary. Placing the order runs syncContactInfo and a
 * strict validateOrder, then submits by stored card or bitcoin. State is shared through
 * CartManager's static fields, the mobile config's selected and highlighted positions, and the
 * checkout state that onPause saves into CheckoutManager.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.albezo.AuthListener;
import com.albezo.AlbezoConfig;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.CheckoutManager;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CartCallback;
import com.calvafen.mobile.consumer.account.callback.SessionCallback;
import com.calvafen.mobile.consumer.account.callback.ValueCallback;
import com.calvafen.mobile.consumer.cart.ApiCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.model.ShippingMethodItem;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.views.AddressSelectorView;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.PaymentOptionSelectorView;
import com.calvafen.mobile.consumer.views.ShippingMethodSelectorView;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;

/**
 * This screen is where the user receives a summary of their order and has an
 * opportunity to confirm / place the order.
 */
public class PlaceOrderActivity extends AbstractStyledActivity implements AuthListener {
  private static final CalvaFenLogger logger = new CalvaFenLogger(PlaceOrderActivity.class);
  /**
   * Set in onCreate from CartManager.getCartItems() and never empty afterwards, because onCreate
   * finishes instead. The same list is passed to every quote and submit call below.
   */
  private List<Product> cartProducts;
  /**
   * Taken from the first cart product and used for every price this screen formats.
   */
  private Currency currency;
  /**
   * Cart id from the latest cart response. It stays null until the first quote, and while it is
   * null validateOrder starts a quote and gift card changes are only logged.
   */
  private String quoteId;
  /**
   * Copied from each cart response, or from CartManager after the rewards screen returns.
   * updateTotals and computeGrandTotal read it.
   */
  private BigDecimal subtotal;

  private LinearLayout productListLayout;
  private LinearLayout giftCardListLayout;
  private AddressSelectorView billingAddressSelector;
  private PaymentOptionSelectorView paymentOptionSelector;
  private AddressSelectorView shippingAddressSelector;
  private ShippingMethodSelectorView shippingMethodSelector;
  /**
   * Request tag returned by the latest CheckoutManager call. onPause cancels every queued Volley
   * request with this tag, and only the most recent tag is kept.
   */
  private String pendingRequest = null;
  /**
   * Items built by the last loadShippingMethods call. The list is reset to empty when the delivery
   * mode changes or when a preview response reports that tax is not yet calculated.
   */
  private List<ShippingMethodItem> shippingMethods = Lists.newLinkedList();
  /**
   * Added as is into computeGrandTotal and isFreeOrder, like discount. The code never subtracts
   * it, so its sign comes from the cart response.
   */
  private BigDecimal rewardApplied = BigDecimal.ZERO;
  /**
   * Absent until a cart response carries a discount. A null discount in a response makes it absent
   * again.
   */
  private Optional<BigDecimal> discount = Optional.absent();
  /**
   * Gift card total from the latest cart response, absent when the response has none.
   */
  private Optional<BigDecimal> giftCardApplied = Optional.absent();
  private TextView giftCardTotalView;
  private CardView giftCardView;
  private CardView rewardCardView;
  /**
   * Set from each preview-order response. submitOrderIfReady keeps sending previews while this is
   * false and stops once it is true.
   */
  private boolean taxCalculationDone = false;
  /**
   * Cleared by refreshProductList when at least one cart product has no JSON yet and has to be
   * fetched.
   */
  private boolean productsLoaded = true;
  /**
   * Counts product fetches that are still running. It goes up once per fetch and down in the fetch
   * callbacks.
   */
  private int pendingProductRequests = 0;
  private View giftSection;
  private View rewardsSection;
  private TextView rewardsTotalView;
  /**
   * Read once when the activity is constructed. initRewards shows the reward card only when this
   * holds a profile with at least one reward.
   */
  Optional<LoyaltyProfileModel> loyaltyHolder = CalvaFenApplication.getInstance().getLoyaltyProfileHolder();
  /**
   * Address of the store that was last quoted successfully in pickup mode. It is cleared when a
   * pickup quote returns an API error.
   */
  private Optional<CustomerAddressModel> storeAddress = Optional.absent();
  /**
   * Store parsed from the StoresActivity result. setStoreMode shows the store only when both this
   * and storeAddress are set.
   */
  private StoreModel storeModel = null;
  private AddressView storeAddressView;
  /**
   * True only while the contact dialog calls onPlaceOrderClicked again, so that the strict
   * validation does not reopen the dialog.
   */
  private boolean contactConfirmed = false;
  /**
   * Key for the extra that tells StoresActivity to open in "select" mode.
   */
  private static final String LAUNCH_MODE_EXTRA = qualify("launchMode");
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Checkout needs a logged-in session. Without one the screen shows an error and closes.
    if (!SessionManager.isLoggedIn()) {
      // How did we get here?
      ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
      finish();
    } else {
      // This guard also makes cartProducts.get(0) below safe.
      if (CartManager.getCartItems().isEmpty()) {
        logger.warn("Got to PlaceOrderActivity without items in the cart");
        finish();
      } else {
        cartProducts = CartManager.getCartItems();
        currency = cartProducts.get(0).getCurrency();
        setContentView(R.layout.activity_checkout_place_order);

        productListLayout = (LinearLayout) findViewById(R.id.order_list);
        giftCardListLayout = (LinearLayout) findViewById(R.id.gift_card_list);
        giftCardTotalView = (TextView) findViewById(R.id.gift_card_total);
        giftSection = findViewById(R.id.gift_section);

        giftCardView = (CardView) findViewById(R.id.gift_card_view);
        rewardsSection = findViewById(R.id.rewards_section);
        rewardsTotalView = (TextView) findViewById(R.id.rewards_total);
        rewardCardView = (CardView) findViewById(R.id.reward_card_view);
        // Order matters: shipping methods are bound before the shipping options, because the radio
        // listeners and any quote started by an address selection write to shippingMethodSelector.
        // The shipping address preselection is posted, so it runs after all of these return.
        refreshProductList();
        initShippingMethods();
        initPaymentOptions();
        initShippingOptions();
        initBillingAddress();
        initGiftCards();
        initRewards();

        // The button only starts validation. The actual submit path is chosen in
        // onPlaceOrderClicked.
        Button checkoutButton = (Button) findViewById(R.id.checkout_button);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onPlaceOrderClicked();
          }
        });
      }
    }
  }

  /**
   * Fills the card selector from the saved cards and mirrors the chosen card's index into the
   * mobile config's selectedPosition. A card is preselected only when no CVV is required.
   */
  private void initPaymentOptions() {
    paymentOptionSelector = (PaymentOptionSelectorView) findViewById(R.id.payment_options_selector);
    paymentOptionSelector.setPaymentCards(getPaymentCards());

    paymentOptionSelector.setOnPaymentOptionClickedListener(new PaymentOptionSelectorView.PaymentOptionListener() {
      @Override public void onCardSelected(CustomerCardModel card) {
        // Looks up the chosen card by payment id in AccountApi's card list and stores its
        // position. For example, with cards A, B and C, choosing B sets selectedPosition to 1. If
        // no id matches, the old value is kept.
        List<PaymentCardItem> cards = AccountApi.getCards();
        for(int index = 0; index < AccountApi.getCards().size(); index++) {

          if (cards.get(index).getPaymentId().equals(card.getPaymentId())){
            getMobileConfig().selectedPosition= index;
            break;
          }
        }

      }

      @Override public void onAddCardSelected() {
        openManageCards();
      }

      @Override public void onBitcoinSelected() {
        connectBitcoin();
      }
    });

    // When the config requires a CVV, no card is preselected, so the user has to pick one.
    if (!getMobileConfig().hasCvv()){
      if (!AccountApi.getCards().isEmpty()) {

        // A checkout state saved by onPause has an absent cart response, so in that case the
        // earlier card is restored by id. In every other case the first card is chosen and its
        // position recorded. The by-id path leaves selectedPosition unchanged.
        if (!CheckoutManager.getCartResponse().isPresent() && CheckoutManager.getPaymentCard().isPresent()) {
          paymentOptionSelector.setSelectedPaymentCardById(CheckoutManager.getPaymentCard().get().getPaymentId());
        } else {
          paymentOptionSelector.setSelectedPaymentCardByIndex(0);
          getMobileConfig().selectedPosition = 0;
        }
      }

    }
    // The larger surrounding area forwards taps to the selector.
    findViewById(R.id.payment_option_clickable_area).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        paymentOptionSelector.performClick();
      }
    });
  }

  /**
   * Fills the billing selector from the account addresses. As with cards, a saved billing address
   * is restored by id when CheckoutManager holds no cart response; otherwise the first address is
   * selected.
   */
  private void initBillingAddress() {
    billingAddressSelector = (AddressSelectorView) findViewById(R.id.billing_address_selector);
    billingAddressSelector.setAddresses(getAddressModels());
    if (!AccountApi.getAddresses().isEmpty()) {

      if (!CheckoutManager.getCartResponse().isPresent() && CheckoutManager.getBillingAddress().isPresent()) {
        billingAddressSelector.setSelectedAddressById(CheckoutManager.getBillingAddress().get().getAddressId());
      } else {
        billingAddressSelector.setSelectedAddressByIndex(0);
      }
    }
    // Billing selections do not start a quote. Only the entry row reacts, opening the address
    // manager with request code 4.
    billingAddressSelector.setOnAddressSelectorEntryClickedListener(new AddressSelectorView.AddressEntryListener() {
      @Override public void onAddressSelected(CustomerAddressModel address, boolean preferred) {
        //not used
      }

      @Override public void onAddressEntryClicked() {
        openManageAddressesForBilling();}
    });

    findViewById(R.id.billing_address_clickable_area).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        billingAddressSelector.performClick();
      }
    });
  }

  /**
   * In ship-to-store configs the two radio buttons switch between home delivery and store pickup.
   * CartManager.storePickupSelected is the flag the rest of this class reads to choose storeAddress over the
   * shipping selector.
   */
  private void initShippingOptions() {
    // Home delivery is set up first in every config, so storePickupSelected starts false and the
    // shipping selector is bound even when ship-to-store is off.
    initShippingAddress();
    if (getMobileConfig().hasShipStore()) {
      findViewById(R.id.store_clickable_area).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openStores();
        }
      });
      final RadioButton cbHome = (RadioButton) findViewById(R.id.cb_home);
      final RadioButton cbStore = (RadioButton) findViewById(R.id.cb_store);

      // Switching to home drops the old methods and rebinds the address selector. The posted
      // preselection inside initShippingAddress can then quote the home address again.
      cbHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
          if (value) {
            shippingMethods = Lists.newLinkedList();
            shippingMethodSelector.setShippingMethods(null);
            initShippingAddress();
          }
        }
      });
      // Switching to store drops the old methods. setStoreMode(true) quotes again only if a store
      // was already chosen and quoted; otherwise it shows the placeholder.
      cbStore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
          if (value) {
            shippingMethods = Lists.newLinkedList();
            shippingMethodSelector.setShippingMethods(null);
            setStoreMode(true);
          }
        }
      });
    } else {
      // Without ship-to-store the radio buttons and store area are hidden and only home delivery
      // remains.
      findViewById(R.id.ship_to_store_area).setVisibility(View.GONE);
    }

  }

  /**
   * Switches the screen to store pickup and sets CartManager.storePickupSelected. It shows the chosen store
   * when storeModel and storeAddress are both set, and the placeholder otherwise. With refresh
   * true the store address is quoted again through prepareCart; prepareCart's own callback passes
   * false so the quote does not loop.
   */
  private void setStoreMode(boolean refresh) {
    CartManager.storePickupSelected = true;
    findViewById(R.id.store_clickable_area).setVisibility(View.VISIBLE);
    findViewById(R.id.shipping_address_clickable_area).setVisibility(View.GONE);
    // This is the only place storeAddressView is assigned. The store area that opens
    // StoresActivity is visible only after this method runs, so the request-5 result can write to
    // the view.
    storeAddressView = (AddressView) findViewById(R.id.store_address);
    View storeAddressPlaceholder = findViewById(R.id.store_address_placeholder);
    if (CartManager.storePickupSelected) {
      // storeAddress stays absent until a store has been quoted.
      if (storeModel != null && storeAddress != null && storeAddress.isPresent()) {
        storeAddressView.setAddress(storeAddress.get());
        storeAddressPlaceholder.setVisibility(View.GONE);
        storeAddressView.setVisibility(View.VISIBLE);
        if (refresh)
          onSavedShippingAddressClicked(new AddressItem(storeAddress.get()));
        return;
      }
    }
    storeAddressView.setVisibility(View.GONE);
    storeAddressPlaceholder.setVisibility(View.VISIBLE);
  }

  /**
   * Switches back to home delivery, clears CartManager.storePickupSelected and rebinds the shipping selector.
   * It also runs each time the home radio is checked.
   */
  private void initShippingAddress() {
    CartManager.storePickupSelected = false;
    findViewById(R.id.shipping_address_clickable_area).setVisibility(View.VISIBLE);
    findViewById(R.id.store_clickable_area).setVisibility(View.GONE);
    // The selector is looked up again on every call, because this method also runs whenever the
    // home radio is checked.
    shippingAddressSelector = (AddressSelectorView) findViewById(R.id.shipping_address_selector);

    shippingAddressSelector.setOnAddressSelectorEntryClickedListener(new AddressSelectorView.AddressEntryListener() {
      @Override
      public void onAddressSelected(CustomerAddressModel address, boolean clicked) {
        // Records the position of the selected address in AccountApi's list by id. For example, if
        // the matching address is third, highlightedPosition becomes 2. An address without an id
        // leaves the position unchanged.
        if(address.getAddressId() != null) {
          List<AddressItem> addresses = AccountApi.getAddresses();
          for(int index = 0; index < AccountApi.getAddresses().size(); index++) {
            if (addresses.get(index).getAddressId().equals(address.getAddressId())){
              getMobileConfig().highlightedPosition = index;
              break;
            }
          }
        }
        // Only a selection reported as clicked starts a new quote.
        if(clicked)
          onSavedShippingAddressClicked(new AddressItem(address));

      }

      @Override
      public void onAddressEntryClicked() {
        openManageAddresses();
      }
    });
    // The listener is set before the addresses are loaded and before notify-on-select is enabled.
    shippingAddressSelector.setAddresses(getAddressModels());
    shippingAddressSelector.enableNotifyOnSelect();

    if (!AccountApi.getAddresses().isEmpty()) {
      // Posted to the view's message queue, so the selection happens after the current UI work,
      // including the rest of onCreate.
      shippingAddressSelector.post(new Runnable() {
        @Override
        public void run() {
          // A saved shipping address is restored only when CheckoutManager holds no cart response.
          // It is restored by id when it has one, and otherwise by the last recorded
          // highlightedPosition.
          if (!CheckoutManager.getCartResponse().isPresent() && CheckoutManager.getShippingAddress().isPresent()) {
            String id = CheckoutManager.getShippingAddress().get().getAddressId();
            if (id!= null && !id.isEmpty())
              shippingAddressSelector.setSelectedAddressById(id);
            else
              shippingAddressSelector.setSelectedAddressByIndex(getMobileConfig().highlightedPosition);
          } else {
            // With no saved state, the first address is chosen and the highlighted position reset
            // to match.
            getMobileConfig().highlightedPosition = 0;
            shippingAddressSelector.setSelectedAddressByIndex(0);
          }
        }
      });
    }

  // The row around the selector forwards taps to it.
  findViewById(R.id.shipping_address_clickable_area).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    shippingAddressSelector.performClick();
  }
  });
  }

  /**
   * Only binds the view and its tap area. The methods themselves arrive later through
   * loadShippingMethods after a cart response.
   */
  private void initShippingMethods() {
    shippingMethodSelector = (ShippingMethodSelectorView) findViewById(R.id.shipping_methods_selector);
    findViewById(R.id.shipping_method_clickable_area).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shippingMethodSelector.performClick();
      }
    });
  }

  private void initRewards() {

    // The null check guards against the application holder itself being null, not just empty.
    if (loyaltyHolder != null && loyaltyHolder.isPresent() && loyaltyHolder.get().getRewardsList().size() > 0) {
      rewardCardView.setVisibility(View.VISIBLE);
      rewardCardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent rewardsIntent = new Intent(getBaseContext(), RewardSelectionActivity.class);
          // Request code 6: the result branch rereads the quote that RewardSelectionActivity left
          // in CartManager.
          startActivityForResult(rewardsIntent, 6);
        }
      });
    } else{
      rewardCardView.setVisibility(View.GONE);
    }
  }

  /**
   * Rebuilds the gift card list from CartManager: one applied-card row per stored card, then one
   * empty entry form at the end. It runs again after each gift card quote update, so the rows
   * follow CartManager.
   */
  private void initGiftCards() {
    if (!MobileConfigManager.getInstance().getConfig().hasGiftCard()) {
      giftCardView.setVisibility(View.GONE);
    } else {
      giftCardView.setVisibility(View.VISIBLE);
      giftCardListLayout.removeAllViews();
      for (GiftCard card : CartManager.getGiftCards()) {
        View giftCardView = createAppliedGiftCardView(card);
        giftCardListLayout.addView(giftCardView);
      }
      View giftCardEntryView = createGiftCardEntryView();
      giftCardListLayout.addView(giftCardEntryView);
    }
  }

  private View createGiftCardEntryView() {
    // Inflated without a parent, so the caller decides where the form goes. Styles are applied to
    // the entry form here.
    final ViewGroup giftCardEntryView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_checkout_gift_card, null);
    MobileConfigManager.getInstance().getStyler().applyStyles(giftCardEntryView);
    final EditText number = (EditText) giftCardEntryView.findViewById(R.id.et_gift_code);
    final EditText pin = (EditText) giftCardEntryView.findViewById(R.id.et_gift_pin);
    // When the config makes the PIN optional, the field is hidden and the PIN check below is
    // skipped.
    if (getMobileConfig().isGiftPinOptional()){
      pin.setVisibility(View.GONE);
    }
    giftCardEntryView.findViewById(R.id.btn_apply_gift_card).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The checks run in order (empty number, missing required PIN, card already in
        // CartManager), and each one shows a toast and stops.
        if (number.getText() == null || number.getText().toString().isEmpty()) {
          ToastUtils.showMessage(getResources().getString(R.string.ui_checkout_gift_number_empty));
          return;
        }
        if (!getMobileConfig().isGiftPinOptional() && (pin.getText() == null || pin.getText().toString().isEmpty())) {
          ToastUtils.showMessage(getResources().getString(R.string.ui_checkout_gift_pin_empty));
          return;
        }
        GiftCard duplicateGiftCard = CartManager.findGiftCard(number.getText().toString());
        if (duplicateGiftCard != null) {
          ToastUtils.showMessage(getResources().getString(R.string.ui_checkout_gift_duplicate));
          return;
        }
        GiftCard giftCard = new GiftCard();
        giftCard.setCardNum(number.getText().toString().trim());
        if (pin.getText() != null) {
          giftCard.setCardPin((pin.getText().toString().trim()));
        } else {
          giftCard.setCardNum("");
        }
        // The card enters CartManager before the quote update. The update's error and failure
        // callbacks remove it again.
        CartManager.addGiftCard(giftCard);
        applyGiftCard(giftCardEntryView, giftCard);
      }
    });
    return giftCardEntryView;
  }

  /**
   * Sends the quote update first, then turns this entry form into an applied-card row and appends
   * a fresh entry form below it.
   */
  private void applyGiftCard(View giftCardEntryView, GiftCard giftCard) {
    updateGiftCardOnQuote(giftCard);
    bindGiftCardView(giftCardEntryView, giftCard, true);
  }

  /**
   * Fills the applied-card frame with the number and, when known, the balance as a plain double,
   * then hides the entry frame. The discard button removes the card from CartManager, asks for a
   * new quote and hides this row.
   */
  private void bindGiftCardView(View applyGiftCardView, GiftCard giftCard, boolean isNew) {
    ((TextView) applyGiftCardView.findViewById(R.id.tv_gift_num)).setText(giftCard.getCardNum());
    if (giftCard.getBalance() != null) {
      ((TextView) applyGiftCardView.findViewById(R.id.tv_gift_balance)).setText(String.valueOf(giftCard.getBalance().doubleValue()));
    } else {
      ((TextView) applyGiftCardView.findViewById(R.id.tv_gift_balance)).setVisibility(View.GONE);
    }
    ((TextView) applyGiftCardView.findViewById(R.id.tv_gift_num)).setText(giftCard.getCardNum());
    applyGiftCardView.findViewById(R.id.gift_applied_frame).setVisibility(View.VISIBLE);
    applyGiftCardView.findViewById(R.id.gift_frame).setVisibility(View.GONE);

    // Only a newly applied card needs a new entry form. Rows rebuilt by initGiftCards already get
    // one at the end of the list.
    if (isNew) {
      View entryView = createGiftCardEntryView();
      ViewStyler.applyBottomMargin(entryView, this);
      giftCardListLayout.addView(entryView);
    }
    applyGiftCardView.findViewById(R.id.btn_discard_gift).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The card is removed before the quote update, so the request sends the remaining cards
        // only.
        CartManager.removeGiftCard(giftCard);
        updateGiftCardOnQuote(giftCard);
        applyGiftCardView.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Builds a row for a card already stored in CartManager, without adding another entry form.
   */
  private View createAppliedGiftCardView(GiftCard giftCard) {
    final View applyGiftCardView = getLayoutInflater().inflate(R.layout.activity_checkout_gift_card, null);
    bindGiftCardView(applyGiftCardView, giftCard, false);
    return applyGiftCardView;
  }

  /**
   * Gets a simple list of payment cards for initializing the PaymentOptionSelectorView.
   */
  private List<CustomerCardModel> getPaymentCards() {
    List<CustomerCardModel> paymentCards = new LinkedList<CustomerCardModel>();
    for (PaymentCardItem item : CalvaFenApplication.getInstance().getCards()) {
      paymentCards.add(item.getCard());
    }
    return paymentCards;
  }

  /**
   * Gets a simple list of addresses for initializing the AddressSelectorView's
   */
  private List<CustomerAddressModel> getAddressModels() {
    List<CustomerAddressModel> addressModels = new LinkedList<CustomerAddressModel>();
    for (AddressItem item : CalvaFenApplication.getInstance().getAddresses()) {
      addressModels.add(item.getAddress());
    }
    return addressModels;
  }

  private void openManageCards() {
    // Request code 2: the result branch reloads the cards and may select the newest one.
    startActivityForResult(ManageCardsActivity.createAddCardIntent(this), 2);
  }

  /**
   * The wallet flow reports back through onAuthResult, which only logs the outcome.
   */
  private void connectBitcoin() {
    logger.debug("Bitcoin payment option clicked");
    AlbezoConfig.connectWallet(this);
  }

  /**
   * Every saved or store address choice goes through a full cart quote.
   */
  private void onSavedShippingAddressClicked(AddressItem item) {
    logger.debug("Saved shipping address clicked");
    prepareCart(item);
  }

  /**
   * With no quote yet the update is skipped, but the card stays in CartManager and is sent with
   * the next prepareCart call.
   */
  private void updateGiftCardOnQuote(GiftCard giftCard) {
    if (quoteId == null) {
      logger.warn("Quote ID is null, but user clicked on promo code changed");
    } else {
      requestGiftCardUpdate(quoteId, null, giftCard);
    }
  }

  private void openManageAddresses() {
    // Request code 3: the result branch reloads both selectors and selects the last address.
    startActivityForResult(ManageAddressesActivity.createAddAddressIntent(this), 3);
  }

  /**
   * Request code 5: the result branch parses the chosen store and quotes its address.
   */
  private void openStores() {
    Intent intent = new Intent(this, StoresActivity.class);
    intent.putExtra(LAUNCH_MODE_EXTRA, "select");
    startActivityForResult(intent, 5);
  }

  private void openManageAddressesForBilling() {
    // Request code 4: the result branch reloads the addresses and selects the last one for
    // billing.
    startActivityForResult(ManageAddressesActivity.createAddAddressIntent(this), 4);
  }

  private void onPlaceOrderClicked() {
    logger.debug("Place order clicked");
    // Runs before validation so that the pickup contact check sees the billing phone and session
    // id.
    syncContactInfo();
    if (validateOrder(true)) {
      // In pickup mode the quoted store address replaces the shipping selector's choice.
      Optional<CustomerAddressModel> shippingAddress = CartManager.storePickupSelected ?storeAddress : shippingAddressSelector.getSelectedAddress();
      Optional<CustomerAddressModel> billingAddress = billingAddressSelector.getSelectedAddress();
      Optional<CustomerCardModel> paymentCard = paymentOptionSelector.getSelectedPaymentCard();
      // A free order goes down the card path even without a card, with an absent card item.
      if (paymentCard.isPresent() || isFreeOrder()) {
        Optional<PaymentCardItem> cardItemHolder = null;
        Optional<PaymentCardItem> noCardHolder = Optional.absent();
        if (paymentCard != null && paymentCard.isPresent()) {
          PaymentCardItem item = new PaymentCardItem(paymentCard.get());
          cardItemHolder = Optional.of(item);
        } else {
          cardItemHolder = noCardHolder;
        }
        // validateOrder has already confirmed the shipping and billing addresses, so get() on them
        // is reached only when they are present.
        submitStoredCardOrder(quoteId,
            getSelectedShippingMethodItem(),
            cardItemHolder,
            new AddressItem(billingAddress.get()),
            new AddressItem(shippingAddress.get()));

      } else {
        // Bitcoin orders pass the shipping or store address in the third argument.
        if (paymentOptionSelector.isBitcoinSelected()) {
          submitBitcoinOrder(
              quoteId,
              getSelectedShippingMethodItem(),
              new AddressItem(shippingAddress.get()));
        } else {
          ToastUtils.showMessageRes(R.string.ui_misc_generic_err);
        }
      }
    }
  }

  /**
   * Reports the purchase with the same grand total shown on screen, plus tax and shipping from the
   * selected method.
   */
  private void trackOrder(String orderId, List<Product> lineItems) {
    getActivityTracker().trackPurchase(lineItems, orderId, computeGrandTotal(),
        getSelectedShippingMethodItem().getTax(),
        getSelectedShippingMethodItem().getPrice(),
        false);

  }

  private void openProductDetail(Product product) {
    logger.debug("launching ProductDetailActivity for " + product.getTitle());
    startActivity(ProductDetailActivity.intentForProductJson(this, product));
  }

  /**
   * Each method change redraws the totals and, in preview configs, may send a preview.
   */
  private void onShippingMethodSelected(ShippingMethodItem item) {
    updateTotals();
    submitOrderIfReady();
  }

  public void submitOrderIfReady() {
    // Runs only in preview-order configs and only until the server reports that tax is calculated.
    // It uses the non-strict validateOrder, so nothing is shown to the user, though a missing
    // quote still starts one.
    if (getMobileConfig().hasPreviewOrder() && !taxCalculationDone && validateOrder(false)) {
      Optional<CustomerAddressModel> shippingAddress = CartManager.storePickupSelected ?storeAddress: shippingAddressSelector.getSelectedAddress();
      Optional<CustomerAddressModel> billingAddress = billingAddressSelector.getSelectedAddress();
      Optional<CustomerCardModel> card = paymentOptionSelector.getSelectedPaymentCard();
      // The preview carries the selected card inside a PaymentDataModel.
      final PaymentDataModel paymentDataModel = new PaymentDataModel();
      paymentDataModel.setPaymentCard(card.get());
      submitOrderWithPaymentData(quoteId,
          getSelectedShippingMethodItem(),
          paymentDataModel,
          billingAddress.get(),
          shippingAddress.get());
    }

  }

  /**
   * Checks in a fixed order: shipping address, shipping method, quote, billing address, payment,
   * and pickup contact. The first failure returns false. When strict is true, most failures show a
   * toast; a missing quote in either mode starts prepareCart instead.
   */
  private boolean validateOrder(boolean strict) {
    Optional<CustomerAddressModel> shippingAddress = CartManager.storePickupSelected? storeAddress : shippingAddressSelector.getSelectedAddress();
    if (!shippingAddress.isPresent()) {
      if (strict)
        ToastUtils.showMessageRes(R.string.ui_checkout_place_order_no_shipping_err);
      return false;
    } else if (!shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
      // Orders cannot be finalized until we have received a shipping method list for this user's address and
      // the user has selected one of these shipping methods.
      if (strict)
        ToastUtils.showMessageRes(R.string.ui_checkout_no_shipping_method_err);
      return false;
    } else if (quoteId == null) {
      // Starts a quote and fails for now. The next validation after the response can succeed.
      prepareCart(new AddressItem(shippingAddress.get()));
      return false;
    }
    else if (!billingAddressSelector.getSelectedAddress().isPresent()) {
      if (strict)
        ToastUtils.showMessageRes(R.string.ui_checkout_place_order_no_billing_err);
      return false;
    } else if (!paymentOptionSelector.getSelectedPaymentCard().isPresent() && !paymentOptionSelector.isBitcoinSelected() && !isFreeOrder()) {
      if (strict)
        ToastUtils.showMessageRes(R.string.ui_checkout_place_order_no_payment_err);
      return false;
    } else if (CartManager.storePickupSelected && !((CartManager.contactEmail.isPresent() && CartManager.contactPhone.isPresent()) || !isFreeOrder())) {
      if (strict && !contactConfirmed) {
        showContactDialog();
        return false;
      }
      // Inside this branch the contact is incomplete, so validation fails here.
      if (!(CartManager.contactEmail.isPresent() && CartManager.contactPhone.isPresent())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Copies the billing address phone into contactPhone and the account session id into
   * contactEmail. Empty values leave the earlier ones in place.
   */
  private void syncContactInfo() {
    Optional<CustomerAddressModel> billingAddress = billingAddressSelector.getSelectedAddress();
    if (billingAddress.isPresent()) {
      CustomerAddressModel addr = billingAddress.get();
      if (addr.getPhone() != null && !addr.getPhone().isEmpty()) {
        CartManager.contactPhone = Optional.fromNullable(addr.getPhone());
      }
    }
    // The account's session id is what this code stores as the contact email.
    if (AccountApi.getSessionId().isPresent()) {
      CartManager.contactEmail = AccountApi.getSessionId();
    }
  }

  /**
   * Asks for an email and phone, prefilled from CartManager. Continue saves them, checks the order
   * again without toasts and, if it passes, places the order with contactConfirmed set around the
   * call. Cancel only shows a message.
   */
  private void showContactDialog() {
      LinearLayout contactLayout = new LinearLayout(this);
      contactLayout.setOrientation(LinearLayout.VERTICAL);
      final EditText emailEdit = new EditText(this);
      emailEdit.setHint(R.string.ui_account_address_email_label);
      contactLayout.addView(emailEdit);
      final EditText phoneEdit = new EditText(this);
      phoneEdit.setHint(R.string.view_edit_address_phone_label);
      contactLayout.addView(phoneEdit);
      if (CartManager.contactPhone.isPresent())
        phoneEdit.setText(CartManager.contactPhone.get());
      if (CartManager.contactEmail.isPresent())
        emailEdit.setText(CartManager.contactEmail.get());

      new AlertDialog.Builder(this)
          .setTitle(R.string.ui_customer_info_label)
          .setView(contactLayout)
          .setPositiveButton(R.string.ui_checkout_place_order_continue_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {
              String email = emailEdit.getText().toString();
              String phone = phoneEdit.getText().toString();

              // Validate the email address before letting the user continue
              if (!AppConfig.isValidEmail(email)) {
                Toast toast = Toast.makeText(PlaceOrderActivity.this, R.string.ui_invalid_email, Toast.LENGTH_LONG);
                toast.show();
                return;
              }
              CartManager.contactEmail = Optional.fromNullable(email);

              if (!phone.isEmpty()) {
                CartManager.contactPhone = Optional.fromNullable(phone);
                // Non-strict validation here avoids reopening this dialog if the order still
                // cannot pass.
                if (!PlaceOrderActivity.this.validateOrder(false)) {
                  return;
                }
                // Set only for this nested call and reset right after, so a later tap on the
                // button validates normally again.
                contactConfirmed = true;
                onPlaceOrderClicked();
                contactConfirmed = false;
              } else{
                Toast toast = Toast.makeText(PlaceOrderActivity.this, R.string.ui_invalid_number, Toast.LENGTH_LONG);
                toast.show();
              }
            }
          })
          .setNegativeButton(R.string.ui_login_check_login_dlg_neg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              Toast toast = Toast.makeText(PlaceOrderActivity.this, R.string.ui_checkout_no_email_address_err, Toast.LENGTH_LONG);
              toast.show();
            }
          })
          .show();
  }



  /**
   * Gets a ShippingMethodItem for the currently selected item in the Shipping Method Selector,
   * or null if none is selected.
   */
  private ShippingMethodItem getSelectedShippingMethodItem() {
    // Also shows a generic error toast when no method is selected, not just a log entry.
    Optional<ShippingMethodModel> shippingMethod = shippingMethodSelector.getSelectedShippingMethod();
    if (!shippingMethod.isPresent()) {
      logger.error("No shipping methods available, but selected shipping method requested");
      ToastUtils.showGenericError();
      return null;
    } else {
      return new ShippingMethodItem(shippingMethod.get());
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // After the address manager returns, both selectors reload and the shipping selector takes the
    // last address. For example, with three addresses it selects index 2 and records 2 as
    // highlightedPosition. Billing takes the last address only if it had none.
    if (requestCode == 3) {
      shippingAddressSelector.setAddresses(getAddressModels());
      billingAddressSelector.setAddresses(getAddressModels());
      if (!getAddressModels().isEmpty()) {
        // Posted like the preselection in initShippingAddress, so it runs after the selector has
        // taken its new list.
        shippingAddressSelector.post(new Runnable() {
          @Override
          public void run() {
            shippingAddressSelector.setSelectedAddressByIndex(getAddressModels().size() - 1);
            getMobileConfig().highlightedPosition = getAddressModels().size() -1;
          }
        });
      }
      if (!billingAddressSelector.getSelectedAddress().isPresent()) {
        billingAddressSelector.setSelectedAddressByIndex(getAddressModels().size() - 1);
      }
    }
    // The store result is the only branch that checks resultCode. A cancelled picker leaves the
    // current store unchanged.
    if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
      // The same JSON is parsed twice, once as a StoreModel and once as a CustomerAddressModel,
      // and the store name becomes the first name.
      String storeAddressJson = data.getBundleExtra("store").getString("storeModel");
      storeModel = new Gson().fromJson(storeAddressJson, StoreModel.class);
      CartManager.store = storeModel;
      if (storeModel != null) {
        CustomerAddressModel storeAddressModel = new Gson().fromJson(storeAddressJson, CustomerAddressModel.class);
        storeAddressModel.setFirstName(storeModel.getName());
        storeAddressModel.setLastName("");
        storeAddressView.setAddress(storeAddressModel);
        //We can trigger an update on the quote
        prepareCart(new AddressItem(storeAddressModel));
      } else {
        ToastUtils.showMessageRes(R.string.ui_checkout_store_selection_error);
      }

    }
    // After the billing manager returns, billing takes the last address. The shipping selector
    // reloads only outside pickup mode and takes the last address only if none is selected.
    if (requestCode == 4) {
      if (!CartManager.storePickupSelected) {
        shippingAddressSelector.setAddresses(getAddressModels());
      }
      billingAddressSelector.setAddresses(getAddressModels());
      if (!getAddressModels().isEmpty()) {
        billingAddressSelector.setSelectedAddressByIndex(getAddressModels().size() - 1);
      }
      if (!shippingAddressSelector.getSelectedAddress().isPresent()) {
        shippingAddressSelector.post(new Runnable() {
          @Override
          public void run() {
            shippingAddressSelector.setSelectedAddressByIndex(getAddressModels().size() - 1);
          }
        });
      }
    }
    
    // After the card manager returns, the cards and addresses reload. Without a CVV requirement
    // the last card is selected, its position is recorded and a preview is attempted.
    if (requestCode == 2) {
      paymentOptionSelector.setPaymentCards(getPaymentCards());
      if (!CartManager.storePickupSelected) {

        shippingAddressSelector.setAddresses(getAddressModels());
      }
      billingAddressSelector.setAddresses(getAddressModels());

      if (!AccountApi.getCards().isEmpty() && !getMobileConfig().hasCvv()) {

        paymentOptionSelector.setSelectedPaymentCardByIndex(AccountApi.getCards().size() - 1);
        getMobileConfig().selectedPosition = AccountApi.getCards().size() - 1;
        submitOrderIfReady();

      }
    }

    // The rewards screen updates the quote in CartManager, so the totals are reread from it. A
    // null discount keeps the old one, and an empty method list keeps the current methods.
    if (requestCode == 6) {
      quoteId = CartManager.getCartResponse().getCartId();
      subtotal = CartManager.getCartResponse().getSubtotal();
      if (CartManager.getDiscount() != null) {
        discount = Optional.of(CartManager.getDiscount());
      }
      rewardApplied = CartManager.getRewardApplied();
      if (!CartManager.getCartResponse().getShippingMethodList().isEmpty()) {
        loadShippingMethods(CartManager.getCartResponse());
      }
      updateTotals();
    }
  }

  /**
   * Redraws the summary from the fields the last cart response filled. Tax, shipping and grand
   * total show a no-data label until a shipping method is selected.
   */
  private void updateTotals() {

    ((TextView) findViewById(R.id.products_total)).setText(PriceFormatter.formatCurrency(subtotal, currency));
    if (discount.isPresent()) {
      // The discount row is hidden when its formatted text is exactly "$0.00".
      if (PriceFormatter.formatCurrency(discount.get(), currency).equals("$0.00")) {
        findViewById(R.id.discounts_section).setVisibility(View.GONE);
        findViewById(R.id.discounts_total).setVisibility(View.GONE);
      } else {
        ((TextView) findViewById(R.id.discounts_total)).setText(PriceFormatter.formatCurrency(discount.get(), currency));
        findViewById(R.id.discounts_section).setVisibility(View.VISIBLE);
      }
    } else {
      findViewById(R.id.discounts_section).setVisibility(View.GONE);
    }

    // Gift card and reward rows appear only for non-zero amounts.
    if (giftCardApplied != null && giftCardApplied.isPresent() && giftCardApplied.get().compareTo(BigDecimal.ZERO) != 0) {
      giftCardTotalView.setText(PriceFormatter.formatCurrency(giftCardApplied.get(), currency));
      giftSection.setVisibility(View.VISIBLE);
    } else {
      giftSection.setVisibility(View.GONE);
    }
    if (rewardApplied.compareTo(BigDecimal.ZERO) != 0) {
      rewardsTotalView.setText(PriceFormatter.formatCurrency(rewardApplied, currency));
      rewardsSection.setVisibility(View.VISIBLE);
    } else
      rewardsSection.setVisibility(View.GONE);

    if (!shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
      ((TextView) findViewById(R.id.tax_total)).setText(R.string.view_checkout_totals_no_data_label);
      ((TextView) findViewById(R.id.shipping_total)).setText(R.string.view_checkout_totals_no_data_label);
      ((TextView) findViewById(R.id.grand_total)).setText(R.string.view_checkout_totals_no_data_label);
    } else {
      ShippingMethodItem item = getSelectedShippingMethodItem();
      // When the method carries its own gift card total, the row shows the sum. For example, 10.00
      // from the response plus 5.00 from the method shows 15.00.
      if (item.getGiftCardAppliedTotal() != null) {
        giftCardTotalView.setText(PriceFormatter.formatCurrency(giftCardApplied.get().add(item.getGiftCardAppliedTotal()), currency));
      }

      ((TextView) findViewById(R.id.tax_total)).setText(PriceFormatter.formatCurrency(item.getTax(), currency));
      ((TextView) findViewById(R.id.shipping_total)).setText(PriceFormatter.formatCurrency(item.getPrice(), currency));
      ((TextView) findViewById(R.id.grand_total)).setText(PriceFormatter.formatCurrency(computeGrandTotal(), currency));
    }
  }

  /**
   * Subtotal plus tax plus shipping price, plus discount and reward as given; gift cards are not
   * included. For example, 50.00 + 4.00 + 6.00 with a discount of -5.00 and reward of -10.00 gives
   * 45.00.
   */
  private BigDecimal computeGrandTotal() {
    ShippingMethodItem item = getSelectedShippingMethodItem();
    BigDecimal grandTotal = subtotal.add(item.getTax()).add(item.getPrice());
    if (discount.isPresent())
      grandTotal = grandTotal.add(discount.get());
    grandTotal = grandTotal.add(rewardApplied);
    return grandTotal;
  }

  /**
   * Same sum as computeGrandTotal plus both gift card totals. The order counts as free when the
   * result lies strictly between -0.01 and 0.01. For example, 50 + 4 + 6 - 5 - 10 - 45 = 0, which
   * is free, while 0.01 is not.
   */
  private boolean isFreeOrder() {
    ShippingMethodItem item = getSelectedShippingMethodItem();
    BigDecimal grandTotal = subtotal.add(item.getTax()).add(item.getPrice());
    if (discount.isPresent())
      grandTotal = grandTotal.add(discount.get());
    if (giftCardApplied.isPresent())
      grandTotal = grandTotal.add(giftCardApplied.get());
    grandTotal = grandTotal.add(rewardApplied);
    if (item.getGiftCardAppliedTotal() != null) {
      grandTotal = grandTotal.add(item.getGiftCardAppliedTotal());
    }
    return grandTotal.doubleValue() < 0.01 && grandTotal.doubleValue() > -0.01;
  }

  /**
   * Extracts shipping method models from the cart response, loads them into the selector, and adds a listener
   * that refreshes the totals when the selection changes.
   */
  private void loadShippingMethods(CartResponse cartResponse) {
    // Wraps each model in a ShippingMethodItem and then unwraps it again for the selector.
    List<ShippingMethodItem> items = Lists.newArrayListWithExpectedSize(cartResponse.getShippingMethodList().size());
    for (ShippingMethodModel model : cartResponse.getShippingMethodList()) {
      items.add(new ShippingMethodItem(model));
    }
    shippingMethods = items;

    List<ShippingMethodModel> shippingMethodModels = new LinkedList<ShippingMethodModel>();
    for (ShippingMethodItem item : items) {
      shippingMethodModels.add(item.getShippingMethod());
    }
    shippingMethodSelector.setShippingMethods(shippingMethodModels);
    // The listener is replaced on each load, so only the latest one reacts to selection changes.
    shippingMethodSelector.setOnSelectedShippingMethodChangedListener(new Runnable() {
      @Override
      public void run() {
        onShippingMethodSelected(getSelectedShippingMethodItem());
      }
    });
  }

  /**
   * Sends a quote for the given address with the cart and gift cards. While a progress view is
   * showing, the call is dropped, so a second quote cannot start during one in flight.
   */
  private void prepareCart(final AddressItem address) {
    if (!getProgressShowing()) {
      showProgressRes(R.string.ui_checkout_place_order_preparing_order_msg);

      CartCallback cartCallback = new CartCallback() {
        @Override
        public void onCart(CartResponse cartResponse) {
          // In pickup mode the quoted address becomes storeAddress. setStoreMode(false) then shows
          // it without quoting again.
          if (CartManager.storePickupSelected) {
            storeAddress = Optional.fromNullable(address.getAddress());
            setStoreMode(false);
          }
          // applyCartResponse already redraws the totals. They are redrawn again after the methods
          // load so that the new selection is used.
          applyCartResponse(cartResponse);

          loadShippingMethods(cartResponse);
          updateTotals();
          hideProgressView();
        }
      };

      // onSuccess receives an API-level error reply. In pickup mode it drops the store choice,
      // then syncs the cart items from the reply and shows its message.
      ApiCallback apiCallback = new ApiCallback() {
        @Override
        public void onSuccess(ApiError apiError) {
          if (CartManager.storePickupSelected) {
            CartManager.store = null;
            storeModel = null;
            storeAddress = Optional.absent();
            setStoreMode(false);
          }

          CartManager.updateCartItems(apiError.getCartItems());
          ToastUtils.showMessage(apiError.getErrorMessage());
          hideProgressView();
        }

        @Override
        public void onFailure() {
          ToastUtils.showGenericErrorIn(getApplicationContext());
          hideProgressView();
        }
      };

      // The tag is kept so that onPause can cancel this request.
      pendingRequest = CheckoutManager.prepareCart(
          cartProducts,
          address,
          CartManager.getGiftCards(),
          cartCallback,
          apiCallback);
    }
  }

  /**
   * Stores the response in CartManager, where the rewards branch of onActivityResult reads it, and
   * copies its totals into the fields updateTotals uses.
   */
  private void applyCartResponse(CartResponse cartResponse) {
    CartManager.setCartResponse(cartResponse);
    quoteId = cartResponse.getCartId();
    subtotal = cartResponse.getSubtotal();
    rewardApplied = cartResponse.getRewardApplied();
    discount = Optional.fromNullable(cartResponse.getDiscount());
    giftCardApplied = Optional.fromNullable(cartResponse.getGiftCardAppliedTotal());
    updateTotals();
  }

  /**
   * Request an update to the cart quote, given this promo code.
   */
  private void requestGiftCardUpdate(final String quoteId, final String couponCode, final GiftCard giftCard) {
    // As in prepareCart, nothing is sent while a progress view is showing, and the card added by
    // the caller stays in CartManager.
    if (!getProgressShowing()) {
      Optional<CustomerAddressModel> shippingAddress;
      if (CartManager.storePickupSelected) {
        shippingAddress = storeAddress;
      } else {
        shippingAddress = shippingAddressSelector.getSelectedAddress();
      }
      // The quote needs a shipping or store address. Without one, only the no-shipping message is
      // shown.
      if (!shippingAddress.isPresent()) {
        ToastUtils.showMessageRes(R.string.ui_checkout_place_order_no_shipping_err);
      } else {
        showProgressRes(R.string.ui_checkout_place_order_preparing_order_msg);
        // Sends every coupon, one-time promo code and gift card held in CartManager, not just the
        // one that changed.
        pendingRequest = CheckoutManager.updateCart(
            quoteId,
            cartProducts,
            CartManager.getCouponCodes(),
            CartManager.getOneTimePromoCodes(),
            CartManager.getGiftCards(),
            new AddressItem(shippingAddress.get()),
            new CartCallback() {
              @Override
              public void onCart(CartResponse cartResponse) {
                // Methods load before applyCartResponse here, so the totals drawn inside it
                // already see the new selector contents.
                loadShippingMethods(cartResponse);
                applyCartResponse(cartResponse);
                // Rebuilds the gift card rows so they match the gift cards now held in
                // CartManager.
                initGiftCards();
                hideProgressView();
              }
            },
            new ApiCallback() {
              @Override
              public void onSuccess(ApiError apiError) {
                // Rolls back the change that triggered this update. couponCode is null when the
                // call came from updateGiftCardOnQuote.
                CartManager.removeCouponCode(couponCode);
                CartManager.removeGiftCard(giftCard);
                CartManager.updateCartItems(apiError.getCartItems());
                initGiftCards();
                ToastUtils.showMessage(apiError.getErrorMessage());
                hideProgressView();
              }

              @Override
              public void onFailure() {
                ToastUtils.showGenericErrorIn(getApplicationContext());
                hideProgressView();
                // A transport failure rolls back the same way as an API error, but shows a generic
                // message.
                CartManager.removeCouponCode(couponCode);
                CartManager.removeGiftCard(giftCard);
                initGiftCards();
              }
            });
      }
    }
  }

  /**
   * Sends the order as a preview with payment data. The response says whether tax is calculated
   * yet, and errors only close the progress view.
   */
  private void submitOrderWithPaymentData(String quoteId, ShippingMethodItem selectedShippingMethodItem, PaymentDataModel paymentDataModel, CustomerAddressModel billingAddress, CustomerAddressModel shippingAddress ) {
    showDefaultProgress();
    Optional<CustomerAddressModel> address = CartManager.storePickupSelected? storeAddress: shippingAddressSelector.getSelectedAddress();
    pendingRequest = CheckoutManager.submitOrder(quoteId,
        subtotal,
        discount,
        selectedShippingMethodItem,
        paymentDataModel,
        billingAddress,
        address.get(),cartProducts,
        CartManager.getGiftCards(),

        new CartCallback() {
          @Override
          public void onCart(CartResponse cartResponse) {
            taxCalculationDone = cartResponse.getTaxCalculationDone();
            // A response without calculated tax resets the method list before the new methods
            // load.
            if (!taxCalculationDone) {
              shippingMethods = Lists.newLinkedList();
            }
            applyCartResponse(cartResponse);
            loadShippingMethods(cartResponse);
            hideProgressView();
          }
        },
        new ApiErrorListener2() {
          @Override
          public void onError(VolleyError error) {
            hideProgressView();
          }

          @Override
          public void onApiError(ApiError apiError) {
            hideProgressView();
          }
        }
    );

  }
  /**
   * Submits a stored-card or free order. Session id, customer id, shipping address and shipping
   * method are copied into CartManager before the request is sent.
   */
  private void submitStoredCardOrder(String quoteId,
                                     ShippingMethodItem selectedShippingMethodItem,
                                     Optional<PaymentCardItem> paymentCardItem,
                                     AddressItem billingAddress,
                                     AddressItem shippingAddress) {
    showProgressRes(R.string.ui_checkout_place_order_submitting_order_msg);
    Optional<CustomerAddressModel> address = CartManager.storePickupSelected? storeAddress: shippingAddressSelector.getSelectedAddress();
    Optional<String> sessionId = AccountApi.getSessionId();
    if (sessionId != null && sessionId.isPresent()) {
      CartManager.sessionId = sessionId.get();
    }
    Optional<String> customerId = AccountApi.getCustomerId();
    if (customerId != null && customerId.isPresent()) {
      CartManager.customerId = customerId.get();
    }
    CartManager.shippingAddress = address.get();
    CartManager.shippingMethod = shippingMethodSelector.getSelectedShippingMethod().get();
    // billing holds the shipping or store address, and this is the address
    // OrderConfirmationActivity receives.
    Optional<CustomerAddressModel> billing = address;

    pendingRequest = CheckoutManager.submitStoredCardOrder(quoteId,
        subtotal,
        discount,
        selectedShippingMethodItem,
        paymentCardItem,
        billingAddress,
        new AddressItem(address.get()),
        cartProducts,
        CartManager.getGiftCards(),

        new ValueCallback() {
          @Override
          public void onValue(final String orderId) {
            Optional<CustomerCardModel> paymentCard = paymentOptionSelector.getSelectedPaymentCard();


            // With Android Pay configured, the card's CVC is cleared and selectedPosition reset to
            // -1 after a successful order.
            if (getMobileConfig().hasAndroidPay()) {
              if (paymentCard != null && paymentCard.isPresent()) {
                paymentCard.get().setCvc("");
                MobileConfigManager.getInstance().getConfig().selectedPosition = -1;
              }
            }

            // The payment type is "OTHER" without a card, or the card type and last four joined by
            // a dash, such as "VISA-1234" for a card of type "VISA" ending in 1234.
            String paymentType = "OTHER";

            CartManager.cartId = "other";
            if (paymentCardItem != null && paymentCardItem.isPresent()) {
              paymentType = paymentCardItem.get().getCardType() + "-" + paymentCardItem.get().getLastFour();
              CartManager.cartId = paymentCardItem.get().getCardType();

            }
            // Tracking and the intent are built before clearCart runs.
            trackOrder(orderId, cartProducts);
            final Intent intent = OrderConfirmationActivity.createIntent(PlaceOrderActivity.this, billing.get(), paymentType, orderId);
            getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.PLACED_ORDER_THANK_YOU));
            startActivity(intent);
            CartManager.clearCart();

            finish();
          }
        }, new ApiErrorListener2() {
          @Override protected void onApiError(ApiError apiError) {
            hideProgressView();
            // With a CVV config, the CVC is cleared and the card selection emptied, so the user
            // has to choose again. The shipping selector returns to the recorded highlighted
            // position.
            if (MobileConfigManager.getInstance().getConfig().hasCvv()) {
              Optional<CustomerCardModel> paymentCard = paymentOptionSelector.getSelectedPaymentCard();
              if (paymentCard != null && paymentCard.isPresent()) {
                paymentCard.get().setCvc("");
                MobileConfigManager.getInstance().getConfig().selectedPosition = -1;
              }
              paymentOptionSelector.showEmptySelection();
              shippingAddressSelector.setSelectedAddressByIndex(MobileConfigManager.getInstance().getConfig().highlightedPosition);
            }

            String code = apiError.getErrorCode();
            // A "GO_TO_CART" error syncs the cart items and closes this screen. Its message is
            // still shown.
            if (code != null && code.equals("GO_TO_CART")) {
              CartManager.updateCartItems(apiError.getCartItems());
              finish();
            }
            ToastUtils.showMessage(apiError.getErrorMessage());

          }

          @Override protected void onFailure() {
            hideProgressView();
            ToastUtils.showGenericError();
          }
        }
    );
  }




  /**
   * Submits a bitcoin order. Success opens BitcoinConfirmationActivity with the payment address,
   * the grand total as a double and the order id, then clears the cart and finishes.
   */
  private void submitBitcoinOrder(String quoteId, ShippingMethodItem selectedShippingMethodItem, AddressItem billingAddress) {
    showProgressRes(R.string.ui_checkout_place_order_submitting_order_msg);
    Optional<CustomerAddressModel> shippingAddress = CartManager.storePickupSelected? storeAddress: shippingAddressSelector.getSelectedAddress();
    pendingRequest = CheckoutManager.submitCoinbaseOrder(
        quoteId,
        subtotal,
        discount,
        selectedShippingMethodItem,
        billingAddress,
        new AddressItem(shippingAddress.get()),
        cartProducts,
        new SessionCallback() {
          @Override
          public void onSession(String orderId, String bitcoinAddress) {
            trackOrder(orderId, cartProducts);
            final Intent intent = new Intent(PlaceOrderActivity.this, BitcoinConfirmationActivity.class);
            intent.putExtra("address", bitcoinAddress);
            // The amount is computed before clearCart, from the totals of the latest quote.
            intent.putExtra("amount", computeGrandTotal().doubleValue());
            intent.putExtra("order", orderId);
            startActivity(intent);
            CartManager.clearCart();
            hideProgressView();
            finish();
          }
        },
        new ApiErrorListener2() {
          @Override protected void onApiError(ApiError apiError) {
            hideProgressView();
            ToastUtils.showMessage(apiError.getErrorMessage());
          }

          @Override protected void onFailure() {
            hideProgressView();
            ToastUtils.showGenericError();
          }
        });

  }

  @Override
  public void onAuthResult(boolean success) {
    // The wallet connection result is only logged.
    logger.debug("OAuth Complete: " + String.valueOf(success));
  }

  /**
   * Adds a row straight away for each product whose JSON is present. Products with null or empty
   * JSON are fetched, and their rows are appended as responses arrive, so those rows can end up
   * below the others.
   */
  private void refreshProductList() {
    logger.debug("refreshProductList");
    productListLayout.removeAllViews();
    productsLoaded = true;
    for (final Product product : cartProducts) {
      if (product.getJson() == null || product.getJson().names().length() == 0) {
        productsLoaded = false;
        pendingProductRequests++;
        ProductsManager.getInstance().fetchProduct(
            product.getProductId(),
            new Response.Listener<Product>() {
              @Override
              public void onResponse(Product other) {
                onProductLoaded(other);
              }

              public void onProductLoaded(Product other) {
                // A fetch that still returns no JSON adds no row for that product.
                if (other.getJson() == null) {
                  pendingProductRequests--;
                  return;
                }
                product.setJson(other.getJson());
                // Rows are built by CartActivity's shared row builder and open the product detail
                // screen when tapped.
                View productRow = CartActivity.createProductRow(product, PlaceOrderActivity.this);
                productRow.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    openProductDetail(product);
                  }
                });
                productListLayout.addView(productRow);
                pendingProductRequests--;
              }
            },
            new ApiErrorListener2() {

              @Override
              protected void onApiError(ApiError apiError) {
                pendingProductRequests--;
                onFailure();
              }

              @Override
              protected void onFailure() {
                pendingProductRequests--;
              }
            }
        );
      } else {
        View productRow = CartActivity.createProductRow(product, this);
        productRow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openProductDetail(product);
          }
        });
        productListLayout.addView(productRow);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels the in-flight quote or submit tagged by pendingRequest.
    if (pendingRequest != null) {
      ApiClient.getRequestQueue().cancelAll(pendingRequest);
    }

    // Skipped when onCreate finished early and never created the selectors. The cart response is
    // saved as absent, which is the condition the initializers check before restoring these
    // selections on the next visit.
    if (paymentOptionSelector != null) {
      CheckoutManager.setCheckoutState(Optional.absent(), shippingAddressSelector.getSelectedAddress(), paymentOptionSelector.getSelectedPaymentCard() , billingAddressSelector.getSelectedAddress(),
          AccountApi.getSessionId());
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Rebuilds the options menu each time the screen returns to the foreground.
    super.invalidateOptionsMenu();
  }

  @Override
  protected String getScreenName() {
    return "CHECKOUT";
  }

  @Override
  protected String getActionBarTitle() {
    return getString(R.string.ui_checkout_place_order_title);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is tracked as a cancelled checkout before normal handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.CANCEL_CHECKOUT));
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Any menu item, including up navigation, is tracked as a cancelled checkout.
    getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.CANCEL_CHECKOUT));
    return super.onOptionsItemSelected(item);
  }
}
