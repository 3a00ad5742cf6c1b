package com.utility.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Listens to the GPS provider (and the network provider when it is on), keeps the latest position
 * and hands every new one to the IGetLocation.
 */
public class GetGPSTracking implements LocationListener {

    // Every fix is wanted: each one may enter a new area, and GPSServices keeps them all.
    private static final long MIN_TIME_MS = 0;
    private static final float MIN_DISTANCE_M = 0;

    private final Context context;
    private final IGetLocation iGetLocation;
    private final LocationManager locationManager;
    private Location location;

    public GetGPSTracking(Context context, IGetLocation iGetLocation) {
        this.context = context;
        this.iGetLocation = iGetLocation;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when the GPS provider is off. */
    public boolean gpsChecking() {
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts updates and returns the newest last known position, or the stored one (null at
     * first) without location permission.
     */
    public Location getLocation() {
        if (!hasPermission(context)) {
            return location;
        }
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            } catch (SecurityException e) {
                // Coarse permission alone does not allow the GPS provider on older systems.
                e.printStackTrace();
            }
        }
        return location;
    }

    /** Stops the updates that getLocation started. */
    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** Either fine or coarse location is enough. */
    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        iGetLocation.getLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
