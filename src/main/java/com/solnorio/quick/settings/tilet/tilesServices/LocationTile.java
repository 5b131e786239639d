/*
 * Controls Settings.Secure.LOCATION_MODE from a quick settings tile. A click first checks
 * WRITE_SECURE_SETTINGS, then reads the action stored in default shared preferences. It either
 * opens a mode-picker dialog, toggles one chosen mode against off, or steps through all four
 * modes; an unknown stored value falls back to the dialog. refreshTile reads the same setting to
 * pick the label, icon and state, and the dialog instance is kept in a field across clicks.
 * LocationTileJobService is scheduled on creation and cancelled when the tile is removed.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.TilesDialog;
import com.solnorio.quick.settings.tilet.jobServices.LocationTileJobService;

/**
 * Quick settings tile for the location mode.
 */
public class LocationTile extends BaseTileService {

    /**
     * Holds the dialog that is reused between clicks; null means none has been built yet or the
     * last one was dismissed or failed to show. Both the dismiss listener and the show-failure
     * paths reset it, so the next click builds a fresh one.
     */
    private TilesDialog locationDialog;

    /**
     * Toggles between high accuracy and off.
     */
    private void toggleHighAccuracy() {
        try {
            // A press switches to off only when the mode already equals high accuracy; from any
            // other mode, for example battery saving, it goes straight to high accuracy rather
            // than to off. getInt without a default throws SettingNotFoundException if the key is
            // absent.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            } else {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }
        } catch (Settings.SettingNotFoundException e) {
            showTileAlertDialog(R.string.location_tile_label, R.drawable.animated_location_on_white_24dp, R.string.something_went_wrong);
        }
    }

