package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

import java.net.URISyntaxException;

/**
 * Tile that fires an intent stored as a URI string in preferences, labelled with a stored label or
 * the default one.
 */
public abstract class ShortcutTile extends BaseTileService {

    /**
     * The current default shortcut label resources id
     */
    int defaultLabelRes;

    /**
     * The current label key resources id
     */
    int labelKeyRes;

    /**
     * The current uri key resources id
     */
    int uriKeyRes;

    /**
     * Gets the shortcut label from {@link PreferenceManager#getDefaultSharedPreferences(Context)}
     * with a key of {@link #labelKeyRes}
     *
     * @return The shortcut label string
     */
    private String getShortcutLabel() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String labelString = preferences.getString(getString(labelKeyRes), null);
        if ((labelString == null) || (TextUtils.isEmpty(labelString))) {
            // An unset or empty label falls back to the default resource, so this never returns
            // null.
            return getString(defaultLabelRes);
        } else {
            return labelString;
        }
    }

    /**
     * Gets the shortcut uri from {@link PreferenceManager#getDefaultSharedPreferences(Context)}
     * with a key of {@link #uriKeyRes}
     *
     * @return The shortcut uri string
     */
    private String getShortcutUri() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String uriString = preferences.getString(getString(uriKeyRes), null);
        // Null and empty both mean no shortcut is stored, which onClick turns into the settings
        // dialog.
        if ((uriString == null) || (TextUtils.isEmpty(uriString))) {
            return null;
        } else {
            return uriString;
        }
    }


    /**
     * This inits the tile icon
     */
    protected abstract void initIcon();

    /**
     * This inits the key for the SharedPreferences key for getting
     * the shortcut uri, so it will be saved in {@link #uriKeyRes}
     */
    protected abstract void initUriKey();

    /**
     * This inits the key for the SharedPreferences key for getting
     * the tile label, so it will be saved in {@link #labelKeyRes}
     */
    protected abstract void initLabelKey();


    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            final Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getShortcutLabel());
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_shortcut_white_24dp));
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (getShortcutUri() != null) {
            try {
                // The stored string is parsed back into an intent with no parse flags; malformed
                // text throws URISyntaxException, handled below.
                final Intent intent = new Intent(Intent.parseUri(getShortcutUri(), 0));
                try {
                    startIntentSafely(intent);
                } catch (final Exception pException) {
                    // A SecurityException on a URI whose text contains the call action string gets
                    // the call-permission message. This is a plain substring test on the stored
                    // text.
                    if ((pException instanceof SecurityException) && (getShortcutUri() != null) &&
                            (getShortcutUri().contains(Intent.ACTION_CALL))) {
                        showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_shortcut_white_24dp,
                                R.string.shortcuts_tile_phone_call_permission_security_exception_alert_dialog_message,
                                R.string.constant_shortcuts_tile);
                    } else {
                        showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_shortcut_white_24dp,
                                R.string.shortcuts_tile_exception_alert_dialog_message, R.string.constant_shortcuts_tile);
                    }
                }
            } catch (final URISyntaxException pURISyntaxException) {
                // A stored URI that cannot be parsed gets the same generic message as a failed
                // start.
                showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_shortcut_white_24dp,
                        R.string.shortcuts_tile_exception_alert_dialog_message, R.string.constant_shortcuts_tile);
            }
        } else {
            showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_shortcut_white_24dp,
                    R.string.shortcuts_tile_no_shortcut_selected_alert_dialog_message, R.string.constant_shortcuts_tile);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // Key ids are set before super.onCreate so that later refreshes read the right
        // preferences.
        initLabelKey();
        initUriKey();
        initIcon();
        super.onCreate();
    }
}
