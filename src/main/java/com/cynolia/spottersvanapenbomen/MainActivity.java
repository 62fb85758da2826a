/*
 * Host of every screen. The sections (map, tree list, add a tree, users, profile, about) are items
 * of its options menu and go into R.id.container; the map is the start screen. It serves the
 * fragments' data from the server named by R.string.server_url (tables Boom, User, Claim and
 * Notification, as JSON through Gson); the fragments call those methods off the main thread. It
 * keeps the sign-in state, hands the results of StreetView and location_choser to the add form,
 * opens the tree named by a notification, and registers NotifMyHandler for pushes.
 */
package com.cynolia.spottersvanapenbomen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import standin.SignIn;

public class MainActivity extends AppCompatActivity implements AddTreeInterface, MapInterface, ListOfUsersInterface, ProfileInterface, TreeListAdapterInterface
{
    private static final String TAG = "MainActivity";

    /**
     * Set by View_tree before it opens AddTree for editing; AddTree resets it.
     */
    public boolean edit_mode = false;
    /**
     * The options menu's "searching" item, which AddTree shows while an address lookup runs.
     */
    public MenuItem menuItem;
    public AddTreeInterfaceInverse addTreeInterfaceInverse;
    public ListUpdateInterfaceInverse listUpdateInterfaceInverse;
    public ProfileInterfaceInverse profileInterfaceInverse;

