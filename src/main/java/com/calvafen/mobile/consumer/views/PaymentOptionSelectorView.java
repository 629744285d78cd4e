/*
 * Shows the currently chosen payment card and, when tapped, opens a dialog listing every stored
 * card, an optional bitcoin choice and an add-card choice. Picking an entry updates the view's own
 * state, either the selected card or the bitcoin flag, and swaps the child view; for a card it
 * also records the index in the shared mobile config before calling the PaymentOptionListener.
 * Cards that need a CVV and have none saved go through a second dialog that collects it before
 * selection. The card list must be set with setPaymentCards before any selection by index or id,
 * since both look up that list.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.woodcraft.android.R;

import java.util.List;

public class PaymentOptionSelectorView extends FrameLayout implements View.OnClickListener {
    /**
     * Holds the constructor's context for the toasts shown from the CVV dialog callbacks.
     */
    private Context context;

    private boolean bitcoinSelected = false;
    /**
     * Owned copy of the caller's cards; the selection methods, the dialog rows and the config's
     * selectedPosition all refer to indexes into this list.
     */
    private List<CustomerCardModel> paymentCards = Lists.newArrayList();
    /**
     * Absent when no card is chosen or bitcoin or add-card was picked; otherwise it holds the very
     * object stored in paymentCards.
     */
    private Optional<CustomerCardModel> selectedPaymentCard = Optional.absent();
    /**
     * Holds the most recently shown options dialog so the row click handlers can dismiss it.
     */
    private AlertDialog alertDialog;
    private PaymentOptionListener listener;

    public PaymentOptionSelectorView(Context context) {
        super(context);
        initListeners();
        this.context =context;
    }

    public PaymentOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
        this.context =context;
    }

    private void initListeners() {
        setOnClickListener(this);
    }

    /**
     * Copies into the owned list instead of keeping the caller's list. Auto-selects the first card
     * only when the config needs no CVV and no position is stored yet (selectedPosition is -1); an
     * empty list or an existing position leaves the selection as it was.
     */
    public void setPaymentCards(List<CustomerCardModel> paymentCards) {
        this.paymentCards.clear();
        this.paymentCards.addAll(paymentCards);
        if(!MobileConfigManager.getInstance().getConfig().hasCvv() && MobileConfigManager.getInstance().getConfig().selectedPosition==-1) {
            if (!paymentCards.isEmpty()) {
                setSelectedPaymentCardByIndex(0);
                MobileConfigManager.getInstance().getConfig().selectedPosition = 0;
            }
        }
    }

    /**
     * Clears the bitcoin flag, stores the index in the shared config and replaces any child with a
     * fresh PaymentCardView for the card. The listener is called last, so a call back to
     * getSelectedPaymentCard already returns the new card. An index outside 0..size-1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public void setSelectedPaymentCardByIndex(int selectedIndex) {
        bitcoinSelected = false;
        final CustomerCardModel selectedCardModel = paymentCards.get(selectedIndex);
        MobileConfigManager.getInstance().getConfig().selectedPosition=selectedIndex;
        PaymentCardView paymentCardView = new PaymentCardView(getContext());
        paymentCardView.setCard(selectedCardModel);
        removeAllViews();
        addView(paymentCardView);

        selectedPaymentCard = Optional.of(selectedCardModel);

        // Issue a callback to notify the change in selection
        if (listener != null) {
            listener.onCardSelected(selectedCardModel);
        }
    }

    /**
     * Matches ids without regard to case and selects only the first match; if no card matches,
     * nothing changes and no callback fires.
     */
    public void setSelectedPaymentCardById(String paymentId) {
        for (int index = 0; index < paymentCards.size(); index++) {
            CustomerCardModel card = paymentCards.get(index);
            if (card.getPaymentId().equalsIgnoreCase(paymentId)) {
                setSelectedPaymentCardByIndex(index);
                break;
            }
        }
    }

    public Optional<CustomerCardModel> getSelectedPaymentCard() {
        return selectedPaymentCard;
    }

    public boolean isBitcoinSelected() {
        return bitcoinSelected;
    }

    public void setOnPaymentOptionClickedListener(PaymentOptionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new dialog on every tap from the current cards and selection, so list changes show
     * up the next time it opens.
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.view_payment_option_selector_dlg);
        builder.setView(createOptionsView());
        this.alertDialog = builder.create();
        this.alertDialog.show();
    }

    private View createOptionsView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View optionsView = inflater.inflate(R.layout.view_payment_card_selector_alert, null);
        LinearLayout optionsList = (LinearLayout) optionsView.findViewById(R.id.list);


        // One row per card in list order; a row's radio button is checked only when it holds the
        // selected card, compared by reference rather than equals.
        for (int cardIndex = 0; cardIndex < paymentCards.size(); cardIndex++) {
            final CustomerCardModel card = paymentCards.get(cardIndex);

            // Inflating with the list as parent but attachToRoot false gives the row the
            // LinearLayout's layout params; the row is added explicitly at the end of the loop.
            View paymentCardOptionHolderView = inflater.inflate(R.layout.view_payment_card_selector_payment_card_option, optionsList, false);

            PaymentCardView paymentCardView = (PaymentCardView) paymentCardOptionHolderView.findViewById(R.id.payment_card_view);
            paymentCardView.setCard(card);

            if (getSelectedPaymentCard().isPresent() && getSelectedPaymentCard().get() == card) {
                RadioButton radioButton = (RadioButton) paymentCardOptionHolderView.findViewById(R.id.radio_button);
                radioButton.setChecked(true);
            }

            // Final copy of the loop index for the anonymous listener; the card is read again from
            // paymentCards by this index when the row is clicked.
            final int index = cardIndex;
            paymentCardOptionHolderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomerCardModel card = paymentCards.get(index);
                    // The options dialog closes before either the direct selection or the CVV
                    // prompt.
                    alertDialog.dismiss();
                    String cvv=card.getCvc();
                    // A card whose CVV is optional or already non-empty is selected at once; any
                    // other card needs a CVV entered first.
                    if(card.isCvvOptional() || (cvv!=null && !cvv.isEmpty())){
                        setSelectedPaymentCardByIndex(index);
                    }
                    else {
                        final EditText cvvText=new EditText(getContext());
                        new AlertDialog.Builder(getContext()).setTitle("").setMessage(R.string.ui_enter_cvv).setView(cvvText).
                                //Success action
                                setPositiveButton(R.string.ui_misc_alert_dlg_ntr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String cvv = cvvText.getText().toString();
                                        // An entered CVV is stored on the card model, so later
                                        // picks of the same card pass the check above without a
                                        // prompt. Empty input only shows a toast and leaves the
                                        // selection unchanged.
                                        if (!cvv.isEmpty()) {
                                            card.setCvc(cvv);
                                            setSelectedPaymentCardByIndex(index);
                                        } else {
                                            //Invalid input
                                            Toast.makeText(context, R.string.ui_invalid_cvv, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                //Cancel Action
                                .setNegativeButton(R.string.ui_login_check_login_dlg_neg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancelling also leaves the selection unchanged and shows the
                                // same invalid-CVV message.
                                Toast.makeText(context, R.string.ui_invalid_cvv, Toast.LENGTH_LONG).show();
                            }
                        }).show();
                    }
                }
            });

            optionsList.addView(paymentCardOptionHolderView);
        }

        // The bitcoin row appears only when the config enables it, and its radio button mirrors
        // bitcoinSelected.
        if (
                 MobileConfigManager.getInstance().getConfig().hasBitcoin()) {
            View bitcoinOptionView = inflater.inflate(R.layout.view_payment_card_selector_bitcoin_option, optionsList, false);

            RadioButton radioButton = (RadioButton) bitcoinOptionView.findViewById(R.id.radio_button);
            radioButton.setChecked(bitcoinSelected);

            bitcoinOptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing bitcoin clears the card selection and removes the shown card,
                    // leaving the view empty before the listener runs.
                    bitcoinSelected = true;
                    selectedPaymentCard = Optional.absent();
                    alertDialog.dismiss();
                    removeAllViews();

                    if (listener != null) {
                        listener.onBitcoinSelected();
                    }
                }
            });

            optionsList.addView(bitcoinOptionView);
        }

        View addCardOptionView = inflater.inflate(R.layout.view_payment_card_selector_add_card_option, optionsList, false);

        addCardOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add card clears both the card and the bitcoin choice and empties the view, then
                // hands over to the listener's onAddCardSelected.
                bitcoinSelected = false;

                selectedPaymentCard = Optional.absent();
                alertDialog.dismiss();
                removeAllViews();

                if (listener !=  null) {
                    listener.onAddCardSelected();
                }
            }
        });

        optionsList.addView(addCardOptionView);

        return optionsView;
    }

    /**
     * Shows a PaymentCardView with no card set and clears the selected card, without calling the
     * listener.
     */
    public void showEmptySelection() {
        PaymentCardView paymentCardView = new PaymentCardView(getContext());
        removeAllViews();
        selectedPaymentCard = Optional.absent();
        addView(paymentCardView);
    }

    /**
     * Callbacks for the three outcomes of the options dialog; onCardSelected also fires for
     * selection by index or id made in code.
     */
    public interface PaymentOptionListener {
        void onCardSelected(CustomerCardModel selectedCard);

        void onBitcoinSelected();

        void onAddCardSelected();
    }
}
