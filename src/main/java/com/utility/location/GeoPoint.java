package com.utility.location;

/** A position with its coordinates kept as text, as they were received. */
public class GeoPoint {

    private final String lat;
    private final String lon;

    public GeoPoint(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
