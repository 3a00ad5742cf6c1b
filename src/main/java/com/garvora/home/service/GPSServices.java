package com.garvora.home.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import com.utility.location.GetGPSTracking;
import com.utility.location.IGetLocation;

/**
 * Keeps every position it receives in memory and writes the whole accumulated list to the
 * "MyPrefs" preferences under "key".
 */
public class GPSServices extends Service implements IGetLocation {
    public static final String MyPREFERENCES = "MyPrefs" ;
    private boolean isRunning;
    private String lat_lng = "";
    private GetGPSTracking getGPSTracking;


    @Override
    public void onCreate() {
        super.onCreate();
        this.isRunning = true;
        // The history goes on from what earlier instances stored.
        lat_lng = getSharedPreferences(MyPREFERENCES, 0).getString("key", "");
        System.out.println("onCreate is called");
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reuses this service's tracker, so each position is recorded once.
        // Location is requested only when gpsChecking() returns false.
        if (getGPSTracking == null) {
            getGPSTracking = new GetGPSTracking(GPSServices.this, GPSServices.this);
        }
        if (getGPSTracking.gpsChecking()) {
        } else {
            getGPSTracking.getLocation();
        }
        return START_STICKY;
    }

    @Override
    public void getLocation(Location location) {
        // isRunning is true only between onCreate and onDestroy, so fixes delivered outside that
        // window are dropped and not stored.
        if (!this.isRunning) {
            System.out.println("*********is running****"+this.isRunning);
            return;
        }
        // Append each received position to the stored history of coordinates
        lat_lng = lat_lng + location.getLatitude() + "," + location.getLongitude()+"\n";
        SharedPreferences settings = getSharedPreferences(MyPREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("key", lat_lng);
        editor.apply();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isRunning = false;
        System.out.println("onDestroy is called");

    }
}
