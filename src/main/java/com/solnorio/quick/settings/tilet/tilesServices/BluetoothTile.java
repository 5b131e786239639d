/*
 * Reads the default Bluetooth adapter to show the tile as active when it is enabled, and on a
 * click tries to flip it. The click falls back in order: with no adapter it calls
 * showResolveActivityDialog, from Android 12 a missing connect permission shows an alert, and a
 * refused switch opens the Bluetooth settings. Only a successful switch refreshes the tile.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that turns the Bluetooth adapter on and off.
 */
public class BluetoothTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileBluetooth = getQsTile();
            // Null on a device without Bluetooth, which shows the tile as inactive.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            tileBluetooth.setLabel(getString(R.string.bluetooth_tile_label));
            tileBluetooth.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_bluetooth_white_24dp));
            tileBluetooth.setState(bluetoothAdapter != null && bluetoothAdapter.isEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileBluetooth.updateTile();
        }
    }

    @Override
    public void onClick() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Checked first, so the later branches can call the adapter without a null test.
            showResolveActivityDialog(R.string.bluetooth_tile_label);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // From Android 12 the adapter needs the nearby devices permission, granted in app info.
            showTileAlertDialog(R.string.bluetooth_tile_label, R.drawable.ic_bluetooth_white_24dp, R.string.bluetooth_tile_alert_dialog_message);
        } else if (!(bluetoothAdapter.isEnabled() ? bluetoothAdapter.disable() : bluetoothAdapter.enable())) {
            // From Android 13 apps may no longer switch the adapter: the Bluetooth settings open
            // instead.
            startIntentSafely(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            // enable() and disable() start an asynchronous change, so this redraw may still show
            // the old state.
            refreshTile();
        }
        super.onClick();
    }
}
