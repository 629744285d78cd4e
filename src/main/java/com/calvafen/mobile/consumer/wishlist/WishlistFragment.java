/*
 * Shows the wishlist of products, promotions and events to a logged-in user, or a sign-in prompt
 * otherwise. Each resume checks the session; when the user is logged in, the three sections are
 * drawn from ProductsManager, PromotionManager and EventsManager. Listeners registered under the
 * key "WishlistFragment" redraw a section when its manager reports a change, until onPause removes
 * them. Sign-in uses Facebook when that login is enabled and the merchant sign-in screen
 * otherwise, and onActivityResult handles the latter's result. A section lists all its items only
 * while the other two sections are empty; otherwise it shows at most three and reveals its button.
 */
package com.calvafen.mobile.consumer.wishlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.FacebookLoginHelper;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.event.EventItem;
import com.calvafen.mobile.consumer.event.EventsManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.promotion.PromotionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.event.EventDetailActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.ui.wishlist.EventWishlistActivity;
import com.calvafen.mobile.consumer.ui.wishlist.PromotionWishlistActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.List;

public class WishlistFragment extends AbstractBaseFragment{

    private static final CalvaFenLogger logger = new CalvaFenLogger(WishlistFragment.class);
    /**
     * Inflated layout; the render methods skip drawing while it is null.
     */
    private View rootView;
    private LinearLayout signedOutLayout;
    private LinearLayout signedInLayout;
    private View progressView;
    /**
     * Set in onAttach and again in onCreateView; used as the context for item views and intents.
     */
    private Activity activity;
    /**
     * Records detail taps on events and promotions.
     */
    private AnalyticsHelper tracker;

    /**
     * Only inflates the layout and wires the sign-in button; content is drawn later, when onResume
     * calls refreshState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        logger.info("Creating view");
        rootView = inflater.inflate(R.layout.fragment_wishlist, container, false);
        activity = getActivity();

        tracker = CalvaFenApplication.getInstance().getAdobeTracker();

        signedInLayout = (LinearLayout) rootView.findViewById(R.id.layout_signed_wishlist);
        signedOutLayout = (LinearLayout) rootView.findViewById(R.id.layout_unsign);
        progressView = rootView.findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);

        rootView.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               signIn();
            }
        });

        return rootView;
    }

    /**
     * Runs on every resume, so a sign-in or sign-out made elsewhere shows here. When the user is
     * logged in, it also re-registers the listeners that onPause removed.
     */
    private void refreshState() {
        if (SessionManager.isLoggedIn()) {
            signedOutLayout.setVisibility(View.GONE);
            signedInLayout.setVisibility(View.VISIBLE);
            loadWishlist();
        } else {
            signedInLayout.setVisibility(View.GONE);
            signedOutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws each section from its manager's current data and then registers a listener so later
     * changes redraw it. The promotion and event headers open their full lists. Ends by hiding the
     * progress view that signIn showed.
     */
    private void loadWishlist() {
        renderProducts(rootView);
        ProductsManager.getInstance().addChangeListener("WishlistFragment", new ProductsManager.WishlistChangeListener() {
            @Override
            public void onChanged(List<Product> wishlistItems) {
                renderProducts(rootView);

            }
        });

        // load promotions
        renderPromotions(rootView);
        PromotionManager.getInstance().addChangeListener("WishlistFragment", new PromotionManager.PromotionListener() {
            @Override
            public void onPromotionsChanged(List<PromotionItem> promotions) {
                renderPromotions(rootView);
            }
        });

        rootView.findViewById(R.id.promotionsHeader).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (activity, PromotionWishlistActivity.class);
                startActivity(intent);
            }
        });

        renderEvents(rootView);

        EventsManager.getInstance().addListener("WishlistFragment", new EventsManager.EventsListener() {
            @Override
            public void onEventsChanged(List<EventItem> events) {
                renderEvents(rootView);
            }
        });

