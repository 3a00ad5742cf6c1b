/*
 * Loads polygon areas from a bundled KML asset, draws them on a Google map and, depending on the
 * user's settings, speaks or shows a dialog for the area the device enters or the user taps.
 * onCreateView reads the saved user settings, starts ParsingBigFileAsync and, through
 * readFromBundle and setValues, requests the map and reads a first position. onMapReady stores the
 * map and adds the location layer and polygon taps. The parse task's onPostExecute then draws onto
 * that map, fills mapPolygonArrayList, builds the search list and adds the long-press route flow.
 * That flow runs FetchUrl, then ParserTask, which adds the drawn route to polyLines.
 */
package com.garvora.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;

import androidx.core.app.ActivityCompat;

import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.home.dialog.DescriptionDialog;
import com.garvora.home.dto.DataParser;
import com.garvora.home.dto.MapPolygon;
import com.garvora.login.dto.UserDto;
import com.customView.CustomButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.kmlParsing.ParsingStructure;
import com.kmlParsing.SAXXMLParser;
import com.utility.ActivityController;
import com.utility.AlertDialogCallBack;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;
import com.utility.location.GeoPoint;
import com.utility.location.GetGPSTracking;
import com.utility.location.IGetLocation;
import com.utility.location.ILocationLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own callback for map readiness, for the speech engine's start-up and for three
 * location interfaces, so all of them write the same latitude, longitude and announceArea fields.
 */
public class HomeActivity extends BaseFragment implements OnMapReadyCallback, TextToSpeech.OnInitListener, ILocationLoader, GoogleMap.OnMyLocationChangeListener, IGetLocation{

    /**
     * Null until onMapReady runs; every drawing and camera call in this class goes through it.
     */
    GoogleMap map;
    /**
     * Long-pressed points; the long-press handler removes the old entry before adding a new one,
     * so after each press it holds a single point, the route destination.
     */
    ArrayList<LatLng> markerPoints;
    /**
     * Written by ParsingBigFileAsync.doInBackground on a worker thread and read by its
     * onPostExecute on the main thread.
     */
    private List<ParsingStructure> parsingStr = null;
    /**
     * Last text chosen for a polygon or passed to speakOut; the repeat button speaks it again.
     */
    private String description;

    /**
     * Polygon passed in the arguments under "mapPolygon"; the camera centres on it when isSearch
     * is true.
     */
    private MapPolygon searchPolygon;

    private CheckBox btn_satellite;
    private CustomButton btn_repeat;
    private TextToSpeech tts;

    private boolean isSearch;
    /**
     * Built in onPostExecute in the order the parser returns placemarks. Tap and search lookups
     * use index id − 1, so the polygon with id N must sit at index N − 1; for example, id "98"
     * must be element 97.
     */
    private ArrayList<MapPolygon> mapPolygonArrayList;

    /**
     * Route lines in the order they were drawn; removeLastPolyLine takes off the newest one.
     */
    private List<Polyline> polyLines = new ArrayList<Polyline>();
    /**
     * Id string of the last item picked in the search list, read from the adapter row's "id" key.
     */
    private String selectedGangId = "";

    /**
     * Saved user settings; the subscription, speech and description strings are each compared with
     * "1" to pick the ad, speech and dialog behaviour.
     */
    private UserDto userDto;
    private SupportMapFragment supportMapFragment;
    private GetGPSTracking gpsTracking;

    /**
     * True from each onStart until the first location fix that falls inside a polygon has been
     * announced or shown.
     */
    private boolean announceArea = true;

    /**
     * Most recent fix from whichever location callback fired last.
     */
    private double 	latitude	= 0.0;
    private double 	longitude	= 0.0;
    private SharedPreferences sharedPreferences;
    /**
     * Run counter mirrored in the activity preferences under "numRun"; onPostExecute resets it to
     * 0 after it reaches 5.
     */
    private int count = 0;

    public static boolean mMapIsTouched = false;
    /**
     * Position read once in setValues; it is the starting camera target and the route origin.
     */
    LatLng myPosition;

    public static HomeActivity newInstance() {
        return new HomeActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.kml_demo, container, false);

