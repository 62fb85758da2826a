/*
 * Robolectric tests of the people side of MainActivity. They cover an admin approving and
 * disapproving trees from the list, where a notification row appears only when the approval dialog
 * is confirmed. They also cover the user list sorted by nickname and leading into a user's profile
 * and trees, and signing in with a typed name, editing the nickname and signing out. Each test
 * posts its rows, calls start, drives menus, switches and dialogs, and then waits with
 * Server.waitUntil for the server or the views to change.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Admin approval, the users and their profiles, sign-in and the own profile. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    /**
     * Set by start and read by text; it is null until start runs.
     */
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Server.startEmpty();
    }

    MainActivity start() {
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Casts without checking, so a missing view throws; inside a waitUntil condition, that
     * exception ends the wait and fails the test.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expects the latest alert dialog's custom view to be an EditText; the text is set before
     * BUTTON_POSITIVE goes to AddTreeTest.clickDialogButton, so it is already in the field when
     * the dialog is confirmed.
     */
    static void typeInDialog(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        AddTreeTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void adminSwitchApprovesWithOptionalNotificationAndDisapproves() throws Exception {
        Server.post("User", "{\"userid\":\"boss\",\"nickname\":\"Baas\",\"is_admin\":true}");
        JsonObject gent = Server.post("Boom", "{\"street\":\"Kerkstraat\",\"city\":\"Gent\",\"approved\":false}");
        Server.post("Boom", "{\"street\":\"Meir\",\"city\":\"Antwerpen\",\"approved\":false}");
        AddTreeTest.signIn(RuntimeEnvironment.getApplication(), "boss");
        start();
        // The tree list is opened only after get_is_admin reports true for the signed-in admin.
        Server.waitUntil(activity::get_is_admin);
        shadowOf(activity).clickMenuItem(R.id.nav_list_of_trees);
        Server.waitUntil(() -> activity.findViewById(R.id.listView) != null
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
        ListView list = (ListView) activity.findViewById(R.id.listView);

        // Row 0 is the first unapproved tree posted here, as the comparison of the notification's
        // info with its id shows.
        Switch approve = (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switchApproved);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.setChecked(true);
        AddTreeTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Both counts must reach one: confirming with the positive button approves the row and
        // posts a notification that carries its id and names its city.
        Server.waitUntil(() -> Server.list("Notification").size() == 1 && Server.list("Boom?approved=true").size() == 1);
        JsonObject notification = Server.list("Notification").get(0).getAsJsonObject();
        assertEquals("NewTree", notification.get("type").getAsString());
        assertEquals(gent.get("id"), notification.get("info"));
        assertEquals("Er is een nieuwe boom toegevoegd in Gent!", notification.get("message").getAsString());

        Switch second = (Switch) list.getAdapter().getView(1, null, list).findViewById(R.id.switchApproved);
        second.setChecked(true);
        // Declining the dialog still approves the second tree, which the approved count of two
        // confirms, but it adds no notification, which the final count of one checks.
        AddTreeTest.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Server.waitUntil(() -> Server.list("Boom?approved=true").size() == 2);
        approve = (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switchApproved);
        assertTrue(approve.isChecked());
        // Unchecking needs no dialog button; the wait only checks that the row turns unapproved
        // again.
        approve.setChecked(false);
        Server.waitUntil(() -> Server.list("Boom?approved=false").size() == 1);
        assertEquals(gent.get("id"), Server.list("Boom?approved=false").get(0).getAsJsonObject().get("id"));
        assertEquals(1, Server.list("Notification").size());
    }

    @Test
    public void usersAreSortedAndOpenTheirProfileAndTrees() throws Exception {
        // The users are posted in the reverse of the expected list order, so the list must sort by
        // nickname rather than keep insertion order.
        Server.post("User", "{\"userid\":\"u1\",\"nickname\":\"Wim\"}");
        Server.post("User", "{\"userid\":\"u2\",\"nickname\":\"Anna\"}");
        Server.post("Boom", "{\"street\":\"Meir\",\"number\":\"10\",\"city\":\"Antwerpen\",\"spotted_by\":\"u1\",\"source\":\"App\"}");
        Server.post("Boom", "{\"street\":\"Leie\",\"city\":\"Gent\",\"spotted_by\":\"u1\",\"source\":\"App\"}");
        Server.post("Boom", "{\"street\":\"Kouter\",\"city\":\"Gent\",\"spotted_by\":\"u2\",\"source\":\"App\"}");
        start();
        shadowOf(activity).clickMenuItem(R.id.nav_users);
        Server.waitUntil(() -> ((ListView) activity.findViewById(R.id.listViewAllUsers)).getAdapter() != null);
        ListView users = (ListView) activity.findViewById(R.id.listViewAllUsers);
        assertEquals("Anna", ((TextView) users.getAdapter().getView(0, null, users)).getText().toString());
        assertEquals("Wim", ((TextView) users.getAdapter().getView(1, null, users)).getText().toString());

        // Position 1 is the second nickname in sorted order, the user who spotted two trees, so
        // the profile counter must read 2; the log-out button stays hidden on another user's
        // profile.
        users.performItemClick(null, 1, 1);
        Server.waitUntil(() -> text(R.id.number_of_trees_spotted).equals("2"));
        assertEquals("Wim", text(R.id.nickname));
        ListView trees = (ListView) activity.findViewById(R.id.mytrees);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_logout).getVisibility());
        // Position 1 in this user's tree list is the second tree posted for them.
        trees.performItemClick(null, 1, 1);
        Server.waitUntil(() -> activity.findViewById(R.id.tvAddress) != null && text(R.id.tvAddress).startsWith("Leie"));
    }

    @Test
    public void signInEditNicknameAndSignOut() throws Exception {
        // The spotted_by id is UUID.nameUUIDFromBytes of the login name's bytes, so the tree
        // counts for the user only if signing in with that name yields the same name-based id; the
        // counter reading 1 below checks this.
        Server.post("Boom", "{\"street\":\"Meir\",\"city\":\"Antwerpen\",\"spotted_by\":\"" 
                + java.util.UUID.nameUUIDFromBytes("jan.peeters".getBytes()) + "\",\"source\":\"App\"}");
        start();
        shadowOf(activity).clickMenuItem(R.id.nav_profile);
        Server.waitUntil(() -> true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout).getVisibility());

        activity.findViewById(R.id.button_login).performClick();
        typeInDialog("jan.peeters");
        Server.waitUntil(() -> text(R.id.number_of_trees_spotted).equals("1"));
        assertEquals("jan.peeters", text(R.id.nickname));
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayout).getVisibility());
        // Signing in with a new name creates exactly one User row, and the nickname starts out as
        // the login name.
        assertEquals(1, Server.list("User").size());

        shadowOf(activity).clickMenuItem(R.id.Edit);
        typeInDialog("Jan");
        Server.waitUntil(() -> text(R.id.nickname).equals("Jan"));
        assertEquals("Jan", Server.list("User").get(0).getAsJsonObject().get("nickname").getAsString());

        activity.findViewById(R.id.button_logout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayout).getVisibility());
        assertFalse(activity.is_logged_in());

        // signing in again finds the same user
        activity.findViewById(R.id.button_login).performClick();
        typeInDialog("jan.peeters");
        // Seeing the edited nickname while there is still one User row shows that the existing row
        // was found again instead of a new one being created.
        Server.waitUntil(() -> text(R.id.nickname).equals("Jan"));
        JsonArray users = Server.list("User");
        assertEquals(1, users.size());
    }
}
