/*
 * Deep link for the paymentoptions host with no parameters. It delegates Intent creation to
 * ManageCardsActivity and shows a card icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.woodcraft.android.R;

public class PaymentOptionsLink extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return ManageCardsActivity.createManageCardsIntent(context);
    }

    @Override
    protected String buildPath() {
        return "paymentoptions";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_card_white;
    }
}
