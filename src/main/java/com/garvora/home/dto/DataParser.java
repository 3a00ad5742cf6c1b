package com.garvora.home.dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a directions reply {"routes":[{"legs":[{"steps":[{"start_location":{"lat","lng"},
 * "end_location":{...}}]}]}]} into one list of {"lat","lng"} points per route: each step's start
 * then its end, a point equal to the one before it left out.
 */
public class DataParser {

    /** Never throws: a malformed reply gives the routes read up to the fault. */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        if (jObject == null) {
            return routes;
        }
        JSONArray jRoutes = jObject.optJSONArray("routes");
        if (jRoutes == null) {
            return routes;
        }
        try {
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                routes.add(path);
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        JSONObject step = jSteps.getJSONObject(k);
                        addPoint(path, step.getJSONObject("start_location"));
                        addPoint(path, step.getJSONObject("end_location"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    private void addPoint(List<HashMap<String, String>> path, JSONObject location) throws JSONException {
        HashMap<String, String> point = new HashMap<>();
        point.put("lat", Double.toString(location.getDouble("lat")));
        point.put("lng", Double.toString(location.getDouble("lng")));
        if (path.isEmpty() || !path.get(path.size() - 1).equals(point)) {
            path.add(point);
        }
    }
}
