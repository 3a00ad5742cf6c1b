/*
 * Exercises the home map under Robolectric: area polygons, search, speech when an area is clicked
 * or entered, routes between long-pressed points, and the GPS-off and location-permission paths,
 * plus unit checks of the KML parser, the point-in-polygon helper and the directions DataParser.
 * open() registers a user with the given speech and description flags, grants or withholds fine
 * location, sets the last known GPS fix to (34.0, -118.4), and waits until HomeActivity's map
 * holds four polygons. Most tests then call the map's listeners directly and read back the last
 * spoken text, dialogs or started services. gpsOn must be set before open() reads it.
 */
package com.garvora.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.TestSupport;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.home.dialog.DescriptionDialog;
import com.garvora.home.service.GPSServices;
import com.garvora.login.dto.UserDto;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.customView.CustomAutoCompleteTextView;
import com.utility.MarshMallowPermission;
import com.utility.PreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.garvora.home.dto.DataParser;
import com.kmlParsing.ParsingStructure;
import com.kmlParsing.SAXXMLParser;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    private BaseHeaderActivity activity;
    /**
     * The map held by HomeActivity; set by open only after its four polygons appear.
     */
    private GoogleMap map;
    /**
     * Read by open to set the GPS provider's enabled state; only the GPS-off test changes it.
     */
    private boolean gpsOn = true;

    private void open(String speech, String description) throws Exception {
        open(speech, description, true);
    }

    /** Shows the home map for a user with these settings, standing at (34.0, -118.4), outside every area. */
    private void open(String speech, String description, boolean locationAllowed) throws Exception {
        TestSupport.startServer();
        UserDto user = TestSupport.registerAndStore("Ann", "ann@example.com");
        // The flags are "1"/"0" strings. The user is saved again after they are set so the screen
        // reads these values, not the ones stored at registration.
        user.speech = speech;
        user.description = description;
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtility.saveObjectInAppPreference(app, user, "BOUNDARIES_PREF");
        // Without this grant the main screen must ask for location, which one test checks.
        if (locationAllowed)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.0);
        here.setLongitude(-118.4);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        // The last known fix is where the camera starts and where a route begins.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity = Robolectric.buildActivity(BaseHeaderActivity.class).setup().get();
        HomeActivity home = (HomeActivity) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        TestSupport.await(() -> home.map != null && home.map.getPolygons().size() == 4);
        map = home.map;
    }

    private String clickArea(int index) {
        // Calls the click listener as a tap would. It returns null when nothing was spoken.
        map.getOnPolygonClickListener().onPolygonClick(map.getPolygons().get(index));
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void areasAppearAsPolygons() throws Exception {
        open("1", "1");
        Polygon northPark = map.getPolygons().get(0);
        // Colours are compared as raw ARGB ints.
        assertEquals(1f, northPark.getZIndex(), 0);
        assertEquals(new LatLng(34.1, -118.3), northPark.getPoints().get(0));
        assertEquals(5, northPark.getPoints().size());
        assertEquals(0x721E5AA8, northPark.getFillColor());
        assertEquals(0xFF1E5AA8, northPark.getStrokeColor());
        assertTrue(northPark.isClickable());
        assertEquals(0x72D32F2F, map.getPolygons().get(1).getFillColor());
        // The camera centres on the last known fix.
        assertEquals(new LatLng(34.0, -118.4), map.getCameraTarget());
    }

    @Test
    public void searchFindsAreaByNameAndMovesCamera() throws Exception {
        open("1", "1");
        activity.findViewById(R.id.btn_search).performClick();
        CustomAutoCompleteTextView search = activity.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("Old");
        // "Old" filters the areas down to one match.
        TestSupport.await(() -> search.getAdapter().getCount() == 1);
        // Robolectric's window has no focus, so the drop-down of the filtered list is opened by hand.
        search.showDropDown();
        TestSupport.idle();
        search.setListSelection(0);
        TestSupport.idle();
        search.performCompletion();
        // Mean of Old Town's six ring points.
        assertEquals(34.0305, map.getCameraTarget().latitude, 1e-9);
        assertEquals(-118.2565, map.getCameraTarget().longitude, 1e-9);
        // Search also zooms to level 15.
        assertEquals(15f, map.getCameraZoom(), 0);
    }

    @Test
    public void areaClickSpeaksNameAndRepeatSaysItAgain() throws Exception {
        open("1", "1");
        // With speech and description both "1", a click speaks the area's name.
        assertEquals("Riverside", clickArea(1));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Cleared so the repeat button has to speak again for the next assert to pass.
        tts.clearLastSpokenText();
        activity.findViewById(R.id.btn_repeat).performClick();
        assertEquals("Riverside", tts.getLastSpokenText());
    }

    @Test
    public void areaClickSpeaksDescriptionWithoutImages() throws Exception {
        open("1", "0");
        // With description "0" the description text is spoken instead; trim drops surrounding
        // whitespace.
        assertEquals("The historic centre, with the market square and the old station.", clickArea(2).trim());
    }

    @Test
    public void areaClickWithoutSpeechOpensDescriptionDialog() throws Exception {
        open("0", "1");
        // With speech "0" the repeat button is hidden, nothing is spoken, and a click opens
        // DescriptionDialog instead.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_repeat).getVisibility());
        assertNull(clickArea(3));
        DescriptionDialog dialog = (DescriptionDialog) TestSupport.latest(activity, DescriptionDialog.class);
        assertEquals("Harbour District", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Docks, warehouses and the ferry terminal.",
                ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void positionInsideAreaAnnouncesItsDescriptionOnce() throws Exception {
        open("1", "0");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The starting fix lies outside every area, so nothing is spoken.
        map.getOnMyLocationChangeListener().onMyLocationChange(at(34.0, -118.4));
        assertNull(tts.getLastSpokenText());
        // (34.075, -118.26) lies inside North Park, whose description is spoken.
        map.getOnMyLocationChangeListener().onMyLocationChange(at(34.075, -118.26));
        assertEquals("Quiet streets around a large public park.", tts.getLastSpokenText());
        tts.clearLastSpokenText();
        // Only the first area entered is announced; a later fix inside another area stays silent.
        map.getOnMyLocationChangeListener().onMyLocationChange(at(34.025, -118.19));
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void trackedPositionInsideAreaAnnouncesItsDescription() throws Exception {
        open("1", "0");
        // Goes through the LocationManager, not the map listener, so the tracking path is tested.
        move(34.075, -118.26);
        assertEquals("Quiet streets around a large public park.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void withGpsOffTheMapLoadsAndConnectingPointsDrawsNoRoute() throws Exception {
        gpsOn = false;
        open("1", "1");
        // The screen warns that GPS is off, and with no fix the camera never moves.
        assertEquals("GPS is not enabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(map.getCameraTarget());
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(34.075, -118.19));
        // The connect question appears only after two seconds of looper time. Accepting it still
        // draws no route.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void mainScreenAsksForLocationAndHomeUsesItOnceAllowed() throws Exception {
        open("1", "1", false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MarshMallowPermission.LOCATION_PERMISSION_REQUEST_CODE, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Before the grant, area clicks have no listener and the camera stays at (0, 0).
        assertNull(map.getOnPolygonClickListener());
        assertEquals(new LatLng(0, 0), map.getCameraTarget());
        shadowOf(activity).getNextStartedService(); // the history service, started before location was allowed
        // The grant is made in the shadow application first, so permission checks pass once the
        // result is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The GPS service starts only after the grant, and the camera then moves to the fix.
        assertEquals(GPSServices.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(new LatLng(34.0, -118.4), map.getCameraTarget());
        assertEquals("Riverside", clickArea(1));
        move(34.075, -118.26);
        // With description "1", entering North Park speaks its name.
        assertEquals("North Park", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void trackingEndsWithTheHomeScreenThatStartedIt() throws Exception {
        open("0", "1");
        ListView menu = activity.findViewById(R.id.lv_menu);
        // Menu item 1 leaves the home screen; a fix taken afterwards must start nothing.
        menu.performItemClick(null, 1, 1);
        TestSupport.idle();
        move(34.075, -118.26);
        assertNull(shadowOf(activity).getNextStartedActivity());
        menu.performItemClick(null, 0, 0);
        TestSupport.idle();
        HomeActivity home = (HomeActivity) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Item 0 builds a new HomeActivity, which gets its own wait for the polygons.
        TestSupport.await(() -> home.map != null && home.map.getPolygons().size() == 4);
        move(34.025, -118.19);
        assertEquals(DescriptionDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one DescriptionDialog starts, so only the current home screen reacts to the fix.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A fix from the GPS provider. */
    private void move(double lat, double lng) {
        // Delivers the fix to the provider's listeners; the idle runs their callbacks.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(at(lat, lng));
        TestSupport.idle();
    }

    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void satelliteBoxSwitchesMapType() throws Exception {
        open("1", "1");
        View box = activity.findViewById(R.id.btn_satellite);
        box.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        box.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void longPressPutsMarkerAndConnectDrawsRoute() throws Exception {
        open("1", "1");
        LatLng riverside = new LatLng(34.075, -118.19);
        map.getOnMapLongClickListener().onMapLongClick(riverside);
        assertEquals(riverside, map.getMarkers().get(0).getPosition());
        // After two seconds the screen asks to connect the two points: the fix and the marker.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to connect 2 points", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> map.getPolylines().size() == 1);
        // The drawn route runs from the fix through (34.0, -118.19) to the marker.
        assertEquals(Arrays.asList(new LatLng(34.0, -118.4), new LatLng(34.0, -118.19), riverside),
                map.getPolylines().get(0).getPoints());
        // Another long press leaves one marker and clears the route.
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(34.025, -118.26));
        assertEquals(1, map.getMarkers().size());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void kmlParseResolvesStylesColoursAndCoordinates() throws Exception {
        // In KML colours the byte order is aabbggrr. "80332211" becomes "#80112233", the poly
        // colour "7f665544" loses its alpha to give "#445566", and the six-digit "ccbbaa" becomes
        // "#FFAABBCC". The invalid "zz" falls back to "#9E9E9E", and a style without a width gives
        // "1".
        String kml = "<kml xmlns='http://www.opengis.net/kml/2.2'><Document>"
                + "<Style id='a'><LineStyle><color>80332211</color><width>4</width></LineStyle>"
                + "<PolyStyle><color>7f665544</color></PolyStyle></Style>"
                + "<Style id='b'><LineStyle><color>ccbbaa</color></LineStyle><PolyStyle><color>zz</color></PolyStyle></Style>"
                + "<StyleMap id='m'><Pair><key>normal</key><styleUrl>#a</styleUrl></Pair>"
                + "<Pair><key>highlight</key><styleUrl>#b</styleUrl></Pair></StyleMap>"
                + "<Placemark id='7'><name> One </name><description>d</description><styleUrl>#m</styleUrl><Polygon><outerBoundaryIs>"
                + "<LinearRing><coordinates>\n  1,2,0 \n\t 3 , 4,0\n  5,6  </coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>9,9</coordinates></LinearRing></innerBoundaryIs></Polygon></Placemark>"
                + "<Placemark><name>No ring</name><Point><coordinates>1,1</coordinates></Point></Placemark>"
                + "<Placemark><name>Plain</name><styleUrl>#b</styleUrl><Polygon><outerBoundaryIs><LinearRing>"
                + "<coordinates>7,8</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "</Document></kml>";
        List<ParsingStructure> areas = SAXXMLParser.parse(new ByteArrayInputStream(kml.getBytes("UTF-8")));
        // The point-only Placemark is dropped. Plain, the third Placemark, has no id attribute and
        // gets "3".
        assertEquals(2, areas.size());
        ParsingStructure one = areas.get(0), plain = areas.get(1);
        // The name is trimmed, coordinate whitespace is collapsed to single spaces, and the inner
        // ring is ignored.
        assertEquals(Arrays.asList("7", "One", "d", "1,2,0 3,4,0 5,6"),
                Arrays.asList(one.getId(), one.getName(), one.getDescription(), one.getCoordinates()));
        assertEquals(Arrays.asList("#445566", "#80112233", "4", "#9E9E9E", "#FFAABBCC", "1"),
                Arrays.asList(one.getPolyColor(), one.getLineColor(), one.getPolyWidth(),
                        one.getHighlightPolyColor(), one.getHighlightLineColor(), one.getHighlightPolyWidth()));
        assertEquals(Arrays.asList("3", "#FFAABBCC", "#FFAABBCC"),
                Arrays.asList(plain.getId(), plain.getLineColor(), plain.getHighlightLineColor()));
    }

    @Test
    public void pointInPolygonInsideOutsideAndOnVertexLatitudes() throws Exception {
        // The helper is private, so it is reached by reflection. The HomeActivity is never
        // started; only this method is called on it.
        Method inside = HomeActivity.class.getDeclaredMethod("isPointInPolygon", LatLng.class, ArrayList.class);
        inside.setAccessible(true);
        HomeActivity screen = new HomeActivity();
        // Pairs are lat, lng.
        ArrayList<LatLng> square = ring(0, 0, 0, 2, 2, 2, 2, 0);
        ArrayList<LatLng> diamond = ring(0, 1, 1, 2, 2, 1, 1, 0);
        assertEquals(true, inside.invoke(screen, new LatLng(1, 1), square));
        assertEquals(true, inside.invoke(screen, new LatLng(1, 1), diamond));
        assertEquals(false, inside.invoke(screen, new LatLng(1, 3), square));
        // (1, -1) lies level with two diamond vertices, and (0, -1) level with two square
        // vertices; both are outside.
        assertEquals(false, inside.invoke(screen, new LatLng(1, -1), diamond));
        assertEquals(false, inside.invoke(screen, new LatLng(0, -1), square));
        assertEquals(false, inside.invoke(screen, new LatLng(3, 1), square));
    }

    /** A closed ring of lat,lng pairs, its first point repeated last as in KML. */
    private static ArrayList<LatLng> ring(double... latLng) {
        ArrayList<LatLng> points = new ArrayList<>();
        // With 8 values, i runs 0 to 8, and 8 % 8 wraps to the first pair, giving five points.
        for (int i = 0; i <= latLng.length; i += 2) {
            points.add(new LatLng(latLng[i % latLng.length], latLng[i % latLng.length + 1]));
        }
        return points;
    }

    @Test
    public void dataParserReadsRouteAndStopsAtFault() throws Exception {
        String step = "{'start_location':{'lat':1,'lng':2},'end_location':{'lat':1,'lng':3}}";
        String reply = "{'routes':[{'legs':[{'steps':[" + step + ",{'start_location':{'lat':1,'lng':3},"
                + "'end_location':{'lat':4,'lng':3}}]}]}]}";
        List<List<HashMap<String, String>>> routes = new DataParser().parse(new JSONObject(reply));
        assertEquals(1, routes.size());
        // Two chained steps give three points; the shared (1, 3) appears once. Values print as
        // doubles.
        assertEquals(Arrays.asList("1.0,2.0", "1.0,3.0", "4.0,3.0"), points(routes.get(0)));
        String malformed = "{'routes':[{'legs':[{'steps':[" + step + ",{'start_location':{'lat':'x'}}]}]}]}";
        // The points parsed before the bad step are kept.
        assertEquals(Arrays.asList("1.0,2.0", "1.0,3.0"), points(new DataParser().parse(new JSONObject(malformed)).get(0)));
        // A reply without routes yields an empty list.
        assertTrue(new DataParser().parse(new JSONObject("{'status':'INVALID_REQUEST'}")).isEmpty());
    }

    private static List<String> points(List<HashMap<String, String>> path) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> point : path) {
            out.add(point.get("lat") + "," + point.get("lng"));
        }
        return out;
    }
}
