/*
 * Shared helpers for the Robolectric tests. startEmpty starts TableServer on its fixed port and
 * clears it before each test. post, patch and list send requests to its tables paths and parse the
 * JSON reply with Gson, and tree posts a filled-in approved row. waitUntil runs main-looper
 * callbacks while background work finishes, and optionsMenu finds the action bar's menu by
 * searching the view tree.
 */
package com.cynolia.spottersvanapenbomen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.TableServer;

/** Test helpers: the stand-in server, started once and emptied per test, and waiting for the app. */
final class Server {
    private Server() {
    }

    static void startEmpty() throws Exception {
        TableServer.start(TableServer.PORT);
        TableServer.clear();
    }

    static JsonObject post(String table, String json) throws Exception {
        return JsonParser.parseString(send("POST", "tables/" + table, json)).getAsJsonObject();
    }

    static JsonObject patch(String table, String id, String json) throws Exception {
        return JsonParser.parseString(send("PATCH", "tables/" + table + "/" + id, json)).getAsJsonObject();
    }

    static JsonArray list(String tableAndQuery) throws Exception {
        return JsonParser.parseString(send("GET", "tables/" + tableAndQuery, null)).getAsJsonArray();
    }

    static JsonObject tree(String street, String city, double latitude, double longitude) throws Exception {
        // Values are pasted in unescaped, so street and city must not contain quotes or
        // backslashes; number is always 1, spotted_by empty and approved true, and doubles print
        // through Double.toString, for example 51.05.
        return post("Boom", "{\"street\":\"" + street + "\",\"number\":\"1\",\"city\":\"" + city
                + "\",\"country\":\"België\",\"latitude\":" + latitude + ",\"longitude\":" + longitude
                + ",\"source\":\"App\",\"spotted_by\":\"\",\"approved\":true}");
    }

    private static String send(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + TableServer.PORT + "/" + path).openConnection();
        // HttpURLConnection rejects PATCH as a request method, so PATCH goes out as POST and the
        // real verb travels in X-HTTP-Method-Override, which is set for every method.
        c.setRequestMethod(method.equals("PATCH") ? "POST" : method);
        c.setRequestProperty("X-HTTP-Method-Override", method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter matches only at the start of input, so next returns the whole body; an
        // empty body makes next throw, and an error status makes getInputStream throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The options menu that the action bar shows. */
    static Menu optionsMenu(Activity activity) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first: children are appended to the list being iterated, so it works as a queue
        // and the first Toolbar found is the shallowest one; null is returned when there is none.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof Toolbar) {
                return ((Toolbar) views.get(i)).getMenu();
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper, and the condition is checked
            // before the deadline, so it always gets at least one check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            // Sleeping yields to background threads between rounds; fail throws, which ends the
            // loop after about ten seconds.
            Thread.sleep(20);
        }
    }
}
