/*
 * A fragment that fetches all users through the host's ListOfUsersInterface on an AsyncTask, sorts
 * them by nickname ignoring case, and shows them in a ListView. Tapping a row stores that user's
 * id in MainActivity and pushes a ViewUser fragment. Loading starts in onViewCreated only when
 * MainActivity reports a connection. onDestroy cancels the task and sets a flag so a late result
 * is dropped.
 */
package com.cynolia.spottersvanapenbomen;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows all the users in a list
 */
public class ListOfUsers extends Fragment implements ListUpdateInterfaceInverse{

    /**
     * Host activity, cast in onAttach; getAllUsers is called from the load task's background
     * thread.
     */
    ListOfUsersInterface listOfUsersInterface;
    /**
     * Null until a load succeeds; sorted in place, and adapter rows and click positions index into
     * it.
     */
    List<User> list_of_users = null;
    AsyncTask asyncGetAllUsers;
    ArrayAdapter adapter;
    /**
     * Starts false by Java default and is set only in onDestroy.
     */
    boolean is_destroyed;

    public ListOfUsers() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // set layout
        return inflater.inflate(R.layout.fragment_list_of_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load all users and get them into listview
        if(((MainActivity)getActivity()).is_connected())
            AddUsersToListView();
        else
            Toast.makeText(getActivity(),R.string.Toast_no_internet_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ListOfUsersInterface; the
        // fragment also stores itself in MainActivity's listUpdateInterfaceInverse field.
        listOfUsersInterface = (ListOfUsersInterface) context;
        ((MainActivity)context).listUpdateInterfaceInverse = this;
    }

    // No menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }

    // Load all users and get them into listview
    public void AddUsersToListView(){
        asyncGetAllUsers = new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the UI thread; onPostExecute then runs on the UI thread with the
                // result.
                return listOfUsersInterface.getAllUsers();
            }
            @Override
            protected void onPostExecute(Object o){
                super.onPostExecute(o);
                if (!is_destroyed){
                    list_of_users = (List<User>) o;
                    // A null result is treated as a server failure and only a toast is shown.
                    if (list_of_users != null) {
                        Collections.sort(list_of_users, new Comparator<User>() {// Sort Alphabetically
                            @Override
                            public int compare(User lhs, User rhs) {
                                // The comparison ignores case, so "adam" sorts before "Zoe".
                                // A null nickname throws.
                                return lhs.getNickname().compareToIgnoreCase(rhs.getNickname());
                            }
                        });
                        FillListView();
                        // Enables the options menu, but onCreateOptionsMenu inflates nothing, so
                        // no items are added.
                        setHasOptionsMenu(true);
                    } else Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncGetAllUsers.execute();
    }

    // fill listview
    private void FillListView(){
        ListView listView = (ListView) getActivity().findViewById(R.id.listViewAllUsers);
        // Listview Adapter
        adapter = new UserListAdapter(getActivity(), list_of_users);
        listView.setAdapter(adapter);
        // Open user on clickevent
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // set user
                ((MainActivity)getActivity()).setUserToView(list_of_users.get(position).getUserid());
                // load fragment
                ViewUser viewUser = new ViewUser();
                // The fragment is added on top of the list with an unnamed back-stack entry, so
                // Back returns to the list.
                fragmentManager.beginTransaction()
                        .add(R.id.container, viewUser)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncGetAllUsers != null)
            asyncGetAllUsers.cancel(true);
        // Set after cancel, so a task that still completes leaves the views alone.
        is_destroyed = true;
    }

    // update listview
    @Override
    public void updateListView() {
        // Needs a prior FillListView, since adapter is assigned only there.
        adapter.notifyDataSetChanged();
    }


}
