/*
 * Robolectric tests that start MainActivity against the local TableServer. They check that trees
 * posted before or after start appear as map markers, that the refresh menu item loads new rows,
 * that tapping a marker opens that tree's address, and that each navigation item puts its section
 * fragment into the container. Each test begins with emptied tables, so the marker counts equal
 * the rows posted in that test.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start on the map, and reaching every section. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Emptying before each test keeps rows from earlier tests off the map, and the exact child
        // counts below depend on that.
        Server.startEmpty();
    }

    /** The topmost marker at the tree's place, the one a tap there reaches. */
    static View markerAt(MapView map, JsonObject tree) {
        // Walks from the last child down, so when several markers share a position the one drawn
        // on top is returned. Every child's tag must be a Marker, and positions are compared with
        // exact double equality, so the tree's coordinates must match the marker's bit for bit.
        for (int i = map.getChildCount() - 1; i >= 0; i--) {
            Marker marker = (Marker) map.getChildAt(i).getTag();
            if (marker.getPosition().latitude == tree.get("latitude").getAsDouble()
                    && marker.getPosition().longitude == tree.get("longitude").getAsDouble()) {
                return map.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void startShowsTreesOnMapRefreshesAndOpensDetails() throws Exception {
        JsonObject first = Server.tree("Kerkstraat", "Gent", 51.05, 3.72);
        Server.tree("Meir", "Antwerpen", 51.22, 4.40);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MapView map = (MapView) activity.findViewById(R.id.mMapView);
        Server.waitUntil(() -> map.getChildCount() == 2);
        assertTrue(markerAt(map, first) != null);

        final JsonObject added = Server.tree("Grote Markt", "Brussel", 50.85, 4.35);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        Server.waitUntil(() -> markerAt(map, added) != null);
        // Three children, not more, shows the refresh added the new tree without duplicating the
        // two already shown.
        assertEquals(3, map.getChildCount());

        markerAt(map, first).performClick();
        Server.waitUntil(() -> {
            TextView address = (TextView) activity.findViewById(R.id.tvAddress);
            // Server.tree always posts number 1, so the address of the tapped tree starts with its
            // street followed by 1.
            return address != null && address.getText().toString().startsWith("Kerkstraat 1");
        });
    }

    @Test
    public void everySectionOpensInTheContainer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.nav_list_of_trees, R.id.nav_add_tree, R.id.nav_users, R.id.nav_profile, R.id.nav_about, R.id.nav_map};
        Class<?>[] sections = {ListOfTrees.class, AddTree.class, ListOfUsers.class, Profile_fragment.class, About.class, Map.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            // Idling the main looper once lets the pending fragment transaction commit before the
            // container is read.
            Server.waitUntil(() -> true);
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(sections[i], shown.getClass());
        }
    }
}
