package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that launches the app whose package name is stored in preferences under the key named by
 * packageKeyRes.
 */
public abstract class AppTile extends BaseTileService {

    /**
     * The current package key resources id
     */
    int packageKeyRes;

    /**
     * The current default tile label resources id
     */
    int defaultLabelRes;

    /**
     * Gets the application tile label string searching packages' installed
     *
     * @return The application tile label string
     */
    private String getTileLabel() {
        // An unset package and a package that is no longer installed both fall back to the default
        // label, so this never returns null.
        if (getSelectedPackage() != null) {
            try {
                return (String) this.getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(
                        getSelectedPackage(), PackageManager.GET_META_DATA));
            } catch (final PackageManager.NameNotFoundException pNameNotFoundException) {
                return getString(defaultLabelRes);
            }
        } else {
            return getString(defaultLabelRes);
        }
    }

    /**
     * Gets the package name string from preferences
     *
     * @return The package name string
     */
    private String getSelectedPackage() {
        // Preferences are read on every call, so a package chosen in settings takes effect without
        // recreating the service.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String packageString = preferences.getString(getString(packageKeyRes), null);
        // An empty string counts as no selection.
        if ((packageString == null) || (TextUtils.isEmpty(packageString))) {
            return null;
        } else {
            return packageString;
        }
    }

    /**
     * This init the tile icon
     */
    protected abstract void initIcon();

    /**
     * This init the tile label
     */
    protected abstract void initLabel();

    /**
     * This refreshes the tile giving a proper icon and label for the current
     * QuickSettings Tile
     */
    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            final Tile qsTile = getQsTile();
            qsTile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_app_white_24dp));
            qsTile.setLabel(getTileLabel());
            qsTile.setState(Tile.STATE_ACTIVE);
            qsTile.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (getSelectedPackage() == null) {
            showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_app_white_24dp,
                    R.string.application_tile_no_app_selected_alert_dialog_message, R.string.constant_applications_tile);
        } else {
            // Null when the package has no launcher entry or is not installed.
            final Intent intent = this.getPackageManager().getLaunchIntentForPackage(getSelectedPackage());
            boolean started = false;
            // A null intent, an intent that resolves to nothing, and an exception while starting
            // all leave started false.
            if ((intent != null) && (intent.resolveActivity(this.getPackageManager()) != null)) {
                try {
                    startIntentSafely(intent);
                    started = true;
                } catch (final Exception pException) {
                    // Falls through to the error toast below
                }
            }
            // Every failed launch path ends here with the same toast.
            if (!started) {
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong),
                        Toast.LENGTH_SHORT).show();
            }
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // Both hooks run before super.onCreate.
        initIcon();
        initLabel();
        super.onCreate();
    }

}
