/*
 * Quantity picker whose plus and minus buttons keep a count between 1 and the config's maximum
 * product count, shown as the label followed by the number. All three text views share one style
 * built from the config's primary button color, small and centered.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.woodcraft.android.R;

import java.util.Locale;

public class PdpQuantityView extends LinearLayout{

    private TextView countText;
    private TextView addButton;
    private TextView subtractButton;
    /**
     * Starts at 1; the count text shows the layout's own text until setQuantity or
     * setQtySpinnerStr is called.
     */
    private int quantity = 1;
    private String quantityLabel="Qty";

    public PdpQuantityView(Context context) {
        super(context);
        initViews();
    }

    public PdpQuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_pdp_quantity, this);

        addButton=(TextView)findViewById(R.id.btn_add);
        subtractButton=(TextView)findViewById(R.id.btn_subtract);
        countText=(TextView)findViewById(R.id.tv_count);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is read from the config on each tap; once quantity equals the
                // maximum, the tap does nothing.
                if (quantity < MobileConfigManager.getInstance().getConfig().getMaxProductCount()) {
                    // Pre-increment updates the field first, then setQuantity stores the same
                    // value and refreshes the text.
                    setQuantity(++quantity);
                }
            }
        });
        subtractButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantity > 1) {
                    setQuantity(--quantity);
                }
            }
        });

        TextStylesModel textStyle = new TextStylesModel();
        textStyle.setColor(new ColorModel(MobileConfigManager.getInstance().getConfig().getPrimaryButtonColor()));
        textStyle.setSize("small");
        textStyle.setAlignment("center");

        ViewStyler.applyTextStyles(getContext().getAssets(), addButton, textStyle);
        ViewStyler.applyTextStyles(getContext().getAssets(), subtractButton, textStyle);
        ViewStyler.applyTextStyles(getContext().getAssets(), countText, textStyle);
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Redraws right away with the new label and the current count, for example "Qty 3".
     */
    public void setQtySpinnerStr(String quantityLabel) {
        this.quantityLabel = quantityLabel;
        countText.setText(String.format(Locale.ENGLISH, "%s %d", this.quantityLabel,quantity));
    }

    /**
     * Values below 1 are ignored; there is no upper cap here, so a caller can set more than the
     * buttons allow. Locale.ENGLISH keeps the number in ASCII digits whatever the device locale.
     */
    public void setQuantity(int quantity) {
        if(quantity>=1)
        {
            this.quantity=quantity;
            countText.setText(String.format(Locale.ENGLISH, "%s %d", this.quantityLabel,quantity));
        }
    }
}
