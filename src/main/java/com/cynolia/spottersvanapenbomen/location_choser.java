/*
 * Map screen for choosing a tree's location. With "Latitude" and "Longitude" extras it starts there;
 * with "Mode" "View" it only shows that point. Otherwise a tap places the point and Accept sends it
 * back to MainActivity as StreetView's Accept does; Cancel asks before closing.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class location_choser extends AppCompatActivity
{
    /**
     * Hosts the map. A MapView only works when the activity passes its lifecycle on, which is why
     * onCreate, onResume, onPause and onDestroy each forward to it.
     */
    MapView mapView;
    /**
     * Taken from the MapView once in onCreate; all marker and camera calls go through it.
     */
    GoogleMap map;
    /**
     * The chosen point; null until the user taps the map or the intent gives one.
     */
    Marker marker;
    /**
     * True only when the Mode extra equals View. Then no tap listener is set and no Accept or
     * Cancel items are inflated, so the shown point cannot change.
     */
    boolean view_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_choser);

        mapView = (MapView) findViewById(R.id.choserMapView);
        // The MapView has to receive the saved state before getMap is called on it.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();

        Intent intent = getIntent();
        view_mode = "View".equals(intent.getStringExtra("Mode"));

        // Without a given point the map opens on Belgium.
        LatLng start = new LatLng(50.8503396, 4.3517103);
        // Both extras are needed to start on a given point. It is then marked at zoom 15;
        // otherwise the camera shows the default point at zoom 7 with no marker.
        if (intent.hasExtra("Latitude") && intent.hasExtra("Longitude"))
        {
            // The 0.0 defaults never apply, because both extras were checked just above.
            start = new LatLng(intent.getDoubleExtra("Latitude", 0.0), intent.getDoubleExtra("Longitude", 0.0));
            setPoint(start);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
        }
        else
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 7));
        }

        if (!view_mode)
        {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
            {
                @Override
                public void onMapClick(LatLng latLng)
                {
                    setPoint(latLng);
                }
            });
        }
    }

    /**
     * Removes the previous marker before adding a new one, so at most one marker exists; Accept
     * reads that marker's position.
     */
    private void setPoint(LatLng latLng)
    {
        if (marker != null)
        {
            marker.remove();
        }
        marker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.apenboom)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // In view mode nothing is inflated, so Accept and Cancel cannot be chosen.
        if (!view_mode)
        {
            getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Accept without a chosen point does nothing.
        if (item.getItemId() == R.id.Accept && marker != null)
        {
            Intent intent = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings the running MainActivity forward instead of creating a new
            // one. Its onNewIntent then runs handleIntent, which writes these doubles into the
            // open form's latitude and longitude fields.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("Latitude", marker.getPosition().latitude);
            intent.putExtra("Longitude", marker.getPosition().longitude);
            startActivity(intent);
            finish();
        }

        if (item.getItemId() == R.id.Cancel)
        {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only the positive button closes the chooser; the negative one just dismisses
                    // the dialog, and the marker stays.
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        finish();
                    }
                }
            };

            new AlertDialog.Builder(this).setMessage(R.string.Alert_undo_changes)
                    .setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                    .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).show();
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }
}
