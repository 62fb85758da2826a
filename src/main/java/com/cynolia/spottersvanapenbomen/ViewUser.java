/*
 * Shows a profile: a nickname, the number of trees spotted and a clickable list of those trees.
 * onAttach takes the activity as ProfileInterface and registers this fragment with MainActivity as
 * its list-update receiver. onCreateView prepares the getUser task and onViewCreated runs it. Its
 * result sets the nickname and userID, then fillInLayout loads that user's trees. Tapping a tree
 * stores its id in MainActivity and opens View_tree. Every UI update from a background task is
 * skipped once is_destroyed is set.
 */
package com.cynolia.spottersvanapenbomen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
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

public class ViewUser extends Fragment implements ListUpdateInterfaceInverse{


    ListView lvmy_spotted_trees;
    TextView tvnickname;
    TextView tvnumber_of_trees;
    FragmentManager manager;

    String userID;

    /**
     * Created in onCreateView but executed only in onViewCreated, after the text views it writes
     * to have been found.
     */
    AsyncTask getUser;

    ArrayAdapter<Boom> adapter;

    private ProfileInterface profileInterface;

    /**
     * Set in onDestroy; background results that arrive later must not touch the views.
     */
    boolean is_destroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        getUser = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the UI thread; the User it returns is handled in onPostExecute below.
                return profileInterface.getUserFromID();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if(!is_destroyed) {
                    User user = (User) o;
                    tvnickname.setText(user.getNickname());
                    // userID must be set before fillInLayout, which loads trees for this id.
                    userID = user.getUserid();
                    fillInLayout();
                }
            }
        };

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement ProfileInterface, and must also be a MainActivity for the
        // next line's cast.
        this.profileInterface = (ProfileInterface) context;
        ((MainActivity)context).listUpdateInterfaceInverse = this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up through the activity, so these ids must be present in the activity's
        // view tree when this runs.
        tvnickname = (TextView) getActivity().findViewById(R.id.nickname);
        tvnumber_of_trees = (TextView) getActivity().findViewById(R.id.number_of_trees_spotted);

        lvmy_spotted_trees = (ListView) getActivity().findViewById(R.id.mytrees);

        FrameLayout layout = (FrameLayout) getActivity().findViewById(R.id.frameLayout);

        RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout);

        relativeLayout.setVisibility(View.VISIBLE);

        // Started here rather than in onCreateView because onPostExecute writes to tvnickname,
        // which is only assigned above.
        getUser.execute();

        Button logoutbutton = (Button) getActivity().findViewById(R.id.button_logout);
        logoutbutton.setVisibility(View.INVISIBLE);

        // Only warns; the profile fetch has already been started either way.
        if(!((MainActivity) getActivity()).is_connected()){
            Toast.makeText(getActivity(), R.string.Toast_no_internet_connection, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the trees for the current userID in the background and fills the count and list with
     * them.
     */
    private void fillInLayout(){
        final AsyncTask task2 = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return profileInterface.getTreesForUserID(userID);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (!is_destroyed) {
                    final List<Boom> list_of_trees = (List<Boom>) o;
                    // A null list is treated as a failed server call and shows a toast instead;
                    // the count and list stay untouched.
                    if (list_of_trees != null) {
                        tvnumber_of_trees.setText(String.valueOf(list_of_trees.size()));
                        // The adapter is kept in a field so updateListView can later tell it to
                        // redraw.
                        adapter = new TreeListAdapter(getActivity(), list_of_trees);
                        lvmy_spotted_trees.setAdapter(adapter);
                        lvmy_spotted_trees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The fragment manager is fetched on the first tap only and reused
                                // afterwards.
                                if (manager == null) {
                                    manager = getActivity().getSupportFragmentManager();
                                }
                                ((MainActivity) getActivity()).setTreeToView(list_of_trees.get(position).getMid());
                                // Added on top of this fragment with a back-stack entry, so Back
                                // returns to the profile.
                                manager.beginTransaction().add(R.id.container, new View_tree()).addToBackStack(null).commit();
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        task2.execute();
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return profileInterface.getLoggedInUser();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (!is_destroyed) {
                    User user = (User) o;
                    if (user != null) {
                        tvnickname.setText(user.getNickname());
                        userID = user.getUserid();
                        task2.execute();
                    } else {
                        Toast.makeText(getActivity(), R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        is_destroyed = true;
    }

    @Override
    public void updateListView(){
        // Redraws the rows from the current Boom objects, for example after an admin toggles
        // approval in TreeListAdapter.
        adapter.notifyDataSetChanged();
    }


}
