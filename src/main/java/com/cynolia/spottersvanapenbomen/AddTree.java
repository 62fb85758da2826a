/*
 * Builds the form for adding a new tree record or editing an existing one, then validates it and
 * uploads it through the host activity. Coordinates come from device location fixes, from forward
 * geocoding of the typed address, or from typing, and reverse geocoding can fill the address
 * fields from them. onAttach must run first: it binds addTreeInterface and registers this fragment
 * on MainActivity, and onViewCreated and saving both depend on that. Saving runs saveTree, then
 * valid_entrences, then confirmation dialogs that call saveTree again with a flag set, then builds
 * a Boom, and finally uploadTree runs a background task and shows a View_tree fragment.
 */
package com.cynolia.spottersvanapenbomen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Must be hosted by MainActivity, because it casts getActivity() and the attach context to it
 * throughout. The implemented AddTreeInterfaceInverse is what lets MainActivity call setBearing
 * and setTilt on this instance.
 */
public class AddTree extends Fragment implements AddTreeInterfaceInverse{
    /**
     * addTreeInterface stays null until onAttach. The buttons are looked up in onActivityCreated,
     * which the fragment lifecycle runs after onViewCreated. The coordinate TextWatcher added in
     * onViewCreated therefore needs them bound before any coordinate text changes.
     */
    private AddTreeInterface addTreeInterface;Button button_choose_from_map, button_add_photo, button_remove_photo, button_streetview, button_show_on_map, button_my_location, button_use_adress, button_search_address;
    /**
     * Both fields are created on the first "my location" click that starts a search and stay null
     * before that. onPause only touches them when searching_for_location is true, and only
     * registerLocationListener sets that, after they have been assigned.
     */
    android.location.LocationManager locationManager;
    android.location.LocationListener locationListener;EditText etlongitude, etlatitude, etaltitude, etcountry, etstreetname, etnumber, etspotted_by, etextra_info;
    RadioButton rbfacebook;RadioGroup sourcegroup; DatePicker datepicker; AutoCompleteTextView etpostalcode, etcity;
    /**
     * RESULT_LOAD_IMAGE is the request code that onActivityResult matches for the image picker.
     * photoid is copied from an edited tree and written back unchanged. picture_path is set by the
     * picker and reset to "" by the remove button. userID comes from MainActivity and is
     * overwritten when editing an App-sourced tree.
     */
    static final int RESULT_LOAD_IMAGE = 1;String photoid = "", picture_path ="", userID;
    /**
     * edit_mode is copied from MainActivity once in onViewCreated. is_destroyed stops the
     * edit-mode load from writing into a dead fragment. confirmed_unknown_number and streetview_ok
     * only ever change from false to true, so after the user confirms a dialog once, later calls
     * to saveTree skip it for the life of this fragment.
     */
    boolean searching_for_location, edit_mode = false, is_destroyed = false, confirmed_unknown_number = false, streetview_ok = false;
    /**
     * Both start at 0 and are replaced by the edited tree's values or by setTilt and setBearing.
     * They are sent to StreetView and saved through setOrientation.
     */
    float tilt = 0, bearing = 0;
    /**
     * Null until the edit-mode load finishes. In edit mode saveTree changes this same object
     * instead of creating a new Boom, so any field the form does not set keeps its loaded value
     * for the update.
     */
    Boom tree_to_edit;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. The address lookup posts its result through it so the text fields are changed on
     * that thread and not inside doInBackground.
     */
    final Handler mHandler = new Handler();public ArrayList<String> postcodes_arraylist = null, cities_arraylist = null;
    /**
     * CITIES and POSTCODES are parallel arrays, so index i pairs a city with its postal code.
     * NEW_CITIES and NEW_POSTCODES hold the matches filtered from the other field.
     */
    public String CITIES [],POSTCODES[];public String[] NEW_POSTCODES=null,NEW_CITIES=null;
    //Create the view
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_add_tree, container, false);
    }

    //When the view is created: initialize the edittexts and the right menu
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reading the user id here means saving needs no further call to the activity for a new
        // tree.
        userID = ((MainActivity) getActivity()).get_userid();
        etstreetname = (EditText)getActivity().findViewById(R.id.streetname);
        etnumber = (EditText)getActivity().findViewById(R.id.number);
        etcity = (AutoCompleteTextView)getActivity().findViewById(R.id.city);
        etpostalcode = (AutoCompleteTextView)getActivity().findViewById(R.id.postalcode);
        etcountry = (EditText)getActivity().findViewById(R.id.etcountry);
        etlongitude = (EditText)getActivity().findViewById(R.id.longitude);
        etlatitude = (EditText)getActivity().findViewById(R.id.latitude);
        etaltitude = (EditText)getActivity().findViewById(R.id.altitude);
        etspotted_by = (EditText)getActivity().findViewById(R.id.ET_spotted_by);
        etextra_info = (EditText)getActivity().findViewById(R.id.et_extra_info);
        datepicker = (DatePicker)getActivity().findViewById(R.id.datePicker);
        // Spinner mode without the calendar view. The facebook radio listener applies the same
        // settings again each time it shows the picker.
        datepicker.setSpinnersShown(true);
        datepicker.setCalendarViewShown(false);
        //Show name and date when facebook chosen as source
        rbfacebook = (RadioButton) getActivity().findViewById(R.id.radio_facebook);
        sourcegroup = (RadioGroup) getActivity().findViewById(R.id.sourcegroup);
        // Also fires when fillInFromTree calls setChecked(true), so a Facebook-sourced tree opened
        // for editing shows its date and name fields.
        rbfacebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextView TV1 = (TextView)getActivity().findViewById(R.id.TV_date);
                TextView TV2 = (TextView)getActivity().findViewById(R.id.TV_spotted_by);
                if(isChecked){
                    TV1.setVisibility(View.VISIBLE);
                    TV2.setVisibility(View.VISIBLE);
                    datepicker.setVisibility(View.VISIBLE);
                    datepicker.setSpinnersShown(true);
                    datepicker.setCalendarViewShown(false);
                    etspotted_by.setVisibility(View.VISIBLE);
                }else {
                    TV1.setVisibility(View.GONE);
                    TV2.setVisibility(View.GONE);
                    datepicker.setVisibility(View.GONE);
                    etspotted_by.setVisibility(View.GONE);
                }
            }
        });

        //change enabled state of the location_based buttons
        TextWatcher w = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s){
                if(valid_location()){
                    button_show_on_map.setEnabled(true);
                    button_streetview.setEnabled(true);
                    button_search_address.setEnabled(true);
                }
                else {
                    button_show_on_map.setEnabled(false);
                    button_streetview.setEnabled(false);
                    button_search_address.setEnabled(false);
                }
            }
        };
        etlongitude.addTextChangedListener(w);
        etlatitude.addTextChangedListener(w);
        //Make autocomplete postalcode and city
        CITIES =getResources().getStringArray(R.array.CITIES);
        POSTCODES=getResources().getStringArray(R.array.POSTCODES);
        // Runs on both gaining and losing focus. It keeps every city whose postal code equals the
        // typed text exactly: if that code sits at indexes 3 and 7, NEW_CITIES gets the two cities
        // at those indexes. An empty or unknown code gives an empty list, which leaves the city
        // field with no suggestions.
        etpostalcode.setOnFocusChangeListener(new AutoCompleteTextView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etpostalcode.showDropDown();
                cities_arraylist=new ArrayList<String>();
                String postcode = etpostalcode.getText().toString();
                for(int i =0;i<POSTCODES.length;i++)
                    if(POSTCODES[i].equals(postcode))
                        cities_arraylist.add(CITIES[i]);
                NEW_CITIES=new String[cities_arraylist.size()];
                NEW_CITIES=cities_arraylist.toArray(NEW_CITIES);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, NEW_CITIES);
                etcity.setAdapter(adapter);
            }
        });
        // The reverse lookup: every postal code listed for exactly the typed city becomes the
        // postal code suggestion list. If the postal code field is not exactly four characters,
        // the full city list is restored. For example, "100" restores it, while "1000" keeps the
        // filtered list that the postal code listener built and opens it.
        etcity.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                postcodes_arraylist=new ArrayList<String>();
                String city = etcity.getText().toString();
                for(int i =0;i<CITIES.length;i++)
                    if(CITIES[i].equals(city))
                        postcodes_arraylist.add(POSTCODES[i]);
                NEW_POSTCODES=new String[postcodes_arraylist.size()];
                NEW_POSTCODES= postcodes_arraylist.toArray(NEW_POSTCODES);
                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, NEW_POSTCODES);
                etpostalcode.setAdapter(adapter2);
                if(etpostalcode.getText().toString().equals("")||(etpostalcode.getText().toString().length()!=4))
                {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, CITIES);
                    etcity.setAdapter(adapter);
                }
                else
                    etcity.showDropDown();
            }
        });
        // Starts with the full city list so city suggestions work before any postal code is typed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, CITIES);
        etcity.setAdapter(adapter);

        // Only a warning here; the Save menu item checks login again and refuses to save without
        // it.
        if(!addTreeInterface.isLoggedIn())
            Toast.makeText(getActivity(), R.string.Toast_message_login_before_adding_tree, Toast.LENGTH_LONG).show();
        //If in EditMode>called with the EditTree button
        if(((MainActivity)getActivity()).edit_mode){
            ((MainActivity)getActivity()).edit_mode = false;
            // The flag on MainActivity is consumed by resetting it, so any AddTree created later
            // opens in add mode. This instance keeps its own copy for its lifetime.
            edit_mode = true;
            activate_edit_mode();
        }
    }

    //get the tree to be edited and fill it in
    public void activate_edit_mode(){
        // The id is read on the UI thread before the task starts. getTree then runs in
        // doInBackground, off the UI thread.
        final String TreeID = ((MainActivity)getActivity()).getmTreeID();
        final AsyncTask asyncTask = new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                return (((MainActivity)getActivity()).getTree(TreeID));
            }
            @Override
            protected void onPostExecute(Object o){
                super.onPostExecute(o);
                // If the fragment was destroyed while the task ran, the result is dropped. A null
                // tree leaves the form empty and tree_to_edit null.
                if(!is_destroyed){
                    tree_to_edit = (Boom)o;
                    if(tree_to_edit != null)
                        fillInFromTree(tree_to_edit);
                }
            }
        };
        asyncTask.execute();
    }

    //Fill in the edittexts from the tree, this is used when switching to editmode
    public void fillInFromTree(Boom b){
        // Setting the latitude and longitude text fires the coordinate TextWatcher, so the
        // location buttons are enabled once a loaded tree has valid coordinates.
        etstreetname.setText(b.getStreet());
        etnumber.setText(b.getNumber());
        etpostalcode.setText(b.getPostalcode());
        etcity.setText(b.getCity());
        etcountry.setText(b.getCountry());
        etlatitude.setText(String.valueOf(b.getLatitude()));
        etlongitude.setText(String.valueOf(b.getLongitude()));
        etaltitude.setText(String.valueOf(b.getAltitude()));
        etextra_info.setText(b.getExtra_info());
        bearing = b.getBearing();
        tilt = b.getTilt();
        photoid = b.getPhotoid();
        // Only "Facebook" and "App" are handled. The stored date goes through a Calendar because
        // updateDate takes year, zero-based month and day, which matches Calendar.MONTH.
        if(b.getSource().equals("Facebook")){
            Date d = b.getDate_spotted();
            final Calendar c = Calendar.getInstance();c.setTime(d);
            datepicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            rbfacebook.setChecked(true);
            etspotted_by.setText(b.getSpotted_by());
        }
        // For App trees the spotted_by field holds a user id, and that id replaces the current
        // user's.
        if(b.getSource().equals("App"))
            userID = b.getSpotted_by();
    }
        
    /**
     * Both casts need the host to be MainActivity, and it must also implement AddTreeInterface;
     * any other host throws ClassCastException here.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        addTreeInterface = (AddTreeInterface) context;
        ((MainActivity)context).addTreeInterfaceInverse = this;
    }


    //Right menu and onclick
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.addatreemenu, menu);
        // Edit is hidden on this form. The null check covers a menu that has no Edit item.
        if(menu.findItem(R.id.Edit) != null){
            menu.findItem(R.id.Edit).setVisible(false);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save needs both a login and a connection and only shows a toast if either is missing.
        // Clear always asks first. The method returns true for every item, including ones it does
        // not handle.
        switch (item.getItemId()) {
            case R.id.Save:
                if(addTreeInterface.isLoggedIn()){
                    if(((MainActivity)getActivity()).is_connected())
                        saveTree();
                    else
                        Toast.makeText(getActivity(), R.string.Toast_no_internet_connection, Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(getActivity(), R.string.Toast_message_login_before_adding_tree, Toast.LENGTH_LONG).show();
                break;
            case R.id.Clear:
                if(edit_mode){
                    // The negative button shares this listener, but only BUTTON_POSITIVE does
                    // anything.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Leaves edit mode without saving by returning to the previous
                                    // back-stack entry.
                                    getFragmentManager().popBackStack();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.Alert_undo_changes).setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                            .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).show();
                }else{
                    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    // A new AddTree starts with empty fields and all flags false.
                                    // It opens in add mode because MainActivity's edit flag was
                                    // already reset in onViewCreated.
                                    fragmentManager.beginTransaction().replace(R.id.container, new AddTree()).commit();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setMessage(R.string.Alert_restart).setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener2)
                            .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener2).show();
                }
                break;
            default:
                break;
        }
        return true;
    }


    //All button onclicklisteners
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens location_choser with no coordinates passed.
        button_choose_from_map = (Button)getActivity().findViewById(R.id.button_choose_from_map);
        button_choose_from_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), location_choser.class);
                startActivity(intent);
            }
        });
        button_my_location = (Button)getActivity().findViewById(R.id.button_my_location);
        button_my_location.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same button toggles the search. When no search is running it starts one;
                // otherwise it removes the listener and restores the button text. Any exception
                // while starting is swallowed, which leaves the state unchanged.
                if (!searching_for_location) {
                    try {
                        // Runtime permission checks exist only from API 23. Below that the
                        // listener is registered directly.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                    locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                                    locationListener = new MyLocationListener();
                                    registerLocationListener();
                                    button_my_location.setText(R.string.Button_text_stop_searching_location);
                                }
                            } else {

                                locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                                locationListener = new MyLocationListener();
                                registerLocationListener();
                                button_my_location.setText(R.string.Button_text_stop_searching_location);
                            }
                        } else {

                            locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            locationListener = new MyLocationListener();
                            registerLocationListener();
                            button_my_location.setText(R.string.Button_text_stop_searching_location);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // searching_for_location being true means registerLocationListener already
                    // assigned both locationManager and locationListener.
                    locationManager.removeUpdates(locationListener);
                    searching_for_location = false;
                    button_my_location.setText(R.string.Button_text_my_location);
                }
            }
        });
        button_use_adress = (Button)getActivity().findViewById(R.id.button_use_adress);
        button_use_adress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field values are read on the UI thread before the background lookup starts.
                final String streetname = String.valueOf(etstreetname.getText());
                final String number = String.valueOf(etnumber.getText());
                final String city = String.valueOf(etcity.getText());
                final String postalcode = String.valueOf(etpostalcode.getText());
                final String country = String.valueOf(etcountry.getText());
                // setClickable(false) blocks repeated lookups until the posted runnable restores
                // the button.
                button_use_adress.setText(R.string.Button_text_while_searching_for_address);
                button_use_adress.setClickable(false);
                ((MainActivity)getActivity()).menuItem.setVisible(true);

                // Geocoding blocks, so it runs in doInBackground. The parts are joined with no
                // separators: number "12", street "Main", postal code "1000" give "12Main1000"
                // followed by city and country.
                new AsyncTask<Void, Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... voids) {
                        final LatLng location = getLocationFromAddress(number + streetname+postalcode+city+country);
                        Runnable runnable = new Runnable() {
                            public void run() {
                                // getLocationFromAddress returns (0,0) when nothing is found, or null
                                // when the geocoder gives none, so both and a zero latitude or
                                // longitude are treated as no result. This includes a real point on
                                // the equator or the prime meridian.
                                if(location != null && !(location.longitude ==0)&&!(location.latitude==0)){
                                    etlongitude.setText(((Double)location.longitude).toString());
                                    etlatitude.setText(((Double)location.latitude).toString());
                                }
                                else
                                    Toast.makeText(getActivity(),R.string.Toast_text_no_location_found,Toast.LENGTH_LONG).show();
                                button_use_adress.setClickable(true);
                                button_use_adress.setText(R.string.Button_text_use_address);
                            }
                        };
                        mHandler.post(runnable);
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void voids) {
                        // Hides the menu item that was made visible when the lookup started.
                        super.onPostExecute(voids);
                        ((MainActivity)getActivity()).menuItem.setVisible(false);
                    }
                }.execute();
            }
        });
        button_add_photo = (Button)getActivity().findViewById(R.id.add_picture);
        button_add_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // requestPermissions answers asynchronously, so on API 23 and above the picker
                // opens only if read permission was already granted when the button was clicked.
                // The click that triggers the request has to be repeated after permission is
                // granted.
                if(Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                if(Build.VERSION.SDK_INT >= 23) {
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }
                }else{Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                }
            }
        });
        button_remove_photo = (Button)getActivity().findViewById(R.id.remove_picture);
        button_remove_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears only the local image path and restores the add button; photoid is left
                // unchanged.
                ImageView i = (ImageView) getActivity().findViewById(R.id.imageView);
                i.setVisibility(View.GONE);
                picture_path = "";
                button_remove_photo.setVisibility(View.GONE);
                button_add_photo.setVisibility(View.VISIBLE);
                i.setVisibility(View.GONE);
            }
        });
        button_streetview = (Button)getActivity().findViewById(R.id.button_streetview);
        button_streetview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), StreetView.class);
                // Parsing cannot fail here as long as the coordinates are valid, because the
                // TextWatcher keeps this button disabled whenever valid_location is false.
                intent.putExtra("Latitude", (Double.parseDouble(etlatitude.getText().toString())));
                intent.putExtra("Longitude", (Double.parseDouble(etlongitude.getText().toString())));
                // Passes the saved orientation so street view opens with the same tilt and
                // bearing.
                intent.putExtra("Tilt", tilt);
                intent.putExtra("Bearing", bearing);
                startActivity(intent);
            }
        });
        button_show_on_map = (Button)getActivity().findViewById(R.id.show_on_map);
        button_show_on_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), location_choser.class);
                // Unlike the choose-from-map button, this one passes the typed coordinates to
                // location_choser.
                intent.putExtra("Latitude", (Double.parseDouble(etlatitude.getText().toString())));
                intent.putExtra("Longitude", (Double.parseDouble(etlongitude.getText().toString())));
                startActivity(intent);
            }
        });
        button_search_address = (Button)getActivity().findViewById(R.id.button_search_address);
        button_search_address.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled for the whole lookup and re-enabled in onPostExecute
                // whatever the outcome.
                final Geocoder geocoder = new Geocoder(getActivity());
                button_search_address.setEnabled(false);
                final Double latit = Double.parseDouble(etlatitude.getText().toString()), longit = Double.parseDouble(etlongitude.getText().toString());
                if(valid_location()){
                    AsyncTask asyncTask = new AsyncTask(){
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            List<Address> addresses = null;
                            try {
                                // Asks for one address at most. An IOException leaves addresses
                                // null, which onPostExecute reports with the same toast as an
                                // empty result.
                                addresses = geocoder.getFromLocation(latit, longit,1);
                            } catch (IOException e) {e.printStackTrace();}
                            return addresses;
                        }
                        @Override
                        protected void onPostExecute(Object o){
                            super.onPostExecute(o);
                            button_search_address.setEnabled(true);
                            if(o!=null){
                                List<Address> addresses = (List<Address>)o;
                                if(addresses.size()!=0) {
                                    Address address = addresses.get(0);
                                    if (address.getCountryName() != null){
                                        if (address.getCountryName().equals("Belgium"))
                                            etcountry.setText("België");
                                        else
                                            etcountry.setText(address.getCountryName());
                                    }
                                    // Each field is overwritten only when the geocoder supplied
                                    // that part, so typed values survive for the parts it leaves
                                    // null.
                                    if (address.getPostalCode() != null)
                                        etpostalcode.setText(address.getPostalCode());
                                    if (address.getThoroughfare() != null)
                                        etstreetname.setText(address.getThoroughfare());
                                    if (address.getLocality() != null)
                                        etcity.setText(address.getLocality());
                                }
                                else
                                    Toast.makeText(getActivity(), R.string.Toast_no_address_for_location, Toast.LENGTH_SHORT).show();

                            }else{
                                Toast.makeText(getActivity(), R.string.Toast_no_address_for_location, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    asyncTask.execute();
                }else
                    Toast.makeText(getActivity(), R.string.Toast_no_valid_location, Toast.LENGTH_SHORT).show();

            }
        });
    }

    //when an image is selected: put it in the imageview
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the picker's request code, a RESULT_OK result and a non-null intent.
        if (requestCode == RESULT_LOAD_IMAGE && getActivity().RESULT_OK == resultCode && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Looks up the DATA column of the chosen image to get a file path, then decodes that
            // file into the preview and swaps the add and remove buttons.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            picture_path = picturePath;
            ImageView i = (ImageView) getActivity().findViewById(R.id.imageView);
            i.setImageBitmap(BitmapFactory.decodeFile(picture_path));
            button_add_photo.setVisibility(View.GONE);
            button_remove_photo.setVisibility(View.VISIBLE);
            i.setVisibility(View.VISIBLE);
        }
    }

    //This class defines what happens when coordinates are found using my location
    public class MyLocationListener implements android.location.LocationListener {
        @Override
        public void onLocationChanged(android.location.Location loc) {
            // Only fixes with an accuracy of 20 metres or better are accepted. GPS and network
            // updates share this listener, so the first fix from either one that meets the limit
            // fills latitude, longitude and altitude and stops all updates. Less accurate fixes
            // only show a short toast and the search keeps running.
            if(loc.getAccuracy() <= 20){
                Toast.makeText(getActivity(),loc.getAccuracy() + 2.1311653E09F + "m", Toast.LENGTH_LONG).show();
                etlongitude.setText(((Double)loc.getLongitude()).toString());
                etlatitude.setText(((Double)loc.getLatitude()).toString());
                etaltitude.setText(((Double)loc.getAltitude()).toString());
                searching_for_location = false;
                button_my_location.setText(R.string.Button_text_my_location);
                if (Build.VERSION.SDK_INT >= 23) {
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        locationManager.removeUpdates(locationListener); }else
                    locationManager.removeUpdates(locationListener);
            }else
                Toast.makeText(getActivity(),loc.getAccuracy() + 2.1311653E09F + "m", Toast.LENGTH_SHORT).show();

        }
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }


    /**
     * Registers both providers, the network one only where the device has it, with a minimum time
     * and distance of 0, so every update reaches the listener. On API 23 and above without
     * permission nothing is registered and searching_for_location stays false.
     */
    public void registerLocationListener(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                if (locationManager.getProvider(android.location.LocationManager.NETWORK_PROVIDER) != null)
                    locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                searching_for_location = true;
                Toast.makeText(getActivity(), R.string.Toast_activated_gps, Toast.LENGTH_LONG).show();
            }
        } else {
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (locationManager.getProvider(android.location.LocationManager.NETWORK_PROVIDER) != null)
                locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            Toast.makeText(getActivity(), R.string.Toast_activated_gps, Toast.LENGTH_LONG).show();
            searching_for_location = true;
        }
    }

    //Get coordinates from a given address
    public LatLng getLocationFromAddress(String strAddress){
        // Returns (0,0) when no match is found or an IOException occurs, and returns null only
        // when the geocoder itself returns null. Of up to five matches, only the first is used.
        Geocoder coder = new Geocoder(getActivity());
        List<Address> address;
        LatLng p1 = new LatLng(0, 0);
        try {
            address = coder.getFromLocationName(strAddress,5);
            if (address==null)
                return null;
            if(address.size()> 0){
                Address location=address.get(0);
                location.getLatitude();
                location.getLongitude();
                p1= new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return p1;
    }


    /**
     * Location updates keep arriving after the fragment pauses unless they are removed, so an
     * active search is stopped here and the button text is reset.
     */
    @Override
    public void onPause(){
        super.onPause();
        if(searching_for_location){
            if (Build.VERSION.SDK_INT >= 23) {
                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(locationListener);
                    searching_for_location = false;
                }
            }else{
                locationManager.removeUpdates(locationListener);
                searching_for_location = false;
            }
            button_my_location.setText(R.string.Button_text_my_location);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Read by the callback in activate_edit_mode so a late result is ignored.
        is_destroyed = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sets both the activity title and MainActivity's stored title, so edit mode is shown
        // again on every resume.
        if(edit_mode){
            getActivity().setTitle(R.string.title_Edittree);
            ((MainActivity)getActivity()).setmTitle(getString(R.string.title_Edittree));
        }
    }


    //Save the tree: first fill in the tree
    public void saveTree(){
        // Each dialog is non-cancelable. Its positive button sets its flag and calls saveTree
        // again, so the checks run once more in order: validation, the empty house-number
        // question, then the street view question (add mode only). The negative button just closes
        // the dialog.
        if(valid_entrences()) {
            if(EditTextIsEmpty(etnumber)&&(!confirmed_unknown_number)){
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                confirmed_unknown_number = true;
                                saveTree();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.Alert_no_number).setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                        .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).setCancelable(false).show();
            }
            else if(!edit_mode&&!streetview_ok){
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                streetview_ok = true;
                                saveTree();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.Alert_no_streetview).setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                        .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).setCancelable(false).show();
            }
            else {
                Boom boom;
                if (edit_mode) {
                    boom = tree_to_edit;
                    // Non-admin edits call disapprove on the tree before it is uploaded.
                    if(!((MainActivity)getActivity()).get_is_admin())
                        boom.disapprove();
                } else
                    boom = new Boom();
                // Blank coordinate or altitude fields leave whatever the Boom already holds: the
                // loaded value when editing, the Boom default for a new tree.
                if (!etlatitude.getText().toString().equals(""))
                    boom.setLatitude(Double.parseDouble(etlatitude.getText().toString()));
                if (!etlongitude.getText().toString().equals(""))
                    boom.setLongitude(Double.parseDouble(etlongitude.getText().toString()));
                if (!etaltitude.getText().toString().equals(""))
                    boom.setAltitude(Double.parseDouble(etaltitude.getText().toString()));
                boom.setOrientation(tilt, bearing);
                boom.setAddress(etstreetname.getText().toString(), etnumber.getText().toString(), etpostalcode.getText().toString(), etcity.getText().toString(), etcountry.getText().toString());
                boom.setPhotoid(photoid);
                Calendar c = Calendar.getInstance();
                // Facebook branch. added_by keeps the original adder for a tree that was already
                // Facebook-sourced; for a tree switching from App it becomes the old spotted_by.
                // For example, App spotted_by "u1" becomes added_by "u1", and spotted_by is taken
                // from the name field.
                if (sourcegroup.getCheckedRadioButtonId() == getActivity().findViewById(R.id.radio_facebook).getId()) {
                    if (edit_mode) {
                        if (tree_to_edit.getSource().equals("Facebook"))
                            boom.setAdded_by(tree_to_edit.getAdded_by());
                        else
                            boom.setAdded_by(tree_to_edit.getSpotted_by());
                    } else
                        boom.setAdded_by(userID);
                    boom.setSource("Facebook");
                    boom.setSpotted_by(etspotted_by.getText().toString());
                    // c.set changes only the date, so the saved spotted date carries the current
                    // time of day.
                    c.set(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());
                    boom.setDate_spotted(c.getTime());
                } else {
                    // App branch, the reverse mapping: a Facebook tree with added_by "u1" becomes
                    // spotted_by "u1" and added_by "". When editing, the spotted date is left as
                    // it was. A new tree uses the current user and the current time.
                    if (edit_mode) {
                        if (tree_to_edit.getSource().equals("Facebook"))
                            boom.setSpotted_by(tree_to_edit.getAdded_by());
                        else
                            boom.setSpotted_by(tree_to_edit.getSpotted_by());
                    } else {
                        boom.setSpotted_by(userID);
                        boom.setDate_spotted(c.getTime());
                    }
                    boom.setSource("App");
                    boom.setAdded_by("");
                }
                // A fresh Calendar is needed here because c may hold the picker date; the
                // last-edited stamp must be the current time.
                c = Calendar.getInstance();
                boom.setDate_last_edited(c.getTime());
                boom.setExtra_info(etextra_info.getText().toString());
                uploadTree(boom);
            }
        }
    }


    //Upload the tree
    public void uploadTree(final Boom b){
        // The progress dialog is non-cancelable and stays up until onPostExecute. Only
        // addTreeToTable's result is returned, while an update always returns null, so the edit
        // path never checks the result and uses the mid of the Boom it sent.
        AsyncTask task = new AsyncTask(){
            ProgressDialog dialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(getActivity(), "", getString(R.string.ProgressDialog_loading_text), true);
                dialog.setCancelable(false);
            }
            @Override
            protected Object doInBackground(Object[] objects) {
                if (edit_mode)
                    addTreeInterface.updateTreeInTable(b);
                else
                    return addTreeInterface.addTreeToTable(b);
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                dialog.cancel();
                FragmentManager fragmentManager = getFragmentManager();
                // Edit path: pops back to and including the entry named "ViewTree", points the
                // view at this tree's mid, adds a new View_tree under the name "ViewTree", then
                // pops the entry named "AddTree" inclusive.
                if(edit_mode){
                    fragmentManager.popBackStackImmediate("ViewTree", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    addTreeInterface.setTreeToView(b.getMid());
                    try{Thread.sleep(500);}catch(InterruptedException ignore){ignore.printStackTrace();}
                    fragmentManager.beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();
                    fragmentManager.popBackStackImmediate("AddTree", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }else{
                    // This b is the Boom returned by addTreeToTable and hides the parameter. It
                    // supplies the mid to view, and null means the add failed.
                    Boom b = (Boom) o;
                    if(b!=null){
                        if(b.getSource().equals("App"))
                            Toast.makeText(getActivity(), R.string.Toast_reminder_post_facebook, Toast.LENGTH_LONG).show();
                        addTreeInterface.setTreeToView(b.getMid());
                        try{Thread.sleep(500);}catch(InterruptedException ignore){ignore.printStackTrace();}
                        fragmentManager.beginTransaction().replace(R.id.container,new View_tree()).commit();
                    }else
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection , Toast.LENGTH_SHORT).show();
                }
            }
        };task.execute();
    }

    //Check if the tree is appropriate
    public boolean valid_entrences(){
        // Admins need only a valid location. Everyone else needs a street, city, country and valid
        // location, plus the spotter's name when the Facebook source is checked.
        if(addTreeInterface.get_is_admin()){
            if(valid_location())
                return true;
            else{
                Toast.makeText(getActivity(), R.string.Toast_no_valid_location_2 , Toast.LENGTH_SHORT).show();
                return false;
            }

        }else{
            ArrayList<String> errors = new ArrayList<String>();
            if(EditTextIsEmpty(etstreetname))
                errors.add(getString(R.string.Toast_no_valid_values_street));
            if(EditTextIsEmpty(etcity))
                errors.add(getString(R.string.Toast_no_valid_values_city));
            if(EditTextIsEmpty(etcountry))
                errors.add(getString(R.string.Toast_no_valid_values_country));
            if(!valid_location())
                errors.add(getString(R.string.Toast_no_valid_values_location));
            if(sourcegroup.getCheckedRadioButtonId() == getActivity().findViewById(R.id.radio_facebook).getId()){
                if(EditTextIsEmpty(etspotted_by))
                    errors.add(getString(R.string.Toast_no_valid_values_name));
            }
            if(errors.size()==0)
                return true;
            else{
                StringBuilder message = new StringBuilder();
                message.append(getString(R.string.Toast_no_valid_values_prefix));
                message.append(errors.get(0));
                // The middle entries are joined with ", " and the last one with the "and" text and
                // a period. Three errors give prefix+e0+", "+e1+and+e2+"."; a single error gives
                // prefix+e0 with no period.
                for(int i =1; i<errors.size()-1;i++){
                    message.append(", "+errors.get(i));
                }
                if(errors.size()>1)
                    message.append(getString(R.string.Toast_no_valid_values_and)+errors.get(errors.size()-1)+".");
                Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
    }

    //if the edittext is empty: true else false
    public boolean EditTextIsEmpty(EditText et){
        // Only an exactly empty field counts; a field holding spaces counts as filled.
        return et.getText().toString().equals("");
    }

    //Check if a valid location is selected
    public boolean valid_location(){
        // The bounds are inclusive: latitude "90" and longitude "-180" pass, "91" fails. If either
        // field is blank, or the text does not parse, the result is false.
        if(etlatitude.getText().toString().equals("")||etlongitude.getText().toString().equals(""))
            return false;
        else{
            Double latitude, longitude;
            try {
                latitude = Double.parseDouble(etlatitude.getText().toString());
                longitude = Double.parseDouble(etlongitude.getText().toString());
            } catch (NumberFormatException e) {
                // partial input such as "-" or "."
                return false;
            }
            return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
        }
    }

    //Receive tilt and bearing from locationchooser
    public void setBearing(float b){
        // Setting either value marks street view as done, so a later saveTree skips the street
        // view question.
        bearing = b;
        streetview_ok = true;
    }
    public void setTilt(float b){
        // Same effect as setBearing on streetview_ok.
        tilt = b;
        streetview_ok = true;
    }
}
