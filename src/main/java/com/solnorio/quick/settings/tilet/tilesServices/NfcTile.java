/*
 * refreshTile and onClick each fetch the default NfcAdapter. A null adapter means the device has
 * no NFC: refreshTile then shows the tile inactive, and a click opens the resolve dialog. Toggling
 * needs WRITE_SECURE_SETTINGS, and the boolean result of a reflective call decides between a
 * refresh and a generic alert; without the grant the click shows the open-settings dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.nfc.NfcAdapter;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that shows and toggles NFC.
 */
public class NfcTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            tile.setLabel(getString(R.string.nfc_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_nfc_white_24dp));
            // The null test comes first, so isEnabled is never called on a missing adapter.
            tile.setState(nfcAdapter != null && nfcAdapter.isEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            // This branch comes before the permission test, so a device without NFC never sees the
            // settings dialog.
            showResolveActivityDialog(R.string.nfc_tile_label);
        } else if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            boolean toggled;
            try {
                // enable() and disable() are not in the SDK, so they are called by reflection. Each
                // returns whether the change was started.
                toggled = (Boolean) NfcAdapter.class.getMethod(nfcAdapter.isEnabled() ? "disable" : "enable").invoke(nfcAdapter);
            } catch (Exception e) {
                // Any failure, from a missing method to an exception thrown inside the call or a
                // null result, counts as not toggled and leads to the alert.
                toggled = false;
            }
            if (toggled) {
                // The adapter may still be switching when the refresh runs, so the tile can keep
                // its old state until the next refresh.
                refreshTile();
            } else {
                showTileAlertDialog(R.string.nfc_tile_label, R.drawable.animated_nfc_white_24dp, R.string.something_went_wrong);
            }
        } else {
            showOpenSettingsDialog(R.string.nfc_tile_label, R.drawable.animated_nfc_white_24dp,
                    R.string.nfc_tile_alert_dialog_message, R.string.constant_nfc_tile);
        }
        super.onClick();
    }
}
