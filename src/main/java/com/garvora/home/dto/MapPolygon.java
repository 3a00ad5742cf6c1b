package com.garvora.home.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One area of the KML file as drawn on the home map; passed to DescriptionDialog and to the map
 * screen in search mode as the Parcelable "mapPolygon".
 */
public class MapPolygon implements Parcelable {

    private String id;
    private String name;
    private String description;
    private String styleUrl;
    private ArrayList<LatLng> locationArrayList;
    private String polyColor;
    private String polyWidth;
    private String lineColor;
    private String highlightPolyColor;
    private String highlightLineColor;
    private String highlightPolyWidth;

    public MapPolygon() {
    }

    protected MapPolygon(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        styleUrl = in.readString();
        locationArrayList = in.createTypedArrayList(LatLng.CREATOR);
        polyColor = in.readString();
        polyWidth = in.readString();
        lineColor = in.readString();
        highlightPolyColor = in.readString();
        highlightLineColor = in.readString();
        highlightPolyWidth = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(styleUrl);
        dest.writeTypedList(locationArrayList);
        dest.writeString(polyColor);
        dest.writeString(polyWidth);
        dest.writeString(lineColor);
        dest.writeString(highlightPolyColor);
        dest.writeString(highlightLineColor);
        dest.writeString(highlightPolyWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public ArrayList<LatLng> getLocationArrayList() {
        return locationArrayList;
    }

    public void setLocationArrayList(ArrayList<LatLng> locationArrayList) {
        this.locationArrayList = locationArrayList;
    }

    public String getPolyColor() {
        return polyColor;
    }

    public void setPolyColor(String polyColor) {
        this.polyColor = polyColor;
    }

    public String getPolyWidth() {
        return polyWidth;
    }

    public void setPolyWidth(String polyWidth) {
        this.polyWidth = polyWidth;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getHighlightPolyColor() {
        return highlightPolyColor;
    }

    public void setHighlightPolyColor(String highlightPolyColor) {
        this.highlightPolyColor = highlightPolyColor;
    }

    public String getHighlightLineColor() {
        return highlightLineColor;
    }

    public void setHighlightLineColor(String highlightLineColor) {
        this.highlightLineColor = highlightLineColor;
    }

    public String getHighlightPolyWidth() {
        return highlightPolyWidth;
    }

    public void setHighlightPolyWidth(String highlightPolyWidth) {
        this.highlightPolyWidth = highlightPolyWidth;
    }
}
