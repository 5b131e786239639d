/*
 * Any tap, on or off, opens the same system screen, addressed by a package: URI for this app. The
 * switch updates only when BasePermissionTileFragment re-reads canWrite on resume.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Base of the screens of tiles that write system settings. Their permission switch mirrors
 * {@link Settings.System#canWrite}; a tap opens the system's modify-settings screen for this app.
 */
public abstract class ModifySystemSettingsTileFragment extends BasePermissionTileFragment {

    @Override
    boolean isPermissionGranted() {
        return Settings.System.canWrite(getContext());
    }

    @Override
    void onPermissionPreferenceChange(boolean newValue) {
        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName())));
    }
}
