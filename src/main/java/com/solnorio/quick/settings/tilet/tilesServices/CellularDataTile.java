/*
 * Shows whether mobile data is on by asking TelephonyManager. On a click it does one of three
 * things, chosen by a stored preference string compared against three resource keys. Every read of
 * the preference goes through getAction, which falls back to the open-settings key when nothing is
 * stored. Only the switching action refreshes the tile; the other two start an activity through
 * startIntentSafely, and all paths end in the base onClick.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.telephony.TelephonyManager;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that shows whether mobile data is on and, by a preference, opens the mobile network
 * settings, opens the data usage settings or switches mobile data on and off.
 */
public class CellularDataTile extends BaseTileService {

    /**
     * The stored action; an unset preference opens the mobile network settings.
     */
    private String getAction() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_cellular_data_tile_action),
                        getString(R.string.key_cellular_data_tile_action_open_cellular_networks_settings));
    }

    /**
     * Whether mobile data is on; a refused read, or a system before Android 8 that lacks the call,
     * counts as off.
     */
    private boolean isDataEnabled() {
        try {
            return ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).isDataEnabled();
        } catch (Exception | NoSuchMethodError e) {
            return false;
        }
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.cellular_data_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_cellular_data_white_24dp));
            tile.setState(isDataEnabled() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // getAction reads the preference afresh for each comparison, and a value matching neither
        // key falls through to the last branch.
        if (getAction().equals(getString(R.string.key_cellular_data_tile_action_change_cellular_data_state))) {
            try {
                // Its screen offers this action only while the app holds MODIFY_PHONE_STATE.
                ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDataEnabled(!isDataEnabled());
                refreshTile();
            } catch (Exception e) {
                showTileAlertDialog(R.string.cellular_data_tile_label, R.drawable.animated_cellular_data_white_24dp,
                        R.string.something_went_wrong);
            }
        } else if (getAction().equals(getString(R.string.key_cellular_data_tile_action_open_data_usage))) {
            startIntentSafely(new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
        } else {
            startIntentSafely(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        }
        super.onClick();
    }
}
