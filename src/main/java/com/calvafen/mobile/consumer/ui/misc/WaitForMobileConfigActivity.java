package com.calvafen.mobile.consumer.ui.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calvafen.mobile.consumer.account.NotificationHelper;
import com.calvafen.mobile.consumer.bus.BusProvider;
import com.calvafen.mobile.consumer.deeplink.DeepLink;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigErrorEvent;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigLoadedEvent;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.ErrorReporter;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.ui.base.AbstractLoggingActivity;
import com.woodcraft.android.R;

import org.json.JSONObject;

/** Activity to wait for the MobileConfig to be loaded. */
public class WaitForMobileConfigActivity extends AbstractLoggingActivity {
  private static final CalvaFenLogger LOG = new CalvaFenLogger(WaitForMobileConfigActivity.class);

  private static final String IS_FIRST_ACTIVITY_EXTRA = qualify("isFirstActivity");
  private static final String RESET_CONFIG_EXTRA = qualify("resetConfig");
  /**
   * Set in loadBranchAndLaunch, once the config is loaded: the deep-link intent for a VIEW with
   * data, otherwise MainActivity. A Branch deeplink can replace it.
   */
  private Intent launchIntent = null;

  /**
   * Returns null when the loaded config has no Branch key, and then the Branch step is skipped.
   */
  private String getBranchKey() {
    MobileConfig config = MobileConfigManager.getInstance().getConfig();
    if (config.getBranchMetricsApiKey().isPresent()) {
      return config.getBranchMetricsApiKey().get();
    }
    return null;
  }

  @Override
  protected void onStart() {
    super.onStart();


  }

