// Stand-in for the Google Maps SDK (a map renderer and Google service that cannot be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
