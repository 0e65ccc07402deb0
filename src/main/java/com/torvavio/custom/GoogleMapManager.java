package com.torvavio.custom;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Xml;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.torvavio.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the map and the points of the shape being measured, draws them, and works out their area
 * and length.
 */
public class GoogleMapManager {
    private static final double SQUARE_METRES_PER_ACRE = 4046.8564224;
    private GoogleMap googleMap;
    private final ArrayList<LatLng> locationArray = new ArrayList<>();
    private final List<Polyline> dragLines = new ArrayList<>();

    public void initMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /** The live list of the shape's points. */
    public ArrayList<LatLng> getLocationArray() {
        return locationArray;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return googleMap.addMarker(markerOptions);
    }

    /** Clears the map and draws the polygon of the points. */
    public void drawArea() {
        googleMap.clear();
        dragLines.clear();
        googleMap.addPolygon(new PolygonOptions().addAll(locationArray));
    }

    /** Clears the map and draws the points as a line (the GPS track). */
    public void drawLine() {
        googleMap.clear();
        dragLines.clear();
        googleMap.addPolyline(new PolylineOptions().addAll(locationArray));
    }

    /**
     * A marker titled with its index on each vertex, and a midpoint handle on each edge titled "m"
     * and the index a vertex dropped there takes: "mI" between vertices I-1 and I, "m" + the count
     * on the closing edge.
     */
    public void drawMarkers() {
        int count = locationArray.size();
        for (int i = 0; i < count; i++) {
            addMarker(new MarkerOptions().position(locationArray.get(i)).title(String.valueOf(i)).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.large_circle)));
        }
        int edges = count >= 3 ? count : count - 1;
        for (int i = 1; i <= edges; i++) {
            LatLng midpoint = SphericalUtil.interpolate(locationArray.get(i - 1), locationArray.get(i % count), 0.5);
            addMarker(new MarkerOptions().position(midpoint).title("m" + i).draggable(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.small_circle)));
        }
    }

    /** While marker is dragged: lines from it to the vertices it joins, in place of the last ones. */
    public void drawLineBetweenPoints(Marker marker) {
        for (Polyline line : dragLines) {
            line.remove();
        }
        dragLines.clear();
        int count = locationArray.size();
        String title = marker.getTitle();
        int before;
        int after;
        if (title.startsWith("m")) {
            after = Integer.parseInt(title.substring(1));
            before = after - 1;
        } else {
            before = Integer.parseInt(title) - 1 + count;
            after = Integer.parseInt(title) + 1;
        }
        for (int vertex : new int[]{before % count, after % count}) {
            dragLines.add(googleMap.addPolyline(new PolylineOptions()
                    .addAll(Arrays.asList(marker.getPosition(), locationArray.get(vertex)))));
        }
    }

    /** The enclosed area in acres, to two decimals; 0 below three points. */
    public BigDecimal calculateArea() {
        double squareMetres = locationArray.size() < 3 ? 0 : SphericalUtil.computeArea(locationArray);
        return BigDecimal.valueOf(squareMetres / SQUARE_METRES_PER_ACRE).setScale(2, RoundingMode.HALF_UP);
    }

    /** The length of the path through the points in order, in metres, to two decimals. */
    public BigDecimal calculateDistance() {
        return BigDecimal.valueOf(SphericalUtil.computeLength(locationArray)).setScale(2, RoundingMode.HALF_UP);
    }

    public void setSatelliteMapView() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public void enableZoomControl(boolean enabled) {
        googleMap.getUiSettings().setZoomControlsEnabled(enabled);
    }

    /** Moves the camera to latLng; with no position known it stays. */
    public void showMap(LatLng latLng) {
        if (latLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public void centerMapOnMyLocation(int zoom, LatLng latLng) {
        if (latLng != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /** Turns the my-location layer on or off while the location permission is held. */
    public void setEnableMyLocation(boolean enabled, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(enabled);
        }
    }

    /** Draws the polygon of the coordinates ("lng,lat,alt") in mv_projects.kml of the files directory. */
    public void loadKmlToMap(Context context) throws IOException, XmlPullParserException {
        List<LatLng> points = new ArrayList<>();
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), "mv_projects.kml"))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("coordinates")) {
                    for (String coordinate : parser.nextText().trim().split("\\s+")) {
                        String[] parts = coordinate.split(",");
                        points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
                    }
                }
            }
        }
        googleMap.addPolygon(new PolygonOptions().addAll(points));
    }
}
