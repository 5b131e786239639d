/*
 * Builds the network traffic tile's settings screen and trims it to what the device can measure.
 * After the XML is inflated, onCreateView removes the two mobile-data switches from the
 * notification category when TrafficStats cannot report mobile receive or transmit bytes. The
 * remaining hooks fill the inherited tile constant, component name and component switch.
 * refreshTileState asks NetworkTrafficTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.NetworkTrafficTile;

/**
 * Manage Network Traffic Tile Preferences.
 */
public class NetworkTrafficTileSettingsFragment extends BaseTileSettingsFragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // These lookups work here because onCreatePreferences has already inflated the XML before
        // the view is created. The two switches are removed from this category, not from the
        // screen root, so they must be children of it.
        PreferenceCategory notificationPreferenceCategory =
                (PreferenceCategory) getPreferenceManager().findPreference(getResources().getString(R.string.key_network_traffic_tile_notification_preference_category));

        SwitchPreference showMobileReceived =
                (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_network_traffic_tile_show_mobile_received));

        SwitchPreference showMobileTransmitted =
                (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_network_traffic_tile_show_mobile_transmitted));

        // If either counter returns UNSUPPORTED, both switches go. Even when only receive bytes
        // are unsupported, the transmit switch is removed as well, so no half-working pair is
        // shown.
        if ((TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED) || (TrafficStats.getMobileTxBytes() == TrafficStats.UNSUPPORTED)) {
            notificationPreferenceCategory.removePreference(showMobileReceived);
            notificationPreferenceCategory.removePreference(showMobileTransmitted);
        }

        // Removal happens before the superclass builds the view, so the list is created without
        // those rows.
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.network_traffic_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_network_traffic_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), NetworkTrafficTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_network_traffic_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            NetworkTrafficTile.requestListeningState(getContext(), componentName);
        }
    }
}
