/*
 * A payment card form that fills a number field, a code field and month and year spinners, either
 * from a stored CustomerCardModel or from a card.io CreditCard, and reads them back with getCard.
 * Spinner positions map to values by fixed offsets: the month is position plus 1 and the year is
 * position plus 2017, so setCard and getCard must use the same offsets. hasInvalidCardDetails
 * validates what getCard produces and reports only the first failure it finds.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.util.CardNumberTextWatcher;
import com.woodcraft.android.R;

import io.card.payment.CreditCard;

public class EditPaymentCardView extends FrameLayout {

    private EditText cardNumber;
    private EditText cardCode;
    private Spinner expirationMonthSpinner;
    private Spinner expirationYearSpinner;
    private View scanButton;

    public EditPaymentCardView(Context context) {
        super(context);
        initViews();
    }

    public EditPaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_edit_payment_card, this);

        cardNumber = (EditText) findViewById(R.id.card_number);
        cardCode = (EditText) findViewById(R.id.card_code);
        expirationMonthSpinner = (Spinner) findViewById(R.id.expiration_month);
        expirationYearSpinner = (Spinner) findViewById(R.id.expiration_year);

        scanButton = findViewById(R.id.scan_button);

        // The watcher is attached once here, so it sees both typed text and the text that setCard
        // puts into the field.
        cardNumber.addTextChangedListener(new CardNumberTextWatcher());
    }

    /**
     * Each call replaces the previous click listener, so only the latest scan action runs.
     */
    public void setOnScanClickListener(final Runnable scanAction) {
        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                scanAction.run();
            }
        });
    }

    public void hideScanButton() {
        scanButton.setVisibility(View.GONE);
    }

    public void showScanButton() {
        scanButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each control is set only when the model holds a usable value. A null or out-of-range value
     * leaves the control as it was.
     */
    public void setCard(CustomerCardModel card) {

        if (card.getNumber() != null) {
            cardNumber.setText(formatCardNumber(card.getNumber()));
        }

        Integer expirationMonth = card.getExpirationMonth();
        if (expirationMonth != null && expirationMonth >= 1 && expirationMonth <= 12) {
            // Month 3 selects position 2, which is the third entry.
            expirationMonthSpinner.setSelection(expirationMonth - 1);
        }

        // The year spinner lists 2017 through 2040
        Integer expirationYear = card.getExpirationYear();
        if (expirationYear != null && expirationYear >= 2017 && expirationYear <= 2040) {
            // A year of 2025 selects position 8.
            expirationYearSpinner.setSelection(expirationYear - 2017);
        }

        if (card.getCvc() != null) {
            cardCode.setText(card.getCvc());
        }
    }


    public void setCard(CreditCard card) {

        if (card.cardNumber != null) {
            cardNumber.setText(formatCardNumber(card.cardNumber));
        }

        if (card.cvv != null) {
            cardCode.setText(card.cvv);
        }

        // The card's month and year are plain ints, so only these range checks guard them. Values
        // outside the lists leave the spinners unchanged.
        if (card.expiryMonth >= 1 && card.expiryMonth <= 12) {
            expirationMonthSpinner.setSelection(card.expiryMonth - 1);
        }

        if (card.expiryYear >= 2017 && card.expiryYear <= 2040) {
            expirationYearSpinner.setSelection(card.expiryYear - 2017);
        }

    }

    public CustomerCardModel getCard() {
        CustomerCardModel card = new CustomerCardModel();
        // Removes the spaces that formatCardNumber inserts, so "1234 5678 9012 3456" becomes
        // "1234567890123456". Spinner positions are converted back with the same offsets that
        // setCard uses.
        card.setNumber(cardNumber.getText().toString().replace(" ", ""));
        card.setCvc(cardCode.getText().toString());
        card.setExpirationMonth(expirationMonthSpinner.getSelectedItemPosition() + 1);
        card.setExpirationYear(expirationYearSpinner.getSelectedItemPosition() + 2017);
        return card;
    }

    public boolean hasInvalidCardDetails() {
        CustomerCardModel card = getCard();

        // This starts as true and is cleared only when all three checks pass, so the method
        // returns true exactly when a toast was shown.
        boolean errorFound = true;

        // The checks run in the order number, code, expiration, and only the first one that fails
        // produces a message.
        if (!card.isValidNumber()) {
            Toast.makeText(getContext(), getResources().getString(R.string.ui_invalid_number),
                    Toast.LENGTH_SHORT).show();
        } else if (!card.isValidCvc()) {
            Toast.makeText(getContext(), getResources().getString(R.string.ui_invalid_cvv),
                    Toast.LENGTH_SHORT).show();
        } else if (!card.isValidExpiration()) {
            Toast.makeText(getContext(), getResources().getString(R.string.ui_invalid_exp),
                    Toast.LENGTH_SHORT).show();
        } else {
            errorFound = false;
        }

        return errorFound;
    }

    // Inserts a space before every group of four digits, counted from the end
    private String formatCardNumber(String unformatedCardNumber) {
        String outputCardNumber;

        // Strings shorter than four characters are returned as given.
        if(unformatedCardNumber.length() >= 4) {
            StringBuilder cardNumberStringBuilder = new StringBuilder(unformatedCardNumber);
            // Working from the end keeps the groups right-aligned, and each insert leaves the
            // lower indexes unchanged. For 16 digits the index goes 12, 8, 4, giving four groups
            // of four. For 15 digits it goes 11, 7, 3, giving a group of three followed by three
            // groups of four. With exactly four digits the index starts at 0 and no space is
            // added.
            int decrementingIndex = unformatedCardNumber.length() - 4;
            while (decrementingIndex > 0) {
                cardNumberStringBuilder.insert(decrementingIndex, " ");
                decrementingIndex = decrementingIndex - 4;
            }
            outputCardNumber = cardNumberStringBuilder.toString();
        } else {
            outputCardNumber = unformatedCardNumber;
        }

        return outputCardNumber;
    }
}
