/*
 * Static helpers for the map screen: a confirmation dialog wired to CustomDialogListener, a choice
 * among last known locations, and shrinking and encoding a bitmap for a thumbnail.
 */
package com.torvavio.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.torvavio.custom.CustomDialogListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utility {
    /** A fix this much older than the newest one is no longer recent. */
    private static final long RECENT_MILLIS = 2 * 60 * 1000;
    /**
     * Pixel limit for the longer side in getResizedBitmap.
     */
    private static final int THUMBNAIL_SIZE = 200;

    /** A dialog with message and OK, and Cancel too when withNegative; each button calls listener. */
    public static AlertDialog.Builder showConFirmationDialog(String message, final CustomDialogListener listener, Context context, boolean withNegative) {
        // The dialog can't be cancelled, so back or an outside touch can't close it without
        // calling the listener. The builder comes back unshown, so the caller must call show().
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener must not be null by the time a button is clicked.
                        listener.onPositiveClick();
                    }
                });
        if (withNegative) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegetiveClick();
                }
            });
        }
        return builder;
    }

    /**
     * The most accurate of the recent last known locations of the device's providers; null when
     * there is none or the location permission is not held.
     */
    public static Location getBestLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<Location> locations = new ArrayList<>();
        long newest = Long.MIN_VALUE;
        // getProviders(true) lists only enabled providers, and any of them may have no last fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                locations.add(location);
                // The first pass finds the newest fix time, which sets the recent window for the
                // second pass.
                newest = Math.max(newest, location.getTime());
            }
        }
        Location best = null;
        for (Location location : locations) {
            // Example: a GPS fix at 0 s with 10 m accuracy and a network fix at 150 s with 30 m
            // give newest 150 s and a cutoff of 30 s. The GPS fix is skipped and the network fix
            // wins. Equal accuracy keeps the fix found first.
            if (location.getTime() >= newest - RECENT_MILLIS && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }

    public static LatLng locationToLatLongConverter(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /** A copy at most THUMBNAIL_SIZE pixels on its longer side, in the same proportions. */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        // Example: 800x400 gives scale 0.25 and 200x100, while 100x50 gives min(1, 2) = 1, so
        // smaller images are never enlarged.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The floor of 1 keeps a thin side from rounding to 0: 2000x3 scales by 0.1 to 200x0.3,
        // which becomes 200x1.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The image as PNG, Base64-encoded. */
    public static String getBase64FromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
