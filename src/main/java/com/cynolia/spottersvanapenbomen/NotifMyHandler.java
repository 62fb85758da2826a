/*
 * Turns incoming push messages into system notifications. onReceive reads the message, type and
 * info strings from the bundle and keeps the context for sendNotification, which acts only on the
 * "NewTree" type. Tapping the notification opens MainActivity with those values as extras.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.util.Date;

public class NotifMyHandler extends NotificationsHandler {

    /**
     * Set on each onReceive before sendNotification runs, which needs it for the intent and the
     * system service.
     */
    Context ctx;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    String TYPE_NEW_TREE = "NewTree";

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        String message = bundle.getString("message");
        String type = bundle.getString("type");
        String info = bundle.getString("info");
        sendNotification(message,type,info);
    }

    private void sendNotification(String msg, String type, String info) {

        // Any other type is dropped without a notification.
        if(type.equals(TYPE_NEW_TREE))
        {
            Intent intent = new Intent(ctx, MainActivity.class);
            // CLEAR_TOP closes activities above an existing MainActivity instead of starting
            // another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Extras carried to MainActivity: a notification marker plus the pushed type and info.
            intent.putExtra("notification", true);
            intent.putExtra("type",type);
            intent.putExtra("info",info);


            mNotificationManager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);

            //time-based id so every notification gets its own
            int key =  (int) (new Date().getTime() % Integer.MAX_VALUE);

            // FLAG_ONE_SHOT lets this pending intent fire only once. The id as request code keeps
            // each notification's own extras, which a shared code would reuse from an earlier one.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, key,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(ctx)
                            .setSmallIcon(R.drawable.my_logo_notif)
                            .setContentTitle("Spotters van Apenbomen")

                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setSound(defaultSoundUri)

                            .setContentText(msg)

                            .setAutoCancel(true)

                    ;

            mBuilder.setContentIntent(contentIntent);

            // key is the clock in milliseconds taken modulo Integer.MAX_VALUE, so it fits an int;
            // for example, a time of 2147483650 gives id 3. Posting with an id that is already
            // shown would replace that notification.
            mNotificationManager.notify(key,mBuilder.build());
        }

    }
}
