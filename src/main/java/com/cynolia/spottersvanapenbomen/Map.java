/*
 * Shows a map of trees. The fragment creates a MapView and centres it on fixed coordinates. When
 * the activity reports a connection, it loads all trees through the host's MapInterface on an
 * AsyncTask and adds them as clustered markers. The refresh menu item repeats that load through
 * RefreshAllTrees with a fresh ClusterManager. Tapping a tree stores its id in MainActivity and
 * pushes a View_tree fragment onto the back stack. Lifecycle callbacks are forwarded to the
 * MapView, and onDestroy cancels the running load and sets a flag that later result callbacks
 * check before touching the map.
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
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.List;

public class Map extends Fragment
{
    private MapView mapView;
    private GoogleMap map;
    private MapInterface mapInterface;
    /**
     * Last tree list delivered by a load; stays null until a load completes.
     */
    List<Boom> list_of_trees = null;
    /**
     * Holds only the most recently started load, so onDestroy can cancel it.
     */
    AsyncTask asyncGetAllTrees;
    /**
     * Set in onDestroy; onPostExecute checks it so a load finishing after the fragment is gone
     * adds nothing.
     */
    boolean is_destroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call onCreateOptionsMenu is never invoked and the refresh item never shows.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_map, container, false);

        mapView = (MapView) v.findViewById(R.id.mMapView);

        // MapView needs its onCreate forwarded before getMap and the camera calls in setMapView
        // can be used.
        mapView.onCreate(savedInstanceState);

        setMapView();

        // Without a connection no trees are loaded; the map still shows, empty, and a toast says
        // why.
        if (((MainActivity)getActivity()).is_connected())
        {
            add_trees_on_map();
        }

        else
        {
            Toast.makeText(getActivity(), R.string.Toast_no_internet_connection, Toast.LENGTH_LONG).show();
        }


        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_map, menu);
    }

    /**
     * Prepares the map: initializes the Maps SDK, moves the camera, installs a marker listener and
     * turns on the my-location layer. Any exception thrown inside the try is caught and ignored,
     * so the steps after the one that threw are skipped.
     */
    public void setMapView()
    {
        MapsInitializer.initialize(getActivity());

        try
        {
            if (mapView != null)
            {
                map = mapView.getMap();
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(50.8503396, 4.3517103));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(7);

                // Two separate moves: first to the fixed point, then to zoom level 7 around it.
                map.moveCamera(center);
                map.moveCamera(zoom);


                // GoogleMap holds a single marker listener, so add_trees_on_map and
                // RefreshTreesAndAddToMap replace this one with their ClusterManager.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker marker)
                    {
                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        ((MainActivity)getActivity()).setTreeToView(marker.getTitle());

                        // add rather than replace: the map stays underneath and Back pops
                        // View_tree off the stack.
                        fm.beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();

                        // true consumes the click, so the map's default marker behaviour does not
                        // run.
                        return true;
                    }
                });

                map.setMyLocationEnabled(true);

            }
        }

        catch (Exception e)
        {

        }
    }

    /**
     * Builds a ClusterManager for the map and hooks it into camera and marker events. It then
     * fetches every tree in the background and, once the result arrives on the main thread, adds
     * one MyItem per tree.
     */
    private void add_trees_on_map() //Toevoegen van bomen op map
    {
        GoogleMap mMap = mapView.getMap();

        // Initialize the manager with the context and the map.
        final ClusterManager<MyItem> mClusterManager = new ClusterManager<>(getActivity(), mMap);


        // OwnIconRenderer gives single trees the tree drawable instead of the default pin.
        mClusterManager.setRenderer(new OwnIconRenderer(getContext(), mMap, mClusterManager));

        // The manager must see camera changes to re-cluster on zoom, and marker clicks to dispatch
        // them to the item listener below.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>()
        {
            @Override
            public boolean onClusterItemClick(MyItem myItem)
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();

                ((MainActivity)getActivity()).setTreeToView(myItem.getID());
                fm.beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();

                // false lets the map also run its default marker handling after View_tree is
                // opened.
                return false;
            }
        });


        asyncGetAllTrees = new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                // Runs off the main thread, so the interface call can block on network work
                // without freezing the UI.
                return mapInterface.getAlltrees();
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);

                // Skips results that arrive after onDestroy, when the map is already gone.
                if (!is_destroyed)
                {
                    list_of_trees = (List<Boom>) result;

                    // A null result adds no markers and shows no message.
                    if (list_of_trees != null)
                    {
                        for (Boom boom : list_of_trees)
                        {
                            // The tree's Mid becomes the item id that the click listener passes to
                            // setTreeToView.
                            MyItem item = new MyItem(boom.getLatitude(), boom.getLongitude(), boom.getMid());
                            mClusterManager.addItem(item);
                        }

                        // Added items only appear once cluster() recomputes the clusters.
                        mClusterManager.cluster();
                    }
                }

            }
        };

        asyncGetAllTrees.execute();

    }

    /**
     * Same flow as add_trees_on_map, but the list comes from RefreshAllTrees and a new
     * ClusterManager takes over the map's camera and marker listeners. The old manager's markers
     * are cleared when the new list arrives.
     */
    private void RefreshTreesAndAddToMap()  //Verversen van de bomen indien er nieuwe bomen zijn toegevoegd
    {
        final GoogleMap mMap = mapView.getMap();

        // Initialize the manager with the context and the map.
        final ClusterManager<MyItem> mClusterManager = new ClusterManager<>(getActivity(), mMap);


        mClusterManager.setRenderer(new OwnIconRenderer(getContext(), mMap, mClusterManager));

        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>()
        {
            @Override
            public boolean onClusterItemClick(MyItem myItem)
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();

                ((MainActivity)getActivity()).setTreeToView(myItem.getID());
                fm.beginTransaction().add(R.id.container, new View_tree()).addToBackStack("ViewTree").commit();

                return false;
            }
        });


        asyncGetAllTrees = new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object[] params)
            {
                return mapInterface.RefreshAllTrees();
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);

                if (!is_destroyed)
                {
                    list_of_trees = (List<Boom>) result;

                    if (list_of_trees != null)
                    {
                        mMap.clear();
                        for (Boom boom : list_of_trees)
                        {
                            MyItem item = new MyItem(boom.getLatitude(), boom.getLongitude(), boom.getMid());
                            mClusterManager.addItem(item);
                        }

                        mClusterManager.cluster();
                    }
                }

            }
        };

        // Overwrites asyncGetAllTrees, so onDestroy cancels only this newest load.
        asyncGetAllTrees.execute();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // MapView requires each host lifecycle event to be forwarded to it; onPause, onDestroy and
        // onLowMemory below do the same.
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (asyncGetAllTrees != null)
        {
            // cancel(true) may interrupt the background call and keeps onPostExecute from running
            // for this task.
            asyncGetAllTrees.cancel(true);
        }

        mapView.onDestroy();

        is_destroyed = true;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement MapInterface; any other context fails this cast.
        mapInterface = (MapInterface) context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the refresh item is handled here, and every item is still passed on to the
        // superclass afterwards.
        if (item.getItemId() == R.id.refresh)
        {
            RefreshTreesAndAddToMap();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws tree items with the custom drawable; clusters keep the default look.
     */
    class OwnIconRenderer extends DefaultClusterRenderer<MyItem>
    {
        public OwnIconRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager)
        {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions)
        {
            // The icon is set before the superclass call, so the marker options it finishes with
            // already carry it.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.apenboom));
            super.onBeforeClusterItemRendered(item, markerOptions);
        }
    }
}
