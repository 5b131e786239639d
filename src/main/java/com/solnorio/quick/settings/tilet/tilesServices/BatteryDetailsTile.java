/*
 * Reads the battery capacity from BatteryManager each time the tile refreshes and puts it into a
 * formatted label. A click opens the power usage summary through startIntentSafely.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that shows the battery level and opens the battery usage.
 */
public class BatteryDetailsTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileBattery = getQsTile();
            // A whole percent, so a level of 57 fills the format's placeholder with 57. The label
            // holds the level as of the last refresh.
            int level = ((BatteryManager) getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            tileBattery.setLabel(String.format(getString(R.string.battery_details_tile_formatted_label), level));
            tileBattery.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_battery_details_white_24dp));
            tileBattery.setState(Tile.STATE_ACTIVE);
            tileBattery.updateTile();
        }
    }

    @Override
    public void onClick() {
        startIntentSafely(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        super.onClick();
    }
}
