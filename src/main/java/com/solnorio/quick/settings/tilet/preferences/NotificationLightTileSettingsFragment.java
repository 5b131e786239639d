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
    /**
     * Settings for the notification light tile. Only the component switch is looked up here.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        e(R.xml.notification_light_tile_settings);
    }

    @Override
    protected void loadConstantString() {
        constantString = q().getString(R.string.constant_notification_light_tile);
    }

    @Override
    protected void createComponentName() {
        componentName = new ComponentName(p(), NotificationLightTile.class);
    }

    @Override
    protected void findComponentPreference() {
        componentPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_component_notification_light_tile));
    }

    @Override
    protected void refreshListeningState() {
        // The listening-state request goes out only while the tile component is enabled; a
        // disabled tile is left alone.
        if (isComponentEnabled()) {
            NotificationLightTile.requestListeningState(p(), componentName);
        }
    }
}
