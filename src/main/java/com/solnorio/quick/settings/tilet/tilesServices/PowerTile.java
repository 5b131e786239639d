/*
 * Quick Settings tile that carries out a power action chosen by the stored power-tile action
 * preference, whose unset default is the in-app power dialog. onClick sends that default to
 * showPowerDialog. It sends the system-dialog key to launchPowerDialog, which asks
 * TilesAccessibilityService to open the system power menu, and every other key to
 * TilesSuIntentService with the command from getCommand. refreshTile derives the label and icon
 * from the same preference through getLabelRes and getIconRes. The dialog field is shared by
 * showPowerDialog, its dismiss listener and the deferred unlock Runnable, and null means the next
 * click builds a new dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.text.TextUtils;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.PowerDialog;
import com.solnorio.quick.settings.tilet.utils.TileUtils;
import com.solnorio.quick.settings.tilet.utils.TilesAccessibilityService;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

public class PowerTile extends BaseTileService {

    /**
     * Cached power dialog. It is set to null on dismissal or after a failed show, so it is rebuilt
     * on the next click.
     */
    private PowerDialog dialog;

    private void launchPowerDialog() {

        // The system power menu is reached only through the app's accessibility service. When that
        // service is not enabled, the user is offered the settings screen instead, tagged with
        // this tile's constant.
        if (TileUtils.isAccessibilityServiceEnabled(this)) {
            try {
                // The service is started with a fixed action string. If it fails to start, the
                // generic error alert is shown.
                Intent launch = new Intent(this, TilesAccessibilityService.class)
                        .setAction("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.power.dialog");
                startService(launch);
            } catch (Exception e) {
                showTileAlertDialog(R.string.power_tile_label,
                        R.drawable.animated_power_settings_new_white_24dp,
                        R.string.something_went_wrong);
            }
        } else {
            showOpenSettingsDialog(R.string.power_tile_label,
                    R.drawable.animated_power_settings_new_white_24dp,
                    R.string.power_tile_accessibility_service_alert_dialog_message,
                    R.string.constant_power_tile);
        }
    }

    /**
     * Reuses or builds the dialog through DialogFactory and then shows it, going through
     * unlockAndRun when the device is locked or secure.
     */
    private void showPowerDialog() {

        // A dialog still visible from an earlier click makes this call closeSystemDialogs first.
        if (dialog != null && dialog.isShowing()) {
            closeSystemDialogs();
        }

        if (dialog == null) {

            DialogFactory dialogFactory = (new DialogFactory.Builder(getApplicationContext()))
                    .setDismissListener(new DialogFactory.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the field on dismiss makes the next click create a fresh
                            // dialog.
                            if (dialog != null) {
                                dialog = null;
                            }
                        }
                    })
                    .build();

            // The int in the bundle selects the dialog kind in DialogFactory. The cast to
            // PowerDialog depends on the power-dialog resource id mapping to that class.
            Bundle bundle = new Bundle();
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    (R.string.tiles_dialog_fragment_bundle_dialog_power_dialog));

            dialog = (PowerDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the Runnable runs after the unlock, by which time a
                    // dismissal may have cleared the field.
                    if (dialog != null && !dialog.isShowing()) {
                        try {
                            showDialog(dialog);
                        } catch (Exception e) {
                            // Logs the message, or the exception text when there is none, and
                            // drops the dialog so the next click rebuilds it.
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
     * TextUtils.equals does not throw on null and treats two nulls as equal. An unset preference
     * reads as the power-dialog key, so this returns true by default.
     */
    private boolean isPowerDialogAction() {
        return (TextUtils.equals(
                PreferenceManager.getDefaultSharedPreferences(this).getString(
                        getString(R.string.key_power_tile_action),
                        getString(R.string.key_power_tile_action_power_dialog)),
                getString(R.string.key_power_tile_action_power_dialog)));
    }

    private boolean isSystemPowerDialogAction() {
        return (TextUtils.equals(
                PreferenceManager.getDefaultSharedPreferences(this).getString(
                        getString(R.string.key_power_tile_action),
                        getString(R.string.key_power_tile_action_power_dialog)),
                getString(R.string.key_power_tile_action_system_power_dialog)));
    }

    /**
     * Maps the action key to an icon. The four reboot-style keys share the replay icon, power-off
     * has its own, and both dialog keys and any unknown key use the power-settings icon.
     */
    private int getIconRes() {

        String defaultActionKey = PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_power_tile_action),
                getString(R.string.key_power_tile_action_power_dialog));

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_power_dialog))) {
            return R.drawable.ic_settings_power_white_24dp;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot))) {
            return R.drawable.ic_replay_white_24dp;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot_recovery))) {
            return R.drawable.ic_replay_white_24dp;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot_bootloader))) {
            return R.drawable.ic_replay_white_24dp;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_restart_user_space_system))) {
            return R.drawable.ic_replay_white_24dp;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_power_off))) {
            return R.drawable.ic_power_settings_new_white_24dp;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_system_power_dialog))) {
            return R.drawable.ic_settings_power_white_24dp;
        } else {
            return R.drawable.ic_settings_power_white_24dp;
        }
    }

    /**
     * Gives one label per action key. An unknown key falls back to the power-dialog label, which
     * matches the icon getIconRes picks for it.
     */
    private int getLabelRes() {
        String defaultActionKey = PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_power_tile_action),
                getString(R.string.key_power_tile_action_power_dialog));

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_power_dialog))) {
            return R.string.power_tile_action_power_dialog;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot))) {
            return R.string.power_tile_action_reboot;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot_recovery))) {
            return R.string.power_tile_action_reboot_recovery;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot_bootloader))) {
            return R.string.power_tile_action_reboot_bootloader;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_restart_user_space_system))) {
            return R.string.power_tile_action_restart_user_space_system;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_power_off))) {
            return R.string.power_tile_action_power_off;
        } else if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_system_power_dialog))) {
            return R.string.power_tile_action_system_power_dialog;
        } else {
            return R.string.power_tile_action_power_dialog;
        }
    }

    // Shell command run as root for the selected action
    private String getCommand() {

        // Only the five command keys are matched here, since onClick never calls this method for
        // the two dialog keys. Any other key reaches the final return of COMMAND_REBOOT.
        String defaultActionKey = PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_power_tile_action),
                getString(R.string.key_power_tile_action_power_dialog));

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot))) {
            return PowerDialog.COMMAND_REBOOT;
        }

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot_recovery))) {
            return PowerDialog.COMMAND_REBOOT_RECOVERY;
        }

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_reboot_bootloader))) {
            return PowerDialog.COMMAND_REBOOT_BOOTLOADER;
        }

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_restart_user_space_system))) {
            return PowerDialog.COMMAND_RESTART_USER_SPACE_SYSTEM;
        }

        if (TextUtils.equals(defaultActionKey, getString(R.string.key_power_tile_action_power_off))) {
            return PowerDialog.COMMAND_POWER_OFF;
        }

        return PowerDialog.COMMAND_REBOOT;
    }

    @Override
    protected void refreshTile() {
        // Skipped when getQsTile returns null. Otherwise each refresh recomputes the label and
        // icon from the preference and always sets the state to ACTIVE.
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setIcon(Icon.createWithResource(getApplicationContext(), getIconRes()));
            tile.setLabel(getString(getLabelRes()));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {

        // Any value that is neither dialog key, an unknown one included, goes to the command path
        // through TilesSuIntentService.
        if (isPowerDialogAction()) {
            showPowerDialog();
        } else if (isSystemPowerDialogAction()) {
            launchPowerDialog();
        } else {
            TilesSuIntentService.startPowerAction(getApplicationContext(), getCommand());
        }
        // Runs after whichever action was started.
        super.onClick();
    }
}
