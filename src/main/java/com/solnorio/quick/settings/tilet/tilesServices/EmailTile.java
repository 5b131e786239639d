/*
 * Reads three default-preference values (address, display name and action) and uses them both to
 * build the tile label and to pick what a click launches. refreshTile and onClick read the
 * preferences again on every call and cache nothing, so a change made on the settings screen takes
 * effect at the next refresh or click. In open-app mode a click asks for any app of the email
 * category. In compose mode it sends a mailto intent to the stored address, or shows the
 * open-settings dialog when no address is stored.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that either opens the email app or composes an email to a stored address, depending on a
 * preference.
 */
public class EmailTile extends BaseTileService {

    /**
     * Null when no address has been stored, so every caller tests for both null and empty before
     * using it.
     */
    private String getEmail() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_email_tile_email), null);
    }

    /**
     * Null when no name is stored; like the address, it is only read here, never written.
     */
    private String getDisplayName() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_email_tile_display_name), null);
    }

    /**
     * An unset preference counts as open-app; any other stored action composes.
     */
    private boolean isOpenAppAction() {
        // The open-app key is also the default, so a missing value compares equal to itself and
        // gives true.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_email_tile_action),
                        getString(R.string.key_email_tile_action_open_app))
                .equals(getString(R.string.key_email_tile_action_open_app));
    }

    /**
     * In compose mode, the display name is preferred over the address. In open-app mode, or when
     * neither is stored, the plain label is used.
     */
    private String getTileLabel() {
        // Compose mode with only an empty name and an empty address still falls through to the
        // plain label below.
        if (!isOpenAppAction()) {
            if (getDisplayName() != null && !getDisplayName().isEmpty()) {
                return getString(R.string.email_tile_formatted_label, getDisplayName());
            } else if (getEmail() != null && !getEmail().isEmpty()) {
                return getString(R.string.email_tile_formatted_label, getEmail());
            }
        }
        return getString(R.string.email_tile_label);
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_email_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getTileLabel());
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isOpenAppAction()) {
            // A main selector intent names only the email category, so whichever installed app
            // claims that category is opened rather than a fixed package.
            startIntentOrShowResolveActivityDialog(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL),
                    R.string.email_tile_label);
        } else if (getEmail() != null && !getEmail().isEmpty()) {
            // ACTION_SENDTO with a mailto URI limits the choice to apps that compose messages to
            // an address.
            startIntentOrShowResolveActivityDialog(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getEmail())),
                    R.string.email_tile_label);
        } else {
            // No address is chosen yet: its screen is where the contact is picked.
            showOpenSettingsDialog(R.string.email_tile_label, R.drawable.animated_email_white_24dp,
                    R.string.email_tile_alert_dialog_message, R.string.constant_email_tile);
        }
        // The base onClick runs after every branch, whichever one was taken.
        super.onClick();
    }
}
