/*
 * Shows a tappable line whose text says whether a promo code is set, and collects the code through
 * an alert dialog. Each tap builds a new dialog with an edit field. Confirming passes the field's
 * text to setPromoCode, which stores it, swaps the label and then runs the change listener. The
 * host reads the stored code through getPromoCode and can also set it directly, which follows the
 * same path.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.woodcraft.android.R;

/**
 * Class used for asking the user enter a promo code.
 */
public class PromoCodeAlertEntryView extends FrameLayout implements View.OnClickListener {
    private TextView labelView;
    /**
     * Starts absent so the label first shows the no-code text.
     */
    private Optional<String> promoCode = Optional.absent();
    private Runnable changeListener;

    public PromoCodeAlertEntryView(Context context) {
        super(context);
        initViews();
    }

    public PromoCodeAlertEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_promo_code_alert_entry, this);
        labelView = (TextView) findViewById(R.id.promo_code_text_view);

        // Sets the label once at construction so it matches the absent initial state before any
        // code is entered.
        updateLabel();
        setOnClickListener(this);
    }

    private void updateLabel() {
        labelView.setText(promoCode.isPresent() ?
                R.string.view_promotion_code_entry_has_code_label :
                R.string.view_promotion_code_entry_no_code_label);
    }

    public void setPromoCode(String promoCode) {
        // A null argument becomes absent. The listener runs on every call, even when the value is
        // unchanged or comes from the host rather than the dialog.
        this.promoCode = Optional.fromNullable(promoCode);
        updateLabel();

        if (changeListener != null) {
            changeListener.run();
        }
    }

    public Optional<String> getPromoCode() {
        return promoCode;
    }

    public void setOnPromoCodeChangedListener(Runnable runnable) {
        changeListener = runnable;
    }

    @Override
    public void onClick(View v) {
        // The popup layout is inflated without a parent because the dialog takes it as its content
        // view.
        ViewGroup alertView = (ViewGroup) inflate(getContext(), R.layout.view_promo_code_alert_entry_popup, null);
        // Declared final so the OK handler can read the field's text after the user has typed.
        final EditText editText = (EditText) alertView.findViewById(R.id.promo_code_edit_text);
        editText.requestFocus();
        AlertDialog dlg = new AlertDialog.Builder(getContext())
                .setTitle(R.string.view_promotion_code_entry_enter_code_dlg)
                .setView(alertView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whatever is in the field when OK is pressed becomes the new code, which
                        // also updates the label and notifies the listener.
                        setPromoCode(editText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel keeps the previous code untouched; the dialog closes without any
                    // further action here.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();

        // Force keyboard to show up
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The soft-input mode set above takes effect when the window is shown here, so the
        // keyboard opens with the field already focused.
        dlg.show();
    }
}
