/*
 * A fragment that loads every tree through the host activity's MapInterface on a background
 * AsyncTask, keeps an untouched copy for searching, and shows the current subset in a ListView. A
 * search from the search box (the Enter key or a tap on its right-hand icon) always starts from
 * that full copy and matches case-insensitively across address, people, dates and coordinates. The
 * options-menu search item opens and closes the box, and closing it restores the full list. The
 * spinner stays disabled until data arrives, then sorts both lists by the chosen field. Tapping a
 * row passes the tree's id to MainActivity and pushes a View_tree fragment; onDestroy flags the
 * fragment so late results are ignored.
 */
package com.cynolia.spottersvanapenbomen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows the trees in a list
 */
public class ListOfTrees extends Fragment implements ListUpdateInterfaceInverse{

    /**
     * Host activity, cast in onAttach; its getAlltrees and RefreshAllTrees are called from the
     * background thread of the load tasks.
     */
    MapInterface mapInterface;
    /**
     * The list currently shown. It is the loaded list, a filtered new ArrayList after a search, or
     * the full copy itself after a reset. Adapter rows and click positions index into it.
     */
    List<Boom> list_of_trees = null;
    /**
     * Only the most recently started load or refresh task; starting another replaces this
     * reference, so onDestroy can cancel only the latest one.
     */
    AsyncTask asyncGetAllTrees;
    /**
     * Built anew by each FillListView; updateListView notifies it.
     */
    ArrayAdapter adapter;
    /**
     * Its icon switches between search (box hidden) and clear (box shown).
     */
    MenuItem menuItemSearch;
    EditText editTextSearch;
    /**
     * Copy of the last loaded list. Every search resets to it first, so a new query filters all
     * trees rather than the previous result.
     */
    List<Boom> complete_list_of_trees = null;
    /**
     * Set in onDestroy and checked in onPostExecute, so a task that was not cancelled does not
     * touch views after destruction.
     */
    boolean is_destroyed = false;
    Spinner spinner;
    /**
     * True once a search has replaced the shown list; closing the box restores the full list only
     * then.
     */
    boolean search_executed = false;

