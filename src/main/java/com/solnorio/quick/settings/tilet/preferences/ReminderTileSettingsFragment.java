/*
 * Builds the reminder tile's settings screen from its XML resource and fills the inherited tile
 * constant, component name and component switch. It sets no permission switch. refreshTileState
 * asks ReminderTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.ReminderTile;

/**
 * Manage Reminder Tile Preferences.
 *
 */
public class ReminderTileSettingsFragment extends BaseTileSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.reminder_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_reminder_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), ReminderTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // This key must be declared as a SwitchPreference in reminder_tile_settings, or the cast
        // fails.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_reminder_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // componentName has to point at ReminderTile here.
            ReminderTile.requestListeningState(getContext(), componentName);
        }
    }
}
