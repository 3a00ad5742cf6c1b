/*
 * Parses a KML stream with SAX in one pass, then returns the collected ParsingStructure polygons.
 * As elements open and close, the handler records document-level Style colours and widths,
 * StyleMap normal and highlight links, and each Placemark's name, description, styleUrl and first
 * outer-ring coordinates. A stack of open element names tells each leaf which element is its
 * parent. resolveStyles runs only after the whole document has been read, so a style declared
 * after a placemark still applies.
 */
package com.kmlParsing;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the polygon placemarks of a KML file. Each placemark's styleUrl is resolved through a
 * StyleMap (normal and highlight styles) or straight to a Style (highlight = normal). Placemarks
 * without an outer polygon ring are skipped; a placemark without an id gets its 1-based position
 * among all placemarks.
 */
public class SAXXMLParser extends DefaultHandler {

    /**
     * Fallbacks used when a placemark has no resolvable style or a value in it cannot be read; the
     * line colour includes an alpha pair and the poly colour does not.
     */
    private static final String DEFAULT_POLY_COLOR = "#9E9E9E";
    private static final String DEFAULT_LINE_COLOR = "#FF616161";
    private static final String DEFAULT_WIDTH = "1";

    // A style is {line colour, line width, poly colour} as written in the KML.
    private final Map<String, String[]> styles = new HashMap<>();
    // A style map is {normal styleUrl, highlight styleUrl}.
    private final Map<String, String[]> styleMaps = new HashMap<>();
    private final List<ParsingStructure> placemarks = new ArrayList<>();
    /**
     * Open element names, innermost on top; endElement pops before peeking, so peek gives the
     * parent of the closing element.
     */
    private final Deque<String> path = new ArrayDeque<>();
    /**
     * SAX may deliver one element's text in several chunks, so they are appended; the buffer is
     * cleared at every start and end tag, so a parent never picks up its children's text.
     */
    private final StringBuilder text = new StringBuilder();

    private ParsingStructure placemark;
    /**
     * Counts every Placemark, kept or skipped, so a third placemark without an id gets "3" even
     * when the second one had no polygon.
     */
    private int placemarkCount;
    private String styleId;
    /**
     * Non-null only inside a document-level Style; slots 0, 1 and 2 hold the line colour, line
     * width and poly colour.
     */
    private String[] style;
    private String styleMapId;
    private String[] styleMap;
    /**
     * Reset at each Pair start, so a Pair with no key or styleUrl does not reuse the previous
     * Pair's values.
     */
    private String pairKey;
    private String pairUrl;

    /**
     * A malformed file gives the placemarks read before the error; only a failure to read the
     * stream is thrown.
     */
    public static List<ParsingStructure> parse(InputStream inputStream) throws IOException {
        SAXXMLParser handler = new SAXXMLParser();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(inputStream, handler);
        } catch (SAXException | ParserConfigurationException e) {
            // Parsing stops at the first error; placemarks already closed stay in the list, the
            // one open at that point is dropped, and the styles read so far are still applied.
            e.printStackTrace();
        }
        return handler.resolveStyles();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // With namespace awareness the KML namespace is ignored and only the local name is
        // compared; qName is used when a parser leaves localName empty.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        text.setLength(0);
        if (name.equals("Placemark")) {
            placemarkCount++;
            placemark = new ParsingStructure();
            String id = attributes.getValue("id");
            // For example, a fourth placemark with id=" " gets "4", while a non-blank id is kept
            // in trimmed form.
            placemark.setId(id == null || id.trim().isEmpty() ? String.valueOf(placemarkCount) : id.trim());
            placemark.setName("");
            // localId turns this empty styleUrl into null, which resolves to the default colours
            // and width.
            placemark.setStyleUrl("");
        } else if (name.equals("Style") && placemark == null) {
            styleId = attributes.getValue("id");
            style = new String[3];
        } else if (name.equals("StyleMap")) {
            styleMapId = attributes.getValue("id");
            styleMap = new String[2];
        } else if (name.equals("Pair")) {
            pairKey = null;
            pairUrl = null;
        }
        path.push(name);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        path.pop();
        String parent = path.peek();
        String value = text.toString().trim();
        text.setLength(0);

