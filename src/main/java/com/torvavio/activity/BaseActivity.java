/*
 * Checks and requests the location permissions for the map screen, and turns a fully granted
 * answer into one callback. Subclasses call checkRequestPermissionForMap before using location and
 * requestPermission to ask. They implement onPermissionGrant, which onRequestPermissionsResult
 * calls only when every entry of the answer is a grant.
 */
package com.torvavio.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/** Asks for the permissions the map needs, and calls onPermissionGrant once all are granted. */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Only this array is checked; requestPermission asks for whatever array it is given.
     */
    protected final String[] mapRequestPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Whether all of mapRequestPermissions are held. */
    public boolean checkRequestPermissionForMap() {
        for (String permission : mapRequestPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not looked at, so one denied entry in any answer returns without
        // calling onPermissionGrant.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty grantResults passes the loop untouched, so this check stops a cancelled request
        // from counting as granted.
        if (grantResults.length > 0) {
            onPermissionGrant();
        }
    }

    /** Called when all the permissions asked for were granted. */
    public abstract void onPermissionGrant();
}