        setHeader(true,"Boundaries");
        // userDto must be read before initView, which reads userDto.speech to show or hide the
        // repeat button.
        userDto= (UserDto) PreferenceUtility.getObjectInAppPreference(getActivity(), "BOUNDARIES_PREF");
        initView();
        if(getActivity()!=null)
            ((BaseHeaderActivity) getActivity()).setActivityName("HomeScreen");

        // onPostExecute runs on the main thread only after onCreateView returns. isSearch,
        // searchPolygon and myPosition are therefore set before it reads them.
        new ParsingBigFileAsync().execute();

        markerPoints = new ArrayList<LatLng>();
        // Besides reading the arguments, this calls setValues, which requests the map and reads
        // the first position.
        readFromBundle();

        // Any value other than "1" shows the bottom banner.
        if (userDto.subscription.equalsIgnoreCase("1")){
            // subscribed user
            Appodeal.hide(getActivity(), Appodeal.BANNER_BOTTOM);
        }else {
            Appodeal.show(getActivity(), Appodeal.BANNER_BOTTOM);
        }

        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Worked example: a stored 4 becomes 5 and is written back at once, and the parse task's
        // onPostExecute then sees count == 5, shows or hides ad type 128 and stores 0, so the next
        // creation reads 0 and stores 1.
        count = sharedPreferences.getInt("numRun", 0);
        count= count+1;
        sharedPreferences.edit().putInt("numRun", count).apply();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Fills the header's search field with one row per polygon. Each row maps "name" to a display
     * name and "id" to the polygon id. Nothing is set when the polygon list is null or empty.
     */
    private void setAutoCompleteTextView() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        if (mapPolygonArrayList != null && mapPolygonArrayList.size() > 0) {
            String[] names = new String[mapPolygonArrayList.size()];
            String[] ids = new String[mapPolygonArrayList.size()];
            for (int i = 0; i < mapPolygonArrayList.size(); i++) {
                // Ten ids get fixed display names in place of the parsed name; every other id uses
                // getName(). The same id-to-name table appears in the tap and location handlers,
                // so a change here must be made in all four places.
                if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("98")) {
                    names[i] = "Eastside Yarborough Park Gangster Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("122")) {
                    names[i] = "Eastside Cranford Street Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("127")) {
                    names[i] = "Westside Hawthorne Thug Family Gangster Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("168")) {
                    names[i] = "Eastside 7 Tray Hustler Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("193")) {
                    names[i] = "Eastside 9 6 Watts Gangster Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("216")) {
                    names[i] = "Eastside Pain Bloods";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("238")) {
                    names[i] = "Southeast West Coast Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("266")) {
                    names[i] = "Westside Rubidoux Project Gangster Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("279")) {
                    names[i] = "Westside Harbor City Crip";

                } else if (mapPolygonArrayList.get(i).getId().equalsIgnoreCase("294")) {
                    names[i] = "High End Du Roc Gangster Crip";

                }else{
                names[i] = mapPolygonArrayList.get(i).getName();
                }
                ids[i] = mapPolygonArrayList.get(i).getId();

                Map<String, String> datum = new HashMap<String, String>();
                datum.put("name", names[i]);
                datum.put("id", ids[i]);
                data.add(datum);
            }


