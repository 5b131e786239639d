package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that launches one activity named by package and class. Subclasses fill the fields through
 * the init hooks, which run on create and again on every refresh.
 */
public abstract class ActivityTile extends BaseTileService {


    /**
     * The current default tile label resources id
     */
    int defaultLabelRes;

    /**
     * The tile icon drawable resources id, -1 for the default icon
     */
    int iconRes;

    /**
     * The activity package name
     */
    String packageName;

    /**
     * The activity class name
     */
    String className;

    /**
     * The tile label custom subtitle
     */
    String subtitle;

    /**
     * The custom tile label
     */
    String customLabel;

    /**
     * This is the {@link SharedPreferences} from
     * {@link PreferenceManager#getDefaultSharedPreferences(Context)}
     */
    SharedPreferences preferences;

    /**
     * Gets the application label string searching packages' installed
     *
     * @param pPackageName The package name string
     * @return The application label string
     */
    private String getAppLabel(final String pPackageName) {
        // A null or empty package name and a package that is not installed both give null, so
        // callers can fall back.
        if ((pPackageName != null) && (!TextUtils.isEmpty(pPackageName))) {
            try {
                return (String) this.getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(
                        pPackageName, PackageManager.GET_META_DATA));
            } catch (final PackageManager.NameNotFoundException pNameNotFoundException) {
                return null;
            }
        }
        return null;
    }

    /**
     * A method which builds the current activity tile label string
     *
     * @return The activity tile label
     */
    private String getTileLabel() {
        // A label is built only when both package and class names are non-empty; otherwise the
        // default label resource is used.
        if ((this.packageName != null) && (!TextUtils.isEmpty(packageName)) &&
                (this.className != null) && (!TextUtils.isEmpty(className))) {
            if ((this.customLabel != null) && (!TextUtils.isEmpty(this.customLabel))) {
                // A custom label wins. It is trimmed first, then every literal backslash-n pair is
                // removed, so " My\nApp " becomes "MyApp".
                return this.customLabel.trim().replace("\\n", "");
            } else if (getAppLabel(this.packageName) != null) {
                // The subtitle is appended only when it is non-empty and differs from the app
                // label. For example, "Settings" with subtitle "Wi-Fi" gives "Settings Wi-Fi";
                // otherwise the class name is appended.
                if ((this.subtitle != null) && (!TextUtils.isEmpty(this.subtitle)) && !TextUtils.equals(this.subtitle,
                        getAppLabel(this.packageName))) {
                    return getAppLabel(this.packageName) + " " + this.subtitle;
                } else {
                    return getAppLabel(this.packageName) + " " + this.className;
                }
            } else {
                // If the package cannot be found, the bare class name is the label.
                return this.className;
            }
        } else {
            return getString(defaultLabelRes);
        }
    }

    /**
     * This inits the {@link #defaultLabelRes}
     */
    protected abstract void initLabel();

    /**
     * This init the tile icon
     */
    protected abstract void initIcon();

    /**
     * This init the {@link #packageName}
     */
    protected abstract void initPackage();

    /**
     * This init the {@link #className}
     */
    protected abstract void initClassName();

    @Override
    protected void refreshTile() {
        // The hooks run again here so that values changed in settings since creation show up on
        // the tile.
        initLabel();
        initIcon();
        initPackage();
        initClassName();
        initSubtitle();
        initCustomLabel();
        if (getQsTile() != null) {
            final Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getTileLabel() != null ? getTileLabel() : getString(defaultLabelRes));
            // An iconRes of -1 selects the default developer board icon.
            tile.setIcon(Icon.createWithResource(getApplicationContext(), iconRes != -1 ?
                    iconRes : R.drawable.ic_developer_board_white_24dp));
            tile.updateTile();
        }
    }

    /**
     * This init the {@link #subtitle} if it is set on {@link SharedPreferences}
     */
    protected abstract void initSubtitle();

    /**
     * This init the {@link #customLabel} if it is set on {@link SharedPreferences}
     */
    protected abstract void initCustomLabel();

    @Override
    public void onClick() {
        // The settings dialog appears when the package or the class name is empty.
        if (((this.packageName == null) || (TextUtils.isEmpty(this.packageName))) ||
                ((this.className == null) || (TextUtils.isEmpty(this.className)))) {
            showOpenSettingsDialog(defaultLabelRes, R.drawable.animated_developer_board_white_24dp,
                    R.string.activity_tile_no_activity_selected_alert_dialog_message, R.string.constant_activities_tile);
        } else {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName(this.packageName, this.className);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // No activity matches the component, so the resolve dialog is shown instead of
            // starting anything.
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                try {
                    startIntentSafely(intent);
                } catch (final Exception pException) {
                    showTileAlertDialog(defaultLabelRes, R.drawable.animated_developer_board_white_24dp,
                            R.string.start_activity_can_not_be_started_alert_dialog_message);
                }
            } else {
                showResolveActivityDialog(defaultLabelRes);
            }
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        // Preferences are assigned before the init hooks, since the subtitle and custom label
        // hooks read from them.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initLabel();
        initIcon();
        initPackage();
        initClassName();
        initSubtitle();
        initCustomLabel();
        super.onCreate();
    }
}