    /**
     * Toggles between battery saving and off.
     */
    private void toggleBatterySaving() {
        try {
            // Same rule as toggleHighAccuracy with battery saving as the target: battery saving
            // goes to off, and anything else goes to battery saving.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            } else {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
            }
        } catch (Settings.SettingNotFoundException e) {
            showTileAlertDialog(R.string.location_tile_label, R.drawable.animated_location_on_white_24dp, R.string.something_went_wrong);
        }
    }

    /**
     * Toggles between sensors only (device only) and off.
     */
    private void toggleSensorsOnly() {
        try {
            // Sensors only goes to off; every other mode, including high accuracy, goes to sensors
            // only.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            } else {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
            }
        } catch (Settings.SettingNotFoundException e) {
            showTileAlertDialog(R.string.location_tile_label, R.drawable.animated_location_on_white_24dp, R.string.something_went_wrong);
        }
    }

    /**
     * Cycles through location modes: off, high accuracy, battery saving, sensors only.
     */
    private void cycleLocationMode() {
        try {
            // The switch maps each mode to its successor, giving the loop off, high accuracy,
            // battery saving, sensors only, then off again. Starting from high accuracy, three
            // clicks give battery saving, then sensors only, then off.
            switch (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE)) {
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
                    break;

                case Settings.Secure.LOCATION_MODE_OFF:
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
                    break;

                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
                    break;

                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
                    break;

                // A value outside the four known modes leaves the setting unchanged.
                default:
                    break;
            }
        } catch (Settings.SettingNotFoundException e) {
            showTileAlertDialog(R.string.location_tile_label, R.drawable.animated_location_on_white_24dp, R.string.something_went_wrong);
        }
    }

    /**
     * Shows location mode dialog.
     */
    private void showLocationDialog() {
        // A dialog that is still open is passed to closeSystemDialogs before anything else
        // happens.
        if (locationDialog != null && locationDialog.isShowing()) {
            closeSystemDialogs();
        }
        // Because the dismiss listener clears the field, a dismissed dialog is never reused. The
        // bundle tells DialogFactory which dialog to create, using the location-mode string
        // resource id as its value.
        if (locationDialog == null) {
            DialogFactory dialogFactory = new DialogFactory.Builder(getApplicationContext())
                    .setDismissListener(new DialogFactory.DismissListener() {

                        @Override
                        public void onDismiss() {
                            if (locationDialog != null) {
                                locationDialog = null;
                            }
                        }
                    })
                    .build();
            Bundle locationBundle = new Bundle();
            locationBundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog), R.string.tiles_dialog_fragment_bundle_dialog_location_mode);
            locationDialog = (TilesDialog) dialogFactory.createDialog(locationBundle);
        }
        // On the lock screen or a secure device, the dialog is shown through unlockAndRun, which
        // asks the user to unlock first and then runs the runnable.
        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {

                @Override
                public void run() {
                    // The field is checked again inside the runnable because it may have changed
                    // between the unlock request and the unlock itself.
                    if (locationDialog != null && !locationDialog.isShowing()) {
                        try {
                            showDialog(locationDialog);
                        } catch (Exception e) {
                            // A failed show is logged with the exception's message, or with its
                            // toString if the message is null. The reference is then dropped so
                            // the next click builds a new dialog.
                            Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                            if (locationDialog != null) {
                                locationDialog = null;
                            }
                        }
                    }
                }
            });
        } else if (locationDialog != null && !locationDialog.isShowing()) {
            try {
                showDialog(locationDialog);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                if (locationDialog != null) {
                    locationDialog = null;
                }
            }
        }
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileLocation = getQsTile();
            try {
                // Each known mode sets its own label and icon; only off and values outside the
                // four modes give an inactive state.
                switch (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE)) {
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                        tileLocation.setLabel(getString(R.string.location_tile_label_battery_saving));
                        tileLocation.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_location_on_battery_saving_white_24dp));
                        tileLocation.setState(Tile.STATE_ACTIVE);
                        break;

                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        tileLocation.setLabel(getString(R.string.location_tile_label_high_accuracy));
                        tileLocation.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_location_on_white_24dp));
                        tileLocation.setState(Tile.STATE_ACTIVE);
                        break;

                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                        tileLocation.setLabel(getString(R.string.location_tile_label_sensors_only));
                        tileLocation.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_location_on_gps_white_24dp));
                        tileLocation.setState(Tile.STATE_ACTIVE);
                        break;

                    case Settings.Secure.LOCATION_MODE_OFF:
                        tileLocation.setLabel(getString(R.string.location_tile_label));
                        tileLocation.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_location_off_white_24dp));
                        tileLocation.setState(Tile.STATE_INACTIVE);
                        break;

                    // Unknown values keep the generic label and the location-on icon but show as
                    // inactive, the same as a missing setting below.
                    default:
                        tileLocation.setLabel(getString(R.string.location_tile_label));
                        tileLocation.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_location_on_white_24dp));
                        tileLocation.setState(Tile.STATE_INACTIVE);
                        break;
                }
            } catch (Settings.SettingNotFoundException e) {
                tileLocation.setLabel(getString(R.string.location_tile_label));
                tileLocation.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_location_on_white_24dp));
                tileLocation.setState(Tile.STATE_INACTIVE);
            }
            tileLocation.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            // The preference defaults to the show-dialog action when nothing has been chosen.
            String selectedAction = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_location_tile_action), getString(R.string.key_location_tile_action_show_dialog));
            if (selectedAction.equals(getString(R.string.key_location_tile_action_show_dialog))) {
                showLocationDialog();
            } else if (selectedAction.equals(getString(R.string.key_location_tile_action_high_accuracy))) {
                toggleHighAccuracy();
            } else if (selectedAction.equals(getString(R.string.key_location_tile_action_battery_saving))) {
                toggleBatterySaving();
            } else if (selectedAction.equals(getString(R.string.key_location_tile_action_sensors_only))) {
                toggleSensorsOnly();
            } else if (selectedAction.equals(getString(R.string.key_location_tile_action_change_location_mode))) {
                cycleLocationMode();
            } else {
                // Any other stored string also shows the dialog.
                showLocationDialog();
            }
        } else {
            // Without WRITE_SECURE_SETTINGS no mode change is possible, so the settings dialog is
            // shown instead of any action.
            showOpenSettingsDialog(R.string.location_tile_label, R.drawable.animated_location_on_white_24dp, R.string.location_tile_alert_dialog_message, R.string.constant_location_tile);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // Paired with cancelJob in onTileRemoved.
        LocationTileJobService.scheduleJob(this);
        super.onCreate();
    }

    @Override
    public void onTileRemoved() {
        LocationTileJobService.cancelJob(this);
        super.onTileRemoved();
    }
}
