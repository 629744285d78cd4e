/*
 * Shows the signed-in user's loyalty account: a profile card with name, account number, optional
 * barcode, points and tier, a paged list of points activity, and a list of rewards. onCreateView
 * looks up the views and reads the loyalty layout config. When logged in, it calls
 * loadLoyaltyProfile, whose AccountApi result arrives in onLoyaltyLoaded and then showProfile.
 * showProfile fills the cards and ends with bindCustomerInfo, which applies the configured labels,
 * fonts and alignment. When not logged in, a sign-in prompt is shown, and a sign-in result code of
 * 1 loads the profile. The show-more button asks for further activity using the shared memberId
 * and nextStartMonth, and the results are appended in appendActivities.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.common.collect.Maps;
import com.google.common.base.Optional;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.LoyaltyActivityCallback;
import com.calvafen.mobile.consumer.account.callback.LoyaltyCallback;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.Map;

/**
 * Implements both loyalty callbacks so it can pass itself to AccountApi as the success receiver
 * for profile, redeem and activity requests.
 */
public class LoyaltyFragment extends AbstractBaseFragment implements LoyaltyActivityCallback, LoyaltyCallback {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(LoyaltyFragment.class);
    /**
     * Maps the barcode type names a profile may report to ZXing formats. Lookups are exact,
     * case-sensitive string matches, and any name outside these seven keys makes createBarcode
     * return null, so the barcode view is hidden.
     */
    private static final Map<String, BarcodeFormat> BARCODE_FORMATS = Maps.newHashMap();
    /**
     * Paging cursor for points activity. It is 0 until a profile is shown, is set from the
     * profile's transactions in showProfile, is advanced in appendActivities, and is read when a
     * show-more button is tapped.
     */
    private int nextStartMonth = 0;
    static {
        BARCODE_FORMATS.put("Code 128", BarcodeFormat.CODE_128);
        BARCODE_FORMATS.put("Code 39", BarcodeFormat.CODE_39);
        BARCODE_FORMATS.put("EAN-13", BarcodeFormat.EAN_13);
        BARCODE_FORMATS.put("QR", BarcodeFormat.QR_CODE);
        BARCODE_FORMATS.put("UPC-A", BarcodeFormat.UPC_A);
        BARCODE_FORMATS.put("ITF-14", BarcodeFormat.ITF);
        BARCODE_FORMATS.put("EAN-8", BarcodeFormat.EAN_8);

    }

