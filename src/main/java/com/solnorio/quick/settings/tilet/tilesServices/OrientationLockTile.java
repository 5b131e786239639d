/*
 * Quick Settings tile that reads and writes the system ACCELEROMETER_ROTATION and USER_ROTATION
 * settings to switch between auto-rotate and a fixed screen rotation. onClick first requires
 * WRITE_SETTINGS access, then picks one behaviour from the stored tile-action preference: lock to
 * a fixed rotation, toggle auto-rotate, open the in-app orientation dialog, or cycle rotations.
 * refreshTile maps the same two settings back to the tile's label and icon. The dialog field is
 * shared by the dialog-opening method, its dismiss listener and the deferred unlock Runnable, and
 * null means a new dialog is built on the next click. onCreate schedules
 * OrientationLockTileJobService and onTileRemoved cancels it.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.util.Log;
import android.view.Surface;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.OrientationLockDialog;
import com.solnorio.quick.settings.tilet.jobServices.OrientationLockTileJobService;

public class OrientationLockTile extends BaseTileService {

    /**
     * Cached orientation dialog. The dismiss listener and a failed show clear it, so the next
     * click builds a fresh one through DialogFactory.
     */
    private OrientationLockDialog dialog;

    /**
     * Flips auto-rotate: a stored 1 becomes 0, and any other value, 0 included, becomes 1.
     * USER_ROTATION is left as it is, so turning auto-rotate off falls back to whatever rotation
     * was last stored.
     */
    private void toggleAutoRotate() {
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Settings.SettingNotFoundException ignored) {
            // getInt throws SettingNotFoundException when the setting has no stored value, and
            // putInt does not, so this error alert can only come from the read.
            showTileAlertDialog(R.string.orientation_lock_tile_label,
                    R.drawable.animated_orientation_lock_0_white_24dp,
                    R.string.something_went_wrong);
        }
    }

    // Locks to the given rotation, or back to 0 if it is already the current one
    private void setUserRotation(int rotation) {
        try {
            // Example: USER_ROTATION is 90 and the action is 90, so the comparison is false and 0
            // is written. A second click then writes 90 again, so repeated clicks alternate
            // between the chosen rotation and 0.
            if (Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION) != rotation) {
                Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, rotation);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
            }
            // Auto-rotate is switched off after every write. This matches refreshTile, which
            // reports a fixed rotation only when ACCELEROMETER_ROTATION is 0.
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        } catch (Settings.SettingNotFoundException ignored) {
            // Same missing-setting alert. The read comes before any putInt, so nothing has been
            // written when it fails.
            showTileAlertDialog(R.string.orientation_lock_tile_label,
                    R.drawable.animated_orientation_lock_0_white_24dp,
                    R.string.something_went_wrong);
        }
    }

    // Steps through 0 -> 90 -> 180 -> 270 -> auto-rotate
    private void cycleRotation() {
        try {
            // Both settings are read before any write, so a missing setting aborts the cycle with
            // nothing changed.
            int accelerometerRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            // A USER_ROTATION outside the four Surface constants matches no case, and the click
            // changes nothing. With auto-rotate on and a stored 90, 180 or 270, the cycle goes on
            // from that rotation and locks the next one.
            switch (Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION)) {
                case Surface.ROTATION_0:
                    // Rotation 0 serves two stages. With auto-rotate on (the stage after 270), the
                    // next stage is locked at 0; with it off, the cycle moves on to 90. Trace:
                    // accel 1, user 0 → accel 0, user 0 → user 90 → user 180 → user 270 → accel 1,
                    // user 0.
                    if (accelerometerRotation == 1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
                    } else {
                        Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_90);
                    }
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    break;
                case Surface.ROTATION_90:
                    Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_180);
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    break;
                case Surface.ROTATION_180:
                    Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_270);
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    break;
                case Surface.ROTATION_270:
                    // Leaving 270 resets USER_ROTATION to 0 and turns auto-rotate on, which is the
                    // state the ROTATION_0 case reads as the auto-rotate stage.
                    Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                    break;
            }
        } catch (Settings.SettingNotFoundException ignored) {
            showTileAlertDialog(R.string.orientation_lock_tile_label,
                    R.drawable.animated_orientation_lock_0_white_24dp,
                    R.string.something_went_wrong);
        }
    }

    /**
     * Builds the orientation dialog on first use, or after it was cleared, and then shows it. The
     * show goes through unlockAndRun when the device is locked or has a secure lock screen.
     */
    private void showRotationDialog() {

        // A dialog still on screen from an earlier click makes this call closeSystemDialogs before
        // the dialog is reused.
        if (dialog != null && dialog.isShowing()) {
            closeSystemDialogs();
        }

        if (dialog == null) {

            // The dismiss listener nulls the shared field, so the next click creates a new dialog
            // instead of reusing a dismissed one.
            DialogFactory dialogFactory = (new DialogFactory.Builder(getApplicationContext()))
                    .setDismissListener(new DialogFactory.DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (dialog != null) {
                                dialog = null;
                            }
                        }
                    })
                    .build();

            // DialogFactory picks the dialog type from the int stored under the bundle key. Here
            // that value is the orientation-lock string resource id, and the cast below relies on
            // the factory returning an OrientationLockDialog for it.
            Bundle bundle = new Bundle();
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    (R.string.tiles_dialog_fragment_bundle_dialog_orientation_lock));

            dialog = (OrientationLockDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    // The field is checked again inside the Runnable because it runs later, after
                    // the unlock, and a dismissal in between may have cleared it.
                    if (dialog != null && !dialog.isShowing()) {
                        try {
                            showDialog(dialog);
                        } catch (Exception e) {
                            // A failed show logs the message, or the exception text when the
                            // message is null, and drops the dialog so the next click rebuilds it.
                            Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                            if (dialog != null) {
                                dialog = null;
                            }
                        }
                    }
                }
            });
        } else {
            if (dialog != null && !dialog.isShowing()) {
                try {
                    showDialog(dialog);
                } catch (Exception e) {
                    Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                    if (dialog != null) {
                        dialog = null;
                    }
                }
            }
        }
    }

    /**
     * Each is*Action method reads the tile-action preference afresh with the show-dialog key as
     * its default, so an unset preference counts as the dialog action.
     */
    private boolean isDialogAction() {
        return ((PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_orientation_lock_tile_action),
                getString(R.string.key_orientation_lock_tile_action_show_dialog))).equals(getString(R.string.key_orientation_lock_tile_action_show_dialog)));
    }

    private boolean isRotation90Action() {
        return ((PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_orientation_lock_tile_action),
                getString(R.string.key_orientation_lock_tile_action_show_dialog))).equals(getString(R.string.key_orientation_lock_tile_action_rotation_90)));
    }

    private boolean isRotation180Action() {
        return ((PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_orientation_lock_tile_action),
                getString(R.string.key_orientation_lock_tile_action_show_dialog))).equals(getString(R.string.key_orientation_lock_tile_action_rotation_180)));
    }

    private boolean isRotation270Action() {
        return ((PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_orientation_lock_tile_action),
                getString(R.string.key_orientation_lock_tile_action_show_dialog))).equals(getString(R.string.key_orientation_lock_tile_action_rotation_270)));
    }

    private boolean isAutoRotateAction() {
        return ((PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_orientation_lock_tile_action),
                getString(R.string.key_orientation_lock_tile_action_show_dialog))).equals(getString(R.string.key_orientation_lock_tile_action_rotation_auto_rotate)));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            Icon icon;
            tile.setState(Tile.STATE_ACTIVE);
            try {
                int accelerometerRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                int userRotation = Settings.System.getInt(getContentResolver(), Settings.System.USER_ROTATION);
                // Auto-rotate wins over USER_ROTATION: with ACCELEROMETER_ROTATION at 1, the
                // auto-rotate label shows whatever rotation is stored. A USER_ROTATION outside the
                // four cases leaves the tile's current label and icon in place.
                if (accelerometerRotation == 1) {
                    tile.setLabel(getString(R.string.orientation_lock_tile_label_rotation_auto_rotate));
                    icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_screen_rotation_white_24dp);
                    tile.setIcon(icon);
                } else {
                    switch (userRotation) {
                        case Surface.ROTATION_0:
                            tile.setLabel(getString(R.string.orientation_lock_tile_label_rotation_0));
                            icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_orientation_lock_0_white_24dp);
                            tile.setIcon(icon);
                            break;
                        case Surface.ROTATION_90:
                            tile.setLabel(getString(R.string.orientation_lock_tile_label_rotation_90));
                            icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_orientation_lock_90_white_24dp);
                            tile.setIcon(icon);
                            break;
                        case Surface.ROTATION_180:
                            tile.setLabel(getString(R.string.orientation_lock_tile_label_rotation_180));
                            icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_orientation_lock_180_white_24dp);
                            tile.setIcon(icon);
                            break;
                        case Surface.ROTATION_270:
                            tile.setLabel(getString(R.string.orientation_lock_tile_label_rotation_270));
                            icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_orientation_lock_270_white_24dp);
                            tile.setIcon(icon);
                            break;
                    }
                }
            } catch (Settings.SettingNotFoundException ignored) {
                // If either setting is missing, the tile falls back to the plain label, the 0 icon
                // and an inactive state.
                tile.setLabel(getString(R.string.orientation_lock_tile_label));
                icon = Icon.createWithResource(getApplicationContext(), R.drawable.ic_orientation_lock_0_white_24dp);
                tile.setIcon(icon);
                tile.setState(Tile.STATE_INACTIVE);
            }
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Without WRITE_SETTINGS access (Settings.System.canWrite), no setting is touched. The
        // user gets a dialog that points to the settings screen, tagged with this tile's constant.
        if (Settings.System.canWrite(this)) {
            // The branches are tried in order, and cycleRotation runs only when the stored action
            // matches none of the five keys.
            if (isRotation90Action()) {
                setUserRotation(Surface.ROTATION_90);
            } else if (isRotation180Action()) {
                setUserRotation(Surface.ROTATION_180);
            } else if (isRotation270Action()) {
                setUserRotation(Surface.ROTATION_270);
            } else if (isAutoRotateAction()) {
                toggleAutoRotate();
            } else if (isDialogAction()) {
                showRotationDialog();
            } else {
                cycleRotation();
            }
        } else {
            showOpenSettingsDialog(R.string.orientation_lock_tile_label,
                    R.drawable.animated_orientation_lock_0_white_24dp,
                    R.string.orientation_lock_tile_alert_dialog_message,
                    R.string.constant_orientation_lock_tile);
        }
        // Runs after either branch, once the chosen action has been started.
        super.onClick();
    }

    @Override
    public void onCreate() {
        // The job is scheduled whenever the service is created and cancelled only in
        // onTileRemoved.
        OrientationLockTileJobService.scheduleJob(this);
        super.onCreate();
    }

    @Override
    public void onTileRemoved() {
        OrientationLockTileJobService.cancelJob(this);
        super.onTileRemoved();
    }
}
