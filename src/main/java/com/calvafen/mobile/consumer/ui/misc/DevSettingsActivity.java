/*
 * Developer screen that switches the app between staging and production modes with a token, or
 * clears those settings. onCreate binds the views and click listeners, then shows the mode
 * currently stored in DevSettings. Both a reset and a valid confirm end in restartWaitScreen,
 * which restarts the app from the configuration wait screen.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

public class DevSettingsActivity extends AbstractStyledActivity {
    private static final CalvaFenLogger log = new CalvaFenLogger(DevSettingsActivity.class);
    private EditText modeInput;
    private EditText tokenInput;
    private TextView modeText;
    private View resetButton;
    private View confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_dev_settings);

        bindViews();

        bindClickListeners();

        // Shows the stored mode, not whatever is typed in the input field.
        modeText.setText(com.calvafen.mobile.consumer.account.DevSettings.isStagingMode()
                ? R.string.ui_mode_staging
                : R.string.ui_mode_prod);
    }

    private void bindViews() {
        modeInput = (EditText) findViewById(R.id.mode_input);
        tokenInput = (EditText) findViewById(R.id.token_input);
        modeText = (TextView) findViewById(R.id.mode);
        resetButton = findViewById(R.id.reset_button);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void bindClickListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClicked();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });
    }

    private void onResetClicked() {
        com.calvafen.mobile.consumer.account.DevSettings.resetDevSettings();
        restartWaitScreen();
    }

    private void onConfirmClicked() {
        // This local variable shadows the modeText field, so inside this method the name means the
        // typed string, not the TextView.
        String modeText = modeInput.getText().toString();
        String token = tokenInput.getText().toString();
        // Input is accepted only when the mode is exactly one of the two literal strings and the
        // token is non-empty. "stage5000" with a token saves true, "prod3000" saves false, and
        // "Stage5000" or an empty token gets the "Invalid mode" toast.
        boolean valid = (modeText.equals("stage5000") || modeText.equals("prod3000")) && !token.isEmpty();
        if (valid) {
            com.calvafen.mobile.consumer.account.DevSettings.saveDevSettings(
                    modeText.equals("stage5000"),
                    token);
            log.warn("Dev mode enabled");

            // The tracking event needs the installation ID. When it is null, the settings are
            // still saved and only a warning is logged.
            String deviceId = CalvaFenApplication.getInstance().getInstallationId();
            if (deviceId == null) {
                log.warn("Got null install ID!");
            } else {
                getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.DEBUG_MODE, deviceId));
            }

            restartWaitScreen();
        } else {
            ToastUtils.showMessage("Invalid mode");
        }
    }

    private void restartWaitScreen() {
        Intent intent = WaitForMobileConfigActivity.createResetIntent(this);
        // NEW_TASK together with CLEAR_TASK drops the whole existing back stack, so the app starts
        // over from the wait screen; finish also closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getScreenName() {
        return "SETTINGS";
    }
}
