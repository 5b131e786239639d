/*
 * Tile that either calls a saved phone number directly or opens the dialer, chosen by a saved
 * action preference. The number and display name are read from default shared preferences on each
 * use, never cached. In call mode dialNumber needs both a non-empty number and the CALL_PHONE
 * permission; if either is missing, a dialog pointing to settings explains which one. The tile
 * label shows the saved contact only in call mode.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class CallTile extends BaseTileService {

    /**
     * Only the granted path returns early; both failure paths reach the single settings dialog at
     * the end, each with its own message.
     */
    private void dialNumber() {
        int stringDialog;
        if (getPhoneNumber() != null && !getPhoneNumber().isEmpty()) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The saved number is appended to "tel:" as stored.
                intent.setData(Uri.parse("tel:" + getPhoneNumber()));
                startIntentSafely(intent);
                return;
            } else {
                stringDialog = R.string.call_tile_phone_permission_alert_dialog_message;
            }
        } else {
            stringDialog = R.string.call_tile_empty_contact_alert_dialog_message;
        }

        showOpenSettingsDialog(R.string.call_tile_label,
                R.drawable.animated_phone_in_talk_white_24dp,
                stringDialog,
                R.string.constant_call_tile);
    }

    /**
     * A stored display name wins over the number even when both are set; in open-app mode, or with
     * neither set, the plain label is used.
     */
    private String getTileLabel() {
        if (!isOpenAppAction()) {
            if (getDisplayName() != null && !getDisplayName().isEmpty()) {
                return String.format(getString(R.string.call_tile_formatted_label), getDisplayName());
            } else if (getPhoneNumber() != null && !getPhoneNumber().isEmpty()) {
                return String.format(getString(R.string.call_tile_formatted_label), getPhoneNumber());
            }
        }
        return getString(R.string.call_tile_label);
    }

    private String getPhoneNumber() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_call_tile_phone_number), null);
    }

    /**
     * Gets display name.
     *
     * @return the display name
     */
    private String getDisplayName() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_call_tile_display_name), null);
    }

    /**
     * Opening the app is the default when the preference is unset.
     */
    private boolean isOpenAppAction() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_call_tile_action),
                        getString(R.string.key_call_tile_action_open_app))
                .equals(getString(R.string.key_call_tile_action_open_app));
    }

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_phone_in_talk_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getTileLabel());
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (TileUtils.isCallAvailable(this)) {
            if (!isOpenAppAction()) {
                dialNumber();
            } else {
                try {
                    // ACTION_DIAL without data opens the dialer with no number and needs no call
                    // permission; any exception here falls back to the resolve dialog.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    startIntentSafely(phoneIntent);
                } catch (Exception e) {
                    showResolveActivityDialog(R.string.call_tile_label);
                }
            }
        } else {
            showResolveActivityDialog(R.string.call_tile_label);

        }
        super.onClick();
    }
}
