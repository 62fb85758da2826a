package com.cynolia.spottersvanapenbomen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.MapView;

import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.TableServer;

/**
 * The start, not part of the test suite: mvn -B test -Dtest=StartApp launches MainActivity against
 * the stand-in server (the one already running, else a new empty one) and saves its screen to
 * target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        try {
            TableServer.start(TableServer.PORT);
        } catch (BindException alreadyRunning) {
            System.out.println("Using the stand-in server that runs already");
        }
        final int trees = Server.list("Boom").size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final MapView map = (MapView) activity.findViewById(R.id.mMapView);
        Server.waitUntil(() -> map.getChildCount() == trees);
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity shows " + trees + " trees; screen saved to target/screenshot-main.png");
    }
}
