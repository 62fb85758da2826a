/*
 * Stand-in for the Azure messaging library's NotificationHub (stubs/, see README): records each
 * registration (hub name, connection string, push token) in the shared preferences
 * "notification_hub", where a run can read it, instead of sending it to a hub.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.UUID;

public class NotificationHub {
    private final String hubName;
    private final String connectionString;
    private final Context context;

    public NotificationHub(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
        this.connectionString = connectionString;
        this.context = context;
    }

    public String register(String pushToken) {
        String registrationId = UUID.randomUUID().toString();
        context.getSharedPreferences("notification_hub", Context.MODE_PRIVATE).edit()
                .putString("hub", hubName)
                .putString("connection", connectionString)
                .putString("token", pushToken)
                .putString("registration", registrationId)
                .apply();
        return registrationId;
    }
}
