/*
 * Ties a switch to the fine location grant. A tap that differs from the grant either raises the
 * system permission dialog for fine and coarse location or opens this app's system details screen.
 * The dialog's answer re-syncs the switch and the tile. The switch only moves when the grant does,
 * because BasePermissionTileFragment returns false from the switch listener.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Base of the screens of tiles that use the location. Their permission switch mirrors the location
 * grant: switching it on requests the grant, switching it off opens the app details, where the
 * user can withdraw it.
 */
public abstract class BaseLocationPermissionTileFragment extends BasePermissionTileFragment {

    /**
     * Request code for the location permission dialog
     */
    private static final int REQUEST_CODE_LOCATION = 43;

    @Override
    boolean isPermissionGranted() {
        // Only the fine location grant decides the state, both for the switch and for the early
        // return in onPermissionPreferenceChange.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    void onPermissionPreferenceChange(boolean newValue) {
        // Nothing happens when the toggle already matches the real grant.
        if (newValue == isPermissionGranted())
            return;
        if (newValue) {
            // Both location permissions are requested together under one request code, so the
            // answer can be recognised in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_LOCATION);
        } else {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getContext().getPackageName(), null)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers carrying any other request code pass to the superclass unchanged.
        if (requestCode == REQUEST_CODE_LOCATION) {
            refreshPermissionPreference();
            refreshTileState();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