  @Override
  public void onNewIntent(Intent intent) {
    // Later getIntent calls see the new intent, so a link that arrives before the config is
    // loaded is the one launched.
    setIntent(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_misc_wait_for_mobile_config);

    // Cancel any notifications if they originated from here
    NotificationHelper.maybeDismissNotification(getIntent());

    // Now try to get the MobileConfig if needed
    MobileConfigManager manager = MobileConfigManager.getInstance();

    // If we've been told to reset the config, or we don't have it, reload it
    if (getIntent().getBooleanExtra(RESET_CONFIG_EXTRA, false)) {
      // A reset forces a reload whatever the current status. The outcome arrives through
      // onMobileConfigLoad or onMobileConfigNotLoaded.
      manager.refresh();
    } else {
      switch (manager.getStatus()) {
        case REQUEST_IN_FLIGHT:
          showWaitingFrame();
          break;
        case NOT_REQUESTED_YET:
          manager.refresh();
          break;
        case LOADED:
          loadBranchAndLaunch();
          break;
        // Any other status shows the bad-network frame with its retry button.
        default:
          showBadNetworkFrame();
          break;
      }
    }

    // Make sure the retry button works correctly
    View retryRequestButton =
        findViewById(R.id.retry_request_button);
    retryRequestButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        reloadMobileConfig();
      }
    });
  }

  public static Intent createViewIntent(Context context, Uri uri) {
    Intent intent = new Intent(context, WaitForMobileConfigActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    return intent;
  }

  public static Intent createIntentFromDeepLink(Context context, DeepLink link) {
      return createViewIntent(context, link.toUri());
  }

  /**
   * Bus subscriber, registered in onResume.
   */
  @com.squareup.otto.Subscribe
  public void onMobileConfigLoad(MobileConfigLoadedEvent event) {
    MobileConfig config = MobileConfigManager.getInstance().getConfig();
    // A load event without a config is treated like a failed load so the user can retry.
    if (config == null) {
      LOG.error("Got mobile config load event, but no mobile config!");
      showBadNetworkFrame();
    } else {
      // Tags error reports with the config ID before leaving this screen.
      ErrorReporter.logTagged("MobileConfigID", config.getMobileConfigId());
      loadBranchAndLaunch();
    }
  }

  @com.squareup.otto.Subscribe
  public void onMobileConfigNotLoaded(MobileConfigErrorEvent event) {
    showBadNetworkFrame();
  }

  private void reloadMobileConfig() {
    MobileConfigManager manager = MobileConfigManager.getInstance();
    manager.refresh();
    showWaitingFrame();
  }

  private void showBadNetworkFrame() {
    View badNetworkFrame = findViewById(R.id.bad_network_frame);
    badNetworkFrame.setVisibility(View.VISIBLE);
    View waitingFrame = findViewById(R.id.waiting_for_mobile_config_frame);
    waitingFrame.setVisibility(View.GONE);
  }

  private void showWaitingFrame() {
    View badNetworkFrame = findViewById(R.id.bad_network_frame);
    badNetworkFrame.setVisibility(View.GONE);
    View waitingFrame = findViewById(R.id.waiting_for_mobile_config_frame);
    waitingFrame.setVisibility(View.VISIBLE);
  }

  /**
   * Starts launchIntent with CLEAR_TOP and the first-activity flag, then finishes. When a Branch
   * key exists, the Branch callback also starts launchIntent and finishes. If Branch returned a
   * deeplink, that deeplink's intent is used.
   */
  private void loadBranchAndLaunch() {
    // Create the launch intent (if any, once) now that the config is there: link targets read it
    String action = getIntent().getAction();
    Uri data = getIntent().getData();
    // Only a VIEW action with a URI counts as a deep link. A null result from createIntent falls
    // through to the MainActivity default.
    if (launchIntent == null && action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
      launchIntent = DeepLink.fromUri(data).createIntent(this);
    }

    if (launchIntent == null) {
      launchIntent = new Intent(this, MainActivity.class);
    }

    LOG.debug("getting branch info");
    // load branch data
    String branchMetricsAPIKey = getBranchKey();
    if (branchMetricsAPIKey != null) {
      io.branch.referral.Branch.getInstance(getApplicationContext(), branchMetricsAPIKey)
          .initSession(new io.branch.referral.Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, io.branch.referral.BranchError error) {
              if (error == null) {
                // params are the deep linked params associated with the link
                // that the user clicked before showing up.

                try {
                  // getString throws when "deeplink" is absent. The catch logs it and the finally
                  // still launches the current launchIntent.
                  String deeplink_uri = referringParams.getString("deeplink");
                  LOG.debug("deeplink from Branch" + deeplink_uri);

                  if (deeplink_uri != null) {
                    DeepLink deeplink = DeepLink.fromUri(Uri.parse(deeplink_uri));
                    launchIntent = createIntentFromDeepLink(WaitForMobileConfigActivity.this, deeplink);
                  }

                } catch (Exception j) {
                  {
                    LOG.error("error parsing pdt id" + j.toString());
                  }
                } finally {
                  // Runs after success and after any parse failure, so the user always leaves this
                  // screen.
                  startActivity(launchIntent);
                  finish();
                }
              } else {
                LOG.info("MyApp error " +  error.getMessage());
                startActivity(launchIntent);
                finish();
              }
            }
          }, this.getIntent().getData(), this);
    }

    // Now launch whatever intent we are supposed to launch
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Indicate that this is the first activity
    launchIntent.putExtra(IS_FIRST_ACTIVITY_EXTRA, true);

    LOG.debug("Launching activity: " + CalvaFenLogger.describeIntent(launchIntent));
    startActivity(launchIntent);
    finish();
  }

  /**
   * Whether an activity started the app (i.e. it's the first activity).
   * @param activity The activity to check.
   * @return True if this activity was the first activity in the app.
   */
  public static boolean isFirstActivity(Activity activity) {
    // False for any activity not launched through loadBranchAndLaunch.
    return activity.getIntent().getBooleanExtra(IS_FIRST_ACTIVITY_EXTRA, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    BusProvider.register(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    BusProvider.unregister(this);
  }

  /**
   * Create an {@link Intent} which will reload the MobileConfig.
   * @param context The context that will start the activity.
   * @return An {@link Intent} which will reload the MobileConfig.
   *
   */
  public static Intent createResetIntent(Context context) {
    // Carries no action or data, so after the reload it opens MainActivity.
    Intent intent = new Intent(context, WaitForMobileConfigActivity.class);
    intent.putExtra(RESET_CONFIG_EXTRA, true);
    return intent;
  }

  @Override
  protected String getScreenName() {
    return "";
  }
}
