/*
 * Quick Settings tile that either cycles the system screen brightness through three stored levels
 * or opens a brightness dialog, chosen by a saved action preference. onCreate loads the high,
 * medium and low levels from default shared preferences, falling back to integer resources, and
 * schedules a job service that onTileRemoved cancels. onClick checks permission to write system
 * settings, then routes to the dialog or the cycle. refreshTile reads the live brightness mode and
 * value and maps them back to one of the three levels for icon, label and state, so the cycle and
 * the label both depend on exact equality with the stored levels.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.TilesDialog;
import com.solnorio.quick.settings.tilet.jobServices.BrightnessTileJobService;

public class BrightnessTile extends BaseTileService {

    /**
     * Levels in the raw SCREEN_BRIGHTNESS scale, assigned only in onCreate, so a level changed
     * later in preferences reaches this tile only when the service is created again.
     */
    private int highValue;
    private int mediumValue;
    private int lowValue;
    /**
     * Kept between clicks so a later click reuses it; the dismiss listener clears it, so the first
     * click after a dismissal builds a new one.
     */
    private TilesDialog brightnessDialog;

    /**
     * Steps low to medium, medium to high and high back to low; any other current value, such as
     * one set with the system slider, jumps to high. If two levels share a value the earlier
     * branch wins, e.g. with low and medium both 100, a current 100 is written as medium and so
     * stays 100.
     */
    private void cycleBrightness() {
        try {
            // Manual mode is forced first so the written value takes effect under adaptive
            // brightness, and so refreshTile, which maps values only in manual mode, can show it
            // as a level.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            int currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            if (currentBrightness == lowValue) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mediumValue);
            } else if (currentBrightness == mediumValue) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, highValue);
            } else if (currentBrightness == highValue) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, lowValue);
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, highValue);
            }
        } catch (Settings.SettingNotFoundException e) {
            // Reading SCREEN_BRIGHTNESS throws when the setting is absent; the user then sees an
            // alert rather than nothing.
            showTileAlertDialog(R.string.brightness_tile_label,
                    R.drawable.animated_brightness_high_white_24dp,
                    R.string.something_went_wrong);
        }

    }

    /**
     * Show brightness dialog.
     */
    private void showBrightnessDialog() {
        // A dialog that is already visible is closed before the show logic, and the show branches
        // below act only when it is not showing.
        if (brightnessDialog != null && brightnessDialog.isShowing()) {
            closeSystemDialogs();
        }

        if (brightnessDialog == null) {
            DialogFactory.DismissListener dismissListener = new DialogFactory.DismissListener() {
                @Override
                public void onDismiss() {
                    if (brightnessDialog != null) {
                        brightnessDialog = null;
                    }
                }
            };

            DialogFactory dialogFactory = new DialogFactory.Builder(getApplicationContext())
                    .setDismissListener(dismissListener)
                    .build();
            Bundle args = new Bundle();
            // The bundle tells the factory which dialog to build, keyed by a resource string.
            args.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog), R.string.tiles_dialog_fragment_bundle_dialog_brightness);
            brightnessDialog = (TilesDialog) dialogFactory.createDialog(args);
        }
        // With a locked or secure keyguard the show is deferred through unlockAndRun until the
        // user unlocks; otherwise it happens at once.
        if (isLocked() || isSecure()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The null and isShowing check is repeated inside the runnable because the
                    // dialog may be dismissed, and the field cleared, while waiting for unlock.
                    if (brightnessDialog != null && !brightnessDialog.isShowing()) {
                        try {
                            showDialog(brightnessDialog);
                        } catch (Exception e) {
                            // A failed show is logged and the reference dropped, so the next click
                            // builds a fresh dialog instead of retrying this one.
                            Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                            if (brightnessDialog != null) {
                                brightnessDialog = null;
                            }
                        }
                    }
                }
            };
            unlockAndRun(runnable);
        } else {
            if (brightnessDialog != null && !brightnessDialog.isShowing()) {
                try {
                    showDialog(brightnessDialog);
                } catch (Exception e) {
                    Log.w(getClass().getSimpleName(), e.getMessage() != null ? e.getMessage() : e.toString());
                    if (brightnessDialog != null) {
                        brightnessDialog = null;
                    }
                }
            }
        }
    }

    /**
     * The dialog action is the default when the preference is unset.
     */
    private boolean isDialogAction() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_brightness_tile_action),
                        getString(R.string.key_brightness_tile_action_show_dialog))
                .equals(getString(R.string.key_brightness_tile_action_show_dialog));
    }

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            try {
                // Only manual mode maps the value to a level; automatic mode gets the undefined
                // label.
                if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    // Brightness mode is Manual
                    int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    if (brightness == highValue) {
                        tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_brightness_high_white_24dp));
                        tile.setLabel(String.format(getString(R.string.brightness_tile_label_formatted), getString(R.string.high).toLowerCase()));
                        tile.setState(Tile.STATE_ACTIVE);
                    } else if (brightness == mediumValue) {
                        tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_brightness_medium_white_24dp));
                        tile.setLabel(String.format(getString(R.string.brightness_tile_label_formatted), getString(R.string.medium).toLowerCase()));
                        tile.setState(Tile.STATE_ACTIVE);
                    } else if (brightness == lowValue) {
                        tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_brightness_low_white_24dp));
                        tile.setLabel(String.format(getString(R.string.brightness_tile_label_formatted), getString(R.string.low).toLowerCase()));
                        tile.setState(Tile.STATE_ACTIVE);
                    } else {
                        tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_brightness_high_white_24dp));
                        // Off-level values appear as a percentage of 0 to 255 with integer
                        // division, e.g. a brightness of 128 gives 12800 / 255 = 50 percent.
                        tile.setLabel(String.format(getString(R.string.brightness_tile_formatted_label_one_param), brightness * 100 / 255));
                        tile.setState(Tile.STATE_INACTIVE);
                    }
                } else if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    // Brightness mode is Automatic
                    tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_brightness_medium_white_24dp));
                    tile.setLabel(getString(R.string.brightness_tile_undefined_label));
                    tile.setState(Tile.STATE_INACTIVE);
                }
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting leaves the tile inactive with the same undefined label used
                // for automatic mode.
                tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_brightness_high_white_24dp));
                tile.setLabel(getString(R.string.brightness_tile_undefined_label));
                tile.setState(Tile.STATE_INACTIVE);
            }
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (Settings.System.canWrite(this)) {
            // Both actions write system settings, so canWrite is checked first; otherwise the user
            // gets a dialog pointing to the permission setting.
            if (isDialogAction()) {
                showBrightnessDialog();
            } else {
                cycleBrightness();
            }
        } else {
            showOpenSettingsDialog(R.string.brightness_tile_label,
                    R.drawable.animated_brightness_high_white_24dp,
                    R.string.brightness_tile_alert_dialog_message,
                    R.string.constant_brightness_tile);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // Scheduled on every service creation and cancelled only when the tile is removed.
        BrightnessTileJobService.scheduleJob(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        highValue = sharedPreferences.getInt(
                getString(R.string.key_brightness_tile_high_value),
                getResources().getInteger(R.integer.key_brightness_tile_high_value_default));
        mediumValue = sharedPreferences.getInt(
                getString(R.string.key_brightness_tile_medium_value),
                getResources().getInteger(R.integer.key_brightness_tile_medium_value_default));
        lowValue = sharedPreferences.getInt(
                getString(R.string.key_brightness_tile_low_value),
                getResources().getInteger(R.integer.key_brightness_tile_low_value_default));
        super.onCreate();
    }

    @Override
    public void onTileRemoved() {
        BrightnessTileJobService.cancelJob(this);
        super.onTileRemoved();
    }

}
