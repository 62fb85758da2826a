/*
 * Tests on MainActivity, run against the Server helper. Each setUp starts an empty server with
 * three users, of which only boss is an admin, and two approved trees: one from the app spotted by
 * u1, and one from Facebook spotted by a plain name. openSignedInAs signs in if a user is given,
 * builds the activity, opens the View_tree fragment for one tree, and waits until the details and
 * the menu are ready. The tests then check when Edit and Claim show, that saving an edit updates
 * the same record and clears its approval, and that a claim is stored even when the user leaves
 * first.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Editing a tree from its details, and claiming a Facebook tree. */
@RunWith(RobolectricTestRunner.class)
public class TreeEditAndClaimTest {
    /**
     * Replaced on every openSignedInAs call, so after a second call menu() reads the newest
     * activity.
     */
    MainActivity activity;
    JsonObject appTree;
    JsonObject facebookTree;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty server, so counts asserted later, such as two trees or
        // one claim, include only these posts.
        Server.startEmpty();
        Server.post("User", "{\"userid\":\"u1\",\"nickname\":\"Bert\"}");
        Server.post("User", "{\"userid\":\"u2\",\"nickname\":\"Anna\"}");
        // boss is the only user with is_admin set; the Edit test expects it to see Edit on a tree
        // u1 spotted.
        Server.post("User", "{\"userid\":\"boss\",\"nickname\":\"Baas\",\"is_admin\":true}");
        // The server's reply is kept because its id field is used to open the tree and to compare
        // records later.
        appTree = Server.post("Boom", "{\"street\":\"Meir\",\"number\":\"10\",\"city\":\"Antwerpen\",\"country\":\"België\","
                + "\"latitude\":51.22,\"longitude\":4.4,\"source\":\"App\",\"spotted_by\":\"u1\",\"approved\":true}");
        // spotted_by here is a plain name, not a user id; the claim test expects it copied into
        // the claim's name field.
        facebookTree = Server.post("Boom", "{\"street\":\"Kerkstraat\",\"number\":\"3\",\"city\":\"Gent\",\"country\":\"België\","
                + "\"latitude\":51.05,\"longitude\":3.72,\"source\":\"Facebook\",\"spotted_by\":\"Jan\",\"approved\":true}");
    }

    /** Starts the app signed in (or not, for null) and opens the tree's details from the list. */
    void openSignedInAs(String userid, JsonObject tree) throws Exception {
        // With null the app stays signed out, and there is no logged-in user to wait for below.
        if (userid != null) {
            AddTreeTest.signIn(RuntimeEnvironment.getApplication(), userid);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (userid != null) {
            // Waiting here keeps the details from opening before the user is known, since the Edit
            // and Claim items asserted later depend on who is signed in.
            Server.waitUntil(() -> activity.getLoggedInUser() != null);
        }
        activity.setTreeToView(tree.get("id").getAsString());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();
        // Only once the map button is enabled and an Edit item exists are the visibility
        // assertions read from a finished menu.
        Server.waitUntil(() -> activity.findViewById(R.id.button_view_map) != null
                && activity.findViewById(R.id.button_view_map).isEnabled() && menu().findItem(R.id.Edit) != null);
    }

    Menu menu() {
        return Server.optionsMenu(activity);
    }

    @Test
    public void editItemShowsOnlyForTheSpotterOrAnAdmin() throws Exception {
        // u1 is the spotter, u2 is another user and boss is an admin, so the expected results are
        // visible, hidden, visible.
        openSignedInAs("u1", appTree);
        assertTrue(menu().findItem(R.id.Edit).isVisible());
        openSignedInAs("u2", appTree);
        assertFalse(menu().findItem(R.id.Edit).isVisible());
        openSignedInAs("boss", appTree);
        assertTrue(menu().findItem(R.id.Edit).isVisible());
        // A Facebook tree with a null spotted_by: a signed-in user who is not an admin still gets
        // no Edit.
        openSignedInAs("u2", Server.post("Boom", "{\"street\":\"Veldstraat\",\"source\":\"Facebook\",\"spotted_by\":null}"));
        assertFalse(menu().findItem(R.id.Edit).isVisible());
    }

    @Test
    public void editFillsTheFormAndUpdatesTheSameTreeUnapproved() throws Exception {
        openSignedInAs("u1", appTree);
        shadowOf(activity).clickMenuItem(R.id.Edit);
        // The form counts as ready once the street field is filled with the tree's own street.
        Server.waitUntil(() -> activity.findViewById(R.id.streetname) != null
                && ((EditText) activity.findViewById(R.id.streetname)).getText().toString().equals("Meir"));
        assertEquals("51.22", ((EditText) activity.findViewById(R.id.latitude)).getText().toString());
        assertEquals(activity.getString(R.string.title_Edittree), activity.getTitle().toString());
        ((EditText) activity.findViewById(R.id.streetname)).setText("Leysstraat");
        // After saving, the details come back, and their address line starts with the new street.
        shadowOf(activity).clickMenuItem(R.id.Save);
        Server.waitUntil(() -> {
            TextView address = (TextView) activity.findViewById(R.id.tvAddress);
            return address != null && address.getText().toString().startsWith("Leysstraat");
        });
        JsonArray trees = Server.list("Boom?street=Leysstraat");
        assertEquals(1, trees.size());
        assertEquals(appTree.get("id"), trees.get(0).getAsJsonObject().get("id"));
        assertEquals("u1", trees.get(0).getAsJsonObject().get("spotted_by").getAsString());
        // The tree was approved before, so this shows that an edit clears approval.
        assertFalse(trees.get(0).getAsJsonObject().get("approved").getAsBoolean());
        assertEquals(2, Server.list("Boom").size());
    }

    @Test
    public void claimOfAFacebookTreeIsStoredAndTheItemHidden() throws Exception {
        openSignedInAs(null, facebookTree);
        // When signed out, Claim is hidden even on a Facebook tree.
        assertFalse(menu().findItem(R.id.Claim).isVisible());

        openSignedInAs("u2", facebookTree);
        assertTrue(menu().findItem(R.id.Claim).isVisible());
        shadowOf(activity).clickMenuItem(R.id.Claim);
        // The positive button confirms the claim dialog.
        AddTreeTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Server.waitUntil(() -> !menu().findItem(R.id.Claim).isVisible());
        JsonArray claims = Server.list("Claim");
        assertEquals(1, claims.size());
        JsonObject claim = claims.get(0).getAsJsonObject();
        // The stored claim links the tree's id, the claiming user, and the Facebook spotter's
        // name.
        assertEquals(facebookTree.get("id"), claim.get("treeid"));
        assertEquals("u2", claim.get("userid").getAsString());
        assertEquals("Jan", claim.get("name").getAsString());
    }

    @Test
    public void claimIsStoredWhenTheUserLeavesBeforeItIsSent() throws Exception {
        openSignedInAs("u2", facebookTree);
        // The paused executor holds the AsyncTask upload, so the activity can be left before
        // anything is sent.
        PausedExecutorService upload = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(upload);
        shadowOf(activity).clickMenuItem(R.id.Claim);
        AddTreeTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        activity.onBackPressed();
        // The held upload runs first, then the main looper is drained so its callbacks finish
        // before the count is read.
        upload.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Server.list("Claim").size());
    }
}
