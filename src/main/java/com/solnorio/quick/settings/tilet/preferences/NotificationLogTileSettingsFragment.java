/*
 * Builds the notification log tile's settings screen from its XML resource and fills the inherited
 * tile constant, component name and component switch. It sets no permission switch.
 * refreshTileState asks NotificationLogTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.NotificationLogTile;

/**
 * Manage Notification Log Tile Preferences.
 *
 */
public class NotificationLogTileSettingsFragment extends BaseTileSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.notification_log_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_notification_log_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), NotificationLogTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The cast requires this key to be declared as a SwitchPreference. A missing key gives
        // null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_notification_log_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // This relies on componentName already naming NotificationLogTile.
            NotificationLogTile.requestListeningState(getContext(), componentName);
        }
    }
}
