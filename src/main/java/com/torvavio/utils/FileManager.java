/*
 * Turns a list of points into a KML document holding one closed polygon, and writes it to the
 * app's private files directory. createFileIfNotExist gets the whole text from createKMLFile and
 * then writes it. Coordinates come out as lng,lat,alt triples, the form
 * GoogleMapManager.loadKmlToMap parses back.
 */
package com.torvavio.utils;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.torvavio.interfaces.KmlIdReceived;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Writes shapes as KML. */
public class FileManager {
    private static final String KML_NAMESPACE = "http://www.opengis.net/kml/2.2";
    public KmlIdReceived listener;

    /** Writes the KML of points into fileName in the app's files directory, replacing what it held. */
    public static void createFileIfNotExist(Context context, String fileName, List<LatLng> points) throws IOException {
        // The text is built before the file is opened, so a serializer error throws while the old
        // file is still intact; opening the stream then truncates it.
        String kml = createKMLFile(fileName, points);
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(kml.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The KML of one placemark named name, whose polygon's closed outer ring holds the points. */
    public static String createKMLFile(String name, List<LatLng> points) throws IOException {
        StringBuilder coordinates = new StringBuilder();
        // Runs size + 1 times and wraps the last index to 0 to close the ring: three points give
        // 0, 1, 2, 0. The isEmpty test keeps an empty list away from the modulo by zero.
        for (int i = 0; i <= points.size() && !points.isEmpty(); i++) {
            LatLng point = points.get(i % points.size());
            coordinates.append(point.longitude).append(',').append(point.latitude).append(",0 ");
        }
        // The opening loop starts at index 2 because kml needs its namespace and Placemark is
        // followed by name. The closing loop stops at 1, and kml is closed on its own.
        String[] tags = {"kml", "Placemark", "Polygon", "outerBoundaryIs", "LinearRing", "coordinates"};
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", null);
        serializer.setPrefix("", KML_NAMESPACE);
        serializer.startTag(KML_NAMESPACE, "kml");
        serializer.startTag(null, "Placemark");
        serializer.startTag(null, "name").text(name).endTag(null, "name");
        for (int i = 2; i < tags.length; i++) {
            serializer.startTag(null, tags[i]);
        }
        serializer.text(coordinates.toString().trim());
        for (int i = tags.length - 1; i >= 1; i--) {
            serializer.endTag(null, tags[i]);
        }
        serializer.endTag(KML_NAMESPACE, "kml");
        serializer.endDocument();
        return writer.toString();
    }
}