        // header listener
        rootView.findViewById(R.id.eventsHeader).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent (activity, EventWishlistActivity.class);
                startActivity(intent);
            }
        });

        progressView.setVisibility(View.GONE);
    }

    /**
     * Shows the progress view, then takes one of three paths. With Facebook login enabled and no
     * current token, the Facebook login dialog opens. With a token already present, the profile is
     * requested and, on completion, the signed-in layout is shown and loaded. With Facebook login
     * disabled, the merchant sign-in screen starts with request code 1.
     */
    private void signIn() {
        progressView.setVisibility(View.VISIBLE);

        if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_FACEBOOK_LOGIN)) {
            if (AccessToken.getCurrentAccessToken() == null) {
                FacebookLoginHelper.showLoginDialogFromActivity(activity);
            } else {
                FacebookLoginHelper.requestFacebookProfile(AccessToken.getCurrentAccessToken(), new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        signedOutLayout.setVisibility(View.GONE);
                        signedInLayout.setVisibility(View.VISIBLE);
                        loadWishlist();
                    }
                });
            }
        } else {
            startActivityForResult(MerchantSignInActivity.createCheckoutOptsIntent(activity, true), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        progressView.setVisibility(View.GONE);

        if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
            signedOutLayout.setVisibility(View.GONE);
            signedInLayout.setVisibility(View.VISIBLE);
            loadWishlist();
        }
    }

    /**
     * Rebuilds the event list. The cap is the full event count, or 3 when at least one promotion
     * or product exists; in that case the events button is shown as well. Example: 5 events and
     * nothing else show all 5 with the button hidden, while 5 events and 1 product show 3 with the
     * button visible. The header is hidden only when there are no events.
     */
    private void renderEvents(View rootView) {
        logger.debug("render event list");
        if (rootView != null) {
            LinearLayout list = (LinearLayout) rootView.findViewById(R.id.eventsList);
            // Clearing first stops each change callback from stacking duplicate rows.
            list.removeAllViews();

            int size = EventsManager.getInstance().getEvents().size();

            if(PromotionManager.getInstance().getPromotions().size() >= 1 || ProductsManager.getInstance().getProducts().size() >= 1) {
                size = 3;
                rootView.findViewById(R.id.eventsButton).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.eventsButton).setVisibility(View.GONE);
            }

            final List<EventItem> events = EventsManager.getInstance().getEvents();

            // The loop stops at the smaller of the list length and the cap, so fewer than 3 events
            // never index past the end.
            for (int x = 0; x < events.size() && x < size; x++) {
                logger.debug("Adding event");
                final EventItem item = events.get(x);

                View v = item.getView(activity,false,null, false);
                v.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Logs a detail event with the item's id, then passes the event's JSON to
                        // the detail screen as a string under "event_json".
                        tracker.track(new TrackingEvent(EventType.EVENT, AnalyticsEvent.DETAIL, item.getId()));
                        Intent intent = new Intent (activity, EventDetailActivity.class);
                        intent.putExtra("event_json", item.getJson().toString());
                        startActivity(intent);
                    }
                });

                list.addView(v);
            }

            rootView.findViewById(R.id.eventsHeader).setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same capping rule as renderEvents; here events and products decide whether promotions are
     * cut to 3 and the promotions button is shown.
     */
    private void renderPromotions(View rootView) {
        logger.debug("render promotion list");
        if (rootView != null) {
            LinearLayout list = (LinearLayout) rootView.findViewById(R.id.promotionsList);
            list.removeAllViews();

            int size = PromotionManager.getInstance().getPromotions().size();

            if(EventsManager.getInstance().getEvents().size() >= 1 || ProductsManager.getInstance().getProducts().size() >= 1) {
                size = 3;
                rootView.findViewById(R.id.promotionsButton).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.promotionsButton).setVisibility(View.GONE);
            }

            final List<PromotionItem> promotions = PromotionManager.getInstance().getPromotions();

            for (int x = 0; x < promotions.size() && x < size; x++) {
                logger.debug("Adding promtion");
                final PromotionItem item  = promotions.get(x);

                View v = item.createViewFromActivity(activity,false,null, false);
                v.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        tracker.track(new TrackingEvent(EventType.PROMOTION, AnalyticsEvent.DETAIL, item.getPromotionId()));
                        Intent intent = new Intent (activity, PromotionDetailActivity.class);
                        // The detail screen receives the promotion's JSON under "promo_json".
                        intent.putExtra("promo_json", item.getJson().toString());
                        startActivity(intent);
                    }
                });

                list.addView(v);
            }

            rootView.findViewById(R.id.promotionsHeader).setVisibility(promotions.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same capping rule, decided by events and promotions. Product taps are not sent to the
     * tracker, and an empty product list shows the empty-wishlist label.
     */
    private void renderProducts(View rootView) {
        logger.debug("render product list");
        if (rootView != null) {
            LinearLayout list = (LinearLayout) rootView.findViewById(R.id.productsList);
            list.removeAllViews();

            int size = ProductsManager.getInstance().getProducts().size();

            if(EventsManager.getInstance().getEvents().size() >= 1 || PromotionManager.getInstance().getPromotions().size() >= 1) {
                size = 3;
                rootView.findViewById(R.id.productsButton).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.productsButton).setVisibility(View.GONE);
            }

            final List<Product> products = ProductsManager.getInstance().getProducts();

            for (int x = 0; x < products.size() && x < size; x++) {
                logger.debug("Adding product");
                final Product product = products.get(x);

                View v =  product.bindView(activity, false, null);
                v.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Without a PDP layout in the mobile config, a toast is shown and no
                        // screen opens. A product with no JSON is opened by id; otherwise the
                        // product itself is passed.
                        if (MobileConfigManager.getInstance().getConfig().getPdpLayout() == null ) {
                            Toast.makeText(
                                    activity.getApplicationContext(),
                                    "PDP Template Error",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else if (product.getJson() == null) {
                            startActivity(ProductDetailActivity.intentForProductId(activity, product.getProductIdOrEmpty()));
                        } else {
                            startActivity(ProductDetailActivity.intentForProduct(activity, product));
                        }
                    }
                });

                list.addView(v);

            }

            final View productsHeader = rootView.findViewById(R.id.productsHeader);
            final View emptyWishlistLabel = rootView.findViewById(R.id.tv_empty_wishlist_label);
            // Exactly one of the header and the empty label is visible.
            productsHeader.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);
            emptyWishlistLabel.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        // remove listeners; refreshState registers them again on resume
        ProductsManager.getInstance().removeChangeListener("WishlistFragment");
        PromotionManager.getInstance().removeChangeListener("WishlistFragment");
        EventsManager.getInstance().removeListener("WishlistFragment");

        super.onPause();
    }

    @Override
    protected CalvaFenLogger getLogger() {
        return logger;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the host is available from the start.
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }
}