            String[] from = {"name", "id"};
            // Only one target view is given, so SimpleAdapter binds only the first key, "name", to
            // the row title; "id" stays in the row map for the click handler.
            int[] to = {R.id.tv_DropMenuTitle};

            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), data, R.layout.drop_menu_item, from, to);


            AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
                // Reads the "id" entry from the tapped row's map and stores it in selectedGangId
                // before the lookup below uses it.
                selectedGangId = ((HashMap<String, String>) parent.getAdapter().getItem(position)).get("id");
                // hide Keyboard
                hideKeyboard();

                // Parses the id to pick the polygon at index id − 1. For example, a row with id
                // "122" centres on element 121; a non-numeric id throws NumberFormatException.
                MapPolygon mapPolygon = mapPolygonArrayList.get(Integer.parseInt(selectedGangId)-1);
                // Moves to the vertex average from centroid(), then zooms to level 15 around it.
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(centroid(mapPolygon.getLocationArrayList())[0], centroid(mapPolygon.getLocationArrayList())[1])));
                map.animateCamera(CameraUpdateFactory.zoomTo(15));
            };


            et_search.setOnItemClickListener(itemClickListener);
            et_search.setAdapter(simpleAdapter);
        }
    }

    /**
     * Requests the map, then reads a first position. When gpsChecking() returns true, it shows a
     * dialog that opens the system location settings and leaves myPosition unchanged. Otherwise it
     * asks GetGPSTracking for a location and stores it in myPosition.
     */
    private void setValues(){
        initializeMap();

        // The tracker is created once and reused on later calls, for example from
        // onRequestPermissionsResult.
        if (gpsTracking == null)
            gpsTracking = new GetGPSTracking(getActivity(), this);
        if (gpsTracking.gpsChecking()) {

            DialogUtility.showMessageWithOkCancelCallback("GPS is not enabled", getActivity(), new AlertDialogCallBack() {
                @Override
                public void onSubmit() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            gpsTracking.getLocation();
            myPosition = new LatLng(gpsTracking.getLatitude(), gpsTracking.getLongitude());
        }
    }


    /**
     * Location allowed after the screen started: the map's location layer, the tracking and the
     * camera start as they would have at start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not inspected. setValues requests the map again,
        // and onMapReady repeats its own permission check.
        setValues();
        if (map != null && myPosition != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 11));
    }

    @Override
    public void onResumeFragment(boolean runFirst) {
        super.onResumeFragment(runFirst);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms the location announcement, so each return to this screen announces the area the
        // device is in once more.
        announceArea = true;
    }

    private void initializeMap() {
        // The map fragment is found by id in this fragment's child manager. getMapAsync then calls
        // onMapReady, which also happens again after each switch to satellite view.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
    }

    private void readFromBundle() {
        setValues();
        try {
            Bundle bundle = getArguments();
            // getArguments() can be null. The resulting exception is caught, leaving isSearch
            // false and searchPolygon null.
            isSearch = bundle.getBoolean("isSearch");
            // getParcelable returns null when the key is absent; isSearch must then stay false,
            // because onPostExecute reads searchPolygon's vertices when isSearch is true.
            searchPolygon = bundle.getParcelable("mapPolygon");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a polygon's HTML description into plain styled text without images. Each ImageSpan
     * covers placeholder characters in the text, and replacing that range with "" removes them, so
     * neither speech nor the shown text contains them.
     */
    private Spanned removeImageSpanObjects(String htmlSource) {
        Spanned spanned = Html.fromHtml(htmlSource.trim());
        // The cast relies on Html.fromHtml returning a SpannableStringBuilder.
        SpannableStringBuilder strBuilder = (SpannableStringBuilder) spanned;
        for (Object span : strBuilder.getSpans(0, spanned.length(), Object.class)) {
            if (span instanceof ImageSpan) {
                ImageSpan imageSpan = (ImageSpan) span;
                strBuilder.replace(strBuilder.getSpanStart(imageSpan), strBuilder.getSpanEnd(imageSpan), "");
            }
        }
        return strBuilder;
    }

    /**
     * The single marker for the last long-pressed point; it is null when none is shown.
     */
    private Marker mapMarker;
    @Override
    public void onMapReady(GoogleMap googleMap) {

        System.out.println("googleMap ");
        map = googleMap;
        // Without fine or coarse location permission, it returns right after storing the map, so
        // neither the location layer nor the polygon tap handler is added.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setMyLocationEnabled(true);
        // The map's own location updates then go to onMyLocationChange.
        map.setOnMyLocationChangeListener(this);


        map.setOnPolygonClickListener(polygon -> {
            // The z-index set in onPostExecute holds the polygon id, so rounding it gives the id
            // back; for example, a z-index of 98.0 selects element 97.
            int id = Math.round(polygon.getZIndex());
            MapPolygon clickedPolygon = mapPolygonArrayList.get(id - 1);
            // description is set here before any branch, so it holds the stripped description or
            // the name even when the dialog path is taken.
            if (clickedPolygon.getDescription() != null) {
                description = removeImageSpanObjects(clickedPolygon.getDescription()).toString();
            } else {
                description = clickedPolygon.getName();
            }

            // With speech on and description "1", the name from the fixed table or getName() is
            // spoken. With speech on and any other description value, the stripped description
            // text is spoken. With speech off, DescriptionDialog opens with the tapped polygon.
            if (userDto.speech.equalsIgnoreCase("1")) {
                if (userDto.description.equalsIgnoreCase("1")) {
                    if (clickedPolygon.getId().equalsIgnoreCase("98")) {
                        speakOut("Eastside Yarborough Park Gangster Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("122")) {
                        speakOut("Eastside Cranford Street Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("127")) {
                        speakOut("Westside Hawthorne Thug Family Gangster Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("168")) {
                        speakOut("Eastside 7 Tray Hustler Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("193")) {
                        speakOut("Eastside 9 6 Watts Gangster Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("216")) {
                        speakOut("Eastside Pain Bloods");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("238")) {
                        speakOut("Southeast West Coast Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("266")) {
                        speakOut("Westside Rubidoux Project Gangster Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("279")) {
                        speakOut("Westside Harbor City Crip");

                    } else if (clickedPolygon.getId().equalsIgnoreCase("294")) {
                        speakOut("High End Du Roc Gangster Crip");

                    }else{
                    speakOut(clickedPolygon.getName());
                    }
                } else {
                    speakOut(description);
                }


            } else {

                Bundle bundle = new Bundle();
                bundle.putParcelable("mapPolygon", clickedPolygon);
                ActivityController.startNextActivity(getActivity(), DescriptionDialog.class, bundle, false);
            }

        });
    }


    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The repeat button is enabled only when US English is available; on failure it keeps
            // its layout state and only a log line is written.
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language is not supported");
            } else {
                btn_repeat.setEnabled(true);

            }
        } else {
            Log.e("TTS", "Initialization Failed");
        }
    }


    private void speakOut(String text) {
        // From API 21 the four-argument speak is used. It takes a Bundle and an utterance id
        // instead of the HashMap form. QUEUE_FLUSH cuts off any speech still playing. The text is
        // kept for the repeat button.
        description = text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null,null);
        }
        else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public void onCurrentLocation(Activity act) {

    }

    @Override
    public void onReceivedCurrentLocation(GeoPoint loc) {

        // Both values arrive as strings and are parsed here; a non-numeric string throws
        // NumberFormatException.
        latitude = Double.parseDouble(loc.getLat());
        longitude = Double.parseDouble(loc.getLon());
    }

    @Override
    public void onMyLocationChange(Location location) {

        // A null fix is ignored and leaves the stored coordinates unchanged.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            if (mapPolygonArrayList!=null) {
                for (MapPolygon polygon : mapPolygonArrayList) {
                    // The flag is checked inside the loop, so once a polygon is handled no later
                    // polygon in the list is. Where areas overlap, the first one in list order
                    // wins.
                    if (announceArea) {
                        if (isPointInPolygon(new LatLng(latitude, longitude), polygon.getLocationArrayList())) {
                            if (userDto.speech.equalsIgnoreCase("1")) {
                                if (userDto.description.equalsIgnoreCase("1")) {
                                    if (polygon.getId().equalsIgnoreCase("98")) {
                                        speakOut("Eastside Yarborough Park Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("122")) {
                                        speakOut("Eastside Cranford Street Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("127")) {
                                        speakOut("Westside Hawthorne Thug Family Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("168")) {
                                        speakOut("Eastside 7 Tray Hustler Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("193")) {
                                        speakOut("Eastside 9 6 Watts Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("216")) {
                                        speakOut("Eastside Pain Bloods");

                                    } else if (polygon.getId().equalsIgnoreCase("238")) {
                                        speakOut("Southeast West Coast Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("266")) {
                                        speakOut("Westside Rubidoux Project Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("279")) {
                                        speakOut("Westside Harbor City Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("294")) {
                                        speakOut("High End Du Roc Gangster Crip");

                                    }else{
                                    speakOut(polygon.getName());
                                    }
                                } else {
                                    // Without the description setting, it speaks the stripped HTML
                                    // description, or the name when the polygon has none.
                                    speakOut(polygon.getDescription() != null ? removeImageSpanObjects(polygon.getDescription()).toString() : polygon.getName());
                                }

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("mapPolygon", polygon);
                                ActivityController.startNextActivity(getActivity(), DescriptionDialog.class, bundle, false);
                            }
                            // Cleared only after a match, so fixes outside every polygon keep the
                            // announcement armed until one lands inside.
                            announceArea = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Even-odd test: it counts how many polygon edges a ray from the point crosses. Only pairs of
     * consecutive vertices are tested, so the edge from the last vertex back to the first is
     * covered only when the list repeats the first vertex at its end. An empty or one-point list
     * gives false.
     */
    private boolean isPointInPolygon(LatLng tap, ArrayList<LatLng> vertices) {
        boolean result = false;
        int intersectCount = 0;
        // Worked example with vertices (lat, lng) (0,0), (0,2), (2,2), (2,0), (0,0) and point
        // (1,1): only edge (0,2)–(2,2) is crossed, east of the point at lng 2. That gives a count
        // of 1, which is odd, so the point is inside.
        for (int j = 0; j < vertices.size() - 1; j++) {
            if (rayCastIntersect(tap, vertices.get(j), vertices.get(j + 1))) {
                intersectCount++;
            }
        }

        if ((intersectCount % 2) == 1) { // odd = inside, even = outside;
            result = true;
        }

        return result;
    }

    private boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {

        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;

        // The edge counts when it spans the point's latitude and meets it east of the point. The
        // span is half-open, so a vertex on the ray counts once and a level edge not at all.
        if ((aY > pY) == (bY > pY)) {
            return false;
        }
        // bY differs from aY here, so the division is safe. It returns the edge's longitude at the
        // point's latitude; for A (0,2), B (2,2) and P (1,1) that is 2 + 1·0/2 = 2, which is
        // greater than 1, so the edge counts.
        return aX + (pY - aY) * (bX - aX) / (bY - aY) > pX;
    }

    /**
     * This mirrors onMyLocationChange for fixes from GetGPSTracking and shares its announceArea
     * flag, so only one source announces per onStart.
     */
    @Override
    public void getLocation(Location location) {

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            if (mapPolygonArrayList!=null) {
                for (MapPolygon polygon : mapPolygonArrayList) {
                    if (announceArea) {
                        if (isPointInPolygon(new LatLng(latitude, longitude), polygon.getLocationArrayList())) {
                            if (userDto.speech.equalsIgnoreCase("1")) {
                                if (userDto.description.equalsIgnoreCase("1")) {
                                    if (polygon.getId().equalsIgnoreCase("98")) {
                                        speakOut("Eastside Yarborough Park Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("122")) {
                                        speakOut("Eastside Cranford Street Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("127")) {
                                        speakOut("Westside Hawthorne Thug Family Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("168")) {
                                        speakOut("Eastside 7 Tray Hustler Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("193")) {
                                        speakOut("Eastside 9 6 Watts Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("216")) {
                                        speakOut("Eastside Pain Bloods");

                                    } else if (polygon.getId().equalsIgnoreCase("238")) {
                                        speakOut("Southeast West Coast Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("266")) {
                                        speakOut("Westside Rubidoux Project Gangster Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("279")) {
                                        speakOut("Westside Harbor City Crip");

                                    } else if (polygon.getId().equalsIgnoreCase("294")) {
                                        speakOut("High End Du Roc Gangster Crip");

                                    }else{
                                    speakOut(polygon.getName());
                                    }
                                } else {
                                    // Same speech and dialog choice as onMyLocationChange, made
                                    // for fixes delivered by GetGPSTracking.
                                    speakOut(polygon.getDescription() != null ? removeImageSpanObjects(polygon.getDescription()).toString() : polygon.getName());
                                }

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("mapPolygon", polygon);
                                ActivityController.startNextActivity(getActivity(), DescriptionDialog.class, bundle, false);
                            }
                            announceArea = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null)
            Appodeal.onResume(getActivity(), Appodeal.BANNER);
    }

    private void initView() {

        btn_satellite = view.findViewById(R.id.btn_satellite);
        btn_repeat = view.findViewById(R.id.btn_repeat);

        // The tag starts as "cross"; onButtonClick and the map click handler switch the header
        // back only once it reads "search".
        btn_search.setTag("cross");

        // Speech starts asynchronously, and onInit is called when the engine is ready.
        tts = new TextToSpeech(getActivity(), this);

        // Unchecked means satellite view; checked means the normal map. Calling setChecked with
        // the state the box already has does not fire this listener again. The satellite branch
        // also calls initializeMap, which runs onMapReady again and re-adds its listeners.
        btn_satellite.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                initializeMap();
                btn_satellite.setChecked(false);
                btn_satellite.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.map_type_selector));
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                btn_satellite.setChecked(true);
                btn_satellite.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.map_type_selector));
            }

        });

        // The repeat button is visible only when speech is on, so the description it repeats
        // always comes from a spoken or tapped polygon.
        if (userDto.speech.equalsIgnoreCase("1")) {
            btn_repeat.setVisibility(View.VISIBLE);
        }else
        {
            btn_repeat.setVisibility(View.GONE);
        }
    }


    @Override
    public void onButtonClick(View v) {
        super.onButtonClick(v);
        switch (v.getId())
        {
            // This repeats the last text spoken, which is null before any.
            case R.id.btn_repeat:
                speakOut(description);
                break;

            case R.id.btn_search:
                // Switches the header to the search field and marks the tag "search". The tag is
                // not set back afterwards, so later root or map taps always restore the header.
                btn_search.setVisibility(View.GONE);
                et_search.setText("");
                et_search.setVisibility(View.VISIBLE);
                btn_menu.setVisibility(View.GONE);
                tv_header.setVisibility(View.GONE);
                btn_search.setTag("search");
                break;

            case R.id.ll_root:
                // A tap on the root layout while searching hides the search field and brings back
                // the header title, menu and search button.
                if(btn_search.getTag().equals("search")) {
                    btn_search.setVisibility(View.VISIBLE);
                    btn_menu.setVisibility(View.VISIBLE);
                    tv_header.setVisibility(View.VISIBLE);
                    et_search.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onPauseFragment() {
        super.onPauseFragment();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Position fixes end with this screen.
        if (gpsTracking != null)
            gpsTracking.stopUsingGPS();
        if (tts != null) {
            // TextToSpeech holds a connection to the speech service until shutdown, so it is
            // released here before the fragment goes away.
            tts.stop();
            tts.shutdown();
        }
        // The map fragment is removed only while it is resumed; otherwise it stays with the child
        // manager.
        if(supportMapFragment.isResumed())
            getChildFragmentManager().beginTransaction().remove(supportMapFragment).commit();
        super.onDestroy();
    }

    /**
     * Parses the bundled KML off the main thread, then draws and wires up everything that depends
     * on the polygons. It must finish after onMapReady, because onPostExecute calls map directly.
     */
    class ParsingBigFileAsync extends AsyncTask<String, Void, String> {

        String res;
        ProgressDialog dialog;
        @Override
        public void onPreExecute() {

            // The progress dialog is shown before parsing and dismissed in onPostExecute on the
            // "in" path.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Loading...");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {

            try {
                // The asset stream goes straight to SAXXMLParser. An IOException gives "out",
                // which skips all drawing in onPostExecute but still runs the run-counter check.
                parsingStr = SAXXMLParser.parse(getActivity().getAssets().open("boundaries_plus.kml"));
                res = "in";
            } catch (IOException e) {
                e.printStackTrace();
                res = "out";
            }
            return res;
        }
        @Override
        public void onPostExecute(String result) {
            // The list is replaced on every run, including a failed parse, so it is never null
            // after this point.
            mapPolygonArrayList = new ArrayList<>();
            if (result.equalsIgnoreCase("in")) {

                dialog.dismiss();
                for (ParsingStructure parsingStructure : parsingStr) {
                    // Each coordinate string is split on single spaces into "lng,lat[,alt]"
                    // tokens, and each token must hold at least two comma-separated numbers.
                    String inputStr[] = parsingStructure.getCoordinates().split(" ", -1);
                    ArrayList<LatLng> locArr = new ArrayList<>();
                    MapPolygon mapPolygon = new MapPolygon();
                    for (String s : inputStr) {
                        String lngLat[] = s.split(",", -1);
                        // The order is swapped into LatLng(lat, lng); for example,
                        // "-118.25,34.05,0" becomes LatLng(34.05, -118.25).
                        locArr.add(new LatLng(Double.valueOf(lngLat[1]), Double.valueOf(lngLat[0])));
                    }

                    PolygonOptions rectOptions = new PolygonOptions();
                    rectOptions.addAll(locArr);

                    mapPolygon.setId(parsingStructure.getId());
                    mapPolygon.setName(parsingStructure.getName().trim());
                    mapPolygon.setDescription(parsingStructure.getDescription());
                    mapPolygon.setStyleUrl(parsingStructure.getStyleUrl());
                    mapPolygon.setLocationArrayList(locArr);
                    mapPolygon.setPolyColor(parsingStructure.getPolyColor());
                    mapPolygon.setPolyWidth(parsingStructure.getPolyWidth());
                    mapPolygon.setLineColor(parsingStructure.getLineColor());
                    mapPolygon.setHighlightPolyColor(parsingStructure.getHighlightPolyColor());
                    mapPolygon.setHighlightLineColor(parsingStructure.getHighlightLineColor());
                    mapPolygon.setHighlightPolyWidth(parsingStructure.getHighlightPolyWidth());

                    // Polygons are added in parse order, which the id − 1 lookups elsewhere depend
                    // on.
                    mapPolygonArrayList.add(mapPolygon);

                    // z-index carries the polygon id, used by the polygon click listener
                    map.addPolygon(rectOptions
                            .strokeColor(Color.parseColor(mapPolygon.getLineColor()))
                            .fillColor(Integer.decode("0x72" + mapPolygon.getPolyColor().substring(1)))
                            .clickable(true)
                            .strokeWidth(Float.valueOf(mapPolygon.getPolyWidth()))
                            .zIndex(Float.parseFloat(mapPolygon.getId())));
                }
                // The search list is filled only after mapPolygonArrayList is complete, because
                // its click handler indexes into it.
                setAutoCompleteTextView();
                // In search mode the camera centres on the polygon passed in the arguments.
                // Otherwise it centres on the device position, when one was read, at zoom 11.
                if (isSearch) {

                    // Centres on the vertex average of the passed polygon, then zooms to 15.
                    map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(centroid(searchPolygon.getLocationArrayList())[0], centroid(searchPolygon.getLocationArrayList())[1])));
                    map.animateCamera(CameraUpdateFactory.zoomTo(15));
                } else if (myPosition != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 11));

                }

                //Add markers
                map.setOnMapLongClickListener(point -> {
                    // A previous marker is cleared together with the newest route line and the
                    // stored point, so markerPoints is empty again before the new point is added.
                    if(markerPoints.size()>0 && mapMarker!=null)
                    {
                        mapMarker.remove();
                        mapMarker=null;
                        removeLastPolyLine();
                    }
                    markerPoints.add(point);

                    if (mapMarker == null) {
                        // The marker title shows the raw coordinates joined by " : ".
                        mapMarker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_black)).title(point.latitude + " : " + point.longitude));
                    }

                    // The prompt to connect the points appears after a delay of 2000 ms on the
                    // main thread.
                    new Handler().postDelayed(() -> DialogUtility.showCallbackMessage("Do you want to connect 2 points", getActivity(), new AlertDialogCallBack() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSubmit() {
                            if (markerPoints.size() >= 1 && myPosition != null) {
                                // The route starts at the position read once in setValues, not at
                                // the latest location fix, so none is drawn without it. It ends at
                                // the single stored marker point.
                                LatLng origin = myPosition;
                                LatLng dest = markerPoints.get(0);

                                // Getting URL to the Google Directions API
                                String url = getUrl(origin, dest);
                                Log.d("onMapClick", url);
                                FetchUrl fetchUrl = new FetchUrl();
                                // Start downloading json data from Google Directions API
                                fetchUrl.execute(url);
                                //move map camera
                                map.moveCamera(CameraUpdateFactory.newLatLng(dest));
                                map.animateCamera(CameraUpdateFactory.zoomTo(15));
                            }
                        }
                    }), 2000);
                });

                // A plain map tap closes the search field the same way a tap on the root layout
                // does.
                map.setOnMapClickListener(point -> {

                    if(btn_search.getTag().equals("search")) {
                        btn_search.setVisibility(View.VISIBLE);
                        btn_menu.setVisibility(View.VISIBLE);
                        tv_header.setVisibility(View.VISIBLE);
                        et_search.setVisibility(View.GONE);
                    }
                });

            }
            System.out.println("hello count " + count);
            // On the fifth counted run, ad type 128 is shown or hidden after 300 ms according to
            // the subscription, and the counter is stored back as 0.
            if (count==5)
            {
                new Handler().postDelayed(() -> {
                    System.out.println("hello count in handler " + count);
                    if (userDto.subscription.equalsIgnoreCase("1"))
                    {
                        Appodeal.hide(getActivity(), 128);
                    }else {
                        Appodeal.show(getActivity(), 128);
                    }
                }, 300);
                count = 0;
                sharedPreferences.edit().putInt("numRun", count).apply();
            }

        }


    }

    /**
     * Returns the plain average of the vertices as {lat, lng}, not the area centroid. A repeated
     * closing vertex is counted twice; for example, lats 0, 0, 2, 2, 0 average to 0.8. An empty
     * list gives NaN for both values.
     */
    private double[] centroid(List<LatLng> points) {
        double[] centroid = {0.0, 0.0};

        for (int i = 0; i < points.size(); i++) {
            centroid[0] += points.get(i).latitude;
            centroid[1] += points.get(i).longitude;
        }

        int totalPoints = points.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;

        return centroid;
    }

    /*Map utility*/
    /*@Desc
     * Async task for get routes from start point to end point
     */
    class FetchUrl extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
                Log.d("Background Task data", data);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /** A class to parse the Google Directions routes in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when parsing fails, which onPostExecute treats as nothing to draw.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                Log.d("ParserTask",jsonData[0]);
                DataParser parser = new DataParser();
                Log.d("ParserTask", parser.toString());

                // Starts parsing data
                routes = parser.parse(jObject);
                Log.d("ParserTask","Executing routes");
                Log.d("ParserTask",routes.toString());

            } catch (Exception e) {
                Log.d("ParserTask",e.toString());
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            if (result == null) {
                return;
            }
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                // Options are rebuilt for each route, so after the loop only the last route's
                // points remain.
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    // Width 10 and the red colour resource are set again for every point; the
                    // result is the same as setting them once.
                    lineOptions.add(position).width(10).color(getResources().getColor(R.color.red));


                }


                Log.d("onPostExecute","onPostExecute lineOptions decoded");

            }


            // Drawing polyline in the Google Map for the last route
            if (lineOptions != null) {
                // Keeps the drawn line so the next long press can remove it through
                // removeLastPolyLine.
                polyLines.add(map.addPolyline(lineOptions));
            }

        }
    }

    //A method to download json data from url
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            Log.d("downloadUrl", data);

            br.close();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    //@Desc building the Directions API url for the route between two points
    final String getUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + ","
                + origin.longitude;
        String str_dest = "destination=" + dest.latitude + ","
                + dest.longitude;
        String sensor = "sensor=false";
        String key = "key=YOUR_API_KEY";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + key;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = getString(R.string.directions_url) + output + "?" + parameters;

        return url;
    }
    /**
     * Animates the camera to the newest stored point, removes the newest route line, then drops
     * that point. markerPoints must not be empty; the long-press handler checks its size before
     * calling this.
     */
    private void removeLastPolyLine()
    {
        LatLng currentPosition = markerPoints.get(markerPoints.size()- 1);
        System.out.println("Centering camera to previous position at "+currentPosition.toString());
        map.animateCamera(CameraUpdateFactory.newLatLng(currentPosition));
        for (Polyline polyline : polyLines)
        {
            // Only the last list element matches. The loop breaks right after removing it, because
            // the for-each iterator would throw ConcurrentModificationException on its next step.
            if (polyLines.get(polyLines.size()-1).equals(polyline))
            {
                polyline.remove();
                polyLines.remove(polyline);
                break;
            }
        }

        markerPoints.remove(markerPoints.size()-1);
    }


}
