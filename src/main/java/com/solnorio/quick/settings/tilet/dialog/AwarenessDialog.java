/*
 * Chooses its content from the location grant and the last known location. Without either location
 * grant it shows a hint and a button to the tile's settings screen. With a grant but no stored fix
 * it shows only a message and Cancel. Otherwise it shows the coordinates, and its open button
 * builds a street view or geo URI from them and starts a viewer activity.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;

import java.util.Locale;

/**
 * Dialog of the maps and street view tiles. It shows the last known location and opens it in maps,
 * or in street view for the street view tile; without the location grant it offers the tile's
 * settings screen instead.
 */
public class AwarenessDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param headerTextRes   the header text string resource.
     * @param headerImageRes  the header image drawable resource.
     * @param tileConstantRes the tile constant string resource, R.string.constant_streetview_tile
     *                        for street view.
     * @param dismissListener told on dismiss.
     */
    public AwarenessDialog(Context context, int headerTextRes, int headerImageRes, final int tileConstantRes,
                           DialogFactory.DismissListener dismissListener) {
        super(context, headerTextRes, headerImageRes, 0, dismissListener);
        // Added first, so all three outcomes below have Cancel.
        addButton(BUTTON_NEGATIVE, android.R.string.cancel, null);
        // This branch runs only when both fine and coarse are denied; either one granted is enough
        // to read a location.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            setMessage(context.getText(R.string.dialog_awareness_permission_message));
            addButton(BUTTON_POSITIVE, R.string.settings, new Runnable() {
                @Override
                public void run() {
                    openTileSettings(tileConstantRes);
                }
            });
            // Returns here so that no location is read without a grant.
            return;
        }
        final Location location = getLastKnownLocation(context);
        if (location == null) {
            setMessage(context.getText(R.string.dialog_awareness_no_location_message));
            return;
        }
        setMessage(context.getString(R.string.dialog_awareness_location_message, location.getLatitude(), location.getLongitude()));
        addButton(BUTTON_POSITIVE, R.string.dialog_awareness_open, new Runnable() {
            @Override
            public void run() {
                // Coordinates in a URI always take a dot as the decimal separator.
                String latLng = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
                // Only R.string.constant_streetview_tile picks the street view scheme. Every other
                // constant gets a geo URI that both centres on and queries the point; for example,
                // 1.5,2.5 gives "geo:1.500000,2.500000?q=1.500000,2.500000".
                Uri uri = Uri.parse(tileConstantRes == R.string.constant_streetview_tile ? "google.streetview:cbll=" + latLng
                        : "geo:" + latLng + "?q=" + latLng);
                try {
                    // NEW_TASK is set because the dialog's context may be the application context,
                    // which can start activities only in a new task.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    // With no app for the URI the click only logs a warning, and the button still
                    // closes the dialog.
                    Log.w(AwarenessDialog.this.getClass().getSimpleName(), e.toString());
                }
            }
        });
    }

    /**
     * @return the newest last known location of the enabled providers, or null.
     */
    @SuppressWarnings("MissingPermission")
    private static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) returns only enabled providers. Each one's cached fix is compared and
        // the one with the greatest time stamp wins. A provider with no fix is skipped, and if
        // none has one the result is null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