        switch (name) {
            case "name":
                // Only a direct child of the Placemark counts, so a name element nested deeper
                // cannot overwrite it.
                if (placemark != null && "Placemark".equals(parent)) {
                    placemark.setName(value);
                }
                break;
            case "description":
                if (placemark != null && "Placemark".equals(parent)) {
                    placemark.setDescription(value);
                }
                break;
            case "styleUrl":
                if (placemark != null && "Placemark".equals(parent)) {
                    placemark.setStyleUrl(value);
                } else if (styleMap != null && "Pair".equals(parent)) {
                    pairUrl = value;
                }
                break;
            case "key":
                if ("Pair".equals(parent)) {
                    pairKey = value;
                }
                break;
            case "color":
                if (style != null && "LineStyle".equals(parent)) {
                    style[0] = value;
                } else if (style != null && "PolyStyle".equals(parent)) {
                    style[2] = value;
                }
                break;
            case "width":
                if (style != null && "LineStyle".equals(parent)) {
                    style[1] = value;
                }
                break;
            case "coordinates":
                // The stack no longer holds coordinates itself, so contains checks only its
                // ancestors; inner rings and geometry outside a polygon are skipped, and only the
                // first non-empty outer ring is kept.
                if (placemark != null && placemark.getCoordinates() == null && path.contains("outerBoundaryIs")
                        && !value.isEmpty()) {
                    // Spaces around commas are removed and any other whitespace run becomes one
                    // space: "1.0 , 2.0\n  3,4" becomes "1.0,2.0 3,4".
                    placemark.setCoordinates(value.replaceAll("\\s*,\\s*", ",").replaceAll("\\s+", " "));
                }
                break;
            case "Pair":
                // Keys other than normal and highlight are ignored; a Pair with no styleUrl stores
                // null, which later resolves to no style.
                if (styleMap != null && pairKey != null) {
                    if (pairKey.equals("normal")) {
                        styleMap[0] = pairUrl;
                    } else if (pairKey.equals("highlight")) {
                        styleMap[1] = pairUrl;
                    }
                }
                break;
            case "Style":
                // A Style without an id cannot be referenced and is dropped; a repeated id
                // replaces the earlier entry.
                if (style != null && styleId != null) {
                    styles.put(styleId, style);
                }
                style = null;
                break;
            case "StyleMap":
                if (styleMap != null && styleMapId != null) {
                    styleMaps.put(styleMapId, styleMap);
                }
                styleMap = null;
                break;
            case "Placemark":
                if (placemark != null && placemark.getCoordinates() != null) {
                    placemarks.add(placemark);
                }
                placemark = null;
                break;
        }
    }

    private List<ParsingStructure> resolveStyles() {
        for (ParsingStructure p : placemarks) {
            String key = localId(p.getStyleUrl());
            String[] normal;
            String[] highlight;
            // A StyleMap takes precedence over a Style with the same id; an unknown normal URL
            // leaves normal null, which gives the defaults, and a missing highlight falls back to
            // normal.
            if (key != null && styleMaps.containsKey(key)) {
                String[] pair = styleMaps.get(key);
                normal = styles.get(localId(pair[0]));
                highlight = styles.get(localId(pair[1]));
                if (highlight == null) {
                    highlight = normal;
                }
            } else {
                normal = key == null ? null : styles.get(key);
                highlight = normal;
            }
            // Line colours keep their alpha and poly colours lose it; the width comes only from
            // the LineStyle.
            p.setLineColor(color(normal == null ? null : normal[0], true, DEFAULT_LINE_COLOR));
            p.setPolyWidth(width(normal == null ? null : normal[1]));
            p.setPolyColor(color(normal == null ? null : normal[2], false, DEFAULT_POLY_COLOR));
            p.setHighlightLineColor(color(highlight == null ? null : highlight[0], true, DEFAULT_LINE_COLOR));
            p.setHighlightPolyWidth(width(highlight == null ? null : highlight[1]));
            p.setHighlightPolyColor(color(highlight == null ? null : highlight[2], false, DEFAULT_POLY_COLOR));
        }
        return placemarks;
    }

    /** "#x" or "file.kml#x" gives "x". */
    private static String localId(String styleUrl) {
        if (styleUrl == null || styleUrl.isEmpty()) {
            return null;
        }
        // With no '#', lastIndexOf returns -1 and the whole string is the id; "a.kml#s1" gives
        // "s1".
        return styleUrl.substring(styleUrl.lastIndexOf('#') + 1);
    }

    /** KML "aabbggrr" (or "bbggrr", taken as opaque) to "#AARRGGBB" or "#RRGGBB". */
    private static String color(String kml, boolean withAlpha, String fallback) {
        if (kml == null) {
            return fallback;
        }
        String c = kml.startsWith("#") ? kml.substring(1) : kml;
        if (c.length() == 6) {
            c = "ff" + c;
        }
        // Any length other than six or eight, or any non-hex digit, gives the fallback; six digits
        // were already made opaque, so "112233" is read as "ff112233".
        if (!c.matches("[0-9a-fA-F]{8}")) {
            return fallback;
        }
        // KML orders the pairs as alpha, blue, green, red, so "80112233" becomes "#80332211" with
        // alpha and "#332211" without it.
        String rgb = c.substring(6, 8) + c.substring(4, 6) + c.substring(2, 4);
        return ("#" + (withAlpha ? c.substring(0, 2) : "") + rgb).toUpperCase(Locale.US);
    }

    private static String width(String kml) {
        if (kml == null) {
            return DEFAULT_WIDTH;
        }
        try {
            float width = Float.parseFloat(kml);
            // Negative, infinite and NaN widths fall back to "1"; an accepted value is returned
            // exactly as written, so "2.50" stays "2.50".
            return width >= 0 && !Float.isInfinite(width) ? kml : DEFAULT_WIDTH;
        } catch (NumberFormatException e) {
            return DEFAULT_WIDTH;
        }
    }
}
