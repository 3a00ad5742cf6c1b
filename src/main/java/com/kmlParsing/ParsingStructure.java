/*
 * Plain holder of one placemark's text fields, each with a getter and setter. It has no logic,
 * validation or conversion, so values stay as stored, and any field never set stays null.
 */
package com.kmlParsing;

/**
 * One KML placemark with its style resolved. Colours are "#RRGGBB" for the fill and "#AARRGGBB"
 * for the outline; widths are numbers as text; coordinates are "lng,lat[,alt]" tuples joined by
 * single spaces.
 */
public class ParsingStructure {

    private String id;
    private String name;
    private String description;
    private String styleUrl;
    /**
     * For example, "1.5,2.5,0 3.5,4.5,0" holds two vertices, the first at longitude 1.5 and
     * latitude 2.5, because longitude comes first.
     */
    private String coordinates;
    /**
     * polyColor, lineColor and polyWidth describe the normal style; the three highlight fields
     * hold the same values for the highlighted style.
     */
    private String polyColor;
    private String lineColor;
    /**
     * Stored as text, so callers must parse it before use.
     */
    private String polyWidth;
    private String highlightPolyColor;
    private String highlightLineColor;
    private String highlightPolyWidth;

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

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getPolyColor() {
        return polyColor;
    }

    public void setPolyColor(String polyColor) {
        this.polyColor = polyColor;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getPolyWidth() {
        return polyWidth;
    }

    public void setPolyWidth(String polyWidth) {
        this.polyWidth = polyWidth;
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
