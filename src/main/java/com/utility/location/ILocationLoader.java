/*
 * Two callbacks: one receives an Activity and the other a GeoPoint position.
 */
package com.utility.location;

import android.app.Activity;

public interface ILocationLoader {
    void onCurrentLocation(Activity act);

    void onReceivedCurrentLocation(GeoPoint loc);
}
