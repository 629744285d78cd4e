/*
 * Builds a loyalty reward coupon screen from a serializable reward passed in the intent, styled by
 * the configured loyalty layout. The reward code is drawn as a barcode bitmap through ZXing when
 * its type label matches a known format, and the loyalty image is shown otherwise. Title, amount,
 * PIN, expiry and disclaimer rows are each shown or hidden depending on reward data and config.
 * The code is placed on the clipboard when the screen opens, and the copy button is shown only for
 * native checkout types.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Maps;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.CheckoutType;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

import java.util.Map;

/**
 * Coupon Activity fetches data from intent and displays it on the screen.
 */
public class LoyaltyCouponActivity extends AbstractStyledActivity {
    private LoyaltyLayoutModel loyaltyLayout;

    private ImageView barcodeImage;

    /**
     * Maps the reward type label to a ZXing format; any label not listed here gets no barcode.
     */
    private static final Map<String, BarcodeFormat> BARCODE_FORMATS = Maps.newHashMap();

    static {
        BARCODE_FORMATS.put("Code 128", BarcodeFormat.CODE_128);
        BARCODE_FORMATS.put("Code 39", BarcodeFormat.CODE_39);
        BARCODE_FORMATS.put("EAN-13", BarcodeFormat.EAN_13);
        BARCODE_FORMATS.put("QR", BarcodeFormat.QR_CODE);
        BARCODE_FORMATS.put("UPC-A", BarcodeFormat.UPC_A);
        BARCODE_FORMATS.put("ITF-14", BarcodeFormat.ITF);
        BARCODE_FORMATS.put("EAN-8", BarcodeFormat.EAN_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoyaltyRewardsModel reward = (LoyaltyRewardsModel) getIntent().getSerializableExtra("loyalty_reward");

        // Without a reward extra no layout is set and none of the steps below run.
        if (reward != null) {

            setContentView(R.layout.popup_loyalty_rewards);
            loyaltyLayout = MobileConfigManager.getInstance().getConfig().getLoyaltyLayout();

            Bitmap bitmap = encodeBarcode(reward.getType(), reward.getCode());
            barcodeImage = (ImageView) findViewById(R.id.barcode_image);
            if (bitmap != null) {
                barcodeImage.setImageBitmap(bitmap);
            } else {
                // Default using loyalty image
                if (Build.VERSION.SDK_INT >= 21) {
                    barcodeImage.setImageDrawable(getResources().getDrawable(R.drawable.loyalty_image, null));
                } else {
                    barcodeImage.setImageDrawable(getResources().getDrawable(R.drawable.loyalty_image));
                }
            }

            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The code goes onto the clipboard as soon as the screen opens. The copy button below
            // copies it again and shows a toast.
            final ClipData clip = ClipData.newPlainText("", reward.getCode());
            clipboard.setPrimaryClip(clip);

            TextView rewardTitle = (TextView) findViewById(R.id.title);
            TextView rewardAmount = (TextView) findViewById(R.id.amount);
            TextView rewardExpiry = (TextView) findViewById(R.id.expires);
            TextView barcodeText = (TextView) findViewById(R.id.barcode_text);
            TextView barcodePin = (TextView) findViewById(R.id.barcode_pin);
            LinearLayout barcodePinLayout = (LinearLayout) findViewById(R.id.cardInfo);
            TextView presentBarcodeTitle = (TextView) findViewById(R.id.tv_present_barcode);
            TextView disclaimer = (TextView) findViewById(R.id.disclaimer);
            Button copyCode = (Button) findViewById(R.id.btn_copy);

            //Reward Title
            String title = reward.getLabelText();
            // A missing or empty reward label falls back to the configured gift title, and the row
            // is hidden only if both are empty.
            if (title == null || title.isEmpty()) {
                title = loyaltyLayout.getGift().getTitle();
            }

            if (title != null && !title.isEmpty()) {
                rewardTitle.setText(title);
                ViewStyler.applyLayoutText(getAssets(), rewardTitle, loyaltyLayout.getGift().getTitleLabelFont());
            } else {
                rewardTitle.setVisibility(View.GONE);
            }

            //Reward Amount
            String amount = loyaltyLayout.getGift().getAmountLabel();
            // The row shows the configured label followed by the reward amount, with no label when
            // it is null. It appears when either the label is non-empty or the amount is non-zero.
            if ((amount != null && !amount.isEmpty()) || reward.getAmount() != 0) {
                rewardAmount.setText((amount != null ? amount : "") + reward.getAmount());
                ViewStyler.applyLayoutText(getAssets(), rewardAmount, loyaltyLayout.getGift().getAmountLabelFont());
            } else {
                rewardAmount.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barcodePinLayout.getLayoutParams();

            // Barcode
            barcodeText.setText(reward.getCode());
            ViewStyler.applyLayoutText(getAssets(), barcodeText, loyaltyLayout.getGift().getCardNumFont());

            // Barcode pin
            if (loyaltyLayout.getGift().getShowPin()  && (reward.getPin() != null && !reward.getPin().isEmpty())) {
                barcodePin.setText(getResources().getString(R.string.ui_promotion_use_now_pin_label) + reward.getPin());
                ViewStyler.applyLayoutText(getAssets(), barcodePin, loyaltyLayout.getGift().getCardPinFont());

                // The PIN row follows the alignment of the card number font; an alignment other
                // than these three keeps the gravity already set in the layout params.
                switch (loyaltyLayout.getGift().getCardNumFont().getAlignment()) {
                    case LEFT:
                        lp.gravity = Gravity.LEFT;
                        break;
                    case CENTER:
                        lp.gravity = Gravity.CENTER;
                        break;
                    case RIGHT:
                        lp.gravity = Gravity.RIGHT;
                        break;
                }

            } else {
                barcodePin.setVisibility(View.GONE);
                // With no PIN the card number block is centred.
                lp.gravity = Gravity.CENTER;
            }

            barcodePinLayout.setLayoutParams(lp);

            //Present the barcode
            presentBarcodeTitle.setText(loyaltyLayout.getGift().getRedeemLabel());
            ViewStyler.applyLayoutText(getAssets(), presentBarcodeTitle, loyaltyLayout.getGift().getRedeemLabelFont());

            // A zero expiry means none, and the expiry text is then left as the layout defines it.
            if (reward.getExpiryDate() != 0l) {
                rewardExpiry.setText(loyaltyLayout.getGift().getRedeemExpiryLabel() + CalvaFenApplication.getInstance().formatDate(reward.getExpiryDate()));
                ViewStyler.applyLayoutText(getAssets(), rewardExpiry, loyaltyLayout.getGift().getRedeemExpiryFont());
            }

            if (reward.getDisclaimerText() != null && !reward.getDisclaimerText().isEmpty()) {
                disclaimer.setText(reward.getDisclaimerText());
            } else {
                disclaimer.setVisibility(View.GONE);
            }

            // Coupon code

            if (MobileConfigManager.getInstance().getConfig().getCheckoutType() == CheckoutType.NATIVE ||
                    MobileConfigManager.getInstance().getConfig().getCheckoutType() == CheckoutType.NATIVEHYBRID) {
                // The click copies the same ClipData built above and confirms with a toast.
                copyCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(LoyaltyCouponActivity.this, "Coupon code copied to Clipboard", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                copyCode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when the type is unknown or encoding throws, which makes the caller show the
     * loyalty image.
     */
    private static Bitmap encodeBarcode(String type, String content) {
        Writer writer = new MultiFormatWriter();

        Bitmap barcodeBitmap = null;

        if (BARCODE_FORMATS.containsKey(type)) {
            BarcodeFormat format = BARCODE_FORMATS.get(type);
            try {
                // ZXing is asked for a 1000 by 500 matrix; the bitmap takes whatever size the
                // returned matrix has.
                barcodeBitmap = toBitmap(writer.encode(content, format, 1000, 500));
            } catch (Exception ignored) {

            }

        }


        return barcodeBitmap;
    }

    /**
     * Converts the matrix pixel by pixel: set bits become black and clear bits white, in a full
     * ARGB_8888 bitmap.
     */
    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    @Override
    protected String getScreenName() {
        return "LOYALTY";
    }
}
