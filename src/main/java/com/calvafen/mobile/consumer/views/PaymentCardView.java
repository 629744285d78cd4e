/*
 * Displays a saved payment card as a masked number and a card type label.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.woodcraft.android.R;

public class PaymentCardView extends FrameLayout {

    private TextView numberView;
    private TextView nameView;

    public PaymentCardView(Context context) {
        super(context);
        init();
    }

    public PaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_payment_card, this);
        numberView = findViewById(R.id.number);
        nameView = findViewById(R.id.name);
    }

    /**
     * Each field is written only when the model provides it, so a null number or type leaves that
     * view's earlier text in place. The number is masked by PaymentCardItem before it is shown.
     */
    public void setCard(CustomerCardModel card) {
        if (card.getNumber() != null) {
            numberView.setText(PaymentCardItem.maskCardNumber(card));
        }
        if (card.getType() != null) {
            nameView.setText(card.getType());
        }
    }
}
