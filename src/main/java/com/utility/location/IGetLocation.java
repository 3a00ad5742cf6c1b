package com.utility.location;

import android.location.Location;

/** Receives every position GetGPSTracking gets. */
public interface IGetLocation {
    void getLocation(Location location);
}
