/*
 * Shows the details of one tree whose id was stored in MainActivity beforehand. onViewCreated
 * finds the views, disables the Street View and map buttons, and, when online, fetches the tree in
 * the background. On success, setUpLayout fills the labels (starting further lookups for
 * nicknames) and enables the buttons, and setHasOptionsMenu(true) lets the menu be built. The menu
 * offers Edit to the spotter or an admin, and Claim for Facebook-sourced trees when a user is
 * logged in. Every background result checks is_destroyed before touching the UI.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class View_tree extends Fragment {

    /**
     * Kept so the claim item can be hidden after a successful upload.
     */
    MenuItem claimItem;

    TextView tvAddedBy;
    TextView tvAddedByTitle;
    TextView tvAddressTitle;
    TextView tvAddress;
    TextView tvDateLastEdited;
    TextView tvDateLastEditedTitle;
    TextView tvDateSpotted;
    TextView tvDateSpottedTitle;
    TextView tvExtraInfo;
    TextView tvExtraInfoTitle;
    TextView tvLocation;
    TextView tvLocationTitle;
    TextView tvSpottedBy;
    TextView tvSpottedByTitle;

    Button button_streetview;
    Button button_map;

    /**
     * Null until the fetch in onViewCreated succeeds; the menu and the buttons are only enabled
     * after that.
     */
    Boom boom;

    FragmentManager manager;

    /**
     * Set in onDestroy; late background results then leave the views alone.
     */
    boolean is_destroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_view_tree));
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_tree, container, false);
    }

    /**
     * Only called after setHasOptionsMenu(true) in the fetch's onPostExecute, so boom is non-null
     * here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_view_tree, menu);

        //Hide irrelevant toolbar buttons
        if (menu.findItem(R.id.search) != null) {
            MenuItem searchItem = menu.findItem(R.id.search);
            searchItem.setVisible(false);
        }
        if (menu.findItem(R.id.refresh) != null) {
            MenuItem refreshItem = menu.findItem(R.id.refresh);
            refreshItem.setVisible(false);
        }

        //Show edit item only to the spotter or an admin
        // Facebook trees may have no spotter name; those are edited by an admin only.
        if ((boom.getSpotted_by() == null || !boom.getSpotted_by().equals(((MainActivity) getActivity()).get_userid()))
                && !((MainActivity) getActivity()).get_is_admin()) {
            MenuItem editItem = menu.findItem(R.id.Edit);
            editItem.setVisible(false);
        } else {
            MenuItem editItem = menu.findItem(R.id.Edit);
            editItem.setVisible(true);
        }

        //Set claim item and make invisible as default
        if (boom.getSource().equals("Facebook") && ((MainActivity) getActivity()).is_logged_in()) {
            claimItem = menu.findItem(R.id.Claim);
            claimItem.setVisible(true);
        } else {
            claimItem = menu.findItem(R.id.Claim);
            claimItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle the action bar item selection

        if (item.getItemId() == R.id.Edit) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            ((MainActivity) getActivity()).edit_mode = true;
            // The back-stack entry named "AddTree" lets Back return to this view.
            manager.beginTransaction().add(R.id.container, new AddTree()).addToBackStack("AddTree").commit();
        }

        if (item.getItemId() == R.id.Claim) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The claim links the tree's getMid() value and the logged-in user id
                            // with the spotter name stored on the tree.
                            final Claim claim = new Claim();
                            claim.setTreeid(boom.getMid());
                            claim.setUserid(((MainActivity) getActivity()).get_userid());
                            claim.setName(boom.getSpotted_by());
                            claim.setNickname(((MainActivity) getActivity()).get_userid());
                            // Kept here, as the fragment has no activity once the user leaves it.
                            final MainActivity activity = (MainActivity) getActivity();
                            AsyncTask task = new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    return activity.uploadClaim(claim);
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    Claim returned_claim = (Claim) o;
                                    // A null result means the upload failed; the claim item then
                                    // stays visible so the user can try again. After the screen is
                                    // left, the stored claim needs no message.
                                    if (returned_claim != null && !is_destroyed) {
                                        Toast.makeText(getActivity(), R.string.Toast_claim_uploaded, Toast.LENGTH_LONG).show();
                                        // Hiding the item stops a second claim from this screen
                                        // after one is stored.
                                        claimItem.setVisible(false);
                                    }
                                }
                            };
                            task.execute();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.Alert_claim).setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                    .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).setCancelable(false).show();
        }
        // Returns false for every item, including Edit and Claim, after handling them.
        return false;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Find text views
        tvAddedBy = (TextView) getActivity().findViewById(R.id.tvAddedBy);
        tvAddedByTitle = (TextView) getActivity().findViewById(R.id.tvAddedByTitle);
        tvAddressTitle = (TextView) getActivity().findViewById(R.id.tvAddressTitle);
        tvAddress = (TextView) getActivity().findViewById(R.id.tvAddress);
        tvDateLastEdited = (TextView) getActivity().findViewById(R.id.tvDateLastEdited);
        tvDateLastEditedTitle = (TextView) getActivity().findViewById(R.id.tvDateLastEditedTitle);
        tvDateSpotted = (TextView) getActivity().findViewById(R.id.tvDateSpotted);
        tvDateSpottedTitle = (TextView) getActivity().findViewById(R.id.tvDateSpottedTitle);
        tvExtraInfo = (TextView) getActivity().findViewById(R.id.tvExtraInfo);
        tvExtraInfoTitle = (TextView) getActivity().findViewById(R.id.tvExtraInfoTitle);
        tvLocation = (TextView) getActivity().findViewById(R.id.tvLocation);
        tvLocationTitle = (TextView) getActivity().findViewById(R.id.tvLocationTitle);
        tvSpottedBy = (TextView) getActivity().findViewById(R.id.tvSpottedBy);
        tvSpottedByTitle = (TextView) getActivity().findViewById(R.id.tvSpottedByTitle);

        //Setup button listeners and disabled by default
        button_streetview = (Button) getActivity().findViewById(R.id.button_view_streetview);
        button_map = (Button) getActivity().findViewById(R.id.button_view_map);
        // Both buttons stay disabled until setUpLayout, so their listeners cannot run while boom
        // is still null.
        button_streetview.setEnabled(false);
        button_map.setEnabled(false);
        button_streetview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Street View gets the tree's position, tilt and bearing, with Mode "View".
                Intent intent = new Intent(getActivity(), StreetView.class);
                intent.putExtra("Latitude", boom.getLatitude());
                intent.putExtra("Longitude", boom.getLongitude());
                intent.putExtra("Tilt", boom.getTilt());
                intent.putExtra("Bearing", boom.getBearing());
                intent.putExtra("Mode", "View");
                startActivity(intent);
            }
        });
        button_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets only latitude and longitude, with Mode "View".
                Intent intent = new Intent(getActivity(), location_choser.class);
                intent.putExtra("Latitude", boom.getLatitude());
                intent.putExtra("Longitude", boom.getLongitude());
                intent.putExtra("Mode", "View");
                startActivity(intent);
            }
        });

        // Read once here, then captured by the task below.
        final String TreeID = ((MainActivity) getActivity()).getmTreeID();

        // When offline only a toast is shown: no fetch runs, the buttons stay disabled and no menu
        // appears.
        if (((MainActivity) getActivity()).is_connected()) {
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // getActivity() is called on the background thread here.
                    return ((MainActivity) getActivity()).getTree(TreeID);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (!is_destroyed) {
                        // A null result from getTree means the server call failed; the toast below
                        // reports it.
                        boom = (Boom) o;
                        if (boom != null) {
                            setUpLayout();
                            // Requesting the menu only now ensures onCreateOptionsMenu sees a
                            // loaded tree.
                            setHasOptionsMenu(true);
                        } else {
                            Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };

            asyncTask.execute();
        } else {
            Toast.makeText(getActivity(), R.string.Toast_no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills every label from boom. Nickname lookups run as separate tasks that update their labels
     * later, while the buttons are enabled at the end.
     */
    private void setUpLayout() {
        String postcode = "";
        if(!boom.getPostalcode().equals("")){
            postcode = boom.getPostalcode() + " ";
        }
        // The address spans three lines: street and number, postal code and city, then country.
        tvAddress.setText(boom.getStreet() + " " + boom.getNumber() + "\n" + postcode + boom.getCity() + "\n" + boom.getCountry());

        // For Facebook trees, spotted_by is shown as is; a null or empty value shows "Onbekend".
        if (boom.getSource().equals("Facebook")) {
            if (boom.getSpotted_by() == null || boom.getSpotted_by().equals("")) {
                tvSpottedBy.setText("Onbekend");
            } else {
                tvSpottedBy.setText(boom.getSpotted_by());
            }
        }

        // For App trees, spotted_by holds an id that is resolved to a nickname; a null nickname
        // leaves the label unchanged.
        if (boom.getSource().equals("App")) {
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return ((MainActivity) getActivity()).getNickNameFromID(boom.getSpotted_by());
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    if (!is_destroyed) {
                        String name = (String) o;
                        if (name != null) {
                            tvSpottedBy.setText(name);
                        }
                    }
                }
            };
            asyncTask.execute();
        }

        // Extra info and its title appear only when the text is non-empty; otherwise they keep the
        // layout's visibility.
        if (!boom.getExtra_info().equals("")) {
            tvExtraInfo.setVisibility(View.VISIBLE);
            tvExtraInfoTitle.setVisibility(View.VISIBLE);
            tvExtraInfo.setText(boom.getExtra_info());
        }

        //01/01/2000 marks an unknown spotting date
        if (boom.getDate_spotted_string().equals("1/01/2000") || boom.getDate_spotted_string().equals("01/01/2000")) {
            tvDateSpotted.setText(R.string.date_unknown);
        } else {
            // Formats as day/month/year with two-digit day and month, so the third of March 2021
            // shows as "03/03/2021".
            SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy");
            tvDateSpotted.setText(date_format.format(boom.getDate_spotted()));
        }

        // The last-edited date appears only when its value differs from the spotted date according
        // to equals, so a tree never edited since spotting shows no edit date.
        if (!boom.getDate_spotted().equals(boom.getDate_last_edited())) {
            tvDateLastEdited.setVisibility(View.VISIBLE);
            tvDateLastEditedTitle.setVisibility(View.VISIBLE);
            SimpleDateFormat date_format = new SimpleDateFormat("dd/MM/yyyy");
            tvDateLastEdited.setText(date_format.format(boom.getDate_last_edited()));
        }

        if (boom.getSource().equals("Facebook")) {
            // The added-by line is shown only for Facebook trees with a non-empty added_by. The
            // label then fills in once its nickname lookup returns non-null.
            if (!boom.getAdded_by().equals("")) {
                tvAddedByTitle.setVisibility(View.VISIBLE);
                tvAddedBy.setVisibility(View.VISIBLE);
                AsyncTask asyncTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return ((MainActivity) getActivity()).getNickNameFromID(boom.getAdded_by());
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        if (!is_destroyed) {
                            String name = (String) o;
                            if (name != null) {
                                tvAddedBy.setText(name);
                            }
                        }
                    }
                };
                asyncTask.execute();
            }
        }
        // Location reads "lat, lon" on the first line, then an altitude line only when altitude is
        // not 0.0, then tilt and bearing. For example, 52.1, 5.2 with altitude 0.0 gives no
        // altitude line.
        tvLocation.setText(String.valueOf(boom.getLatitude()) + ", " + String.valueOf(boom.getLongitude()) + "\n" +
        ((boom.getAltitude()!=0.0)?getString(R.string.location_altitude) + String.valueOf(boom.getAltitude()) + "\n":"") +
        getString(R.string.location_tilt) + String.valueOf(boom.getTilt()) + getString(R.string.location_bearing) +
        String.valueOf(boom.getBearing()));

        //Final setup
        button_streetview.setEnabled(true);
        // Enabled only now that boom is set, so both click handlers can read its coordinates.
        button_map.setEnabled(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        is_destroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume, so it is restored when the user comes back to
        // this screen.
        getActivity().setTitle(R.string.title_view_tree);
        ((MainActivity) getActivity()).setmTitle(getString(R.string.title_view_tree));
    }

}
