// Stand-in for the Google Maps SDK (a map renderer and Google service that cannot be had here).
package com.google.android.gms.maps.model;

/** A marker's image; the stand-in draws nothing, so it holds nothing. */
public final class BitmapDescriptor {
}
