/*
 * Derives the tile state every time from the app's active notifications, matched by the
 * notification id resource, so no state of its own is stored. A click that finds the notification
 * cancels it. Otherwise the click builds a traffic snapshot and posts it through
 * TilesNotificationIntentService, so the figures are fixed at click time and this class never
 * updates them later. The mobile lines are added only when their boolean preferences are set.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.NotificationManager;
import android.graphics.drawable.Icon;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.service.quicksettings.Tile;
import android.text.format.Formatter;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.notifications.TilesNotificationIntentService;

/**
 * Quick settings tile that shows, or removes, a notification of the bytes received and transmitted
 * since boot. The tile is active while the notification is shown.
 */
public class NetworkTrafficTile extends BaseTileService {

    private boolean isNotificationShown() {
        // getActiveNotifications returns only this app's own notifications, so the id alone
        // identifies the tile's one.
        for (StatusBarNotification notification : ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (notification.getId() == getResources().getInteger(R.integer.notification_id_network_traffic_tile)) {
                return true;
            }
        }
        // No match, including an empty array, means the notification is not shown and the tile is
        // inactive.
        return false;
    }

    /**
     * The received and transmitted lines, followed by the mobile ones that its screen switches on.
     */
    private String getTrafficText() {
        // The TrafficStats totals count bytes since boot over all interfaces, and formatFileSize
        // turns each count into a readable size.
        StringBuilder text = new StringBuilder()
                .append(getString(R.string.network_traffic_tile_received, Formatter.formatFileSize(this, TrafficStats.getTotalRxBytes())))
                .append('\n')
                .append(getString(R.string.network_traffic_tile_transmitted, Formatter.formatFileSize(this, TrafficStats.getTotalTxBytes())));
        // Each mobile line defaults to off, so an unset preference leaves two lines; with both
        // preferences on the text has four lines.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_network_traffic_tile_show_mobile_received), false)) {
            text.append('\n').append(getString(R.string.network_traffic_tile_mobile_received, Formatter.formatFileSize(this, TrafficStats.getMobileRxBytes())));
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_network_traffic_tile_show_mobile_transmitted), false)) {
            text.append('\n').append(getString(R.string.network_traffic_tile_mobile_transmitted, Formatter.formatFileSize(this, TrafficStats.getMobileTxBytes())));
        }
        return text.toString();
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.network_traffic_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_network_traffic_white_24dp));
            tile.setState(isNotificationShown() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // The state is read once, before anything changes, and that one value drives both the
        // branch and the tile state set below.
        boolean shown = isNotificationShown();
        if (shown) {
            TilesNotificationIntentService.cancelNotification(this, getResources().getInteger(R.integer.notification_id_network_traffic_tile));
        } else {
            TilesNotificationIntentService.showTextNotification(this, getResources().getInteger(R.integer.notification_id_network_traffic_tile), getTrafficText());
        }
        // The notification service posts a moment later, so the tile takes the new state at once.
        if (getQsTile() != null) {
            // A click on a shown notification leaves the tile inactive and a click on none leaves
            // it active, without waiting for the next refresh to find the notification.
            getQsTile().setState(shown ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
            getQsTile().updateTile();
        }
        super.onClick();
    }
}
