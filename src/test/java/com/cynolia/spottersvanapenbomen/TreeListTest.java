/*
 * Tests on the tree list screen. Three trees are posted to an empty server: Meir in Antwerpen, an
 * unapproved Facebook tree in Gent with an empty spotter, and Bondgenotenlaan in Leuven. setUp
 * opens the list from the navigation menu and waits until the ListView has an adapter. streets()
 * reads the adapter's Boom items back as a comma-joined string of street names in the order shown,
 * and most tests compare against it. The tests cover colouring of unapproved rows, opening
 * details, search by Enter and by the box's icon, each spinner sort, and refresh.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tree list, its search, sort orders and refresh. */
@RunWith(RobolectricTestRunner.class)
public class TreeListTest {
    MainActivity activity;
    /**
     * Assigned inside the setUp wait condition, not by a separate lookup.
     */
    ListView listView;

    @Before
    public void setUp() throws Exception {
        Server.startEmpty();
        // The numbers 10, 9 and 12 make numeric order (9, 10, 12) differ from text order ("10",
        // "12", "9"); the postal codes, coordinates and dates give each sort a distinct result.
        Server.post("Boom", "{\"street\":\"Meir\",\"number\":\"10\",\"postalcode\":\"2000\",\"city\":\"Antwerpen\","
                + "\"latitude\":51.22,\"longitude\":4.40,\"date_spotted\":\"05/03/2021\",\"spotted_by\":\"bert\",\"approved\":true,\"source\":\"App\"}");
        // The empty spotted_by is what puts this tree last in the spotter sort.
        Server.post("Boom", "{\"street\":\"Kerkstraat\",\"number\":\"9\",\"postalcode\":\"9000\",\"city\":\"Gent\","
                + "\"latitude\":51.05,\"longitude\":3.72,\"date_spotted\":\"01/01/2019\",\"spotted_by\":\"\",\"approved\":false,\"source\":\"Facebook\"}");
        Server.post("Boom", "{\"street\":\"Bondgenotenlaan\",\"number\":\"12\",\"postalcode\":\"3000\",\"city\":\"Leuven\","
                + "\"latitude\":50.88,\"longitude\":4.70,\"date_spotted\":\"20/11/2022\",\"spotted_by\":\"anna\",\"approved\":true,\"source\":\"App\"}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.nav_list_of_trees);
        // The condition both finds the list and stores it in the field, so it must run until the
        // adapter exists.
        Server.waitUntil(() -> {
            listView = (ListView) activity.findViewById(R.id.listView);
            return listView != null && listView.getAdapter() != null;
        });
    }

    /**
     * Returns an empty string for an empty list; every item must be a Boom, or the cast fails.
     */
    String streets() {
        StringBuilder streets = new StringBuilder();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            streets.append(i == 0 ? "" : ",").append(((Boom) adapter.getItem(i)).getStreet());
        }
        return streets.toString();
    }

    @Test
    public void listShowsAllTreesUnapprovedInRedAndOpensDetails() throws Exception {
        // With no sort chosen, the rows keep the order in which the trees were posted.
        assertEquals("Meir,Kerkstraat,Bondgenotenlaan", streets());
        View unapproved = listView.getAdapter().getView(1, null, listView);
        // Opaque red for the unapproved row; the approved row at position 0 has no background at
        // all.
        assertEquals(0xFFD32F2F, ((ColorDrawable) unapproved.getBackground()).getColor());
        assertNull(listView.getAdapter().getView(0, null, listView).getBackground());
        assertEquals(View.GONE, unapproved.findViewById(R.id.switchApproved).getVisibility());

        // Clicking the unapproved row must open that tree's details, here "Kerkstraat 9".
        listView.performItemClick(unapproved, 1, 1);
        Server.waitUntil(() -> {
            TextView address = (TextView) activity.findViewById(R.id.tvAddress);
            return address != null && address.getText().toString().startsWith("Kerkstraat 9");
        });
    }

    @Test
    public void searchNarrowsTheListAndClosingRestoresIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.search);
        EditText search = (EditText) activity.findViewById(R.id.ETSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The lower-case "kerk" still finds Kerkstraat, so matching ignores case.
        search.setText("kerk");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Kerkstraat", streets());
        // a second search starts from the whole list again
        search.setText("antwerpen");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Meir", streets());
        // the box's right-hand icon searches too
        search.setText("leuven");
        // An ACTION_UP at the box's right edge, a few pixels from the top, lands on the icon.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getRight(), 5, 0));
        assertEquals("Bondgenotenlaan", streets());
        // Pressing the search item again hides the box and restores all three trees.
        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("Meir,Kerkstraat,Bondgenotenlaan", streets());
    }

    @Test
    public void eachSortPositionOrdersTheList() throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        String[] expected = {
            null,
            "Bondgenotenlaan,Meir,Kerkstraat",  // 1 newest
            "Kerkstraat,Meir,Bondgenotenlaan",  // 2 oldest
            "Bondgenotenlaan,Kerkstraat,Meir",  // 3 street
            "Kerkstraat,Meir,Bondgenotenlaan",  // 4 number: 9 < 10 < 12 as numbers
            "Meir,Kerkstraat,Bondgenotenlaan",  // 5 city
            "Meir,Bondgenotenlaan,Kerkstraat",  // 6 postal code
            "Bondgenotenlaan,Meir,Kerkstraat",  // 7 spotter, trees without one last
            "Kerkstraat,Meir,Bondgenotenlaan",  // 8 longitude
            "Bondgenotenlaan,Kerkstraat,Meir",  // 9 latitude
        };
        // Position 0 is skipped, and its null entry is never compared.
        for (int position = 1; position < expected.length; position++) {
            spinner.setSelection(position);
            // The condition is true at once; the call only sends the sort through Server.waitUntil
            // before the list is read.
            Server.waitUntil(() -> true);
            assertEquals("position " + position, expected[position], streets());
        }
    }

    @Test
    public void sortByNumberPutsALetterAfterItsNumber() throws Exception {
        // "1a" sorts by its leading 1, before 9, so this tree comes first in the number sort.
        Server.post("Boom", "{\"street\":\"Veldstraat\",\"number\":\"1a\",\"approved\":true,\"source\":\"App\"}");
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Refresh must reload from the server; the new tree appears only once the count reaches
        // four.
        Server.waitUntil(() -> listView.getAdapter().getCount() == 4);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(4);
        Server.waitUntil(() -> true);
        assertEquals("Veldstraat,Kerkstraat,Meir,Bondgenotenlaan", streets());
    }

    @Test
    public void refreshShowsTreesAddedOnTheServer() throws Exception {
        Server.tree("Veldstraat", "Gent", 51.0, 3.7);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The added tree shows up last, after the three from setUp.
        Server.waitUntil(() -> streets().endsWith(",Veldstraat"));
    }
}
