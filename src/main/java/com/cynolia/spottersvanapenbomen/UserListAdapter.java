/*
 * Builds one list row per User, showing only the user's nickname in the row's username text view.
 */
package com.cynolia.spottersvanapenbomen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<User> {

    TreeListAdapterInterface adapterInterface;

    public UserListAdapter(Context context, List<User> list_of_users) {
        super(context, R.layout.list_view_users_element ,list_of_users);
        // The context must be the MainActivity, or this cast throws ClassCastException.
        adapterInterface = (MainActivity)getContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Get view for the listview element
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_users_element, parent, false);

        //Find user
        final User user = getItem(position);

        //Fill in user name
        TextView textViewUserName = (TextView) customView.findViewById(R.id.username);
        textViewUserName.setText(user.getNickname());

        return customView;

    }

}