    private String mTreeID;
    private String mUserToView;
    private String mTitle;
    /**
     * The signed-in user's record, loaded at the start and at sign-in; null when signed out.
     */
    private volatile User user;
    private final Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, NotifMyHandler.class);

        if (savedInstanceState == null)
        {
            showSection(new Map(), R.string.title_map);
        }

        if (is_logged_in())
        {
            new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object[] params) {return getLoggedInUser();}
            }.execute();
        }

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens the tree of a "NewTree" notification, and hands the orientation and position that
     * StreetView or location_choser send back to the add form.
     */
    private void handleIntent(Intent intent)
    {
        if (intent.getBooleanExtra("notification", false) && "NewTree".equals(intent.getStringExtra("type")))
        {
            setTreeToView(intent.getStringExtra("info"));
            getSupportFragmentManager().beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();
        }

        if (intent.hasExtra("Tilt") && addTreeInterfaceInverse != null)
        {
            addTreeInterfaceInverse.setTilt(intent.getFloatExtra("Tilt", 0));
            addTreeInterfaceInverse.setBearing(intent.getFloatExtra("Bearing", 0));
        }

        EditText etlatitude = (EditText) findViewById(R.id.latitude);
        EditText etlongitude = (EditText) findViewById(R.id.longitude);
        if (intent.hasExtra("Latitude") && etlatitude != null && etlongitude != null)
        {
            etlatitude.setText(String.valueOf(intent.getDoubleExtra("Latitude", 0)));
            etlongitude.setText(String.valueOf(intent.getDoubleExtra("Longitude", 0)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuItem = menu.findItem(R.id.searching);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.nav_map: showSection(new Map(), R.string.title_map); return true;
            case R.id.nav_list_of_trees: showSection(new ListOfTrees(), R.string.title_list_of_trees); return true;
            case R.id.nav_add_tree: showSection(new AddTree(), R.string.title_add_tree); return true;
            case R.id.nav_users: showSection(new ListOfUsers(), R.string.title_users); return true;
            case R.id.nav_profile: showSection(new Profile_fragment(), R.string.title_profile); return true;
            case R.id.nav_about: showSection(new About(), R.string.title_about); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces whatever the container shows, screens added over it included, by a section.
     */
    private void showSection(Fragment fragment, int title)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        setmTitle(getString(title));
        setActionBarTitle(getString(title));
    }

    public void setmTitle(String title) {mTitle = title;}

    /**
     * Sets the title through the activity, as the fragments' setTitle calls do; a title set on the
     * action bar itself would stop those from showing.
     */
    public void setActionBarTitle(String title)
    {
        setTitle(title);
    }

    public boolean is_connected()
    {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void setTreeToView(String boomID) {mTreeID = boomID;}

    public String getmTreeID() {return mTreeID;}

    public void setUserToView(String userID) {mUserToView = userID;}

    //
    // Sign-in
    //

    @Override
    public String get_userid() {return SignIn.currentUserId(this);}

    @Override
    public boolean is_logged_in() {return get_userid() != null;}

    @Override
    public boolean isLoggedIn() {return is_logged_in();}

    @Override
    public boolean get_is_admin()
    {
        User current = user;
        return current != null && current.is_admin();
    }

    /**
     * Signs in through the sign-in service; a user that the server does not know yet is added
     * with the account name as nickname.
     */
    @Override
    public void login()
    {
        SignIn.signIn(this, new SignIn.Callback()
        {
            @Override
            public void onSignedIn(final String userId, final String accountName)
            {
                new AsyncTask()
                {
                    @Override
                    protected Object doInBackground(Object[] params)
                    {
                        if (getLoggedInUser() == null)
                        {
                            User newUser = new User();
                            newUser.setUserid(userId);
                            newUser.setNickname(accountName);
                            user = call("POST", "tables/User", newUser, User.class);
                        }
                        return user;
                    }

                    @Override
                    protected void onPostExecute(Object o)
                    {
                        if (profileInterfaceInverse != null)
                        {
                            profileInterfaceInverse.onLoginStatusChange(true);
                        }
                    }
                }.execute();
            }
        });
    }

    @Override
    public void logout()
    {
        SignIn.signOut(this);
        user = null;
        if (profileInterfaceInverse != null)
        {
            profileInterfaceInverse.onLoginStatusChange(false);
        }
    }

    /**
     * Asks for a new nickname, starting from the one shown, and stores it on the server.
     */
    @Override
    public void changeNickname(String newNickname)
    {
        final EditText etNickname = new EditText(this);
        etNickname.setText(newNickname);
        new AlertDialog.Builder(this).setMessage(R.string.Alert_change_nickname).setView(etNickname)
                .setPositiveButton(R.string.Alert_positive_button_text, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        final String nickname = etNickname.getText().toString();
                        new AsyncTask()
                        {
                            @Override
                            protected Object doInBackground(Object[] params)
                            {
                                User current = getLoggedInUser();
                                if (current == null)
                                    return null;
                                current.setNickname(nickname);
                                return call("PATCH", "tables/User/" + current.getMid(), current, User.class);
                            }

                            @Override
                            protected void onPostExecute(Object o)
                            {
                                if (o == null)
                                    Toast.makeText(MainActivity.this, R.string.Toast_no_server_connection, Toast.LENGTH_SHORT).show();
                                else if (profileInterfaceInverse != null)
                                    profileInterfaceInverse.onChangedUsername(nickname);
                            }
                        }.execute();
                    }
                })
                .setNegativeButton(R.string.Alert_negative_button_text, null).show();
    }

    //
    // Data on the server; every method below blocks, so call it off the main thread.
    //

    @Override
    public List<Boom> getAlltrees() {return list("Boom", null, null, Boom[].class);}

    @Override
    public List<Boom> RefreshAllTrees() {return getAlltrees();}

    @Override
    public List<User> getAllUsers() {return list("User", null, null, User[].class);}

    @Override
    public List<Boom> getTreesForUserID(String userID) {return list("Boom", "spotted_by", userID, Boom[].class);}

    public Boom getTree(String boomID) {return call("GET", "tables/Boom/" + boomID, null, Boom.class);}

    @Override
    public Boom addTreeToTable(Boom boom) {return call("POST", "tables/Boom", boom, Boom.class);}

    @Override
    public Boom updateTreeInTable(Boom boom) {return call("PATCH", "tables/Boom/" + boom.getMid(), boom, Boom.class);}

    public Claim uploadClaim(Claim claim) {return call("POST", "tables/Claim", claim, Claim.class);}

    @Override
    public Notification broadcastNotification(Notification notification) {return call("POST", "tables/Notification", notification, Notification.class);}

    /**
     * The signed-in user's record, fetched anew; null when signed out or not found.
     */
    @Override
    public User getLoggedInUser()
    {
        user = findUser(get_userid());
        return user;
    }

    /**
     * The record of the user chosen with setUserToView.
     */
    @Override
    public User getUserFromID() {return findUser(mUserToView);}

    /**
     * The signed-in user's id when the server holds that user, else null.
     */
    @Override
    public String isUserInDataBase()
    {
        User found = findUser(get_userid());
        return found == null ? null : found.getUserid();
    }

    public String getNickNameFromID(String userID)
    {
        User found = findUser(userID);
        return found == null ? null : found.getNickname();
    }

    @Override
    public void updateListView()
    {
        if (listUpdateInterfaceInverse != null)
        {
            listUpdateInterfaceInverse.updateListView();
        }
    }

    private User findUser(String userID)
    {
        if (userID == null)
            return null;
        List<User> users = list("User", "userid", userID, User[].class);
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    private <T> List<T> list(String table, String field, String value, Class<T[]> type)
    {
        String path = "tables/" + table;
        try
        {
            if (field != null)
                path += "?" + field + "=" + URLEncoder.encode(value, "UTF-8");
        }
        catch (IOException e)
        {
            return null;
        }
        T[] records = call("GET", path, null, type);
        return records == null ? null : new ArrayList<>(Arrays.asList(records));
    }

    /**
     * Sends one request to the server, with the body as JSON; returns the answer read as type, or
     * null when the server can't be reached or answers with an error.
     */
    private <T> T call(String method, String path, Object body, Type type)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(getString(R.string.server_url) + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // HttpURLConnection knows no PATCH, so it goes as a POST that names the method.
            if (method.equals("PATCH"))
            {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            }
            else
            {
                connection.setRequestMethod(method);
            }
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(gson.toJson(body).getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return gson.fromJson(answer, type);
        }
        catch (IOException e)
        {
            Log.w(TAG, method + " " + path + " failed", e);
            return null;
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }
}
