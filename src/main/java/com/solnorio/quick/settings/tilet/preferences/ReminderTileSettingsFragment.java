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
        e(R.xml.reminder_tile_settings);
    }

    @Override
    protected void loadConstantString() {
        constantString = q().getString(R.string.constant_reminder_tile);
    }

    @Override
    protected void createComponentName() {
        componentName = new ComponentName(p(), ReminderTile.class);
    }

    @Override
    protected void findComponentPreference() {
        componentPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_component_reminder_tile));
    }

    @Override
    protected void refreshListeningState() {
        if (isComponentEnabled()) {
            ReminderTile.requestListeningState(p(), componentName);
        }
    }
}
