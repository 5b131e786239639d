/*
 * Settings screen for the heads-up notifications tile, built on BaseSecureTileFragment. It loads
 * its XML layout and stores in inherited fields the tile constant, the HeadsUpNotificationsTile
 * ComponentName, the enable switch, the write-secure-settings permission switch and the label and
 * icon resource ids.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.HeadsUpNotificationsTile;

public class HeadsUpNotificationsTileSettings extends BaseSecureTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.heads_up_notifications_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_heads_up_notifications_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), HeadsUpNotificationsTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // A preference of a type other than SwitchPreference at this key throws ClassCastException
        // here; a missing key leaves the field null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_heads_up_notifications_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch has a key of its own, distinct from the component switch.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_heads_up_notifications_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // Nothing is requested while the tile is disabled.
        if (isTileEnabled()) {
            HeadsUpNotificationsTile.requestListeningState(getContext(), this.componentName);
        }
    }

    @Override
    protected void initLabel() {
        // Stores only the resource id for the label, not the loaded text.
        labelRes = R.string.heads_up_notifications_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_heads_up_notifications_white_24dp;
    }

}
