/*
 * Forwards each incoming GCM broadcast to this app's message service and keeps the device awake
 * until that service finishes.
 */
package com.calvafen.mobile.consumer.broadcastreceivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calvafen.mobile.consumer.intentservices.GcmIntentService;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

/**
 * Hands each GCM message to GcmIntentService under a wake lock; the service releases it through
 * completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final CalvaFenLogger log = new CalvaFenLogger(GcmBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("Got GCM intent: " + CalvaFenLogger.describeIntent(intent));
        // Names the service class in this package explicitly, so the message goes only to this
        // app's service.
        ComponentName componentName = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(componentName));
        // Marks the broadcast as handled for its sender.
        setResultCode(Activity.RESULT_OK);
    }
}
