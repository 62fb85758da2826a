/*
 * Fragment that shows a static about layout and adds an options menu with two contact actions.
 * Choosing an item builds an implicit intent: a mail draft with a preset subject, or a link to a
 * Facebook group. If no installed app accepts the intent, ActivityNotFoundException is caught. The
 * mail path then shows a long toast, and the Facebook path retries with a web URL.
 */
package com.cynolia.spottersvanapenbomen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

// About page where programmer can be contacted, also contains facebook link

public class About extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call the host never asks this fragment to build its menu, so
        // onCreateOptionsMenu and onOptionsItemSelected would not run.
        setHasOptionsMenu(true);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    // Create option menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
       inflater.inflate(R.menu.aboutmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.Mail)
        {
            Intent intent =  new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:developer@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Mail_to_developer_subject));
            // Without a mail app startActivity throws; a toast says so instead.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.Toast_no_mail_app, Toast.LENGTH_LONG).show();
            }

        }

        if (item.getItemId() == R.id.Facebook)
            open_facebook_group();

        // Returns true for every item, including ids not matched above, so all selections are
        // reported as handled.
        return true;
    }

    // Open the group in the Facebook app, fall back to the browser when the app is missing
    public void open_facebook_group()
    {
        String facebookUrl = "fb://group/000000000000000";
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));

        try {
            startActivity(facebookIntent);
        } catch (ActivityNotFoundException e) {
            facebookUrl = "https://www.facebook.com/groups/000000000000000/";
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
            startActivity(facebookIntent);
        }
    }
}
