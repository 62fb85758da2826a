/*
 * Profile screen: shows login and signup controls when signed out, and the nickname, tree count
 * and spotted-tree list when signed in. All data comes from the host activity through
 * ProfileInterface. fillInLayout first loads the user on an AsyncTask, then uses its id to load
 * the user's trees. onAttach registers the fragment with MainActivity so the activity can call
 * back on login changes, nickname changes and list updates. Views are found through the activity,
 * and an is_destroyed flag stops late task results from touching them.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class Profile_fragment extends Fragment implements ProfileInterfaceInverse, ListUpdateInterfaceInverse
{
    private ProfileInterface profileInterface;
    /**
     * Built only once the tree list loads; updateListView refreshes through it.
     */
    ArrayAdapter<Boom> adapter;

    TextView tvnickname, tvnumber_of_trees;
    ListView lvmy_spotted_trees;
    /**
     * The Edit item, kept so onLoginStatusChange can show or hide it.
     */
    MenuItem menuItem;
    /**
     * Filled in by the user task in fillInLayout and read by the tree task that follows it.
     */
    String userID;
    AsyncTask getUser;
    /**
     * Set in onDestroy; every onPostExecute checks it before touching views.
     */
    boolean is_destroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getUser = new AsyncTask()
        {

            @Override
            protected Object doInBackground(Object[] params) {return profileInterface.getLoggedInUser();}

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);

                if (!is_destroyed)
                {
                    User user = (User) result;
                    tvnickname.setText(user.getNickname());

                }
            }
        };


        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile_fragment, container, false);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement ProfileInterface and be a MainActivity; other contexts fail
        // these casts.
        profileInterface = (ProfileInterface) context;

        ((MainActivity)context).profileInterfaceInverse = this;
        ((MainActivity)context).listUpdateInterfaceInverse = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_profile, menu);

        // Edit starts hidden when nobody is logged in; onLoginStatusChange toggles it later.
        if(menu.findItem(R.id.Edit) != null)
        {
            menuItem = menu.findItem(R.id.Edit);

            if (!profileInterface.is_logged_in())
            {
                menuItem.setVisible(false);
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.Edit:
                // The activity receives the nickname exactly as currently displayed.
                profileInterface.changeNickname(tvnickname.getText().toString());

                break;

            default:break;
        }

        // Returns true for every item, marking each selection as handled here.
        return true;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        tvnickname = (TextView) getActivity().findViewById(R.id.nickname);
        tvnumber_of_trees = (TextView) getActivity().findViewById(R.id.number_of_trees_spotted);
        lvmy_spotted_trees = (ListView) getActivity().findViewById(R.id.mytrees);

        final FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frameLayout);   //Signup - Login
        RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout); //Profile data en knop

        // Exactly one of the two panels is made visible here; onLoginStatusChange swaps them
        // later.
        if (profileInterface.is_logged_in()) //logged in
        {
            relativeLayout.setVisibility(View.VISIBLE);
            fillInLayout();
        }
        else     //not logged in
        {
            frameLayout.setVisibility(View.VISIBLE);
        }

        //
        // Buttons
        //

        Button button_login = (Button) getActivity().findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                profileInterface.login();
            }
        });

        Button button_logout = (Button) getActivity().findViewById(R.id.button_logout);
        button_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                profileInterface.logout();
            }
        });


        // Only warns; the buttons and any load started above are already set up.
        if (!((MainActivity)getActivity()).is_connected())
        {
            Toast.makeText(getActivity(), R.string.Toast_no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the profile in two steps: the user task fills in the nickname and userID, then starts
     * the tree task, which needs that id. Both tasks are created anew on each call, because an
     * AsyncTask can run only once.
     */
    private void fillInLayout()     //invullen van de layout voor Profile Fragment
    {
        final AsyncTask asyncTask_get_tree_amount = new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params) {return profileInterface.getTreesForUserID(userID);}

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);

                if (!is_destroyed)
                {
                    final List<Boom> list_of_trees = (List<Boom>) result;

                    if (list_of_trees != null)
                    {
                        // The count is the size of the returned list, so 3 trees shows "3".
                        tvnumber_of_trees.setText(String.valueOf(list_of_trees.size()));

                        adapter = new TreeListAdapter(getActivity(), list_of_trees);
                        lvmy_spotted_trees.setAdapter(adapter);

                        lvmy_spotted_trees.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                // Position i indexes the same list the adapter shows, so its Mid
                                // identifies the tapped tree for View_tree.
                                FragmentManager fm = getActivity().getSupportFragmentManager();

                                ((MainActivity)getActivity()).setTreeToView(list_of_trees.get(i).getMid());

                                // add with a back stack entry keeps the profile underneath for
                                // Back.
                                fm.beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();
                            }
                        });
                    }

                    else
                    {
                        // A null list is reported as no server connection.
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };

        AsyncTask asyncTask_get_user = new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params) {return profileInterface.getLoggedInUser();}

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);

                if (!is_destroyed)
                {
                    User user = (User) result;

                    if (user != null)
                    {
                        tvnickname.setText(user.getNickname());
                        userID = user.getUserid();
                        // Started only after userID is set here; starting it earlier would query
                        // with a null or stale id.
                        asyncTask_get_tree_amount.execute();
                    }

                    else
                    {
                        // A null user is reported as no server connection, and the tree task is
                        // never started.
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
        asyncTask_get_user.execute();
    }

    /**
     * Called by the activity when the login state changes. It swaps the visible panel, toggles
     * Edit and, on login, reloads the profile.
     */
    @Override
    public void onLoginStatusChange(boolean is_logged_in)
    {
        if (is_logged_in) //logged in
        {
            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout);
            relativeLayout.setVisibility(View.VISIBLE);

            FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frameLayout);   //Signup - Login
            frameLayout.setVisibility(View.GONE);

            menuItem.setVisible(true);
            fillInLayout();
        }
        else     //not logged in
        {
            RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout);
            relativeLayout.setVisibility(View.GONE);

            FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.frameLayout);   //Signup - Login
            frameLayout.setVisibility(View.VISIBLE);

            menuItem.setVisible(false);
        }
    }

    @Override
    public void onChangedUsername(String newUsername)
    {
        tvnickname.setText(newUsername);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        is_destroyed = true;
    }

    /**
     * Redraws the rows from the list the adapter was built with; the adapter exists only after the
     * trees have loaded.
     */
    @Override
    public void updateListView()
    {
        adapter.notifyDataSetChanged();
    }
}
