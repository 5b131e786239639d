/*
 * Backs settings screens whose tiles need the app's accessibility service. The inherited
 * permission switch reports whether that service is enabled. Changing the switch only opens the
 * system accessibility settings, where the user turns the service on or off. Root access is probed
 * once per creation for subclasses to use.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.solnorio.quick.settings.tilet.utils.RootShell;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Base of the screens of tiles that act through the app's accessibility service. Their permission
 * switch mirrors whether the service is enabled; a tap opens the accessibility settings.
 */
public abstract class AccessibilityTileSettingsFragment extends BasePermissionTileFragment {

    /**
     * Whether root access is available. Without it the root-only actions are left out and the
     * system's own dialogs are used instead (see PowerTileSettingsFragment).
     */
    protected boolean hasRootAccess;

    @Override
    boolean isPermissionGranted() {
        return TileUtils.isAccessibilityServiceEnabled(getContext());
    }

    @Override
    void onPermissionPreferenceChange(boolean newValue) {
        // The new value is ignored: the switch's real state comes from isPermissionGranted once
        // the user returns from the system screen.
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the view is created, where subclasses read it.
        hasRootAccess = RootShell.hasRootAccess();
        super.onCreate(savedInstanceState);
    }
}
