/*
 * Shows an always-active tile with a fixed VPN label and icon, rebuilt on every refresh. A click
 * hands the system VPN settings intent to startIntentSafely from BaseTileService, then passes the
 * click on to the base class.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that opens the VPN settings.
 */
public class VpnTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        // getQsTile() gives null while the tile is not bound, so the refresh does nothing then.
        if (getQsTile() != null) {
            Tile tileVpn = getQsTile();
            tileVpn.setLabel(getString(R.string.vpn_tile_label));
            tileVpn.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_vpn_white_24dp));
            tileVpn.setState(Tile.STATE_ACTIVE);
            tileVpn.updateTile();
        }
    }

    @Override
    public void onClick() {
        // The intent goes to the helper first, and the base class's onClick runs after it.
        startIntentSafely(new Intent(Settings.ACTION_VPN_SETTINGS));
        super.onClick();
    }
}
