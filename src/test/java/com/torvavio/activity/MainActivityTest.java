/*
 * Robolectric tests that drive MainActivity through its views and map: permission and notification
 * prompts, tapping and dragging vertices, undo and redo, GPS tracking, deleting and saving. Most
 * tests call start to grant location, plant a GPS fix and wait for the map. They then act through
 * tap, touch, chooseMode and answer, and read back the map's polygons, markers and camera. The
 * undo history is a process-wide singleton, so setUp empties it before each test.
 */
package com.torvavio.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torvavio.R;
import com.torvavio.custom.MarkerDrawnSteps;
import com.torvavio.custom.MyMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The jobs of the screen, run as a user would: taps, drags and clicks on MainActivity's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The planted GPS fix; the camera centres on it, so near() places taps at pixel offsets from
     * it.
     */
    static final LatLng FIX = new LatLng(12.9716, 77.5946);
    private MainActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        // MarkerDrawnSteps keeps its state between tests, and the step counts asserted below
        // assume an empty history.
        MarkerDrawnSteps.getInstance().clearAllSteps();
    }

    static Location location(String provider, LatLng latLng, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Fills the elapsed-realtime stamp too, so the fix is a complete Location and not only a
        // wall-clock time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /**
     * Grants both permissions BaseActivity checks, so checkRequestPermissionForMap returns true.
     */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the screen as Android does, with the permission and a GPS fix, and waits for the map. */
    private void start() {
        // The permission and the last known fix must be in place before setup so the activity
        // finds them while it starts.
        grantLocation();
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, FIX, 10, System.currentTimeMillis()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = mapOf(activity);
    }

    static GoogleMap mapOf(MainActivity activity) {
        // A one-element array lets the anonymous callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        fragment(activity).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync delivers on the main looper, so without idling map[0] would still be null
        // here.
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    static MyMapFragment fragment(MainActivity activity) {
        return (MyMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private void touch(int action, Point point) {
        // The event goes to the fragment's view, so MyMapFragment's listener sees it before the
        // map does.
        fragment(activity).getView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, point.x, point.y, 0));
    }

    private void tap(Point point) {
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        // Idles after the up event so any work the activity posted in reply has run before the
        // test looks.
        shadowOf(getMainLooper()).idle();
    }

    private Point onScreen(LatLng latLng) {
        return map.getProjection().toScreenLocation(latLng);
    }

    private Point near(int dx, int dy) {
        Point centre = onScreen(FIX);
        return new Point(centre.x + dx, centre.y + dy);
    }

    /** Taps three corners of a square and a fourth if asked; returns where they landed. */
    private List<LatLng> tapSquare(int corners) {
        // Four corners 100 px each way from FIX's screen point, in the order top-left, top-right,
        // bottom-right, bottom-left, forming a square around the fix.
        Point[] points = {near(-100, -100), near(100, -100), near(100, 100), near(-100, 100)};
        for (int i = 0; i < corners; i++) {
            tap(points[i]);
        }
        // Returns the points of the first polygon on the map, so at least one must have been
        // drawn.
        return shape();
    }

    private List<LatLng> shape() {
        return map.getPolygons().get(0).getPoints();
    }

    private Marker marker(String title) {
        // Titles follow GoogleMapManager.drawMarkers: vertex indices and m handles. The result is
        // null when no marker has the title.
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String dialogText() {
        // Reads the message of the latest dialog from its android.R.id.message view.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void answer(int button) {
        dialog().getButton(button).performClick();
        // Idling runs whatever the button's listener posted before the next step.
        shadowOf(getMainLooper()).idle();
    }

    private void chooseMode(String name) {
        view(R.id.addOption).performClick();
        ViewGroup panel = (ViewGroup) view(R.id.fabOptionsLayout);
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Clicks each panel child whose text matches; the children are TextViews, as CustomFab
            // builds them.
            if (((TextView) panel.getChildAt(i)).getText().toString().equals(name)) {
                panel.getChildAt(i).performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startShowsTheSatelliteMapOnTheFixAndWritesTheScreen() throws Exception {
        start();
        // With the permission held at start, the map is satellite with zoom controls and the
        // my-location layer, centred on the fix at zoom 18.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(FIX, map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0);

        View screen = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap and writes target/screen.png; NATIVE graphics mode
        // makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startWithoutPermissionAsksAndCentresOnceGranted() {
        // There is no grantLocation here, so the activity asks with request code 1 and the camera
        // stays at the map's default 0,0.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, FIX, 10, System.currentTimeMillis()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = mapOf(activity);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(map.isMyLocationEnabled());
        assertEquals(new LatLng(0, 0), map.getCameraPosition().target);

        // The permission is granted before the result arrives because
        // GoogleMapManager.setEnableMyLocation checks it again itself; {0, 0} are two
        // PERMISSION_GRANTED results.
        grantLocation();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertTrue(map.isMyLocationEnabled());
        assertEquals(FIX, map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void resumeWithNotificationsOffOffersTheAppSettings() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // With notifications off before start, the activity shows enable_notification. OK must
        // then open the app details settings for this package, in a new task kept out of history
        // and recents.
        shadowOf(notifications).setNotificationsEnabled(false);
        start();
        assertEquals(activity.getString(R.string.enable_notification), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.torvavio", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, intent.getFlags());
    }

    @Test
    public void modePanelSlidesInAndOutAndAsksBeforeDroppingPoints() {
        start();
        View panel = view(R.id.fabOptionsLayout);
        view(R.id.addOption).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        view(R.id.addOption).performClick();
        // The second click hides the panel only after a 300 ms slide-out, so the looper is
        // advanced past it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, panel.getVisibility());

        tapSquare(1);
        // Switching mode with a point on the map asks data_msg first; OK drops the point and shows
        // the GPS switch.
        chooseMode("GPS");
        assertEquals(activity.getString(R.string.data_msg), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(R.id.GPSSwitch).getVisibility());
        assertTrue(map.getMarkers().isEmpty());

        chooseMode("Manual");
        tapSquare(1);
        view(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, view(R.id.delete).getVisibility());
    }

    @Test
    public void tappingVerticesDrawsTheShapeAndItsArea() {
        start();
        tapSquare(2);
        assertEquals(View.GONE, view(R.id.saveArea).getVisibility());
        // The second call taps corners 0 and 1 again; the size of 3 shows those taps land on
        // existing markers and add no vertex.
        tapSquare(3);
        assertEquals(3, shape().size());
        // Three vertices make three edges, so the closing handle m3 exists, as drawMarkers gives
        // it for three or more points.
        for (String title : new String[]{"0", "1", "2", "m1", "m2", "m3"}) {
            assertNotNull(title, marker(title));
        }
        // The area text has two decimals, as calculateArea rounds, and a real triangle must not
        // round to zero.
        assertTrue(((TextView) view(R.id.area)).getText().toString().matches("Area \\d+\\.\\d\\d ac"));
        assertFalse(((TextView) view(R.id.area)).getText().toString().equals("Area 0.00 ac"));
        assertEquals(View.VISIBLE, view(R.id.editOptionLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.saveArea).getVisibility());
    }

    @Test
    public void selectingAndDraggingMovesOrInsertsAVertex() {
        start();
        tapSquare(3);
        // Tapping m1 and then 0 moves the selection: m1 goes back to its small icon and vertex 0
        // shows the dragger.
        tap(onScreen(marker("m1").getPosition()));
        tap(onScreen(marker("0").getPosition()));
        assertEquals(R.drawable.small_circle, marker("m1").getIcon().resourceId);
        assertEquals(R.drawable.dragger, marker("0").getIcon().resourceId);

        tap(onScreen(marker("1").getPosition()));
        Point to = near(150, -150);
        // The drag starts away from the marker; the selected marker follows the finger, held 100
        // px above it.
        touch(MotionEvent.ACTION_DOWN, near(0, 0));
        touch(MotionEvent.ACTION_MOVE, to);
        assertEquals(map.getProjection().fromScreenLocation(new Point(to.x, to.y - 100)), marker("1").getPosition());
        touch(MotionEvent.ACTION_UP, to);
        assertEquals(map.getProjection().fromScreenLocation(new Point(to.x, to.y - 100)), shape().get(1));
        // Step indices are 0-based: three taps make steps 0 to 2 and the move makes step 3.
        assertEquals(3, MarkerDrawnSteps.getInstance().getCurrentState());

        // Dragging the selected handle m1 inserts a vertex at index 1, between vertices 0 and 1,
        // again 100 px above the finger.
        tap(onScreen(marker("m1").getPosition()));
        touch(MotionEvent.ACTION_DOWN, near(0, 0));
        touch(MotionEvent.ACTION_MOVE, near(-150, 0));
        touch(MotionEvent.ACTION_UP, near(-150, 0));
        assertEquals(4, shape().size());
        assertEquals(map.getProjection().fromScreenLocation(near(-150, -100)), shape().get(1));
    }

    @Test
    public void theMapsOwnMarkerDragMovesAVertex() {
        start();
        tapSquare(3);
        // Holding the press for a second starts the map's own drag of the draggable vertex marker.
        // No offset applies then, and the drag adds a fourth step.
        touch(MotionEvent.ACTION_DOWN, onScreen(marker("2").getPosition()));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, near(0, 200));
        touch(MotionEvent.ACTION_UP, near(0, 200));
        assertEquals(map.getProjection().fromScreenLocation(near(0, 200)), shape().get(2));
        assertEquals(4, MarkerDrawnSteps.getInstance().getCount());
    }

    @Test
    public void undoAndRedoWalkTheStepsAndDimTheIcons() {
        start();
        List<LatLng> square = tapSquare(4);
        View undo = view(R.id.undo);
        View redo = view(R.id.redo);
        undo.performClick();
        assertEquals(square.subList(0, 3), shape());
        assertEquals(1.0f, redo.getAlpha(), 0);
        // Two more undos reach the first step. The fourth finds nothing earlier, so the shape
        // stays at one point and undo dims to 0.6.
        undo.performClick();
        undo.performClick();
        undo.performClick();
        assertEquals(square.subList(0, 1), shape());
        assertEquals(0.6f, undo.getAlpha(), 0.001);
        // Three redos reach the last step; the fourth does nothing and dims redo, while undo stays
        // fully shown.
        for (int i = 0; i < 4; i++) {
            redo.performClick();
        }
        assertEquals(square, shape());
        assertEquals(0.6f, redo.getAlpha(), 0.001);
        assertEquals(1.0f, undo.getAlpha(), 0);
    }

    @Test
    public void deleteAsksThenClearsEverything() {
        start();
        tapSquare(3);
        view(R.id.delete).performClick();
        // Cancel leaves the shape. OK clears the markers, the polygons and the whole history, and
        // hides save and the edit options.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, shape().size());
        view(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(map.getMarkers().isEmpty() && map.getPolygons().isEmpty());
        assertEquals(0, MarkerDrawnSteps.getInstance().getCount());
        assertEquals(View.GONE, view(R.id.saveArea).getVisibility());
        assertEquals(View.GONE, view(R.id.editOptionLayout).getVisibility());
    }

    @Test
    public void gpsRecordsATrackAndWritesItAsKml() throws Exception {
        start();
        chooseMode("GPS");
        // GPS mode shows the switch, and tapping it turns recording on.
        view(R.id.GPSSwitch).performClick();
        assertEquals(activity.getString(R.string.gps_on_msg), ShadowToast.getTextOfLatestToast());
        LatLng[] walk = {new LatLng(12.9716, 77.5946), new LatLng(12.9726, 77.5946), new LatLng(12.9726, 77.5956)};
        for (LatLng latLng : walk) {
            // Each fix is about 110 m from the last and a second apart, so it clears both limits
            // GPSTracker registers with.
            shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, latLng, 5, System.currentTimeMillis()));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The track is drawn as a polyline, and the camera follows the latest fix.
        assertEquals(List.of(walk), map.getPolylines().get(0).getPoints());
        assertEquals(walk[2], map.getCameraPosition().target);

        view(R.id.GPSSwitch).performClick();
        assertEquals(activity.getString(R.string.gps_off_msg), ShadowToast.getTextOfLatestToast());
        // Turning the switch off writes mv_projects.kml; createKMLFile repeats the first
        // coordinate at the end to close the ring.
        String kml = new String(Files.readAllBytes(new File(activity.getFilesDir(), "mv_projects.kml").toPath()));
        assertTrue(kml, kml.contains("77.5946,12.9716,0 77.5946,12.9726,0 77.5956,12.9726,0 77.5946,12.9716,0"));
        // The polygon loadKmlToMap reads back from that file has the three fixes plus the closing
        // point, hence 4.
        assertEquals(4, shape().size());
        assertEquals(View.VISIBLE, view(R.id.saveArea).getVisibility());
    }

    private String summary() {
        // The area view reads Area X ac, so token 1 is the figure.
        return ((TextView) view(R.id.area)).getText().toString();
    }

    @Test
    public void saveShowsAndSpeaksTheSummaryAndYesStoresTheRecordAndClearsTheMap() throws Exception {
        // US must be available before the activity starts so its speech setup can speak the
        // summary.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        start();
        tapSquare(3);
        String area = summary().split(" ")[1];
        view(R.id.saveArea).performClick();
        String shown = dialogText();
        assertTrue(shown, shown.matches("Area Covered " + area.replace(".", "\\.") + " Acre \n\nDistance \\d+\\.\\d\\d Meter\\. \n\nSave"));
        // Split on spaces, Area Covered A Acre \n\nDistance D Meter. gives 0 Area, 1 Covered, 2 A,
        // 3 Acre, 4 the line breaks with Distance, and 5 D.
        String distance = shown.split(" ")[5];
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        assertEquals("Area covered " + area + " acres \n\nDistance covered " + distance + " meters. \n\nDo you want to save this field?", spoken);
        answer(DialogInterface.BUTTON_POSITIVE);
        // OK writes the record as a .json file in the files directory. It holds the shown area and
        // distance, the coordinates and the encoded thumbnail, and the map is cleared afterwards.
        File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".json"));
        String record = new String(Files.readAllBytes(saved[0].toPath()));
        assertTrue(record, record.contains("\"area\":\"" + area + "\",") && record.contains("\"parameter\":\"" + distance + "\",")
                && record.contains("coordinates") && record.contains("\"thumbnailPath\":\"iVBOR"));
        assertTrue(map.getMarkers().isEmpty() && map.getPolygons().isEmpty());
        assertEquals(0, MarkerDrawnSteps.getInstance().getCount());
        assertEquals(View.GONE, view(R.id.saveArea).getVisibility());
    }

    @Test
    public void declinedSaveRedrawsTheShapeAndZeroAreaExplains() {
        start();
        tapSquare(2);
        view(R.id.saveArea).performClick();
        // Two points enclose no area, so save explains with info_msg instead of offering to save,
        // and save stays usable.
        assertEquals(activity.getString(R.string.info_msg), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(view(R.id.saveArea).isEnabled());

        tapSquare(3);
        view(R.id.saveArea).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, shape().size());
        // Declining redraws the shape with its markers: three vertices and three midpoint handles
        // make 6.
        assertEquals(6, map.getMarkers().size());
        assertTrue(view(R.id.saveArea).isEnabled());
    }

    @Test
    public void speechStartingWithPointsSpeaksTheSummary() {
        start();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Nothing is spoken before speech is ready.
        assertNull(shadowOf(tts).getLastSpokenText());
        tapSquare(3);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Reporting SUCCESS later, with points already drawn, makes the activity speak the summary
        // then.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Area covered " + summary().split(" ")[1] + " acres"));
    }

    @Test
    public void backWithUnsavedPointsAsksBeforeLeaving() {
        start();
        tapSquare(1);
        activity.onBackPressed();
        // Back with an unsaved point shows data_msg instead of finishing; only OK finishes.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.data_msg), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
