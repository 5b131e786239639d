/*
 * Mirrors the secure setting "doze_pulse_on_pick_up" in a quick settings tile: refreshTile shows
 * the tile active when the value is nonzero, and a click flips it between 0 and 1. Writing needs
 * WRITE_SECURE_SETTINGS, so a click without that permission opens a settings dialog instead.
 * LiftToCheckTileJobService is scheduled when the service is created and cancelled when the tile
 * is removed.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.jobServices.LiftToCheckTileJobService;

/**
 * Quick settings tile for Lift to Check (Doze pulse on pick up).
 */
public class LiftToCheckTile extends BaseTileService {

    /**
     * Toggles Settings.Secure doze_pulse_on_pick_up.
     */
    private void toggleLiftToCheck() {
        try {
            // Any nonzero value counts as on and is written back as 0, while 0 becomes 1. The
            // catch covers every exception, so both a missing setting and a failed write end in
            // the generic error alert.
            Settings.Secure.putInt(getContentResolver(), "doze_pulse_on_pick_up", (Settings.Secure.getInt(getContentResolver(), "doze_pulse_on_pick_up") == 0 ? 1 : 0));
        } catch (Exception e) {
            showTileAlertDialog(R.string.lift_to_check_tile_label, R.drawable.animated_lift_to_check_white_24dp, R.string.something_went_wrong);
        }
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileLiftToCheck = getQsTile();
            try {
                tileLiftToCheck.setIcon(Settings.Secure.getInt(getContentResolver(), "doze_pulse_on_pick_up") == 0 ? Icon.createWithResource(getApplicationContext(), R.drawable.ic_lift_to_check_off_white_24dp) : Icon.createWithResource(getApplicationContext(), R.drawable.ic_lift_to_check_white_24dp));
                tileLiftToCheck.setState(Settings.Secure.getInt(getContentResolver(), "doze_pulse_on_pick_up") == 0 ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
            } catch (Settings.SettingNotFoundException e) {
                // When the setting is missing, the tile shows the lift icon with an inactive
                // state.
                tileLiftToCheck.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_lift_to_check_white_24dp));
                tileLiftToCheck.setState(Tile.STATE_INACTIVE);
            }
            // The label is set outside the try, so both the normal and the missing-setting paths
            // get it.
            tileLiftToCheck.setLabel(getString(R.string.lift_to_check_tile_label));
            tileLiftToCheck.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            toggleLiftToCheck();
        } else {
            showOpenSettingsDialog(R.string.lift_to_check_tile_label, R.drawable.animated_lift_to_check_white_24dp, R.string.lift_to_check_tile_alert_dialog_message, R.string.constant_lift_to_check_tile);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // The job is scheduled before super.onCreate runs and is cancelled again in onTileRemoved.
        LiftToCheckTileJobService.scheduleJob(this);
        super.onCreate();
    }

    @Override
    public void onTileRemoved() {
        LiftToCheckTileJobService.cancelJob(this);
        super.onTileRemoved();
    }
}
