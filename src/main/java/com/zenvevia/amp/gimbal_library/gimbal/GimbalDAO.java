/*
 * Persists the Gimbal event log as one JSON string in a private SharedPreferences file, where both
 * the file and the entry inside it are named by EVENTS_KEY. setEvents overwrites the whole stored
 * array with the given list, so adding an event means reading with getEvents, changing the list
 * and writing it back. Each event becomes an object holding its type's enum name, title,
 * description, url and the date as epoch milliseconds. getEvents rebuilds the events in array
 * order.
 */
package com.zenvevia.amp.gimbal_library.gimbal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the Gimbal event log in SharedPreferences as a JSON array, in the order it is given.
 */
public class GimbalDAO {

    private static final String TAG = "GimbalDAO";
    private static final String EVENTS_KEY = "GimbalEvents";

    public static List<GimbalEvent> getEvents(Context context) {
        List<GimbalEvent> events = new ArrayList<GimbalEvent>();
        SharedPreferences prefs = context.getSharedPreferences(EVENTS_KEY, Context.MODE_PRIVATE);
        String stored = prefs.getString(EVENTS_KEY, null);
        // Nothing saved yet gives an empty list, not null.
        if (stored == null) {
            return events;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                events.add(new GimbalEvent(GimbalEvent.TYPE.valueOf(json.getString("type")),
                        optString(json, "title"),
                        new Date(json.getLong("date")),
                        optString(json, "description"),
                        optString(json, "url")));
            }
        } catch (JSONException e) {
            // A malformed array or entry stops the loop, so the events read before it are still
            // returned.
            e.printStackTrace();
        }
        Log.d(TAG, "getEvents " + events.size());
        return events;
    }

    public static void setEvents(Context context, List<GimbalEvent> events) {
        JSONArray array = new JSONArray();
        try {
            for (GimbalEvent event : events) {
                JSONObject json = new JSONObject();
                json.put("type", event.getType().name());
                json.put("title", event.getTitle());
                json.put("date", event.getDate().getTime());
                json.put("description", event.getDescription());
                json.put("url", event.getUrl());
                array.put(json);
            }
        } catch (JSONException e) {
            // On a JSON failure the entries built so far are still saved below, replacing the old
            // log.
            e.printStackTrace();
        }
        SharedPreferences prefs = context.getSharedPreferences(EVENTS_KEY, Context.MODE_PRIVATE);
        prefs.edit().putString(EVENTS_KEY, array.toString()).apply();
        Log.d(TAG, "setEvents " + events.size());
    }

    /**
     * A key left out because its value was null reads back as null.
     */
    private static String optString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
