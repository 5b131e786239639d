/*
 * Binds the calendar tile's screen to BaseTileSettingsFragment. It inflates calendar_tile_settings
 * and names CalendarTile as the component that the switch enables or disables. It asks
 * CalendarTile to re-listen only while that component is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.CalendarTile;

/**
 * Settings for the calendar tile: whether it adds an event or opens the calendar.
 */
public class CalendarTileFragment extends BaseTileSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.calendar_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getString(R.string.constant_calendar_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), CalendarTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // A key absent from the inflated XML leaves the field null, and the base class then wires
        // no component switch.
        componentPreference = (SwitchPreference) findPreference(getString(R.string.key_component_calendar_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled())
            CalendarTile.requestListeningState(getContext(), componentName);
    }
}
