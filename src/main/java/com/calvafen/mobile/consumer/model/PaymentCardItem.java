/*
 * Wraps a saved payment card model for list display and hand-off between screens. createView
 * inflates a card row showing the masked number and card type, and shows the selection arrow for
 * the position kept in the shared mobile config. The last-four and masking helpers share one rule
 * for short numbers. toBundle and fromBundle carry the model as Gson JSON.
 */
package com.calvafen.mobile.consumer.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

public class PaymentCardItem {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(PaymentCardItem.class);
    private final CustomerCardModel card;
    /**
     * Refers to the arrow of the most recently created view only.
     */
    private ImageView arrowView;

    public PaymentCardItem(CustomerCardModel card) {
        this.card = card;
    }

    public CustomerCardModel getCard() {
        return card;
    }

    public View createView(Activity activity, boolean background, final boolean isCard, final View.OnClickListener onClickListener,
            final View.OnClickListener editOnClickListener, final int listPosition) {


        View v = activity.getLayoutInflater().inflate(R.layout.list_item_payment_card, null);

        ((TextView) v.findViewById(R.id.number)).setText("XXXX-XXXX-XXXX-" + getLastFour());
        TextView tv = ((TextView) v.findViewById(R.id.name));
        arrowView = (ImageView) v.findViewById(R.id.select_arrow);
        // The unset selection (-1) becomes 0 only when the config has no CVV. With a CVV it stays
        // -1, so no row shows the arrow until a position is chosen.
        if (!MobileConfigManager.getInstance().getConfig().hasCvv()) {
            if (MobileConfigManager.getInstance().getConfig().selectedPosition == -1) {
                MobileConfigManager.getInstance().getConfig().selectedPosition = 0;
            }
        }
        if (listPosition == MobileConfigManager.getInstance().getConfig().selectedPosition) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }

        tv.setText(getCardType());
        // Tapping the row edits the card; its remove button asks to delete it.
        v.setOnClickListener(onClickListener);
        // The remove button gets whatever listener is passed, unlike the address row, which hides
        // its button when none is given.
        v.findViewById(R.id.remove).setOnClickListener(editOnClickListener);

        if (!background) {
            v.setBackgroundResource(0);
        }

        return v;
    }

    public String getCardType() {
        return Strings.nullToEmpty(card.getType());
    }

    public String getLastFour() {
        // Numbers under five characters are returned whole, and a null number gives an empty
        // string. For example, "4111111111111111" gives "1111", while "123" gives "123".
        return Strings.nullToEmpty(card.getNumber()).length() < 5 ? Strings.nullToEmpty(card.getNumber()): card.getNumber().substring(card.getNumber().length() - 4);
    }

    public String getPaymentId() {
        return Strings.nullToEmpty(card.getPaymentId());
    }

    public Bundle toBundle() {

        Gson gson = new Gson();
        Bundle result = new Bundle();
        result.putString("cardModel", gson.toJson(card));
        return result;

    }

    public static PaymentCardItem fromBundle(Bundle bundle) {
        Gson gson = new Gson();
        // Reads the "cardModel" key written by toBundle. Unlike the address version, it has no
        // null-bundle check.
        CustomerCardModel model = gson.fromJson(bundle.getString("cardModel"), CustomerCardModel.class);
        return new PaymentCardItem(model);
    }

    public static String maskCardNumber(CustomerCardModel card) {
        // Uses the same rule as getLastFour but adds the masked prefix. For example,
        // "4111111111111111" gives "XXXX-XXXX-XXXX-1111", while a number under five characters
        // comes back unmasked.
        return Strings.nullToEmpty(card.getNumber()).length() < 5 ? Strings.nullToEmpty(card.getNumber()) :  "XXXX-XXXX-XXXX-" + card.getNumber().substring(card.getNumber().length() - 4);
    }
}
