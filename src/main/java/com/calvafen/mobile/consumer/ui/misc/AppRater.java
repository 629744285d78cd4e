/*
 * Decides when to ask the user to rate the app, and runs the rating dialog. countLaunch counts
 * launches in the "appRaterPref" preferences and sets a due flag, which isAppLaunched reads.
 * isAppLaunched also stores the preferences in the static prefs field that countClick uses, so
 * isAppLaunched or showRatingDialog must run before countClick. countClick opens the dialog, whose
 * buttons send analytics events, open the store listing, or collect feedback that sendFeedback
 * posts with device details. The rate, dismiss, feedback-dismiss and submit buttons set
 * "do_not_show_again"; after that, countLaunch returns at once and countClick shows nothing.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.GcmRegistration;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.notifications.NotificationHelper;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstallationInformationModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppRater {
	/**
	 * Static state shared by all calls: showRatingDialog sets installationId and
	 * notificationCounts, and its listeners and sendFeedback read them later.
	 */
	private static String installationId;
	/**
	 * Set by isAppLaunched and showRatingDialog and read by countClick, which needs one of them to
	 * have run first.
	 */
	private static SharedPreferences prefs;
	private static NotificationHelper notificationCounts;
	
	// Counts launches of the main activity and of other callers
	public static void countLaunch(final Context context) {
		// Mode 0 is MODE_PRIVATE; every method here uses this same preferences file.
		SharedPreferences prefs = context.getSharedPreferences("appRaterPref", 0);
		// Once the user has opted out, launches stop being counted.
		if (prefs.getBoolean("do_not_show_again", false)) { return; }
		
		SharedPreferences.Editor editor = prefs.edit();
		long mainActivityCount = prefs.getLong("launchCountMainActivity", 0);
		long cartCount = prefs.getLong("launchCountCart", 0);

		// The caller is chosen by the Context's class name: a MainActivity adds to the main
		// counter, and any other class, such as a cart screen, adds to the cart counter.
		String callsite = context.getClass().getSimpleName();
		if(callsite.equals(MainActivity.class.getSimpleName())){
			mainActivityCount = prefs.getLong("launchCountMainActivity", 0) + 1;
			editor.putLong("launchCountMainActivity", mainActivityCount);
		}else{
			cartCount = prefs.getLong("launchCountCart", 0) + 1;
			editor.putLong("launchCountCart", cartCount);
		}
		
		// A stored 0 means no launch has been recorded yet, so the first call saves the current
		// time and later calls keep it.
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}	
		
		// Mark the rate dialog as due once enough launches have been counted
		if (mainActivityCount >= 5 
				|| cartCount >= 2) {
			// The added delay is zero days, so this passes whenever the clock is not before the
			// first launch. The flag is set on the fifth main launch or the second cart launch,
			// whichever comes first.
			if (System.currentTimeMillis() >= TimeUnit.DAYS.toMillis(0) + date_firstLaunch) {
				editor.putBoolean("app_launched_n_time", true);
			}
		}
		
		// apply writes in the background; the flag is only read later, through isAppLaunched.
		editor.apply();
	}
	
	public static boolean isAppLaunched(final Context context){
		// Caches the preferences for countClick as a side effect of the check.
		prefs = context.getSharedPreferences("appRaterPref", 0);
		return prefs.getBoolean("app_launched_n_time", false);
	}
	
	public static void countClick(final Context context) {
		// The value is read before the increment, so the test below sees the old count. Calls with
		// stored counts 0, 1, 2 do nothing; the fourth call (stored 3) and each later one open the
		// dialog until the user opts out.
		int clicks = prefs.getInt("clicks_after_n_launnches", 0);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("clicks_after_n_launnches", clicks + 1);
		editor.apply();
		if (!prefs.getBoolean("do_not_show_again", false) && clicks >= 3) {
			// Passing this editor makes the dialog's opt-out write go to the same preferences
			// file.
			showRatingDialog(context, editor);
		}
	}

	/**
	 * One dialog holds three frames that the buttons switch between: rate-it first, then the
	 * feedback form, then the thank-you frame. If editor is null, the dialog works but no choice
	 * is saved.
	 */
	public static void showRatingDialog(final Context context, final SharedPreferences.Editor editor) {
		prefs = context.getSharedPreferences("appRaterPref", 0);
		// Assigned here because sendFeedback reads it when feedback is submitted.
		notificationCounts = new NotificationHelper(context);
		final String packageName = context.getPackageName();
		installationId = CalvaFenApplication.getInstance().getInstallationId();
		
		final View view = View.inflate(context, R.layout.dialog_app_rate, null);
		
		final Button rateItBtn = (Button) view.findViewById(R.id.btn_yes_rate_it);
		final Button feedbackBtn = (Button) view.findViewById(R.id.btn_no_leave_feedback);
		final Button dismissBtn = (Button) view.findViewById(R.id.btn_dismiss);
		final TextView headerText = (TextView) view.findViewById(R.id.tv_app_rate_header);
		final TextView statementText = (TextView) view.findViewById(R.id.tv_app_rate_statement);
		final ImageView appLogo = (ImageView) view.findViewById(R.id.app_logo);
		final LinearLayout rateItFrame = (LinearLayout) view.findViewById(R.id.rate_it_frame);
		final LinearLayout feedbackFrame = (LinearLayout) view.findViewById(R.id.feedback_frame);
		final LinearLayout thankYouFrame = (LinearLayout) view.findViewById(R.id.thank_you_frame);
		final Button submitButton = (Button) view.findViewById(R.id.btn_submit);
		final Button dismissFeedback = (Button) view.findViewById(R.id.btn_dismiss_feedback);
		final Button closeButton = (Button) view.findViewById(R.id.btn_close);
		final EditText feedbackTxt = (EditText) view.findViewById(R.id.et_feedback);
		final EditText emailText = (EditText) view.findViewById(R.id.et_email);
		
		headerText.setText(getString(context, R.string.enjoy_shopping) + " " + getString(context, R.string.app_name) + "?");
		statementText.setText(getString(context, R.string.recommend) + " " + getString(context, R.string.app_name) + " " + getString(context, R.string.recommend_last_part));
		appLogo.setImageResource(R.drawable.logo);
		
		final AnalyticsHelper analyticsHelper = CalvaFenApplication.getInstance().getAdobeTracker();
		analyticsHelper.sendScreen("IN_APP_RATING");
		
		// Styles are applied to the whole inflated tree before the dialog takes it as content.
		MobileConfigManager.getInstance().getStyler().applyStyles((ViewGroup) view.getRootView());
		
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(view);
		
    	// A single map is shared by every listener below; it sends the installation id under the
    	// "eVar3" key.
    	final HashMap<String, Object> properties = new HashMap<String, Object>();
  		properties.put("eVar3", installationId);
  		
  		analyticsHelper.track(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_SHOWN));
		
		rateItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               	//rated the app clicked.
            	analyticsHelper.sendScreen("IN_APP_RATING_RATE_IT");      	
            	analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.YES_RATE_IT, installationId), properties);
            	
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // No app can open the store link; the choice is still saved below.
                }
                neverShowAgain(editor);
                dialog.dismiss();
            }
        });
                
		feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.NO_FEEDBACK, installationId), properties);
            	
            	// Switches frames inside the same dialog; nothing is saved yet, so only a later
            	// button records the choice.
            	feedbackFrame.setVisibility(View.VISIBLE);
            	rateItFrame.setVisibility(View.GONE);
            }
        });
		
		dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_DISMISS, installationId), properties);
            	
            	neverShowAgain(editor);
                dialog.dismiss();
            }
        });
		
		submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	analyticsHelper.sendScreen("IN_APP_RATING_THANK_YOU");
            	analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_FEEDBACK_SUBMIT, installationId), properties);
            	
            	// The opt-out is saved before the feedback is sent, so it sticks whatever the
            	// request's outcome.
            	neverShowAgain(editor);
            	String feedback = feedbackTxt.getText().toString();
            	String email = emailText.getText().toString();
            	// The request is asynchronous; the thank-you frame appears without waiting for the
            	// server.
            	sendFeedback(context, feedback, email);
            	            	
            	thankYouFrame.setVisibility(View.VISIBLE);
            	feedbackFrame.setVisibility(View.GONE);
            }
        });
		
		dismissFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	analyticsHelper.trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.INAPP_RATING_FEEDBACK_DISMISS, installationId), properties);
            	
            	neverShowAgain(editor);
                dialog.dismiss();
            }
        });
		
		closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only dismisses; the opt-out was already saved when feedback was submitted.
                dialog.dismiss();
            }
        });        
        
        dialog.show();   
	}
	
	/**
	 * Fire-and-forget: the success listener does nothing and errors go to an ApiErrorListener2. It
	 * reads notificationCounts, so it only works after showRatingDialog has run.
	 */
	private static void sendFeedback(Context context, String feedback, String email){
		final FeedbackRequest request = new FeedbackRequest();
		InstallationInformationModel device = new InstallationInformationModel();
		device.setInstallationId(installationId);
		// orNull gives null when no push registration id is stored.
		device.setPushRegistrationId(GcmRegistration.getStoredRegistrationId().orNull());
		device.setDeviceOSVersion(CalvaFenApplication.getInstance().getOsVersion());
		device.setAppVersion(CalvaFenApplication.getInstance().getVersionName());
		device.setApiVersion(1);
		device.setScreenWidth(CalvaFenApplication.getInstance().getScreenWidth());
		device.setScreenHeight(CalvaFenApplication.getInstance().getScreenHeight());
		device.setDeviceModel(CalvaFenApplication.getInstance().getModel());
		device.setDeviceManufacturer(CalvaFenApplication.getInstance().getManufacturer());
		device.setAppAvailableMemory(CalvaFenApplication.getInstance().getMemoryClassMb());
		device.setDeviceTotalMemory(CalvaFenApplication.getInstance().getTotalMemoryMb());
		device.setAndroidDeviceId(CalvaFenApplication.getInstance().getAndroidId());
		device.setAndroidSdkVersion(CalvaFenApplication.getInstance().getSdkVersion());
		// The notification settings are sent as the strings "TRUE" or "FALSE", not as booleans.
		device.setNewNotifications(booleanToString(notificationCounts.isPromotionalEnabled()));
		device.setNearbyNotifications(booleanToString(notificationCounts.isInStoreEnabled()));
		device.setExpiringNotifications(booleanToString(notificationCounts.isExpiringEnabled()));
		device.setTimeZone(CalvaFenApplication.getInstance().getTimeZoneName());
		device.setStatus("ACTIVE");
		device.setNotes("");
        request.setDevice(device);
        request.setEmail(email);
        request.setFeedback(feedback);
        ApiRequestFactory.sendFeedback(request, new Response.Listener<FeedbackResponse>() {
			@Override
			public void onResponse(FeedbackResponse response) {			
			}
		}, new ApiErrorListener2());
	}
	
	private static String getString(Context context, int resId){
		return context.getResources().getString(resId);
	}
	
	private static String booleanToString(boolean bool){
		return bool? "TRUE" : "FALSE";
	}
	
	private static void neverShowAgain(SharedPreferences.Editor editor) {
		if (editor != null) {
			editor.putBoolean("do_not_show_again", true);
			// commit writes synchronously, so the flag is on disk before the dialog closes.
			editor.commit();
		}
	}
}
