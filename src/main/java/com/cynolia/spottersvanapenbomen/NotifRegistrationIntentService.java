/*
 * Gets the push token and registers it with the notification hub named in NotificationSettings.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

public class NotifRegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public NotifRegistrationIntentService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread, so the blocking token fetch and hub registration
     * stay off the main thread. The token is asked for with the same sender id that MainActivity
     * passes to NotificationsManager, and the hub's answer, the registration id, is only logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(NotificationSettings.SenderId, "GCM");
        NotificationHub hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, this);
        String registrationID = hub.register(token);
        Log.i(TAG, "Registered with the notification hub: " + registrationID);
    }
}
