/*
 * Reads the stored demo-mode flag for the tile state. On a click it flips the flag through
 * setDemoMode, which writes both global settings and then sends the enter or exit command to the
 * system UI. The click needs both WRITE_SECURE_SETTINGS, for the writes, and DUMP, for the
 * broadcast. If either is missing, nothing is written and the open-settings dialog appears
 * instead.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that enters and exits the system UI demo mode. The mode is kept in
 * Settings.Global, as the system UI tuner keeps it, and told to the system UI by its demo
 * broadcast, which only a holder of DUMP may send.
 */
public class DemoModeTile extends BaseTileService {

    /**
     * Global setting that holds whether demo mode is on.
     */
    private static final String DEMO_MODE_ON = "sysui_tuner_demo_on";

    private boolean isDemoModeOn() {
        // The tile shows the stored flag, not the system UI itself, and an unset value counts as
        // off.
        return Settings.Global.getInt(getContentResolver(), DEMO_MODE_ON, 0) != 0;
    }

    /**
     * Enters or exits demo mode: allows it, stores the new mode and sends the command.
     */
    private void setDemoMode(boolean on) {
        // Set to 1 on every call, exit included, before the command is sent.
        Settings.Global.putInt(getContentResolver(), "sysui_demo_allowed", 1);
        Settings.Global.putInt(getContentResolver(), DEMO_MODE_ON, on ? 1 : 0);
        // Sent after the writes, so the state the tile reads already matches the command.
        sendBroadcast(new Intent("com.android.systemui.demo").putExtra("command", on ? "enter" : "exit"));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.demo_mode_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_demo_mode_white_24dp));
            tile.setState(isDemoModeOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Both grants are given with adb, as its screen explains.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.DUMP) == PackageManager.PERMISSION_GRANTED) {
            setDemoMode(!isDemoModeOn());
            refreshTile();
        } else {
            showOpenSettingsDialog(R.string.demo_mode_tile_label, R.drawable.animated_present_to_all_white_24dp,
                    R.string.demo_mode_tile_alert_dialog_message, R.string.constant_demo_mode_tile);
        }
        super.onClick();
    }
}
