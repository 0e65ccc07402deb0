package com.torvavio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.torvavio.custom.GoogleMapManager;
import com.torvavio.custom.MarkerDrawnSteps;
import com.torvavio.utils.FileManager;
import com.torvavio.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: area and length, marker titles, undo steps, KML, the best fix. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Corners of a 0.01-degree square on the equator as (latitude, longitude), listed in order
     * round the square so the ring does not cross itself.
     */
    private static final List<LatLng> SQUARE = List.of(new LatLng(0, 0), new LatLng(0, 0.01), new LatLng(0.01, 0.01), new LatLng(0.01, 0));
    private Context context;
    private GoogleMapManager manager;

    @Before
    public void setUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = activity;
        manager = new GoogleMapManager();
        manager.initMap(MainActivityTest.mapOf(activity));
    }

    @Test
    public void areaIsInAcresFromThreePointsAndDistanceFollowsThePath() {
        manager.getLocationArray().addAll(SQUARE.subList(0, 2));
        assertEquals("0.00", manager.calculateArea().toString());
        // With all four corners the side of 1111.95 m gives about 1,236,433 m², and dividing by
        // 4046.86 m² per acre gives the 305.53 asserted below.
        manager.getLocationArray().addAll(SQUARE.subList(2, 4));
        // A square of 0.01 degrees at the equator: 1111.95 m a side.
        assertEquals(305.53, manager.calculateArea().doubleValue(), 0.05);
        // 3 × 1111.95 = 3335.85 m, the three sides of the open path rather than the 4447.8 m
        // closed perimeter.
        assertEquals(3335.85, manager.calculateDistance().doubleValue(), 0.5);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : manager.getGoogleMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    private List<LatLng> lineEnds() {
        List<LatLng> ends = new ArrayList<>();
        for (Polyline line : manager.getGoogleMap().getPolylines()) {
            ends.add(line.getPoints().get(1));
        }
        return ends;
    }

    @Test
    public void markersAreTitledByTheIndexTheyMoveOrInsertAtAndDragLinesJoinTheirNeighbours() {
        manager.getLocationArray().addAll(SQUARE.subList(0, 2));
        manager.drawMarkers();
        // A midpoint marker is titled by the index a point inserted there would take: 1 between
        // corners 0 and 1, and 4 on the closing edge.
        assertEquals(List.of("0", "1", "m1"), titles());
        manager.getLocationArray().addAll(SQUARE.subList(2, 4));
        manager.drawArea();
        manager.drawMarkers();
        assertEquals(List.of("0", "1", "2", "3", "m1", "m2", "m3", "m4"), titles());
        // Marker 7 is "m4", halfway along the closing edge from (0.01, 0) back to (0, 0).
        Marker closing = manager.getGoogleMap().getMarkers().get(7);
        assertEquals(0.005, closing.getPosition().latitude, 1e-6);
        assertEquals(0, closing.getPosition().longitude, 1e-6);

        // Corner 0's neighbours wrap round the ring, so they are corners 3 and 1.
        manager.drawLineBetweenPoints(manager.getGoogleMap().getMarkers().get(0));
        assertEquals(List.of(SQUARE.get(3), SQUARE.get(1)), lineEnds());
        // Only two lines remain after this call, so each call replaces the previous pair rather
        // than adding to it.
        manager.drawLineBetweenPoints(closing);
        assertEquals(List.of(SQUARE.get(3), SQUARE.get(0)), lineEnds());
    }

    @Test
    public void aNewStepDropsTheStepsPastTheCurrentOne() {
        // The singleton outlives each test, so it is cleared before counting.
        MarkerDrawnSteps steps = MarkerDrawnSteps.getInstance();
        steps.clearAllSteps();
        List<LatLng> live = new ArrayList<>();
        for (LatLng point : SQUARE.subList(0, 3)) {
            live.add(point);
            steps.addSteps(live);
        }
        steps.setCurrentState(0);
        // Going back to step 0 and then adding a step drops steps 1 and 2.
        steps.addSteps(SQUARE.subList(3, 4));
        // Clearing the list that was passed to every step leaves the stored steps intact, so each
        // step keeps its own copy.
        live.clear();
        assertEquals(2, steps.getCount());
        assertEquals(1, steps.getCurrentState());
        assertEquals(SQUARE.subList(0, 1), steps.getPointsByStep(0));
        assertEquals(SQUARE.subList(3, 4), steps.getPointsByStep(1));
        assertTrue(steps.isTraversableBackWard(0) && steps.isTraversableForward(1));
        assertFalse(steps.isTraversableBackWard(-1) || steps.isTraversableForward(2));
    }

    @Test
    public void theKmlFileLoadsBackAsTheClosedRingAndABrokenCoordinateThrows() throws Exception {
        FileManager.createFileIfNotExist(context, "mv_projects.kml", SQUARE);
        // The second write's three points are the ones that load, and loading closes the ring by
        // repeating the first point.
        FileManager.createFileIfNotExist(context, "mv_projects.kml", SQUARE.subList(0, 3));
        manager.loadKmlToMap(context);
        List<LatLng> ring = new ArrayList<>(SQUARE.subList(0, 3));
        ring.add(SQUARE.get(0));
        assertEquals(ring, manager.getGoogleMap().getPolygons().get(0).getPoints());

        File file = new File(context.getFilesDir(), "mv_projects.kml");
        Files.write(file.toPath(), "<kml><coordinates>77.5</coordinates></kml>".getBytes());
        // A lone number has no second value to read, so the loader throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> manager.loadKmlToMap(context));
    }

    @Test
    public void theBestLocationIsTheMostAccurateRecentFix() {
        LocationManager locations = MainActivityTest.locationManager();
        long now = System.currentTimeMillis();
        LatLng gps = new LatLng(1, 1);
        LatLng network = new LatLng(2, 2);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, MainActivityTest.location("gps", gps, 20, now));
        assertNull(Utility.getBestLocation(context));
        MainActivityTest.grantLocation();
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This network fix is a minute old and accurate to 5 m against GPS's 20 m, so it wins.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MainActivityTest.location("network", network, 5, now - 60_000));
        assertEquals(network, Utility.locationToLatLongConverter(Utility.getBestLocation(context)));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MainActivityTest.location("network", network, 5, now - 300_000));
        // At five minutes old the same fix loses to the fresh GPS fix, so a fix ages out somewhere
        // between one and five minutes.
        assertEquals(gps, Utility.locationToLatLongConverter(Utility.getBestLocation(context)));
    }
}
