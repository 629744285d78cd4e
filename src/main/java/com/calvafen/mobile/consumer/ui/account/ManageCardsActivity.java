/*
 * Lists the signed-in user's saved payment cards and lets them add, edit or delete cards, sending
 * each change through AccountApi and redrawing the list from AccountApi.getCards() afterwards. Add
 * and edit open PaymentCardActivity for a result, and onActivityResult hands the returned card and
 * address to addCard or updateCard. Delete runs from a confirm dialog instead. Each server call
 * shows a progress view and stores its request handle in pendingRequest so onPause can cancel it.
 * In force-add mode the add screen opens at once, and the activity closes with RESULT_OK after the
 * first successful add.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.woodcraft.android.R;

public class ManageCardsActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger logger = new CalvaFenLogger(ManageCardsActivity.class);
    /**
     * Either MODE_NORMAL or MODE_FORCE_ADD_CARD, read from the launch intent in onCreate; addCard
     * checks it to decide whether to finish after saving.
     */
    private int mode;

    /**
     * Builds an intent that opens the add-card screen immediately; a caller that starts it for a
     * result gets RESULT_OK once a card is saved.
     */
    public static Intent createAddCardIntent(Context context) {
        Intent intent = new Intent(context, ManageCardsActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_FORCE_ADD_CARD);
        return intent;
    }

    /**
     * Builds an intent for the plain list, where the activity stays open after each change.
     */
    public static Intent createManageCardsIntent(Context context) {
        Intent intent = new Intent(context, ManageCardsActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_NORMAL);
        return intent;
    }

    private static final String EXTRA_MODE = "mode";
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FORCE_ADD_CARD = 1;

    /**
     * Request codes for PaymentCardActivity, so onActivityResult can tell a new card (1) from an
     * edited one (2).
     */
    private static final int ADD_REQUEST = 1;
    private static final int EDIT_REQUEST = 2;

    /**
     * Handle of the latest AccountApi call, passed to ApiClient.cancelRequests in onPause; it
     * keeps the last handle after the call finishes.
     */
    private String pendingRequest = null;

    @Override protected String getScreenName() {
        return "MANAGE_PAYMENT_CARDS";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a session the sign-in screen is started and this one finished before
        // setContentView. Because finish() is called within onCreate, Android skips onResume, so
        // refreshCardList never runs against a missing layout.
        if (!SessionManager.isLoggedIn()) {
            ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
            startActivity(MerchantSignInActivity.createCheckoutOptsIntent(this, false));
            finish();
        } else {
            setContentView(R.layout.activity_account_manage_cards);

            // A missing extra falls back to MODE_NORMAL.
            mode = getIntent().getIntExtra(EXTRA_MODE, MODE_NORMAL);

            TextView addCard = (TextView)findViewById(R.id.add_card_button);
            addCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(PaymentCardActivity.createIntent(ManageCardsActivity.this, false, false), ADD_REQUEST);
                }
            });

            // performClick runs the listener above, so force-add mode opens the add screen
            // straight away; if the user backs out, no result is handled and the card list
            // remains.
            if (mode == MODE_FORCE_ADD_CARD) {
                addCard.performClick();
            }
        }
    }

    /**
     * Rebuilds the list from scratch: all rows are removed, then one row per card from
     * AccountApi.getCards() is added, each with an edit listener, a delete listener that asks for
     * confirmation, and the card's position in that list.
     */
    private void refreshCardList() {
        LinearLayout cardList = (LinearLayout)findViewById(R.id.card_list);
        cardList.removeAllViews();

        for (final PaymentCardItem paymentCard : AccountApi.getCards()) {
            // The last argument is the card's index in AccountApi.getCards(), e.g. the third card
            // passes 2.
            View cardView = paymentCard.createView(
                    this,
                    true,
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The edit screen gets the existing card; its result comes back under
                            // EDIT_REQUEST.
                            startActivityForResult(PaymentCardActivity.createIntent(ManageCardsActivity.this,paymentCard, null, false, false), EDIT_REQUEST);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder dlg = new AlertDialog.Builder(ManageCardsActivity.this);
                            dlg.setMessage(R.string.ui_account_manage_cards_delete_confirm_dlg);
                            // Only the positive button tracks the delete and calls deleteCard with
                            // this card's payment id; the negative button just closes the dialog.
                            dlg.setPositiveButton(R.string.ui_account_manage_cards_delete_confirm_dlg_pos, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getActivityTracker().track(new TrackingEvent(EventType.ACCOUNT, AnalyticsEvent.DELETE_PAYMENT_CARD));
                                    deleteCard(paymentCard.getPaymentId());
                                }
                            });
                            dlg.setNegativeButton(R.string.ui_account_manage_cards_delete_confirm_dlg_neg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog dialog = dlg.create();
                            dialog.show();
                        }
                    },
                    AccountApi.getCards().indexOf( paymentCard )
            );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Leaves a 10 dp gap below every row, converted to pixels for this screen.
            params.bottomMargin = ViewStyler.dpToPx(10, this);
            cardView.setLayoutParams(params);

            cardList.addView(cardView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the request whose handle was stored last and drops the progress view, so neither
        // outlives the pause.
        ApiClient.cancelRequests(pendingRequest);

        hideProgressView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is redrawn on every resume, including the return from PaymentCardActivity.
        // Android delivers onActivityResult before onResume, so the add or update has already been
        // started when this redraw runs.
        refreshCardList();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as the user backing out, are ignored; the card and
        // address are read back from the returned intent.
        if (requestCode == ADD_REQUEST && resultCode == RESULT_OK) {
            getActivityTracker().track(new TrackingEvent(EventType.ACCOUNT, AnalyticsEvent.ADD_PAYMENT_CARD));
            addCard(PaymentCardActivity.getPaymentCard(data), PaymentCardActivity.getAddress(data));
        }

        if (requestCode == EDIT_REQUEST && resultCode == RESULT_OK) {
            getActivityTracker().track(new TrackingEvent(EventType.ACCOUNT, AnalyticsEvent.EDIT_PAYMENT_CARD));
            updateCard(PaymentCardActivity.getPaymentCard(data), PaymentCardActivity.getAddress(data));
        }
    }

    /**
     * Saves the edited card as a new card, then removes the old one.
     */
    private void updateCard(final PaymentCardItem paymentCard, AddressItem address) {

        // Without a session token nothing is sent and no progress or message appears; addCard and
        // deleteCard make the same check.
        if (LoginChecker.getSessionToken(this) == null) {
            return;
        }

        showProgressRes(R.string.ui_account_manage_cards_editing_msg);

        // The delete is started only from the add's completion callback, and its handle replaces
        // the add's handle in pendingRequest, so onPause cancels whichever step is in flight. An
        // error in either step shows a toast and redraws the list; if the add fails, the old card
        // is not deleted.
        pendingRequest = AccountApi.addCard(paymentCard,address, new CompletionCallback() {
                    @Override public void onComplete() {
                        pendingRequest = AccountApi.deleteCard(paymentCard.getPaymentId(), new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                refreshAfterSuccess();
                            }
                        }, new ApiErrorListener2() {
                            @Override
                            protected void onApiError(ApiError error) {
                                ToastUtils.showMessage(error.getErrorMessage());

                                refreshAfterFailure();
                            }

                            @Override
                            protected void onUnknownError() {
                                ToastUtils.showGenericError();

                                refreshAfterFailure();
                            }
                        });
                    }
                },
                new ApiErrorListener2() {
                    @Override protected void onApiError(ApiError error) {
                        ToastUtils.showMessage(error.getErrorMessage());

                        refreshAfterFailure();
                    }

                    @Override protected void onUnknownError() {
                        ToastUtils.showGenericError();

                        refreshAfterFailure();
                    }
                }
        );
    }

    /**
     * Saves a new card with its address. On success it redraws the list and, in force-add mode,
     * returns RESULT_OK to the caller and closes.
     */
    private void addCard(final PaymentCardItem paymentCard, AddressItem address) {
        if (LoginChecker.getSessionToken(this) == null) {
            return;
        }

        showProgressRes(R.string.ui_account_manage_cards_adding_msg);

        pendingRequest = AccountApi.addCard(
                paymentCard,
                address,
                new CompletionCallback() {
                    @Override public void onComplete() {
                        refreshAfterSuccess();

                        if (mode == MODE_FORCE_ADD_CARD) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                },
                new ApiErrorListener2() {
                    @Override protected void onApiError(ApiError error) {
                        ToastUtils.showMessage(error.getErrorMessage());

                        refreshAfterFailure();
                    }

                    @Override protected void onUnknownError() {
                        ToastUtils.showGenericError();

                        refreshAfterFailure();
                    }
                }
        );
    }
    /**
     * Removes the card with the given payment id; it is called from the confirm dialog after the
     * delete is tracked.
     */
    private void deleteCard(String paymentId) {
        if (LoginChecker.getSessionToken(this) == null) {
            return;
        }

        showProgressRes(R.string.ui_account_manage_cards_removing_msg);

        pendingRequest = AccountApi.deleteCard(
                paymentId,
                new CompletionCallback() {
                    @Override public void onComplete() {
                        refreshAfterSuccess();
                    }
                },
                new ApiErrorListener2() {
                    @Override protected void onApiError(ApiError error) {
                        ToastUtils.showMessage(error.getErrorMessage());

                        refreshAfterFailure();
                    }

                    @Override protected void onUnknownError() {
                        ToastUtils.showGenericError();

                        refreshAfterFailure();
                    }
                }
        );
    }

    /**
     * Redraws from AccountApi.getCards() and then hides the progress view, so the list shows what
     * AccountApi holds after the call; refreshAfterFailure does the same for error outcomes.
     */
    private void refreshAfterSuccess() {
        refreshCardList();
        hideProgressView();
    }

    private void refreshAfterFailure() {
        refreshCardList();
        hideProgressView();
    }
}
