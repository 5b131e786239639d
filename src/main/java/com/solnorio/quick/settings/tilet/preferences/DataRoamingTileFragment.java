package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.DataRoamingTile;

/**
 * Settings for the data roaming tile. The hooks below supply its component, its main switch, the
 * write-secure-settings permission switch, its label and its icon.
 */
public class DataRoamingTileFragment extends BaseSecureTileFragment {

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        e(R.xml.data_roaming_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        TILE_CONSTANT = q().getString(R.string.constant_data_roaming_tile);
    }

    @Override
    protected void initComponent() {
        COMPONENT = new ComponentName(p(), DataRoamingTile.class);
    }

    @Override
    protected void initSwitchPreference() {
        MAIN_PREFERENCE = (SwitchPreference) c().a(q().getString(R.string.key_component_data_roaming_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The key must name a SwitchPreference in data_roaming_tile_settings, or the cast fails.
        PERMISSION_PREFERENCE = (SwitchPreference) c().a(q().getString(R.string.key_data_roaming_tile_write_secure_settings_permission));
    }

    @Override
    protected void requestTileListeningState() {
        // Only an enabled tile is asked to refresh.
        if (isTileEnabled())
            DataRoamingTile.requestListeningState(p(), COMPONENT);
    }

    @Override
    protected void setTileLabel() {
        TILE_LABEL = R.string.data_roaming_tile_label;
    }

    @Override
    protected void setTileIcon() {
        TILE_ICON = R.drawable.animated_input_antenna_white_24dp;
    }
}