    public ListOfTrees() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_of_trees, container, false);
    }

    /**
     * Finds the search box and spinner in the activity's view hierarchy rather than this
     * fragment's view, wires their listeners, and starts the first load only when MainActivity
     * reports a connection. Without a connection a toast is shown and the spinner stays disabled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set searchbox function
        editTextSearch = (EditText) getActivity().findViewById(R.id.ETSearch);
        editTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so the matching key-up does not run the search
                // a second time; returning true consumes the key so the box does not insert a line
                // break.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Reset before filtering so the query runs against all trees, not the last
                    // result.
                    list_of_trees = complete_list_of_trees;
                    searchTrees(editTextSearch.getText().toString());
                    search_executed = true;
                    // Hides the soft keyboard once the search has run.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Search when the drawable on the right of the searchbox is clicked
        editTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when its raw x is within the icon's
                    // width of the box's right edge. For example, with a right edge at 1000 and an
                    // icon 64 wide, any x of at least 936 triggers the search.
                    if(event.getRawX() >= (editTextSearch.getRight() - editTextSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        list_of_trees = complete_list_of_trees;
                        searchTrees(editTextSearch.getText().toString());
                        search_executed = true;
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                        return true;
                    }
                }
                // Other touches return false so the EditText still handles them, such as placing
                // the cursor.
                return false;
            }
        });
        // close keyboard when focus changes
        editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                // Only losing focus hides the keyboard; gaining focus leaves it alone.
                if(!hasFocus){
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
                }
            }
        });

        // Spinner
        spinner = (Spinner) getActivity().findViewById(R.id.spinner);

        // Kept disabled until a load succeeds, because the sort handlers sort both lists, which
        // are null before then.
        spinner.setEnabled(false);
        spinner.setClickable(false);

        // Load all trees and add them to the listview
        if(((MainActivity)getActivity()).is_connected())
            AddTreesToListView();
        else
            Toast.makeText(getActivity(),R.string.Toast_no_internet_connection, Toast.LENGTH_LONG).show();


        // Positions 1 to 9 each sort by one field; position 0 matches no case and leaves the order
        // as it is. Both lists are sorted so the order survives a later search or reset, and
        // FillListView then rebuilds the rows.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    // Sort by newest
                    case 1 :
                        // Arguments are swapped relative to the oldest-first case, which gives a
                        // descending date order.
                        Comparator compare_by_newest = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                return boom2.getDate_spotted().compareTo(boom1.getDate_spotted());
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_newest);
                        Collections.sort(complete_list_of_trees, compare_by_newest);
                        FillListView();
                        break;
                    // Sort by oldest
                    case 2 :
                        Comparator compare_by_oldest = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                return boom1.getDate_spotted().compareTo(boom2.getDate_spotted());
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_oldest);
                        Collections.sort(complete_list_of_trees, compare_by_oldest);
                        FillListView();
                        break;
                    // Sort by street
                    case 3 :
                        Comparator compare_by_street = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                // String.compareTo is case-sensitive, so "Zuid" sorts before "aan"
                                // because uppercase letters have lower char values.
                                return boom1.getStreet().compareTo(boom2.getStreet());
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_street);
                        Collections.sort(complete_list_of_trees, compare_by_street);
                        FillListView();
                        break;
                    // Sort by number
                    case 4 :
                        Comparator compare_by_number = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                int result;
                                try {
                                    // The leading digits are compared as numbers and equal ones by
                                    // the whole text, so "9" < "12" < "12a" < "100".
                                    int number1 = Integer.parseInt(boom1.getNumber().replaceFirst("\\D.*", ""));
                                    int number2 = Integer.parseInt(boom2.getNumber().replaceFirst("\\D.*", ""));
                                    // The ternary avoids subtracting the two ints, so an extreme
                                    // pair of values cannot wrap around and give the wrong sign.
                                    result = number1 < number2 ? -1 : number1 > number2 ? 1 : boom1.getNumber().compareTo(boom2.getNumber());
                                } catch(NumberFormatException e){
                                    // If either number does not start with digits that fit an int,
                                    // the pair is compared as strings; a text without leading digits
                                    // so sorts before or after every number by its first character.
                                    result = boom1.getNumber().compareTo(boom2.getNumber());
                                }
                                return result;
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_number);
                        Collections.sort(complete_list_of_trees, compare_by_number);
                        FillListView();
                        break;
                    // Sort by city
                    case 5 :
                        Comparator compare_by_city = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                return boom1.getCity().compareTo(boom2.getCity());
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_city);
                        Collections.sort(complete_list_of_trees, compare_by_city);
                        FillListView();
                        break;
                    // Sort by postalcode
                    case 6 :
                        Comparator compare_by_postalcode = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                return boom1.getPostalcode().compareTo(boom2.getPostalcode());
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_postalcode);
                        Collections.sort(complete_list_of_trees, compare_by_postalcode);
                        FillListView();
                        break;
                    // Sort by user
                    case 7 :
                        Comparator compare_by_spottedby = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2) {
                                // Trees without user go last
                                if(boom1.getSpotted_by()==null || boom2.getSpotted_by()==null || boom1.getSpotted_by().equals("") || boom2.getSpotted_by().equals("")){
                                    // Reached when at least one side is null or empty. A non-empty
                                    // first name returns -1, a non-empty second returns 1, and two
                                    // empty ones return 0, so Collections.sort, which is stable,
                                    // keeps their existing order.
                                    if(boom1.getSpotted_by()!=null && !boom1.getSpotted_by().equals(""))
                                        return -1;
                                    else if(boom2.getSpotted_by()!=null && !boom2.getSpotted_by().equals(""))
                                        return 1;
                                    else
                                        return 0;
                                }
                                // Trees with user
                                else
                                    return boom1.getSpotted_by().compareTo(boom2.getSpotted_by());
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_spottedby);
                        Collections.sort(complete_list_of_trees, compare_by_spottedby);
                        FillListView();
                        break;
                    // Sort by longitude
                    case 8 :
                        Comparator compare_by_longitude = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                int result=0;
                                // Only the sign of the difference is used; for example, 4.35 minus
                                // 4.40 gives -0.05, which returns -1.
                                double verschil = boom1.getLongitude() -  boom2.getLongitude();
                                if (verschil < 0) result = -1;
                                else if (verschil == 0) result = 0;
                                else if (verschil > 0) result = 1;
                                return result;
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_longitude);
                        Collections.sort(complete_list_of_trees, compare_by_longitude);
                        FillListView();
                        break;
                    // Sort by latitude
                    case 9 :
                        Comparator compare_by_latitude = new Comparator<Boom>() {
                            @Override
                            public int compare(Boom boom1, Boom boom2)
                            {
                                int result=0;
                                // Same rule as the longitude case, applied to latitude.
                                double verschil = boom1.getLatitude() -  boom2.getLatitude();
                                if (verschil < 0) result = -1;
                                else if (verschil == 0.0) result = 0;
                                else if (verschil > 0.0) result = 1;
                                return result;
                            }
                        };
                        Collections.sort(list_of_trees, compare_by_latitude);
                        Collections.sort(complete_list_of_trees, compare_by_latitude);
                        FillListView();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement MapInterface. The fragment also
        // stores itself in MainActivity's listUpdateInterfaceInverse field, through which
        // updateListView can be reached.
        mapInterface = (MapInterface) context;
        ((MainActivity)context).listUpdateInterfaceInverse = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Add menu xml
        inflater.inflate(R.menu.menu_list_of_trees, menu);
        // The menu exists only after a successful load calls setHasOptionsMenu(true). If the box
        // is already visible when the menu is rebuilt, the icon starts as clear.
        menuItemSearch = menu.findItem(R.id.search);
        if(editTextSearch.getVisibility() == View.VISIBLE){
            menuItemSearch.setIcon(R.drawable.ic_clear);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // User clicks on search icon
        if(item.getItemId() == R.id.search){
            // close search
            if(editTextSearch.getVisibility() == View.VISIBLE){
                // Closing hides the box; the full list is restored and the text cleared only if a
                // search replaced the list.
                menuItemSearch.setIcon(R.drawable.ic_search);
                editTextSearch.setVisibility(View.GONE);
                if(search_executed) {
                      list_of_trees = complete_list_of_trees;
                    FillListView();
                    editTextSearch.setText("");
                    search_executed = false;
                }
            }
            // open search
            else {
                menuItemSearch.setIcon(R.drawable.ic_clear);
                editTextSearch.setVisibility(View.VISIBLE);
                editTextSearch.requestFocus();
                // The keyboard request is posted 200 ms later rather than made at once, after the
                // box has become visible and requested focus.
                editTextSearch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)   getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(editTextSearch, 0);
                    }
                }, 200);
            }
        }
        // User clicks on refresh icon
        if(item.getItemId()==R.id.refresh)
            RefreshTreesAndAddToListView();

        // Returns the superclass result even when the search or refresh item was handled here.
        return super.onOptionsItemSelected(item);
    }

    // search for trees
    private void searchTrees(String query){
        // Collects matches into a new list, so the full copy is never modified. An empty query
        // matches every tree, because a quoted empty pattern finds a match in any non-null string
        // and the coordinate texts are never null.
        List<Boom> new_list = new ArrayList<Boom>();
        for (Boom boom : list_of_trees) {
            if(query_is_in_tree(boom, query)){
                new_list.add(boom);
            }
        }
        list_of_trees = new_list;
        FillListView();
    }

    // Check if query is in tree
    public boolean query_is_in_tree(Boom tree, String query){
        // Checks thirteen fields. Coordinates are compared as their String.valueOf text, so a
        // latitude of 52.37 matches the query "52.3".
        if(contains(query, tree.getStreet())    ||
           contains(query, tree.getNumber())    ||
           contains(query, tree.getCity())      ||
           contains(query, tree.getPostalcode())||
           contains(query, tree.getCountry())   ||
           contains(query, tree.getAdded_by())  ||
           contains(query, tree.getSpotted_by())||
           contains(query, tree.getExtra_info())||
           contains(query, tree.getDate_spotted_string()) ||
           contains(query, tree.getDate_last_edited_string()) ||
           contains(query, String.valueOf(tree.getLatitude())) ||
           contains(query, String.valueOf(tree.getLongitude())) ||
           contains(query, String.valueOf(tree.getAltitude()))){
            return true;
        }
        return false;
    }

    // Case insensitive check for query in tree string
    public boolean contains(String query, String string){
        // A null field never matches instead of being handed to the matcher.
        if (string == null)
            return false;
        // Pattern.quote makes characters such as "." or "(" in the query match literally;
        // CASE_INSENSITIVE makes "eik" match "Eik". The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
        return pattern.matcher(string).find();
    }

    // Load all trees and put them into a listview
    public void AddTreesToListView(){
        // getAlltrees runs on a worker thread and onPostExecute runs on the UI thread. A null
        // result is treated as a server failure: a toast is shown, the spinner stays disabled and
        // no menu is enabled.
        asyncGetAllTrees = new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                return mapInterface.getAlltrees();
            }
            @Override
            protected void onPostExecute(Object o){
                super.onPostExecute(o);
                // The cancel in onDestroy reaches only the latest task, so this flag also stops an
                // earlier task's result from using views.
                if(!is_destroyed) {
                    list_of_trees = (List<Boom>) o;
                    if (list_of_trees != null) {
                        // The shown list is the returned object and the full list is a separate
                        // copy, so filtering the shown list leaves the full one intact.
                        complete_list_of_trees = new ArrayList<Boom>((List<Boom>) o); // for search function
                        FillListView();
                        spinner.setEnabled(true);
                        spinner.setClickable(true);
                        setHasOptionsMenu(true); // enable search icon
                    } else
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncGetAllTrees.execute();
    }

    // Refresh all trees and put them into a listview
    public void RefreshTreesAndAddToListView(){
        // Same flow as AddTreesToListView but calls RefreshAllTrees. On success it replaces both
        // lists, so any shown search result is dropped while the search text and search_executed
        // keep their values.
        asyncGetAllTrees = new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                return mapInterface.RefreshAllTrees();
            }
            @Override
            protected void onPostExecute(Object o){
                super.onPostExecute(o);
                if(!is_destroyed) {
                    list_of_trees = (List<Boom>) o;
                    if (list_of_trees != null) {
                        complete_list_of_trees = new ArrayList<Boom>((List<Boom>) o); // for search function
                        FillListView();
                        spinner.setEnabled(true);
                        spinner.setClickable(true);
                        setHasOptionsMenu(true); // enable search icon
                    } else
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncGetAllTrees.execute();
    }

    // fill the listview with all trees
    private void FillListView(){
        // A new adapter is made each time because list_of_trees may now be a different object. The
        // click listener reads list_of_trees when clicked, so positions match the rows just shown.
        ListView listView = (ListView) getActivity().findViewById(R.id.listView);
        adapter = new TreeListAdapter(getActivity(), list_of_trees);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Jump to a tree on click
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Set tree to view
                ((MainActivity)getActivity()).setTreeToView(list_of_trees.get(position).getMid());
                // The fragment is added on top of the container rather than replacing it, and the
                // "ViewTree" back-stack entry makes Back return to this list.
                View_tree view_tree = new View_tree();
                // Open new tree fragment
                fragmentManager.beginTransaction()
                        .add(R.id.container, view_tree)
                        .addToBackStack("ViewTree")
                        .commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no load was started, as when there was no connection; cancel(true) also asks
        // to interrupt the worker thread.
        if (asyncGetAllTrees != null)
            asyncGetAllTrees.cancel(true);

        // AsyncTask does not call onPostExecute for a cancelled task, so this flag matters for
        // tasks that were replaced and not cancelled.
        is_destroyed = true;
    }

    @Override
    public void updateListView() {
        // Needs a prior FillListView, since adapter is assigned only there.
        adapter.notifyDataSetChanged();
    }
}
