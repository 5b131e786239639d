/*
 * Tile that turns the device camera on or off through device policy, which needs this app's device
 * admin receiver to be active. onCreate fills the cached DevicePolicyManager and admin component
 * before other callbacks, and isCameraDisabled reads the component field directly, relying on
 * that. A click writes the opposite of the current policy value and refreshes; refreshTile shows
 * the tile active while the camera is disabled.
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

public class CameraLockTile extends BaseTileService {

    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;

    /**
     * Toggle camera.
     */
    private void toggleCamera() {
        // Reads the current value and writes its inverse; setCameraDisabled needs an active admin,
        // which onClick checks before calling this.
        getDevicePolicyManager().setCameraDisabled(getAdminComponent(), !isCameraDisabled());
        refreshTile();
    }

    /**
     * Gets admin component.
     *
     * @return the admin component
     */
    private ComponentName getAdminComponent() {
        if (adminComponent == null) {
            adminComponent = new ComponentName(getApplicationContext(), TilesDeviceAdminReceiver.class);
        }
        return adminComponent;
    }

    /**
     * Gets device policy manager.
     *
     * @return the device policy manager
     */
    private DevicePolicyManager getDevicePolicyManager() {
        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        return devicePolicyManager;
    }

    /**
     * Builds its own manager and component instead of using the cached fields.
     */
    private boolean isAdminActive() {
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(getApplicationContext(), TilesDeviceAdminReceiver.class);
        return policyManager.isAdminActive(componentName);
    }

    private boolean isCameraDisabled() {
        // Passing this app's admin component asks whether that admin has disabled the camera.
        return getDevicePolicyManager().getCameraDisabled(adminComponent);
    }

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.camera_lock_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(),
                    isCameraDisabled() ? R.drawable.ic_camera_lock_white_24dp : R.drawable.ic_camera_lock_off_white_24dp));
            tile.setState(isCameraDisabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (TileUtils.isDeviceAdminAvailable(this)) {
            // Without an active admin the settings dialog is shown instead of toggling.
            if (isAdminActive()) {
                toggleCamera();
            } else {
                showOpenSettingsDialog(R.string.camera_lock_tile_label,
                        R.drawable.animated_camera_lock_white_24dp,
                        R.string.camera_lock_tile_alert_dialog_message,
                        R.string.constant_camera_lock_tile);
            }
        } else {
            // Devices where TileUtils reports no device admin support get the resolve-activity
            // dialog.
            showResolveActivityDialog(R.string.camera_lock_tile_label);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // Creating object variables
        getDevicePolicyManager();
        getAdminComponent();
        super.onCreate();
    }
}
