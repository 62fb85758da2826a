/*
 * Tests the add form inside a full MainActivity under Robolectric, with trees and users held by
 * the Server test helper. It covers the order of Save's checks and the two questions asked before
 * a tree is stored, the postal code and city suggestions, filling the location from a GPS fix, the
 * geocoder, the map chooser and StreetView, and picking, removing or clearing a photo. setUp
 * stores user u1 and opens the form while nobody is signed in.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The add form, its checks, dialogs, helpers and saving. */
@RunWith(RobolectricTestRunner.class)
public class AddTreeTest {
    /**
     * Kept so that the results of StreetView and location_choser can be delivered with
     * controller.newIntent, which reaches MainActivity.onNewIntent and from there handleIntent.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** The device's geocoding service: answers every lookup with the given addresses. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Static, so its value carries over between tests;
         * geocoderTurnsAddressIntoCoordinatesAndBack, the only test that installs this shadow,
         * sets it before each lookup. Both lookups return this very list, which may be empty or
         * null.
         */
        static List<Address> addresses = new ArrayList<>();
        /**
         * The last name passed to getFromLocationName, kept so the test can check how the form
         * builds its query.
         */
        static String query;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored: every reverse lookup returns the same list.
            return addresses;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            query = locationName;
            return addresses;
        }
    }

    /**
     * Writes userid into the sign_in preferences with commit, so the value is stored before the
     * next read. MainActivity takes its sign-in state from SignIn.currentUserId, which these tests
     * feed through this entry.
     */
    static void signIn(Context context, String userid) {
        context.getSharedPreferences("sign_in", Context.MODE_PRIVATE).edit().putString("userid", userid).commit();
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Idling the main looper runs what the click posted, such as the next dialog or the saved
        // tree's screen, before the caller looks at the latest dialog again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        Server.startEmpty();
        // User u1 with nickname Bert is on the server, so a tree saved as u1 can later show Bert
        // as its spotter.
        Server.post("User", "{\"userid\":\"u1\",\"nickname\":\"Bert\"}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Nobody is signed in at this point; the first Save in
        // checksNameEveryMissingFieldInOneToast relies on that.
        shadowOf(activity).clickMenuItem(R.id.nav_add_tree);
        Server.waitUntil(() -> true);
    }

    /** Signs in, then opens a new form, which reads the user id when it opens. */
    void openFormSignedInAs(String userid) throws Exception {
        signIn(activity, userid);
        shadowOf(activity).clickMenuItem(R.id.nav_add_tree);
        Server.waitUntil(() -> true);
    }

    /**
     * Fills every field a non-admin needs and leaves the postal code empty, so Save gets past its
     * checks and on to its questions.
     */
    void fillValidTreeSignedInAs(String userid) throws Exception {
        openFormSignedInAs(userid);
        fill(R.id.streetname, "Meir");
        fill(R.id.number, "10");
        fill(R.id.city, "Antwerpen");
        fill(R.id.etcountry, "België");
        fill(R.id.latitude, "51.22");
        fill(R.id.longitude, "4.4");
    }

    EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    void fill(int id, String text) {
        field(id).setText(text);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksNameEveryMissingFieldInOneToast() throws Exception {
        // Save checks sign-in first, then the network, then the fields. It stops at the first step
        // that fails and shows a single toast for it.
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertEquals(activity.getString(R.string.Toast_message_login_before_adding_tree), toast());

        signIn(activity, "u1");
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network makes MainActivity.is_connected false. The saved NetworkInfo is
        // put back afterwards so the later Saves get past this step.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertEquals(activity.getString(R.string.Toast_no_internet_connection), toast());
        shadowOf(network).setActiveNetworkInfo(connected);

        ((RadioButton) activity.findViewById(R.id.radio_facebook)).setChecked(true);
        // Choosing this radio button shows the spotter name field and makes it required.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ET_spotted_by).getVisibility());
        // Latitude 91 is out of range, so the location counts as invalid, together with the empty
        // street, city, country and spotter name. All of them are named in one toast. The empty
        // house number is not named, because it leads to a question later instead.
        fill(R.id.latitude, "91");
        fill(R.id.longitude, "4");
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertEquals("Vul nog in: straat, gemeente, land, geldige locatie en naam van de spotter.", toast());

        fill(R.id.streetname, "Meir");
        fill(R.id.city, "Antwerpen");
        fill(R.id.latitude, "51.2");
        fill(R.id.ET_spotted_by, "Jan");
        // With only the country left, the toast names just that. No dialog has opened anywhere in
        // this test, so a failed check never reaches Save's questions.
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertEquals("Vul nog in: land", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adminNeedsOnlyAValidLocation() throws Exception {
        Server.post("User", "{\"userid\":\"boss\",\"nickname\":\"Baas\",\"is_admin\":true}");
        signIn(activity, "boss");
        // A new MainActivity is built after signing in so that its onCreate loads boss's record.
        // get_is_admin reads that cached record, so the test waits for it before opening the form.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Server.waitUntil(activity::get_is_admin);
        shadowOf(activity).clickMenuItem(R.id.nav_add_tree);
        Server.waitUntil(() -> true);
        // An administrator may leave the address empty, but a latitude that is not a number still
        // fails, with Toast_no_valid_location_2.
        fill(R.id.latitude, "-");
        fill(R.id.longitude, "4");
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertEquals(activity.getString(R.string.Toast_no_valid_location_2), toast());
        // 90 and -180 are the ends of their ranges and both pass, so Save gets through to a
        // question dialog.
        fill(R.id.latitude, "90");
        fill(R.id.longitude, "-180");
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void saveAsksBothQuestionsThenStoresTheTreeAndShowsIt() throws Exception {
        fillValidTreeSignedInAs("u1");
        fill(R.id.number, "");
        // With the number emptied and no StreetView orientation set, Save first asks
        // Alert_no_number and, after Yes, Alert_no_streetview; a second Yes stores the tree.
        shadowOf(activity).clickMenuItem(R.id.Save);
        assertEquals(activity.getString(R.string.Alert_no_number), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.Alert_no_streetview), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After storing, the screen moves on to the tree's view, recognised by an address that
        // begins with Meir.
        Server.waitUntil(() -> {
            TextView address = (TextView) activity.findViewById(R.id.tvAddress);
            return address != null && address.getText().toString().startsWith("Meir");
        });
        JsonArray stored = Server.list("Boom");
        assertEquals(1, stored.size());
        JsonObject tree = stored.get(0).getAsJsonObject();
        // The stored tree takes spotted_by from the signed-in user id and has source App. The view
        // then shows the nickname Bert, looked up from u1.
        assertEquals("u1", tree.get("spotted_by").getAsString());
        assertEquals("App", tree.get("source").getAsString());
        assertEquals(51.22, tree.get("latitude").getAsDouble(), 1e-9);
        Server.waitUntil(() -> ((TextView) activity.findViewById(R.id.tvSpottedBy)).getText().toString().equals("Bert"));
    }

    @Test
    public void postalCodeAndCitySuggestEachOther() throws Exception {
        AutoCompleteTextView postalcode = (AutoCompleteTextView) activity.findViewById(R.id.postalcode);
        AutoCompleteTextView city = (AutoCompleteTextView) activity.findViewById(R.id.city);
        postalcode.setText("3000");
        // Calling the focus listener with false acts as leaving the field. Postal code 3000
        // narrows the city suggestions to Leuven alone, and leaving the city at Gent offers 9000
        // as the postal code.
        postalcode.getOnFocusChangeListener().onFocusChange(postalcode, false);
        ListAdapter cities = city.getAdapter();
        assertEquals(1, cities.getCount());
        assertEquals("Leuven", cities.getItem(0));
        city.setText("Gent");
        city.getOnFocusChangeListener().onFocusChange(city, false);
        assertEquals("9000", postalcode.getAdapter().getItem(0));
    }

    @Test
    public void myLocationAsksPermissionAndTakesOnlyAnAccurateFix() throws Exception {
        // Without the permission, the button only asks for ACCESS_FINE_LOCATION.
        activity.findViewById(R.id.button_my_location).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.button_my_location).performClick();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location rough = new Location(LocationManager.GPS_PROVIDER);
        rough.setLatitude(50.0);
        rough.setLongitude(4.0);
        // A fix accurate to 50 metres is passed over and the latitude stays empty. A later fix
        // accurate to 20 metres is taken: the form shows 51.05, 3.72 and altitude 8.0, enables the
        // StreetView button and removes its location listener, so no further fixes arrive.
        rough.setAccuracy(50);
        shadowOf(locationManager).simulateLocation(rough);
        Server.waitUntil(() -> true);
        assertEquals("", field(R.id.latitude).getText().toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.05);
        fix.setLongitude(3.72);
        fix.setAltitude(8.0);
        fix.setAccuracy(20);
        shadowOf(locationManager).simulateLocation(fix);
        Server.waitUntil(() -> true);
        assertEquals("51.05", field(R.id.latitude).getText().toString());
        assertEquals("3.72", field(R.id.longitude).getText().toString());
        assertEquals("8.0", field(R.id.altitude).getText().toString());
        assertTrue(activity.findViewById(R.id.button_streetview).isEnabled());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(shadows = GeocodingService.class)
    public void geocoderTurnsAddressIntoCoordinatesAndBack() throws Exception {
        Address found = new Address(Locale.ENGLISH);
        found.setLatitude(51.05);
        found.setLongitude(3.72);
        found.setCountryName("Belgium");
        found.setPostalCode("9000");
        found.setThoroughfare("Kerkstraat");
        found.setLocality("Gent");
        GeocodingService.addresses = new ArrayList<>();
        GeocodingService.addresses.add(found);

        fill(R.id.streetname, "Kerkstraat");
        fill(R.id.number, "3");
        fill(R.id.city, "Gent");
        // Use address sends number, street and city joined with no separator, so 3, Kerkstraat and
        // Gent give 3KerkstraatGent. It fills the coordinates from the answer, and the searching
        // menu item is hidden again once the lookup ends.
        activity.findViewById(R.id.button_use_adress).performClick();
        Server.waitUntil(() -> field(R.id.latitude).getText().toString().equals("51.05"));
        assertEquals("3.72", field(R.id.longitude).getText().toString());
        assertEquals("3KerkstraatGent", GeocodingService.query);
        assertFalse(activity.menuItem.isVisible());

        fill(R.id.streetname, "");
        fill(R.id.city, "");
        // With street and city cleared, Search address asks for the address at the coordinates and
        // fills in street, city, postal code and country. The country reads België even though the
        // geocoder answered Belgium.
        activity.findViewById(R.id.button_search_address).performClick();
        Server.waitUntil(() -> field(R.id.city).getText().toString().equals("Gent"));
        assertEquals("België", field(R.id.etcountry).getText().toString());
        assertEquals("Kerkstraat", field(R.id.streetname).getText().toString());
        assertEquals("9000", field(R.id.postalcode).getText().toString());

        // An empty answer to the reverse lookup gives Toast_no_address_for_location; a null answer
        // to the address lookup gives Toast_text_no_location_found.
        GeocodingService.addresses.clear();
        activity.findViewById(R.id.button_search_address).performClick();
        Server.waitUntil(() -> activity.getString(R.string.Toast_no_address_for_location).equals(toast()));

        GeocodingService.addresses = null; // the device's geocoder may answer with no list at all
        activity.findViewById(R.id.button_use_adress).performClick();
        Server.waitUntil(() -> activity.getString(R.string.Toast_text_no_location_found).equals(toast()));
    }

    @Test
    public void choosingOnTheMapFillsTheCoordinates() throws Exception {
        activity.findViewById(R.id.button_choose_from_map).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // No coordinates are filled in, so the chooser opens on its default point at zoom 7.
        location_choser choser = Robolectric.buildActivity(location_choser.class, intent).setup().get();
        MapView map = (MapView) choser.findViewById(R.id.choserMapView);
        // Laid out at 400 by 600, the map's centre is at 200, 300, which is the camera target. The
        // tap there places the marker on 50.8503396, 4.3517103, and the single child counted
        // afterwards is that marker.
        map.layout(0, 0, 400, 600);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(1, map.getChildCount());
        shadowOf(choser).clickMenuItem(R.id.Accept);
        assertTrue(choser.isFinishing());
        Intent back = shadowOf(choser).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Delivering the Accept intent through the controller reaches onNewIntent. Its
        // handleIntent writes the two doubles into the fields with String.valueOf.
        controller.newIntent(back);
        assertEquals("50.8503396", field(R.id.latitude).getText().toString());
        assertEquals("4.3517103", field(R.id.longitude).getText().toString());
    }

    @Test
    public void streetViewAcceptGivesOrientationAndSkipsTheQuestion() throws Exception {
        fillValidTreeSignedInAs("u1");
        activity.findViewById(R.id.button_streetview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // This one is only created, not started, so its panorama is still null and Accept is
        // ignored instead of finishing the activity.
        StreetView early = Robolectric.buildActivity(StreetView.class, intent).create().get();
        assertNull(early.MystreetViewPanorama);
        shadowOf(early).clickMenuItem(R.id.Accept);
        assertFalse(early.isFinishing());
        // setup runs the whole lifecycle. Once orientation_changed is true, turning the camera to
        // tilt 15 and bearing 120 gives Accept an orientation to send back.
        StreetView streetView = Robolectric.buildActivity(StreetView.class, intent).setup().get();
        assertEquals(View.VISIBLE, streetView.findViewById(R.id.streetviewuitleg).getVisibility());
        Server.waitUntil(() -> streetView.orientation_changed);
        // the user turns the view
        streetView.MystreetViewPanorama.animateTo(new StreetViewPanoramaCamera(0, 15, 120), 0);
        shadowOf(streetView).clickMenuItem(R.id.Accept);
        // handleIntent passes Tilt and Bearing to the form through addTreeInterfaceInverse. With
        // an orientation set and a house number present, Save asks nothing and goes straight to
        // the progress dialog.
        controller.newIntent(shadowOf(streetView).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.Save);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        Server.waitUntil(() -> Server.list("Boom").size() == 1);
        JsonObject tree = Server.list("Boom").get(0).getAsJsonObject();
        assertEquals(15, tree.get("tilt").getAsFloat(), 1e-6);
        assertEquals(120, tree.get("bearing").getAsFloat(), 1e-6);
    }

    @Test
    public void photoIsPickedShownAndRemoved() throws Exception {
        // With storage permission granted, the add button starts ACTION_PICK for a result instead
        // of asking for the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.add_picture).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        final File picture = File.createTempFile("boom", ".png");
        Uri chosen = Uri.parse("content://gallery/images/7");
        // The cursor answers every column with the temporary file's path, so the form gets a real
        // file to show for the picked uri.
        shadowOf(activity.getContentResolver()).setCursor(chosen, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return picture.getPath(); }
            @Override public void close() { }
        });
        // RESULT_OK with that uri shows the image and hides the add button; the remove button
        // swaps them back.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_picture).getVisibility());

        activity.findViewById(R.id.remove_picture).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_picture).getVisibility());
    }

    @Test
    public void clearAsksThenEmptiesTheForm() throws Exception {
        fill(R.id.streetname, "Meir");
        // Clear asks first: No keeps the text, and Yes empties the form.
        shadowOf(activity).clickMenuItem(R.id.Clear);
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Meir", field(R.id.streetname).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.Clear);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Server.waitUntil(() -> true);
        assertEquals("", field(R.id.streetname).getText().toString());
    }
}
