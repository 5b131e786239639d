/*
 * Locks the screen from a quick settings tile through DevicePolicyManager. A click first asks
 * TileUtils whether device admin is available, then checks whether TilesDeviceAdminReceiver is an
 * active admin for this app. Only when both hold is lockNow called; otherwise the user sees either
 * the settings dialog or the resolve-activity dialog. refreshTile always sets a fixed label, icon
 * and active state.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;
import com.solnorio.quick.settings.tilet.utils.TilesDeviceAdminReceiver;

/**
 * Quick settings tile that locks the device.
 */
public class LockTile extends BaseTileService {

    /**
     * Is the {@link #getApplicationContext()} a device administrator?
     *
     * @return true if device administrator is active, false if not.
     */
    private boolean isDeviceAdminActive() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) (getSystemService(Context.DEVICE_POLICY_SERVICE));
        // Admin status is checked for this exact receiver component of the application.
        ComponentName componentName = new ComponentName(getApplicationContext(), TilesDeviceAdminReceiver.class);
        return devicePolicyManager.isAdminActive(componentName);
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileLock = getQsTile();
            tileLock.setLabel(getString(R.string.lock_tile_label));
            tileLock.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_lock_outline_white_24dp));
            tileLock.setState(Tile.STATE_ACTIVE);
            tileLock.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (TileUtils.isDeviceAdminAvailable(this)) {
            if (isDeviceAdminActive()) {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) (getSystemService(Context.DEVICE_POLICY_SERVICE));
                // lockNow throws a SecurityException unless the caller is an active admin, which
                // is why it runs only after isDeviceAdminActive returns true.
                devicePolicyManager.lockNow();
            } else {
                showOpenSettingsDialog(R.string.lock_tile_label, R.drawable.animated_lock_outline_white_24dp, R.string.lock_tile_alert_dialog_message, R.string.constant_lock_tile);
            }
        } else {
            // Reached when TileUtils.isDeviceAdminAvailable returns false.
            showResolveActivityDialog(R.string.lock_tile_label);
        }
        super.onClick();
    }
}
