/*
 * Takes a received broadcast (logged as the boot intent) and starts two wakeful intent services,
 * one after the other: first the geofence registration service, then the geofence update service.
 * Both are addressed by explicit component names in this app's package, and both keep the received
 * Intent's action and extras.
 */
package com.calvafen.mobile.consumer.broadcastreceivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calvafen.mobile.consumer.intentservices.RegisterGeofencesIntentService;
import com.calvafen.mobile.consumer.intentservices.UpdateGeofencesIntentService;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final CalvaFenLogger log = new CalvaFenLogger(BootBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("Got boot intent: " + CalvaFenLogger.describeIntent(intent));
        // The stored geofences are registered again at once; the update then fetches fresh ones.
        startWakefulService(context, new Intent(intent).setComponent(
                new ComponentName(context.getPackageName(), RegisterGeofencesIntentService.class.getName())));
        // The register call above worked on a copy of the Intent, so retargeting the original here
        // does not change what that service received.
        startUpdateGeofences(context, intent);
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Retargets the passed Intent in place rather than copying it. startWakefulService then holds
     * a wake lock until the service completes the wakeful intent.
     */
    private void startUpdateGeofences(Context context, Intent intent) {
        ComponentName componentName = new ComponentName(context.getPackageName(), UpdateGeofencesIntentService.class.getName());
        startWakefulService(context, intent.setComponent(componentName));
    }

}
