/*
 * Builds one list row per tree (Boom), showing its address and marking unapproved trees with a red
 * background. For admins it also shows a switch that approves or disapproves the tree. Each change
 * is written back through the hosting activity's TreeListAdapterInterface on a background task,
 * and the list is refreshed when that write finishes. Approving a tree also asks, in a dialog,
 * whether to broadcast a "NewTree" notification. The adapter does not store the approval state
 * itself; it changes the Boom object it was given.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class TreeListAdapter extends ArrayAdapter<Boom> {

    /**
     * The hosting activity, used for the admin check, table updates, list refreshes and
     * notification broadcasts.
     */
    TreeListAdapterInterface adapterInterface;


    public TreeListAdapter(Context context, List<Boom> list_of_trees) {
        super(context, R.layout.list_view_element, list_of_trees);
        // The context passed in must be the MainActivity, or this cast throws ClassCastException.
        adapterInterface = (MainActivity)getContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Get view for the listview element
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_element, parent, false);

        LatLng curr_lat_lng = getLocation();

        //Find the boom for the current position
        final Boom boom = getItem(position);

        //Fill in address layout
        TextView address = (TextView) customView.findViewById(R.id.lvaddress);
        // The postal code gets a trailing space only when it is non-empty. For example, "1234 AB"
        // and city "Gent" give "1234 AB Gent", while an empty code gives just "Gent".
        String postcode = "";
        if(!boom.getPostalcode().equals("")){
            postcode = boom.getPostalcode() + " ";
        }
        // Approved trees keep the layout's own background; only unapproved ones turn red.
        if(!boom.isApproved()) {
            customView.setBackgroundColor(Color.parseColor("#D32F2F"));
        }
        address.setText(boom.getStreet() + " " + boom.getNumber() + "\n" + postcode + boom.getCity());

        //Fill in approve button if is_admin is set to true
        if(adapterInterface.get_is_admin()) {
            // The switch stays hidden for non-admins because this block is skipped.
            Switch switchApproved = (Switch)customView.findViewById(R.id.switchApproved);
            switchApproved.setVisibility(View.VISIBLE);
            // The initial state is set before the listener is attached, so filling in the row does
            // not fire an update.
            switchApproved.setChecked(boom.isApproved());
            switchApproved.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The Boom is changed in memory first, so the background task writes the
                        // approved state.
                        boom.approve();
                        AsyncTask task = new AsyncTask() {

                            @Override
                            protected Object doInBackground(Object[] params) {
                                return adapterInterface.updateTreeInTable(boom);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Runs on the UI thread after the table update returns, so the
                                // list is redrawn with the saved state.
                                adapterInterface.updateListView();
                            }
                        };
                        task.execute();

                        //Show alert dialog to confirm sending notifications
                        AsyncTask task2 = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                Notification notification = new Notification();
                                // The notification carries the tree's getMid() value as its info
                                // and the tree's city in its message text.
                                notification.setInfo(boom.getMid());
                                notification.setMessage("Er is een nieuwe boom toegevoegd in "+ boom.getCity() +"!");
                                notification.setType("NewTree");
                                adapterInterface.broadcastNotification(notification);
                                return null;
                            }
                        };
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only the positive button broadcasts; choosing negative
                                        // leaves the approval saved but sends nothing.
                                        task2.execute();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:

                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // The dialog cannot be cancelled, so the admin must pick one of the two
                        // buttons.
                        builder.setMessage(R.string.Alert_send_notification).setPositiveButton(R.string.Alert_positive_button_text, dialogClickListener)
                                .setNegativeButton(R.string.Alert_negative_button_text, dialogClickListener).setCancelable(false).show();
                        } else {
                        // Unchecking marks the tree unapproved, saves it and refreshes the list;
                        // no notification is sent in this case.
                        boom.disapprove();
                        AsyncTask task = new AsyncTask() {

                            @Override
                            protected Object doInBackground(Object[] params) {
                                adapterInterface.updateTreeInTable(boom);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                adapterInterface.updateListView();
                            }
                        };
                        task.execute();
                    }
                }
            });
        }

        return customView;

    }

    //Used to get the location of the User
    public LatLng getLocation() {
        return null;
    }
}
