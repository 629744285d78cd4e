/*
 * Shows how to redeem a promotion: it parses the promotion JSON from the intent, draws a barcode
 * from a one-time code or the promotion's in-store code, and fills title, date range, PIN and
 * online code, hiding sections whose data is absent. generateBarcode maps the type label through
 * barcodeFormats to a ZXing format, encodes it and copies the bit matrix into a Bitmap pixel by
 * pixel; an unknown type or an encoding error yields null, which hides the barcode area. When the
 * promotion has one-time codes and one was passed in, a use-now button adds that code to the cart.
 */
package com.calvafen.mobile.consumer.ui.promotion;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.Map;

import org.json.JSONException;

public class UseNowActivity extends AbstractStyledActivity {
    private static final CalvaFenLogger logger = new CalvaFenLogger(UseNowActivity.class);

    /**
     * Keys are the barcode type labels as they arrive in data; lookup is exact, so a label not
     * listed here produces no barcode.
     */
    private static final Map<String, BarcodeFormat> barcodeFormats = Maps.newHashMap();
    /**
     * Read from the extras in onCreate; also the value the use-now button sends to the cart.
     */
    private String oneTimePromoCode;
    private PromotionItem promotion;
    private String oneTimePromoType;
    private String oneTimePromoStore;

    static {
        barcodeFormats.put("Code 128", BarcodeFormat.CODE_128);
        barcodeFormats.put("Code 39", BarcodeFormat.CODE_39);
        barcodeFormats.put("EAN-13", BarcodeFormat.EAN_13);
        barcodeFormats.put("QR", BarcodeFormat.QR_CODE);
        barcodeFormats.put("UPC-A", BarcodeFormat.UPC_A);
        barcodeFormats.put("ITF-14", BarcodeFormat.ITF);
        barcodeFormats.put("EAN-8", BarcodeFormat.EAN_8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_use_now);

        // finish() does not end onCreate, so the else branch is what keeps the view setup from
        // running.
        if (!getIntent().hasExtra("promo_json")) {
            // This activity should never have been called without an item_id!
            logger.error("Should always be called with an item_id");
            finish();
        } else {
            try {
                // The return after finish() is needed; without it the code below would dereference
                // a null promotion.
                promotion = PromotionItem.parse(getIntent().getStringExtra("promo_json"));
            } catch (JSONException ex) {
                logger.fatal("Product JSON invalid");
                finish();
                return;
            }

            oneTimePromoCode = getIntent().getStringExtra("OneTimePromo");
            oneTimePromoType = getIntent().getStringExtra("OneTimePromoType");
            oneTimePromoStore = getIntent().getStringExtra("OneTimePromoStore");
            // First generate and show the barcode, if any
            if (promotion.getInStoreCodeType().isPresent() && (promotion.getInStoreCode().isPresent() || (oneTimePromoCode != null
                    && !oneTimePromoCode.isEmpty())))
            {
                // The value prefers the one-time code whenever it is non-null, while the type
                // prefers the one-time type only when it is non-empty; e.g. OneTimePromoType "QR"
                // with in-store type "Code 128" draws a QR code.
                String barcodeValue = oneTimePromoCode == null ?
                    promotion.getInStoreCode().get() :
                    oneTimePromoCode;
                String barcodeType = oneTimePromoType == null || oneTimePromoType.isEmpty() ?
                    promotion.getInStoreCodeType().get() :
                    oneTimePromoType;
                // Null when the type is not in barcodeFormats or encoding throws.
                Bitmap barcodeImage = generateBarcode(barcodeType, barcodeValue);
                if (barcodeImage == null) {
                    hideBarcodeSection();
                } else {
                    ImageView barcodeImageView = (ImageView) findViewById(R.id.barcode_image);
                    barcodeImageView.setImageBitmap(barcodeImage);
                    // TODO: Finalize display format for barcode text
                    TextView barcodeText = (TextView) findViewById(R.id.barcode_text);
                    // The text shows the same raw value that was encoded.
                    barcodeText.setText(barcodeValue);
                }
            } else {
                // Otherwise remove barcode image and text.
                hideBarcodeSection();
            }

            // Now set title
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(promotion.getTitle());

            // And duration
            TextView expiresView = (TextView) findViewById(R.id.expires);
            expiresView.setText(promotion.getDateRangeText());

            // And PIN
            if (promotion.getPin().isPresent()) {
                TextView pinView = (TextView) findViewById(R.id.pin);
                pinView.setText((CharSequence) promotion.getPin().get());
            } else {
                View pinSection = findViewById(R.id.pin_section);
                pinSection.setVisibility(View.GONE);
            }

            // And OnlineCode
            TextView onlineCodeText = (TextView) findViewById(R.id.online_code);
            // Precedence: a fixed online code, then a passed one-time code, otherwise the whole
            // section is hidden.
            if (promotion.getOnlineCode().isPresent()) {
                onlineCodeText.setText((CharSequence) promotion.getOnlineCode().get());
            } else if (promotion.hasOneTimeCodes()) {
                oneTimePromoCode = getIntent().getStringExtra("OneTimePromo");
                oneTimePromoStore = getIntent().getStringExtra("OneTimePromoStore");
                // With one-time codes but none passed, the section stays with its layout content
                // and the button is not wired.
                if (oneTimePromoCode != null) {
                    if (oneTimePromoStore != null && !oneTimePromoStore.isEmpty()) {
                        // A non-empty store value is shown in place of the code itself.
                        onlineCodeText.setText(oneTimePromoStore);
                    } else {
                        onlineCodeText.setText(oneTimePromoCode);
                    }
                    findViewById(R.id.btn_use_now).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_use_now).setOnClickListener(useNowClickListener);
                    // Hidden here because a code is being offered, even if hideBarcodeSection made
                    // this text visible earlier.
                    findViewById(R.id.no_code_required_text).setVisibility(View.GONE);
                }
            } else {
                View onlineCodeSection = findViewById(R.id.online_code_section);
                onlineCodeSection.setVisibility(View.GONE);
            }
        }
    }

    private void hideBarcodeSection() {
        findViewById(R.id.barcode_image).setVisibility(View.GONE);
        findViewById(R.id.barcode_text).setVisibility(View.GONE);
        // Shown as the fallback message whenever there is no barcode to display.
        findViewById(R.id.no_code_required_text).setVisibility(View.VISIBLE);
    }

    public static Bitmap generateBarcode(String encoding, String barcodeValue) {
        Bitmap bmp = null;
        Writer writer = new MultiFormatWriter();

        if (barcodeFormats.containsKey(encoding)) {
            BarcodeFormat format = barcodeFormats.get(encoding);
            try {
                // TODO Eventually size barcode based on available screen size
                BitMatrix result = writer.encode(barcodeValue, format, 1000, 500);
                bmp = toBitmap(result);
            } catch (Exception ex) {
                logger.error("Problem with barcode generation", ex);
            }
        }

        return bmp;
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Sized from the matrix rather than the requested size; a 1000×500 matrix means 500,000
        // setPixel calls and about 2 MB at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean bit = matrix.get(x, y);
                bitmap.setPixel(x, y, bit ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Override
    protected String getScreenName() {
        return "PROMOTION_USE_NOW";
    }

    private View.OnClickListener useNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the one-time code read from the extras.
            CartManager.addOneTimePromoCode(oneTimePromoCode);
            ToastUtils.showMessageRes(R.string.ui_promotion_use_now_message);
        }
    };
}
