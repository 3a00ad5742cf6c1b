/*
 * Adds a vertex list to ParsingStructure and makes the whole object Parcelable so it can travel in
 * an Intent extra. Only the LatLng list carries the shape across a parcel; the coordinates string
 * is not part of it. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them.
 */
package com.garvora.home.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.kmlParsing.ParsingStructure;

import java.util.ArrayList;

/**
 * One area of the KML file as drawn on the home map, with its vertices; passed to DescriptionDialog
 * and to the map screen in search mode as the Parcelable "mapPolygon".
 */
public class MapPolygon extends ParsingStructure implements Parcelable {

    private ArrayList<LatLng> locationArrayList;

    public MapPolygon() {
    }

    /**
     * Must read the same fields in the same order as writeToParcel, or every later field receives
     * the wrong value.
     */
    protected MapPolygon(Parcel in) {
        setId(in.readString());
        setName(in.readString());
        setDescription(in.readString());
        setStyleUrl(in.readString());
        // A null list written by writeTypedList comes back as null here.
        locationArrayList = in.createTypedArrayList(LatLng.CREATOR);
        setPolyColor(in.readString());
        setPolyWidth(in.readString());
        setLineColor(in.readString());
        setHighlightPolyColor(in.readString());
        setHighlightLineColor(in.readString());
        setHighlightPolyWidth(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeString(getDescription());
        dest.writeString(getStyleUrl());
        dest.writeTypedList(locationArrayList);
        dest.writeString(getPolyColor());
        dest.writeString(getPolyWidth());
        dest.writeString(getLineColor());
        dest.writeString(getHighlightPolyColor());
        dest.writeString(getHighlightLineColor());
        dest.writeString(getHighlightPolyWidth());
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The object getParcelableExtra uses to rebuild a MapPolygon.
     */
    public static final Creator<MapPolygon> CREATOR = new Creator<MapPolygon>() {
        @Override
        public MapPolygon createFromParcel(Parcel in) {
            return new MapPolygon(in);
        }

        @Override
        public MapPolygon[] newArray(int size) {
            return new MapPolygon[size];
        }
    };

    /**
     * May be null if it was never set or if it was parcelled as null.
     */
    public ArrayList<LatLng> getLocationArrayList() {
        return locationArrayList;
    }

    public void setLocationArrayList(ArrayList<LatLng> locationArrayList) {
        this.locationArrayList = locationArrayList;
    }
}
