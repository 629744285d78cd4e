/*
 * Routes geofence broadcasts by action. Each static factory builds a PendingIntent addressed to
 * this receiver with one of two private action strings. onReceive maps each action to an intent
 * service in this package and starts it through startWakefulService, so a wake lock is held while
 * the service runs. An Intent with a null action, or with an action it does not recognise, is
 * logged and acknowledged without starting anything.
 */
package com.calvafen.mobile.consumer.broadcastreceivers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calvafen.mobile.consumer.intentservices.GeofenceActionIntentService;
import com.calvafen.mobile.consumer.intentservices.UpdateGeofencesIntentService;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

/**
 * Broadcast receiver for handling geofence alerts or actions.
 */
public class GeofenceBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final CalvaFenLogger log = new CalvaFenLogger(GeofenceBroadcastReceiver.class);

    /**
     * Both action strings are prefixed with this class's canonical name. In the shown code they
     * are set only by the two factories below.
     */
    private static final String getDetailsAction =
            GeofenceBroadcastReceiver.class.getCanonicalName() + ".ACTION_GET_GEOFENCE_DETAILS";
    private static final String updateGeofencesAction =
            GeofenceBroadcastReceiver.class.getCanonicalName() + ".ACTION_UPDATE_GEOFENCES";

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("Got geofence intent: " + CalvaFenLogger.describeIntent(intent));

        // Returning here keeps a null intent or null action from reaching getAction().equals,
        // which would throw.
        if (intent == null || intent.getAction() == null) {
            log.debug("Got location intent with null action");
            setResultCode(Activity.RESULT_OK);
            return;
        }

        // Left unassigned until one of the two recognised actions picks a service; every other
        // case returns before it is used.
        ComponentName componentName;
        if (intent.getAction().equals(getDetailsAction)) {
            log.debug("Geofence intent is for POI geofence");
            componentName = new ComponentName(context.getPackageName(), GeofenceActionIntentService.class.getName());
        } else if (intent.getAction().equals(updateGeofencesAction)) {
            log.debug("Geofence intent is for update region geofence");
            componentName = new ComponentName(context.getPackageName(), UpdateGeofencesIntentService.class.getName());
        } else {
            log.debug("Got location intent with unknown action");
            setResultCode(Activity.RESULT_OK);
            return;
        }

        // Retargets the received Intent in place so its extras reach the chosen service unchanged.
        startWakefulService(context, intent.setComponent(componentName));
        // Reached only after a service has been started; the two early exits set the same result
        // code themselves.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Both factories use request code 0 and differ only in action. PendingIntent matching compares
     * actions, so the two stay distinct, and FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing one instead of creating a new one.
     */
    public static PendingIntent createGetDetailsIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction(getDetailsAction);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createUpdateGeofencesIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        intent.setAction(updateGeofencesAction);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
