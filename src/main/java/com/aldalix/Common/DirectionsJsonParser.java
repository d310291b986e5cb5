/*
 * Walks the routes, legs and steps of a directions JSON object and decodes each step's encoded
 * polyline into points. All steps of one route go into a single path, in order. decodePolyline
 * keeps running latitude and longitude totals because every point after the first is stored as a
 * difference from the one before. decodeValue reads one signed value, returns the index after it,
 * and passes the value back through a one-element array.
 */
package com.aldalix.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a directions response into one list of points per route. Each point is a map with
 * "lat" and "lng" strings, decoded from the encoded polyline of every step.
 */
public class DirectionsJsonParser {

    /**
     * Throws JSONException when routes, legs, steps, polyline or points is missing. A route with
     * no legs still adds an empty path.
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jsonRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray legs = jsonRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String encoded = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // Every step appends to the same path, so a route's list is its steps' points
                    // joined end to end.
                    decodePolyline(encoded, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /** Decodes an encoded polyline (5 decimal places) and appends its points to path. */
    private void decodePolyline(String encoded, List<HashMap<String, String>> path) {
        int index = 0;
        // The totals restart at zero for each step's string, because each encoded string begins
        // with absolute values.
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[1];
            index = decodeValue(encoded, index, result);
            lat += result[0];
            index = decodeValue(encoded, index, result);
            lng += result[0];
            HashMap<String, String> point = new HashMap<>();
            // Dividing by 1E5 restores five decimal places; for example, a total of 3852345
            // becomes 38.52345.
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }

    private int decodeValue(String encoded, int index, int[] out) {
        int shift = 0;
        int value = 0;
        int b;
        do {
            // After subtracting 63, each character carries 5 data bits plus a continuation bit
            // (0x20). The chunks are ORed in lowest bits first, and the loop also stops at the end
            // of the string.
            b = encoded.charAt(index++) - 63;
            value |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        // The lowest bit holds the sign. Value 3 gives ~1 = -2, and value 4 gives 4 >> 1 = 2.
        out[0] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
        return index;
    }
}
