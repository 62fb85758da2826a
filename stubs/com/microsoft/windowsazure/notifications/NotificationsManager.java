/*
 * Stand-in for the Azure notifications library's NotificationsManager (stubs/, see README):
 * remembers which handler class takes the pushes that NotificationsBroadcastReceiver receives.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public final class NotificationsManager {
    static final String PREFERENCES = "notifications_manager";
    static final String HANDLER = "handler";

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String senderId,
            Class<? extends NotificationsHandler> handlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER, handlerClass.getName()).apply();
    }
}
