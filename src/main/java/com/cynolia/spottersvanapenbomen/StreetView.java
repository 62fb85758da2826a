/*
 * Street View screen: opens a panorama at the latitude and longitude from the launch intent and
 * turns the camera once to the passed tilt and bearing. Without a "Mode" extra it offers Accept
 * and Cancel. Accept sends the panorama's current position, tilt and bearing back to MainActivity;
 * Cancel asks for confirmation before closing. With a "Mode" extra no menu items are added.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetView extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback
{
    /**
     * Set once the panorama is ready; Accept reads the camera and location from it.
     */
    StreetViewPanorama MystreetViewPanorama;
    float bearing;
    float tilt;
    /**
     * Ensures the requested orientation is applied on the first location change only.
     */
    boolean orientation_changed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_street_view);

        StreetViewPanoramaFragment streetViewPanoramaFragment = (StreetViewPanoramaFragment) getFragmentManager().findFragmentById(R.id.streetviewpanorama);
        // Loading is asynchronous; onStreetViewPanoramaReady is called once the panorama exists.
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }


    @Override
    public void onStreetViewPanoramaReady(final StreetViewPanorama streetViewPanorama)
    {
        Intent intent = getIntent();
        // Missing extras default to 0.0, giving position 0,0.
        LatLng latLng = new LatLng(intent.getDoubleExtra("Latitude", 0.0), intent.getDoubleExtra("Longitude", 0.0));
        streetViewPanorama.setPosition(latLng);

        // Arguments are zoom, tilt and bearing: zoom 0 plus the tilt and bearing from the intent.
        final StreetViewPanoramaCamera camera =
                new StreetViewPanoramaCamera(0, intent.getFloatExtra("Tilt", 0.0f), intent.getFloatExtra("Bearing", 0.0f));

        // The orientation is applied when a location change is reported, that is, after the
        // setPosition above has taken effect.
        streetViewPanorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener()
        {
            @Override
            public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation)
            {
                if (!orientation_changed) //apply the requested orientation only once
                {
                    // A duration of 0 jumps straight to the camera without animating.
                    streetViewPanorama.animateTo(camera, 0);
                    orientation_changed = true;
                }
            }
        });


        MystreetViewPanorama = streetViewPanorama;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Any Mode value, "View" included, leaves the menu empty and the explanation text hidden.
        if (getIntent().hasExtra("Mode"))
        {
            if(getIntent().getStringExtra("Mode").equals("View"))
            {
            }
        }

        else
        {
            // Edit mode: the Accept and Cancel items and the explanation text are shown.
            getMenuInflater().inflate(R.menu.menu_accept_cancel, menu);
            findViewById(R.id.streetviewuitleg).setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

//accept
        // Before the panorama is ready, or where none exists, there is no location to send back yet.
        if (item.getItemId() == R.id.Accept && MystreetViewPanorama != null && MystreetViewPanorama.getLocation() != null)
        {
            Intent intent = new Intent(this, MainActivity.class);

            // The values sent back are whatever the user has turned to, not the ones received in
            // the intent.
            StreetViewPanoramaCamera camera = MystreetViewPanorama.getPanoramaCamera();
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of creating a new
            // one, and finish then closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("Tilt", camera.tilt);
            intent.putExtra("Bearing", camera.bearing);
            intent.putExtra("Latitude", MystreetViewPanorama.getLocation().position.latitude);
            intent.putExtra("Longitude", MystreetViewPanorama.getLocation().position.longitude);
            startActivity(intent);
            finish();
        }


//cancel
        if (item.getItemId() == R.id.Cancel)
        {
            // Yes closes the screen without returning anything; No only dismisses the dialog.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish(); //ja gekozen dus activity is afgesloten
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.Alert_undo_changes)
                    .setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                    .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).show();
        }

        return true;
    }

}
