package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.SleepTile;

/**
 * Settings screen for the sleep tile. It only supplies the tile name, component, switch and
 * refresh hook that the base fragment asks for.
 */
public class SleepTileFragment extends BaseTileSettingsFragment {

    /**
     * Overridden method to inflate the associated preference xml file.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     * @param rootKey            If non-null, this preference fragment should be rooted at the PreferenceScreen with this key.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        this.addPreferencesFromResource(R.xml.sleep_tile_settings);
    }


    ///////////////////
    /// BASE CLASS METHODS
    //////////////////


    /**
     * Loads the String representing the name of the associated tile.
     */
    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_sleep_tile);
    }

    /**
     * Initializes the {@link ComponentName}.
     */
    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getActivity(), SleepTile.class);
    }

    /**
     * Initializes the {@link SwitchPreference} object.
     */
    @Override
    protected void initComponentPreference() {
        // The key must name a SwitchPreference in the inflated XML, or the cast throws.
        this.componentPreference = (SwitchPreference) this.getPreferenceManager().findPreference(this.getResources().getString(R.string.key_component_sleep_tile));
    }

    /**
     * Utility method to ask for a tile refresh to the associated {@link android.service.quicksettings.TileService}.
     */
    @Override
    protected void refreshTileState() {
        // The listening refresh is skipped while the tile is disabled.
        if (this.isTileEnabled())
            SleepTile.requestListeningState(this.getActivity(), this.componentName);
    }

}
