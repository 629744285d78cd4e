package com.calvafen.mobile.consumer.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.EditAddressView;
import com.calvafen.mobile.consumer.views.EditPaymentCardView;
import com.woodcraft.android.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Creates or edits one payment card with its billing address and hands both back through
 * setResult. The "same as shipping" box shows only when the caller starts with billing same as
 * shipping; while it is checked no billing address is returned. In store mode an email is asked
 * for as well. Editing keeps the card's payment id and the address's id.
 */
public class PaymentCardActivity extends AbstractStyledActivity {

    private static final String CARD_EXTRA = qualify("card");
    private static final String ADDRESS_EXTRA = qualify("address");
    private static final String SAME_AS_SHIPPING_EXTRA = qualify("sameAsShipping");
    private static final String SHOULD_GET_EMAIL_EXTRA = qualify("shouldGetEmail");

    private static final int SCAN_REQUEST = 1;

    private EditPaymentCardView cardView;
    private EditAddressView addressView;
    private CheckBox sameAsShippingBox;
    private EditText emailField;
    private String paymentId = null;
    private String addressId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_card);

        cardView = (EditPaymentCardView) findViewById(R.id.edit_payment_card_view);
        addressView = (EditAddressView) findViewById(R.id.edit_address_view);
        sameAsShippingBox = (CheckBox) findViewById(R.id.same_as_shipping);
        emailField = (EditText) findViewById(R.id.email);

        addressView.hideLocateButton();

        Bundle cardBundle = getIntent().getBundleExtra(CARD_EXTRA);
        PaymentCardItem card = cardBundle == null ? null : PaymentCardItem.fromBundle(cardBundle);
        if (card != null) {
            paymentId = card.getCard().getPaymentId();
            cardView.setCard(card.getCard());
        }

        AddressItem address = AddressItem.fromBundle(getIntent().getBundleExtra(ADDRESS_EXTRA));
        // A saved card without an address passed in gets its stored billing address, if known.
        if (address == null && card != null && card.getCard().getBillingAddressId() != null) {
            for (AddressItem savedAddress : AccountApi.getAddresses()) {
                if (card.getCard().getBillingAddressId().equals(savedAddress.getAddressId())) {
                    address = savedAddress;
                    break;
                }
            }
        }
        if (address != null) {
            addressId = address.getAddressId();
            addressView.setAddress(address);
        }

        if (getMobileConfig().disableCardScan()) {
            cardView.hideScanButton();
        } else {
            cardView.showScanButton();
            cardView.setOnScanClickListener(new Runnable() {
                @Override
                public void run() {
                    startCardScan();
                }
            });
        }

        // Without a shipping address to copy there is no choice: the billing form is always shown.
        boolean sameAsShipping = getIntent().getBooleanExtra(SAME_AS_SHIPPING_EXTRA, false);
        sameAsShippingBox.setVisibility(sameAsShipping ? View.VISIBLE : View.GONE);
        sameAsShippingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // A billing address passed in was entered separately, so the box starts unchecked.
        sameAsShippingBox.setChecked(sameAsShipping && address == null);
        addressView.setVisibility(sameAsShippingBox.isChecked() ? View.GONE : View.VISIBLE);

        emailField.setVisibility(getIntent().getBooleanExtra(SHOULD_GET_EMAIL_EXTRA, false) ? View.VISIBLE : View.GONE);

        findViewById(R.id.select_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
    }

    private void startCardScan() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        startActivityForResult(scanIntent, SCAN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns no card and leaves the form as it was.
        if (requestCode == SCAN_REQUEST && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            cardView.setCard(scanResult);
        }
    }

    /**
     * Checks the card, then the billing address when it is shown, then the email when it is asked
     * for, and stays open with a message at the first problem.
     */
    private void onDoneClicked() {
        if (cardView.hasInvalidCardDetails()) {
            return;
        }
        boolean sameAsShipping = sameAsShippingBox.getVisibility() == View.VISIBLE && sameAsShippingBox.isChecked();
        if (!sameAsShipping && addressView.hasMissingFields()) {
            return;
        }
        String email = emailField.getText().toString();
        if (emailField.getVisibility() == View.VISIBLE) {
            if (email.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.ui_misc_field_missing_err,
                        getResources().getString(R.string.ui_account_address_email_label)), Toast.LENGTH_SHORT).show();
                return;
            } else if (!AppConfig.isValidEmail(emailField.getText())) {
                Toast.makeText(this, R.string.ui_invalid_email, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        CustomerCardModel card = cardView.getCard();
        card.setPaymentId(paymentId);

        Intent data = new Intent();
        data.putExtra("card", new PaymentCardItem(card).toBundle());
        if (!sameAsShipping) {
            CustomerAddressModel address = addressView.getAddress();
            address.setAddressId(addressId);
            data.putExtra("address", new AddressItem(address).toBundle());
        }
        data.putExtra("email", email);
        data.putExtra("sameAsShipping", sameAsShipping);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "PAYMENT_CARD";
    }

    // Intent creators
    public static Intent createIntent(Context context, boolean sameAsShipping, boolean shouldGetEmail) {
        Intent intent = new Intent(context, PaymentCardActivity.class);
        intent.putExtra(SAME_AS_SHIPPING_EXTRA, sameAsShipping);
        intent.putExtra(SHOULD_GET_EMAIL_EXTRA, shouldGetEmail);
        return intent;
    }

    public static Intent createIntent(Context context, PaymentCardItem card, boolean sameAsShipping,
            boolean shouldGetEmail) {
        return createIntent(context, card, null, sameAsShipping, shouldGetEmail);
    }

    /**
     * address may be null; the billing form then starts empty unless the card's stored billing
     * address is found.
     */
    public static Intent createIntent(Context context, PaymentCardItem card, AddressItem address,
            boolean sameAsShipping, boolean shouldGetEmail) {
        Intent intent = createIntent(context, sameAsShipping, shouldGetEmail);
        intent.putExtra(CARD_EXTRA, card.toBundle());
        if (address != null) {
            intent.putExtra(ADDRESS_EXTRA, address.toBundle());
        }
        return intent;
    }

    // Result accessors; data must be a result of this activity.
    public static PaymentCardItem getPaymentCard(Intent data) {
        return PaymentCardItem.fromBundle(data.getBundleExtra("card"));
    }

    public static PaymentCardItem getCardFromIntent(Intent data) {
        return getPaymentCard(data);
    }

    /**
     * Null when billing is the same as shipping.
     */
    public static AddressItem getAddress(Intent data) {
        return AddressItem.fromBundle(data.getBundleExtra("address"));
    }

    public static AddressItem getBillingAddressFromIntent(Intent data) {
        return getAddress(data);
    }

    public static String getEmailFromIntent(Intent data) {
        return data.getStringExtra("email");
    }

    public static boolean isBillingSameAsShipping(Intent data) {
        return data.getBooleanExtra("sameAsShipping", false);
    }
}