    /**
     * Read once in onCreateView. While it is null, showProfile only hides the spinner,
     * bindCustomerInfo returns at once, and activity and reward rows are left unstyled.
     */
    private LoyaltyLayoutModel layoutModel;
    private TextView firstNameView;
    private TextView lastNameView;
    private TextView availablePointsView;
    private TextView lifetimePointsView;
    private TextView tierStatusView;
    private TextView tierValueView;
    private TextView noPointsView;
    private TextView noRewardsView;
    private TextView accountNumberView;
    private TextView currentPointsLabelView;
    private TextView totalPointsLabelView;
    private TextView rewardsLabelView;
    private TextView pointsLabelView;
    private CardView profileCard;
    private CardView rewardsCard;
    private CardView pointsCard;
    private LinearLayout pointsLayout;
    private LinearLayout rewardsLayout;
    private LinearLayout unsignedLayout;
    private LinearLayout signedLayout;
    private LinearLayout nameLayout;
    /**
     * Taken from the host activity in onAttach rather than from onCreateView's argument, and used
     * only to inflate activity and reward rows.
     */
    private LayoutInflater inflater;
    private FrameLayout progressView;
    private ImageView infoUrlImageView;
    private ImageView barcodeImageView;
    /**
     * Host activity saved in onAttach and used as the context for show-more views, toasts and
     * intents.
     */
    private Activity activity;
    /**
     * Starts empty and is refreshed from the stored customer id before each profile or redeem
     * request. If no id is present, the previous value (empty at first) is sent, and show-more
     * requests reuse whatever value the last request left here.
     */
    private String memberId = "";
    private View redeemButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are cached before the session check because both branches below change
        // unsignedLayout and signedLayout; the config is read before loading starts so the result
        // path can style with it.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_loyalty, container, false);
        initViews(view);
        layoutModel = MobileConfigManager.getInstance().getConfig().getLoyaltyLayout();
        // Logged in: hide the prompt and leave signedLayout as inflated until showProfile makes it
        // visible. Logged out: show the prompt and hide the account section.
        if (SessionManager.isLoggedIn()) {
            unsignedLayout.setVisibility(View.GONE);
            loadLoyaltyProfile();
        } else {
            unsignedLayout.setVisibility(View.VISIBLE);
            signedLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches every view this fragment changes and wires the sign-in and redeem taps; every other
     * method relies on these fields, so this must run first.
     */
    private void initViews(View view) {
        firstNameView = (TextView) view.findViewById(R.id.tv_first_name);
        lastNameView = (TextView) view.findViewById(R.id.tv_last_name);
        availablePointsView = (TextView) view.findViewById(R.id.tv_current_available_points);
        lifetimePointsView = (TextView) view.findViewById(R.id.tv_lifetime_earned_points);
        tierStatusView = (TextView) view.findViewById(R.id.tv_tier_status);
        tierValueView = (TextView) view.findViewById(R.id.tv_tier_value);
        noPointsView = (TextView) view.findViewById(R.id.tv_no_points);
        noRewardsView = (TextView) view.findViewById(R.id.tv_no_rewards);
        accountNumberView = (TextView) view.findViewById(R.id.tv_account_no);
        barcodeImageView = (ImageView) view.findViewById(R.id.barcode_image);
        currentPointsLabelView = (TextView) view.findViewById(R.id.current_points_label);
        totalPointsLabelView = (TextView) view.findViewById(R.id.total_points_label);
        rewardsLabelView = (TextView) view.findViewById(R.id.rewards_label);
        pointsLabelView = (TextView) view.findViewById(R.id.points_label);
        profileCard = (CardView) view.findViewById(R.id.profile_card);
        rewardsCard = (CardView) view.findViewById(R.id.rewards_card);
        pointsCard = (CardView) view.findViewById(R.id.points_card);
        pointsLayout = (LinearLayout) view.findViewById(R.id.points_layout);
        rewardsLayout = (LinearLayout) view.findViewById(R.id.rewards_layout);
        unsignedLayout = (LinearLayout) view.findViewById(R.id.loyalty_fragment_un_sign);
        signedLayout = (LinearLayout) view.findViewById(R.id.loyalty_signed);
        progressView = (FrameLayout) view.findViewById(R.id.progress_view);
        nameLayout = (LinearLayout) view.findViewById(R.id.name);
        infoUrlImageView = (ImageView) view.findViewById(R.id.info_url);
        // Tints the info icon with the configured tint color; bindCustomerInfo later adds a
        // multiply color filter with the same color when the info link is present.
        IconResolver.setIconTint(infoUrlImageView, MobileConfigManager.getInstance().getConfig().getIosTintColor());
        view.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignIn();
            }
        });
        redeemButton = view.findViewById(R.id.btn_redeem);

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRedeem();
            }
        });

    }

    /**
     * Applies configured text, fonts and alignment after showProfile has filled in values. Because
     * it runs last, it wins where both set something: the tier status text, for example, becomes
     * the configured status label instead of the profile's tier label.
     */
    private void bindCustomerInfo() {

        // With no config or no attached activity there are no assets to load fonts from, so
        // nothing is styled.
        if (layoutModel == null || getActivity() == null || getActivity().getAssets() == null) {
            return;
        }
        final AssetManager assetManager = getActivity().getAssets();
        ViewStyler.applyLayoutText(assetManager, firstNameView, layoutModel.getCustomerInfo().getNameFont());
        ViewStyler.applyLayoutText(assetManager, lastNameView, layoutModel.getCustomerInfo().getNameFont());
        // The cast expects the name row to sit in a LinearLayout. An alignment other than LEFT,
        // RIGHT or CENTER leaves the gravity from the layout file unchanged.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameLayout.getLayoutParams();
        switch (layoutModel.getCustomerInfo().getNameFont().getAlignment()) {
            case LEFT:
                params.gravity = Gravity.LEFT;
                break;
            case RIGHT:
                params.gravity = Gravity.RIGHT;
                break;
            case CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                break;
        }

        nameLayout.setLayoutParams(params);
        ViewStyler.applyLayoutText(assetManager, accountNumberView, layoutModel.getCustomerInfo().getAccountFont());
        // Configured labels replace the layout's text only when non-empty; an empty string keeps
        // the built-in text. Fonts are applied either way.
        if (!layoutModel.getCustomerInfo().getCurrentPointsLabel().isEmpty()) {
            currentPointsLabelView.setText(layoutModel.getCustomerInfo().getCurrentPointsLabel());
        }
        ViewStyler.applyLayoutText(assetManager, currentPointsLabelView, layoutModel.getCustomerInfo().getCurrentPointsLabelFont());
        ViewStyler.applyLayoutText(assetManager, availablePointsView, layoutModel.getCustomerInfo().getCurrentPointsValFont());
        if (!layoutModel.getCustomerInfo().getTotalPointsLabel().isEmpty()) {
            totalPointsLabelView.setText(layoutModel.getCustomerInfo().getTotalPointsLabel());
        }
        ViewStyler.applyLayoutText(assetManager, totalPointsLabelView, layoutModel.getCustomerInfo().getTotalPointsLabelFont());
        ViewStyler.applyLayoutText(assetManager, lifetimePointsView, layoutModel.getCustomerInfo().getTotalPointsLabelFont());
        tierStatusView.setText(layoutModel.getCustomerInfo().getStatusLabel());
        ViewStyler.applyLayoutText(assetManager, tierStatusView, layoutModel.getCustomerInfo().getStatusLabelFont());
        ViewStyler.applyLayoutText(assetManager, tierValueView, layoutModel.getCustomerInfo().getStatusValFont());

        // The info icon depends only on the loyalty_info_url string resource. When it is empty the
        // icon is hidden; otherwise it is tinted and opens the URL in WebViewActivity. That branch
        // never makes it visible, so an icon hidden by showProfile for hidden points stays hidden.
        if (getResources().getString(R.string.loyalty_info_url).isEmpty()) {
            infoUrlImageView.setVisibility(View.GONE);
        } else {
            infoUrlImageView.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.MULTIPLY);

            infoUrlImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(WebViewActivity.createIntentForUrl(activity, getResources().getString(R.string.loyalty_info_url)));
                }
            });
        }
        // This runs after showProfile, so it also keeps the redeem button hidden when points are
        // hidden.
        redeemButton.setVisibility(layoutModel.getCustomerInfo().getHasRedeem() && !layoutModel.getCustomerInfo().getHidePoints() ? View.VISIBLE : View.GONE);

        // Rewards and activity headers and their empty-list messages follow the same rule: replace
        // the text only when the config gives a non-empty value, then apply the font.
        if (!layoutModel.getReward().getRewardsHeaderText().isEmpty()) {
            rewardsLabelView.setText(layoutModel.getReward().getRewardsHeaderText());
        }
        ViewStyler.applyLayoutText(assetManager, rewardsLabelView, layoutModel.getReward().getRewardsHeaderFont());

        if (!layoutModel.getReward().getNoRewardsMessage().isEmpty()) {
            noRewardsView.setText(layoutModel.getReward().getNoRewardsMessage());
        }
        ViewStyler.applyLayoutText(assetManager, noRewardsView, layoutModel.getReward().getNoRewardsMsgFont());

        if (!layoutModel.getActivity().getActivityHeaderLabel().isEmpty()) {
            pointsLabelView.setText(layoutModel.getActivity().getActivityHeaderLabel());
        }
        ViewStyler.applyLayoutText(assetManager, pointsLabelView, layoutModel.getActivity().getActivityHeaderFont());

        if (!layoutModel.getActivity().getNoTransactionMsg().isEmpty()) {
            noPointsView.setText(layoutModel.getActivity().getNoTransactionMsg());
        }
        ViewStyler.applyLayoutText(assetManager, noPointsView, layoutModel.getActivity().getNoTransactionMsgFont());
    }

    /**
     * Shows the spinner and requests the profile with this fragment as the success callback. Both
     * error paths only hide the spinner and show no message, so a failed load leaves the screen as
     * it was.
     */
    private void loadLoyaltyProfile() {
        if (AccountApi.getCustomerId().isPresent()) {
            memberId = AccountApi.getCustomerId().get();
        }
        progressView.setVisibility(View.VISIBLE);
        AccountApi.getLoyaltyProfile(memberId, this, new ApiErrorListener2() {
            @Override
            public void onNetworkError(VolleyError volleyError) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onApiError(ApiError apiError) {
                progressView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Uses the same id refresh as the profile load. A network error only hides the spinner, while
     * an API error also shows the server's message in a toast; success comes back through the
     * callback interfaces this fragment implements.
     */
    private void requestRedeem() {
        if (AccountApi.getCustomerId().isPresent()) {
            memberId = AccountApi.getCustomerId().get();
        }
        progressView.setVisibility(View.VISIBLE);
        AccountApi.redeemLoyaltyPoints(memberId, this, new ApiErrorListener2() {
            @Override
            public void onNetworkError(VolleyError volleyError) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onApiError(ApiError apiError) {
                progressView.setVisibility(View.GONE);
                ToastUtils.showToast(activity, apiError.getErrorMessage());
            }
        });

    }

    /**
     * The activity and its inflater are saved here, so row creation and the show-more button work
     * only after the fragment is attached.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        this.inflater = act.getLayoutInflater();
    }

    /**
     * Starts sign-in with request code 1; the false argument is passed to createCheckoutOptsIntent
     * as it stands.
     */
    public void openSignIn() {
        startActivityForResult(MerchantSignInActivity.createCheckoutOptsIntent(getActivity(), false), 1);
    }

    /**
     * Branches on the result code, not the request code. Only a result code of 1 shows the account
     * section and loads the profile, and any other result leaves the sign-in prompt in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                unsignedLayout.setVisibility(View.GONE);
                signedLayout.setVisibility(View.VISIBLE);
                loadLoyaltyProfile();
                break;
        }
    }

    @Override
    protected CalvaFenLogger getLogger() {
        return LOG;
    }

    /**
     * Receives the loyalty response from AccountApi and forwards only its profile part to
     * showProfile.
     */
    @Override
    public void onLoyaltyLoaded(LoyaltyResponse response) {
        // showProfile only hides the spinner when the response has no profile.
        showProfile(response.getLoyaltyProfile());
    }

    /**
     * Fills each card only if the config enables it, then calls bindCustomerInfo and hides the
     * spinner. A null profile or missing config just hides the spinner, keeping whatever is
     * already on screen.
     */
    private void showProfile(LoyaltyProfileModel profile) {
        if (profile == null || layoutModel == null) {
            progressView.setVisibility(View.GONE);
            return;
        }
        LOG.info("updating loyalty UI");

        signedLayout.setVisibility(View.VISIBLE);
        if (!layoutModel.showProfileCard()) {
            profileCard.setVisibility(View.GONE);
        } else {
            profileCard.setVisibility(View.VISIBLE);
            // The name is shown if either part is non-empty. A null first name becomes empty and a
            // space is appended, so first null and last "Smith" gives " " and "Smith", while "Ann"
            // and "Smith" read as "Ann Smith" across the two views.
            if ((profile.getFirstName() != null && !profile.getFirstName().isEmpty())
                    || (profile.getLastName() != null && !profile.getLastName().isEmpty())) {
                firstNameView.setText((profile.getFirstName() != null ? profile.getFirstName() : "") + " ");
                lastNameView.setText(profile.getLastName());
            } else {
                firstNameView.setVisibility(View.GONE);
                lastNameView.setVisibility(View.GONE);
            }

            // The barcode needs a non-empty account number, a non-empty type and the config's
            // show-barcode flag. If createBarcode returns null, because the type is unknown or
            // encoding failed, the image is hidden again.
            if (!profile.getAccountNumber().isEmpty()) {
                accountNumberView.setText(profile.getAccountNumber());
                if (profile.getLoyaltyIdBardCodeType() == null || profile.getLoyaltyIdBardCodeType().isEmpty() || !layoutModel.getCustomerInfo().getShowIdBarCode()) {
                    barcodeImageView.setVisibility(View.GONE);
                } else {
                    barcodeImageView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = createBarcode(profile.getLoyaltyIdBardCodeType(), profile.getAccountNumber());
                    if (bitmap == null) {
                        barcodeImageView.setVisibility(View.GONE);
                    } else {
                        barcodeImageView.setImageBitmap(bitmap);
                    }
                }
            } else {
                accountNumberView.setVisibility(View.GONE);
            }

            // Hidden points also hide tier, info icon and redeem; the values below are still
            // written, so the views hold current text even while hidden.
            if (layoutModel.getCustomerInfo().getHidePoints()) {
                availablePointsView.setVisibility(View.GONE);
                currentPointsLabelView.setVisibility(View.GONE);
                lifetimePointsView.setVisibility(View.GONE);
                totalPointsLabelView.setVisibility(View.GONE);
                tierStatusView.setVisibility(View.GONE);
                tierValueView.setVisibility(View.GONE);
                infoUrlImageView.setVisibility(View.GONE);
                redeemButton.setVisibility(View.GONE);

            }
            availablePointsView.setText(Integer.toString(profile.getCurrentPoints()));
            lifetimePointsView.setText(Integer.toString(profile.getLifetimePoints()));
            tierStatusView.setText(profile.getTierLevelLabel());
            tierValueView.setText(profile.getTierLevelValue());
        }
        //Loyalty Activities
        nextStartMonth = profile.getTransactions().getNextStartMonth();
        // Each activity row comes from the profile's first page. A show-more button is added only
        // when that page has rows; with an empty list the no-points message keeps its current
        // visibility.
        if (!layoutModel.showPointsCard()) {
            pointsCard.setVisibility(View.GONE);
        } else {
            pointsCard.setVisibility(View.VISIBLE);
            // A new profile replaces the rows of the one before; later pages are appended.
            pointsLayout.removeAllViews();
            for (LoyaltyActivityModel activity : profile.getTransactions().getActivityList()) {
                pointsLayout.addView(createActivityRow(activity));
            }
            if (profile.getTransactions().getActivityList().size() > 0) {
                noPointsView.setVisibility(View.GONE);
                pointsLayout.addView(createShowMoreView());
            }
        }


        // Rebuilds the reward rows from scratch on each profile. The no-rewards message is hidden
        // only when at least one reward exists.
        if (!layoutModel.showRewardsCard()) {
            rewardsCard.setVisibility(View.GONE);
        } else {
            rewardsCard.setVisibility(View.VISIBLE);
            rewardsLayout.removeAllViews();
            for (LoyaltyRewardsModel reward : profile.getRewardsList()) {
                rewardsLayout.addView(createRewardRow(reward));
            }
            if (profile.getRewardsList().size() > 0) {
                noRewardsView.setVisibility(View.GONE);
            }
        }

        // Runs after all values are set so the configured labels, fonts and redeem visibility
        // override them, and the spinner is hidden only after everything is bound.
        bindCustomerInfo();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Looks up a string resource; it needs the fragment to be attached to resolve resources.
     */
    private String resolveString(int resourceId) {
        return getResources().getString(resourceId);
    }

    /**
     * Builds the "show more" button. On click it hides itself and requests activity starting at
     * nextStartMonth. The result arrives in onActivityLoaded, which adds a fresh button. On an
     * error this button is shown again so the request can be retried.
     */
    private View createShowMoreView() {
        // The wrapper fills the row width and pushes the button to the end; its padding is in raw
        // pixels, while the button's 120 x 30 size is converted from dp.
        FrameLayout layout = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END;
        layout.setLayoutParams(layoutParams);
        layout.setPadding(10, 10, 10, 10);
        // Declared final so the click handler and both error callbacks can hide and show this
        // exact button.
        final TextView showMoreButton = new TextView(activity);
        showMoreButton.setText(resolveString(R.string.show_more));
        showMoreButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showMoreButton.setHeight(ViewStyler.dpToPx(30, activity));
        showMoreButton.setWidth(ViewStyler.dpToPx(120, activity));
        showMoreButton.setGravity(Gravity.CENTER);
        showMoreButton.setPadding(15, 5, 15, 5);
        showMoreButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonshape));
        showMoreButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View arg0) {
                                                  showMoreButton.setVisibility(View.GONE);
                                                  // Reads memberId and nextStartMonth when tapped, not
                                                  // when the button was built, so it pages from the
                                                  // latest cursor; rows arrive through
                                                  // onActivityLoaded.
                                                  AccountApi.getLoyaltyActivity(memberId, nextStartMonth, LoyaltyFragment.this, new ApiErrorListener2() {
                                                      @Override
                                                      public void onNetworkError(VolleyError volleyError) {
                                                          showMoreButton.setVisibility(View.VISIBLE);
                                                      }

                                                      @Override
                                                      public void onApiError(ApiError apiError) {
                                                          showMoreButton.setVisibility(View.VISIBLE);
                                                      }
                                                  });
                                              }

                                          }
        );

        layout.addView(showMoreButton);
        return layout;
    }

    /**
     * Inflates one activity row without a parent, so the root's layout_ attributes are dropped and
     * addView supplies defaults. Here activity is the model parameter, which shadows the activity
     * field. The date goes through the application's date formatter, and fonts are applied only
     * when config exists.
     */
    private View createActivityRow(LoyaltyActivityModel activity) {
        View row = inflater.inflate(R.layout.row_item_loyalty_points, null);
        TextView descView = (TextView) row.findViewById(R.id.tv_description);
        TextView dateView = (TextView) row.findViewById(R.id.tv_date);
        TextView pointsView = (TextView) row.findViewById(R.id.tv_points);

        descView.setText(activity.getDescription());
        dateView.setText(CalvaFenApplication.getInstance().formatDate(activity.getDate()));
        pointsView.setText(Integer.toString(activity.getPoints()));
        if (layoutModel != null) {
            final AssetManager assetManager = getActivity().getAssets();
            ViewStyler.applyLayoutText(assetManager, descView, layoutModel.getActivity().getTransactionTypeFont());
            ViewStyler.applyLayoutText(assetManager, dateView, layoutModel.getActivity().getTransactionDateFont());
            ViewStyler.applyLayoutText(assetManager, pointsView, layoutModel.getActivity().getTransactionPointsFont());
        }
        return row;
    }

    /**
     * Builds one reward row. The expiry line is shown only when the config enables dates: prefix,
     * space, then the formatted date, for example "Expires" plus the date. Its size is then fixed
     * at 10sp, overriding any size the font applied.
     */
    private View createRewardRow(final LoyaltyRewardsModel reward) {

        View row = inflater.inflate(R.layout.loyalty_rewards_row, null);
        TextView expDateView = (TextView) row.findViewById(R.id.tv_expires);
        TextView labelText = (TextView) row.findViewById(R.id.tv_rewardname);
        TextView amount = (TextView) row.findViewById(R.id.tv_amount);

        AssetManager assetManager = getContext().getAssets();
        if (layoutModel != null && layoutModel.getReward().getHasDate()) {
            expDateView.setText(layoutModel.getReward().getDatePrefixLabel() + " " + CalvaFenApplication.getInstance().formatDate(reward.getExpiryDate()));
            ViewStyler.applyLayoutText(assetManager, expDateView, layoutModel.getReward().getExpDatePrefixFont());
            expDateView.setTextSize(10);
        } else {
            expDateView.setVisibility(View.GONE);
        }

        labelText.setText(reward.getLabelText());
        // A zero amount leaves the layout's default text; otherwise Float.toString is used, so 5f
        // shows as "5.0".
        if (reward.getAmount() != 0) {
            amount.setText(Float.toString(reward.getAmount()));
        }
        // The redemption mode comes from the profile kept on the application instance, not from
        // the profile passed to showProfile. Only the exact value "DOLLAR_VALUE" hides the coupon
        // frame.
        Optional<LoyaltyProfileModel> profile = CalvaFenApplication.getInstance().getLoyaltyProfileHolder();
        FrameLayout redemptionFrame = (FrameLayout) row.findViewById(R.id.redemption_frame);
        // This barcode_image id belongs to the row layout and is a TextView, separate from the
        // fragment's barcode ImageView.
        TextView qrCode = (TextView) row.findViewById(R.id.barcode_image);

        if (profile != null && profile.isPresent() && profile.get().getRewardRedemptionType().equals("DOLLAR_VALUE")) {
            redemptionFrame.setVisibility(View.GONE);
        } else {
            redemptionFrame.setVisibility(View.VISIBLE);
            qrCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCoupon(reward);
                }
            });
        }

        if (layoutModel != null) {
            ViewStyler.applyLayoutText(assetManager, labelText, layoutModel.getReward().getRewardIdFont());
        }
        return row;
    }

    /**
     * Opens the coupon screen, carrying the reward as an extra under the key loyalty_reward.
     */
    private void openCoupon(LoyaltyRewardsModel loyaltyRewardModel) {
        LOG.info("generating coupon activity");
        Intent intent = new Intent(activity, LoyaltyCouponActivity.class);
        intent.putExtra("loyalty_reward", loyaltyRewardModel);
        startActivity(intent);
    }

    /**
     * Receives the response to a show-more request and hands it to appendActivities.
     */
    @Override
    public void onActivityLoaded(LoyaltyActivityResponse response) {
        appendActivities(response);
    }

    /**
     * Appends a page only if it has transactions and its cursor differs from the current one. For
     * example, cursor 3 and a response of 6 append rows, set the cursor to 6 and add a new button.
     * A response of 3 adds nothing, and the tapped button stays hidden, so paging ends there.
     */
    private void appendActivities(LoyaltyActivityResponse response) {
        if (response.getTransactions() != null && this.nextStartMonth != response.getTransactions().getNextStartMonth()) {
            for (LoyaltyActivityModel activity : response.getTransactions().getActivityList()) {
                pointsLayout.addView(createActivityRow(activity));
            }
            this.nextStartMonth = response.getTransactions().getNextStartMonth();
            // Each page gets its own button at the bottom; earlier buttons stay in the layout,
            // hidden after being tapped.
            pointsLayout.addView(createShowMoreView());
        }
    }


    /**
     * Returns null for unknown type names. Content that does not fit the format, such as letters
     * under EAN-13, makes the ZXing writer throw; the exception is logged and null is returned.
     */
    private static Bitmap createBarcode(String barCodeType, String barCode) {

        Writer barcodeWriter = new MultiFormatWriter();
        Bitmap barcode = null;


        if (BARCODE_FORMATS.containsKey(barCodeType)) {
            BarcodeFormat codeFormat = BARCODE_FORMATS.get(barCodeType);

            try {
                // Asks for a 1000 x 500 matrix; the bitmap takes whatever size the writer returns.
                BitMatrix matrix = barcodeWriter.encode(barCode, codeFormat, 1000, 500);
                barcode = toBitmap(matrix);
            } catch (Exception e) {
                LOG.error("Problem with barcode generation", e);
            }
        }

        return barcode;
    }

    /**
     * Makes one bitmap pixel per matrix cell, black where the bit is set and white elsewhere. At
     * 1000 x 500 that is 500,000 setPixel calls on the calling thread.
     */
    private static Bitmap toBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }
}
