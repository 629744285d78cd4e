/*
 * Shows the bundled license text as tappable HTML, together with a header showing the environment,
 * the version name and code, and the installation id. The activity also opens developer settings
 * after repeated taps on an action bar button.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseActivity extends AbstractStyledActivity {

    public static final CalvaFenLogger LOG = new CalvaFenLogger(LicenseActivity.class);

    @Override
    protected String getScreenName() {
        return "LICENSES";
    }

    /**
     * Counts taps on the debug button. The count is never reset, so only the seventh tap opens
     * developer settings and later taps do nothing.
     */
    private int debugTapCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_misc_licenses);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_licenses);
        actionBar.setDisplayOptions(22);

        // Seven taps on the action bar button open the developer settings
        actionBar.getCustomView().findViewById(R.id.debug_mode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugTapCount++;
                if (debugTapCount == 7) {
                    startActivity(new Intent(LicenseActivity.this, DevSettingsActivity.class));
                }
            }
        });

        try {
            // The raw license file is read line by line, and each line ends with a break tag so
            // that Html.fromHtml keeps the line structure.
            InputStream rawResource = getResources().openRawResource(R.raw.license);
            StringBuilder out = new StringBuilder();

            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(rawResource));
            try {
                for (line = reader.readLine(); line != null; line = reader.readLine()) {
                    out.append(line).append("<br />");
                }
            } finally {
                // Closing in finally releases the reader even when readLine throws; the
                // IOException is then logged below and the text view is left unset.
                reader.close();
            }

            TextView helpText = (TextView) findViewById(R.id.help_text);
            helpText.setText(Html.fromHtml(out.toString()));
            // LinkMovementMethod makes links in the HTML text tappable.
            helpText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IOException e) {
            LOG.error("Problem reading license file", e);
        }

        // The label reflects the staging flag in DevSettings at the moment the screen is created.
        final String environment = DevSettings.isStagingMode() ? " ( Staging )" : " ( Production )";
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(this.getPackageName(), 0);

            TextView versionText = (TextView) findViewById(R.id.version_info);
            versionText.setText(Html.fromHtml("<h3>&nbsp;&nbsp;&nbsp;&nbsp;CalvaFen Inc" + environment + "</h3>" +
                                              "<h3>&nbsp;&nbsp;&nbsp;&nbsp;" + info.versionName + " Build " + info.versionCode + "</h3>" +
                                              "<h3>&nbsp;&nbsp;&nbsp;&nbsp;" + CalvaFenApplication.getInstance().getInstallationId() + "</h3>" +
                                              "<br/><h2>Acknowledgements</h2>"));
        } catch (PackageManager.NameNotFoundException e) {
            // If this package's own info is not found, the error is logged and the version view is
            // left as the layout defines it.
            LOG.fatal(e);
        }
    }
}
