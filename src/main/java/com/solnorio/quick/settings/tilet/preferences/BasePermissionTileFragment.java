/*
 * Adds a second, read-only switch to BaseTileSettingsFragment whose checked state always comes
 * from isPermissionGranted, never from the tap. The order in onCreate matters: the superclass
 * inflates the preferences and runs its hooks first, then initPermissionPreference looks the
 * switch up, and only then is the listener attached. Subclasses supply the grant check and the tap
 * action.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;

/**
 * Base of the screens with a switch that mirrors a grant the app cannot give itself by a toggle.
 * A tap never changes the switch: it asks for the grant, and the switch is re-read on resume.
 */
public abstract class BasePermissionTileFragment extends BaseTileSettingsFragment {

    /**
     * The switch that mirrors the grant
     */
    protected SwitchPreference permissionPreference;

    /**
     * Sets {@link #permissionPreference} from the inflated preferences
     */
    protected abstract void initPermissionPreference();

    /**
     * Whether the grant is held
     *
     * @return <code>true</code> if the grant is held
     */
    abstract boolean isPermissionGranted();

    /**
     * Asks for the grant, or leads to where it is withdrawn
     *
     * @param newValue the state the switch was tapped to
     */
    abstract void onPermissionPreferenceChange(boolean newValue);

    /**
     * Syncs {@link #permissionPreference} with the real grant
     */
    void refreshPermissionPreference() {
        // Called on resume and by subclasses after a grant change; initPermissionPreference must
        // have set the field first.
        permissionPreference.setChecked(isPermissionGranted());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPermissionPreference();
        permissionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast relies on the SwitchPreference passing a Boolean. Because false is
                // returned, a tap that opens a system screen leaves the switch unchanged until
                // onResume re-reads the grant.
                onPermissionPreferenceChange((boolean) newValue);
                // The switch keeps the real grant.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPermissionPreference();
    }
}
