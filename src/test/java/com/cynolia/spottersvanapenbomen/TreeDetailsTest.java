/*
 * Robolectric tests of the View_tree details fragment. open builds MainActivity, selects a posted
 * tree by id and adds the fragment to the container. The tests then check how App and Facebook
 * trees show spotter, adder, dates, address and location, and that the Street View and map buttons
 * start their activities without menu items. setUp posts the one user whose userid the trees refer
 * to.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.fakes.RoboMenu;

/** A tree's details, and its Street View and map buttons. */
@RunWith(RobolectricTestRunner.class)
public class TreeDetailsTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Server.startEmpty();
        Server.post("User", "{\"userid\":\"u1\",\"nickname\":\"Bert\"}");
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void open(JsonObject tree) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setTreeToView(tree.get("id").getAsString());
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, new View_tree()).commit();
        // The test waits until the map button is enabled, which each test here takes as the sign
        // that the tree's details are shown.
        Server.waitUntil(() -> activity.findViewById(R.id.button_view_map) != null
                && activity.findViewById(R.id.button_view_map).isEnabled());
    }

    @Test
    public void appTreeShowsSpotterNicknameAndLocation() throws Exception {
        open(Server.post("Boom", "{\"street\":\"Meir\",\"number\":\"10\",\"postalcode\":\"2000\",\"city\":\"Antwerpen\","
                + "\"country\":\"België\",\"latitude\":51.22,\"longitude\":4.4,\"altitude\":12.5,\"tilt\":10,\"bearing\":90,"
                + "\"date_spotted\":\"05/03/2021\",\"date_last_edited\":\"05/03/2021\",\"source\":\"App\",\"spotted_by\":\"u1\"}"));
        // With source App, spotted_by holds a user id, which is shown as that user's nickname once
        // the lookup returns.
        Server.waitUntil(() -> text(R.id.tvSpottedBy).equals("Bert"));
        // The address puts street and number, then postal code and city, then country on three
        // lines.
        assertEquals("Meir 10\n2000 Antwerpen\nBelgië", text(R.id.tvAddress));
        assertEquals("05/03/2021", text(R.id.tvDateSpotted));
        assertEquals(View.GONE, activity.findViewById(R.id.tvDateLastEdited).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvAddedBy).getVisibility());
        // The location lists latitude and longitude, a Hoogte line from altitude, and a Helling
        // and richting line from tilt and bearing; the integer inputs 10 and 90 print as 10.0 and
        // 90.0.
        assertEquals("51.22, 4.4\nHoogte: 12.5\nHelling: 10.0, richting: 90.0", text(R.id.tvLocation));
    }

    @Test
    public void facebookTreeShowsNameAddedByAndDates() throws Exception {
        open(Server.post("Boom", "{\"street\":\"Kerkstraat\",\"city\":\"Gent\",\"latitude\":51.05,\"longitude\":3.72,"
                + "\"date_spotted\":\"01/01/2000\",\"date_last_edited\":\"06/03/2021\",\"extra_info\":\"Naast de kerk\","
                + "\"source\":\"Facebook\",\"spotted_by\":\"Jan\",\"added_by\":\"u1\"}"));
        // With source Facebook, spotted_by is shown as given, and added_by is the user id resolved
        // to a nickname.
        Server.waitUntil(() -> text(R.id.tvAddedBy).equals("Bert"));
        assertEquals("Jan", text(R.id.tvSpottedBy));
        // The spotted date 01/01/2000 is shown as the fixed text asserted here, not as a date.
        assertEquals("Onbekend", text(R.id.tvDateSpotted));
        assertEquals("06/03/2021", text(R.id.tvDateLastEdited));
        assertEquals("Naast de kerk", text(R.id.tvExtraInfo));
        // Without altitude the Hoogte line is left out, and missing tilt and bearing show as 0.0.
        assertEquals("51.05, 3.72\nHelling: 0.0, richting: 0.0", text(R.id.tvLocation));
    }

    @Test
    public void streetViewAndMapButtonsOpenViewModes() throws Exception {
        open(Server.tree("Meir", "Antwerpen", 51.22, 4.4));

        activity.findViewById(R.id.button_view_streetview).performClick();
        Intent streetViewIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetView.class.getName(), streetViewIntent.getComponent().getClassName());
        StreetView streetView = Robolectric.buildActivity(StreetView.class, streetViewIntent).setup().get();
        RoboMenu menu = new RoboMenu(streetView);
        streetView.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
        // MystreetViewPanorama may still be null right after setup, so the test waits; latitudes
        // are compared with a 1e-9 tolerance.
        Server.waitUntil(() -> streetView.MystreetViewPanorama != null);
        assertEquals(51.22, streetView.MystreetViewPanorama.getLocation().position.latitude, 1e-9);

        activity.findViewById(R.id.button_view_map).performClick();
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        // The map button passes Mode View; in that mode location_choser adds no menu items and
        // shows one marker, at the tree's longitude.
        assertEquals("View", mapIntent.getStringExtra("Mode"));
        location_choser choser = Robolectric.buildActivity(location_choser.class, mapIntent).setup().get();
        menu = new RoboMenu(choser);
        choser.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
        MapView map = (MapView) choser.findViewById(R.id.choserMapView);
        assertEquals(1, map.getChildCount());
        assertEquals(4.4, ((Marker) map.getChildAt(0).getTag()).getPosition().longitude, 1e-9);
    }
}
