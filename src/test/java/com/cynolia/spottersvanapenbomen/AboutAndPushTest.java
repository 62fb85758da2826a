/*
 * Runs MainActivity under Robolectric with the Server test helper to check three things: the About
 * section's mail and group links, including what happens when no app can open them; that a token
 * refresh ends in a hub registration that carries the values from NotificationSettings; and that a
 * NewTree push posts a notification whose tap reopens MainActivity on that tree. Pushes arrive as
 * broadcasts to the notifications library's receiver, and the notifications are read back from the
 * shadow NotificationManager.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The About page's links, and push registration and notifications. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndPushTest {
    /**
     * The Robolectric application context, which the helpers below use for preferences, the
     * package manager and broadcasts.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Server.startEmpty();
    }

    /**
     * Makes the shadow package manager resolve ACTION_VIEW for exactly this uri to an activity
     * named Viewer, in a package built from the scheme: an fb uri gives viewer.fb, an https uri
     * gives viewer.https. No other action or data resolves through it.
     */
    void installAppFor(String uri) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "viewer." + Uri.parse(uri).getScheme();
        app.activityInfo.name = "Viewer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
    }

    @Test
    public void aboutMailsTheDeveloperAndOpensTheFacebookGroup() throws Exception {
        // setup runs the full lifecycle, so the start section is already shown before the menu
        // click replaces it with About.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.nav_about);
        Server.waitUntil(() -> true);
        // checkActivities is still off, so Robolectric records a started intent even when no app
        // could handle it. The first click therefore yields the mail intent itself: ACTION_SENDTO
        // to the developer address, with the subject string.
        shadowOf(activity).clickMenuItem(R.id.Mail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example", mail.getDataString());
        assertEquals(activity.getString(R.string.Mail_to_developer_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // From here on, an intent that nothing resolves makes startActivity fail. The second mail
        // click therefore ends in the About page's Toast_no_mail_app.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.Mail);
        assertEquals(activity.getString(R.string.Toast_no_mail_app), ShadowToast.getTextOfLatestToast());
        // While only the web page can be resolved, the group item opens the https link. Once an
        // app for the fb scheme is installed as well, the same item opens that link instead, so
        // the app link wins whenever something can open it.
        installAppFor("https://www.facebook.com/groups/000000000000000/");
        shadowOf(activity).clickMenuItem(R.id.Facebook);
        assertEquals("https://www.facebook.com/groups/000000000000000/", shadowOf(activity).getNextStartedActivity().getDataString());
        installAppFor("fb://group/000000000000000");
        shadowOf(activity).clickMenuItem(R.id.Facebook);
        assertEquals("fb://group/000000000000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tokenRefreshRegistersWithTheHub() {
        // onTokenRefresh does not register anything itself; it starts
        // NotifRegistrationIntentService. That intent is taken from the application's started
        // services and then run by hand through onHandleIntent on the test thread.
        Robolectric.buildService(NotifMyInstanceIDService.class).create().get().onTokenRefresh();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(NotifRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
        // The hub in the test environment leaves what it registered in the notification_hub
        // preferences. The checks expect the hub name and connection string from
        // NotificationSettings, and the same token InstanceID gives for the sender id.
        SharedPreferences hub = context.getSharedPreferences("notification_hub", Context.MODE_PRIVATE);
        assertEquals(NotificationSettings.HubName, hub.getString("hub", null));
        assertEquals(NotificationSettings.HubListenConnectionString, hub.getString("connection", null));
        assertEquals(InstanceID.getInstance(context).getToken(NotificationSettings.SenderId, "GCM"), hub.getString("token", null));
    }

    /**
     * Builds a push in the form the push library delivers it: a RECEIVE broadcast aimed at its
     * NotificationsBroadcastReceiver, with type, message and info extras. The receiver passes it
     * to the handler that MainActivity registers in onCreate, so a MainActivity is built before
     * any push is sent.
     */
    void push(String type, String message, String info) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setComponent(new ComponentName(context, NotificationsBroadcastReceiver.class))
                .putExtra("type", type).putExtra("message", message).putExtra("info", info);
        context.sendBroadcast(push);
        Server.waitUntil(() -> true);
    }

    @Test
    public void newTreePushPostsANotificationThatOpensTheTree() throws Exception {
        JsonObject tree = Server.tree("Kouter", "Gent", 51.05, 3.72);
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // A push whose type is not NewTree posts nothing, so the count stays at zero.
        push("Other", "Iets anders", tree.get("id").getAsString());
        assertEquals(0, notifications.size());

        push("NewTree", "Er is een nieuwe boom toegevoegd in Gent!", tree.get("id").getAsString());
        Thread.sleep(5); // the notification id is the time in milliseconds
        // This push names a tree the server does not hold, yet it still gets its own notification,
        // which makes two in all.
        push("NewTree", "Er is een nieuwe boom toegevoegd in Brugge!", "brugge");
        assertEquals(2, notifications.size());
        android.app.Notification posted = null;
        // Each notification is matched by its text, not by its position. The one that mentions
        // Gent must carry the Kouter tree's id as info and the other must carry brugge; the Gent
        // one is kept for the tap.
        for (android.app.Notification each : notifications.getAllNotifications()) {
            boolean gent = each.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString().contains("Gent");
            assertEquals(gent ? tree.get("id").getAsString() : "brugge", shadowOf(each.contentIntent).getSavedIntent().getStringExtra("info"));
            posted = gent ? each : posted;
        }

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // A MainActivity started with the saved content intent runs handleIntent from onCreate.
        // That opens View_tree only when the intent has notification set to true and type NewTree,
        // and it takes the tree id from info. An address starting with Kouter therefore shows that
        // the tree from Server.tree was loaded.
        final MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Server.waitUntil(() -> opened.findViewById(R.id.tvAddress) != null
                && ((TextView) opened.findViewById(R.id.tvAddress)).getText().toString().startsWith("Kouter"));
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof View_tree);
    }
}
