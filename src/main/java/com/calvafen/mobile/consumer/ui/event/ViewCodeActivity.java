package com.calvafen.mobile.consumer.ui.event;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.event.EventItem;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.promotion.UseNowActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import org.json.JSONException;

/**
 * Shows the code for an event passed as the "event_json" extra: its name, date range and the
 * event ID as a QR barcode with the ID written below. Finishes if the extra is missing or the
 * JSON fails to parse.
 */
public class ViewCodeActivity extends AbstractStyledActivity {
    private static final CalvaFenLogger logger = new CalvaFenLogger(ViewCodeActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_use_now);

        if (!getIntent().hasExtra("event_json")) {
            logger.error("Should always be called with event_json");
            finish();
            return;
        }
        EventItem event;
        try {
            event = EventItem.parse(getIntent().getStringExtra("event_json"));
        } catch (JSONException ex) {
            logger.fatal("Event JSON invalid");
            finish();
            return;
        }

        ((TextView) findViewById(R.id.title)).setText(event.getName());
        ((TextView) findViewById(R.id.expires)).setText(event.formatDateRange(this));

        Bitmap barcodeImage = event.getId().isEmpty() ? null : UseNowActivity.generateBarcode("QR", event.getId());
        if (barcodeImage == null) {
            findViewById(R.id.barcode_image).setVisibility(View.GONE);
            findViewById(R.id.barcode_text).setVisibility(View.GONE);
            findViewById(R.id.no_code_required_text).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.barcode_image)).setImageBitmap(barcodeImage);
            ((TextView) findViewById(R.id.barcode_text)).setText(event.getId());
            findViewById(R.id.no_code_required_text).setVisibility(View.GONE);
        }

        // Events carry no PIN or online code.
        findViewById(R.id.pin_section).setVisibility(View.GONE);
        findViewById(R.id.online_code_section).setVisibility(View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "EVENT_VIEW_CODE";
    }
}
