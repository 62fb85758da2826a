/*
 * Reacts to an instance-ID token refresh by logging it and starting
 * NotifRegistrationIntentService.
 */
package com.cynolia.spottersvanapenbomen;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NotifMyInstanceIDService extends InstanceIDListenerService {
    private static final String TAG = "MyInstanceIDService";

    @Override
    public void onTokenRefresh() {
        Log.i(TAG, "Refreshing GCM Registration Token");
        Intent intent = new Intent(this, NotifRegistrationIntentService.class);
        startService(intent);
    }
}
