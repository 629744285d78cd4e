// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms.gcm). There is
// no messaging service here: register gives this app a registration id made on this machine (the
// same one for the life of the process), and getMessageType reads the intent's message_type extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    private GoogleCloudMessaging() {}

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        return REGISTRATION_ID;
    }

    public String getMessageType(Intent intent) {
        return intent.getStringExtra("message_type");
    }
}
