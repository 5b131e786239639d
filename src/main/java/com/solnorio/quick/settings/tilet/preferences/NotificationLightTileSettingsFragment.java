/*
 * Builds the notification light tile's settings screen from its XML resource and fills the
 * inherited tile constant, component name and component switch. It sets no permission switch.
 * refreshTileState asks NotificationLightTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.NotificationLightTile;

/**
 * Manage Notification Light Tile Preferences.
 *
 */
public class NotificationLightTileSettingsFragment extends BaseTileSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.notification_light_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_notification_light_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), NotificationLightTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The key has to match the SwitchPreference key in notification_light_tile_settings;
        // otherwise the field is null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_notification_light_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // No request is sent while the tile is disabled.
            NotificationLightTile.requestListeningState(getContext(), componentName);
        }
    }
}
