/*
 * Gathers static helpers for the tiles and their screens. Component enable state is read and
 * written through PackageManager, and a shared-preferences flag records which tiles are in Quick
 * Settings. isTileAdded combines the two: setTileAdded stores the flag under the component's
 * flattened name, and the flag counts only while the component is enabled. The rest are
 * independent capability checks, which decide whether a tile's target exists on this device, plus
 * resource getters for notifications.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * <p>
 * Static helpers for the tiles and their settings screens.
 * </p>
 */
public final class TileUtils {

    /**
     * Not instantiable.
     */
    private TileUtils() {
    }

    /**
     * Is the component enabled? A component never set counts as the manifest declares it.
     *
     * @param context       the context.
     * @param componentName the service component.
     * @return true, if the component is enabled, otherwise false.
     */
    public static boolean isComponentEnabled(Context context, ComponentName componentName) {
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getComponentEnabledSetting(componentName);
        // DEFAULT means no runtime setting was made, so the manifest's enabled attribute decides.
        // MATCH_DISABLED_COMPONENTS lets getServiceInfo find the service even when the manifest
        // disables it.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            try {
                return packageManager.getServiceInfo(componentName, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
            } catch (PackageManager.NameNotFoundException e) {
                // A name that matches no installed service counts as disabled.
                return false;
            }
        }
        // Every other explicit state, such as DISABLED or DISABLED_USER, gives false.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Enables or disables the component, without killing the app.
     *
     * @param context       the context.
     * @param componentName the component.
     * @param enabled       true to enable, false to disable.
     */
    public static void setComponentEnabled(Context context, ComponentName componentName, boolean enabled) {
        // DONT_KILL_APP keeps the app's process alive when it toggles its own components.
        context.getPackageManager().setComponentEnabledSetting(componentName,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Is the tile in Quick Settings? The system tells the tile service when its tile is added and
     * removed, and {@link #setTileAdded} records it there; a tile stays only while its service is
     * enabled.
     *
     * @param context       the context.
     * @param componentName the tile service component.
     * @return true, if the tile is recorded as added and its service is enabled, otherwise false.
     */
    public static boolean isTileAdded(Context context, ComponentName componentName) {
        // The enabled check runs first, so a disabled service reads as not added whatever flag is
        // stored. A tile that was never recorded defaults to false.
        return isComponentEnabled(context, componentName)
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(componentName.flattenToString(), false);
    }

    /**
     * Records in the default shared preferences, under the component's name, whether the tile is in
     * Quick Settings.
     *
     * @param context       the context.
     * @param componentName the tile service component.
     * @param added         true when the tile is added, false when it is removed.
     */
    public static void setTileAdded(Context context, ComponentName componentName, boolean added) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A later isTileAdded in this process sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(componentName.flattenToString(), added).apply();
    }

    /**
     * Does an activity answer the intent?
     *
     * @param context the context.
     * @param intent  the intent.
     * @return true, if an activity resolves it, otherwise false.
     */
    private static boolean canResolve(Context context, Intent intent) {
        // A null result means no activity matches. The intent is only resolved, never started.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Has the device the system feature?
     *
     * @param context the context.
     * @param feature the feature name.
     * @return true, if the feature is present, otherwise false.
     */
    private static boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * Can the Google calculator be launched?
     *
     * @param context the context.
     * @return true, if it has a launch intent, otherwise false.
     */
    public static boolean isCalculatorAvailable(Context context) {
        // Only this exact package counts. Another calculator app gives false, and so does this
        // package when it has no launch intent.
        return context.getPackageManager().getLaunchIntentForPackage("com.google.android.calculator") != null;
    }

    /**
     * Does a calendar app show the calendar provider's time view?
     *
     * @param context the context.
     * @return true, if a calendar app is available, otherwise false.
     */
    public static boolean isCalendarAvailable(Context context) {
        // The URI is the calendar provider's content URI with a time path appended, viewed with
        // ACTION_VIEW.
        return canResolve(context, new Intent(Intent.ACTION_VIEW, CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()));
    }

    /**
     * Can the device place calls?
     *
     * @param context the context.
     * @return true, if the device has telephony, otherwise false.
     */
    public static boolean isCallAvailable(Context context) {
        return hasFeature(context, PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Has the device any camera?
     *
     * @param context the context.
     * @return true, if a camera is present, otherwise false.
     */
    public static boolean isCameraAvailable(Context context) {
        return hasFeature(context, PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Is Google Keep installed?
     *
     * @param context the context.
     * @return true, if the Keep package is installed, otherwise false.
     */
    public static boolean isKeepInstalled(Context context) {
        try {
            // Flags 0 requests no extra details, because only the lookup's success matters. A
            // missing package throws NameNotFoundException rather than returning null.
            context.getPackageManager().getPackageInfo("com.google.android.keep", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does the device support device administrators?
     *
     * @param context the context.
     * @return true, if device admin is supported, otherwise false.
     */
    public static boolean isDeviceAdminAvailable(Context context) {
        return hasFeature(context, PackageManager.FEATURE_DEVICE_ADMIN);
    }

    /**
     * Can the system's manage-storage screen be opened?
     *
     * @param context the context.
     * @return true, if the screen exists, otherwise false.
     */
    public static boolean isStorageAvailable(Context context) {
        // The SDK check short-circuits first, because StorageManager.ACTION_MANAGE_STORAGE exists
        // only from API 25. Older devices never build the intent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && canResolve(context, new Intent(StorageManager.ACTION_MANAGE_STORAGE));
    }

    /**
     * Can the data usage settings be opened?
     *
     * @param context the context.
     * @return true, if the screen exists, otherwise false.
     */
    public static boolean canOpenDataUsageSettings(Context context) {
        // ACTION_DATA_USAGE_SETTINGS is used only from API 28, and the version check keeps the
        // resolve off older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && canResolve(context, new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
    }

    /**
     * Is this app's {@link TilesAccessibilityService} among the enabled accessibility services?
     *
     * @param context the context.
     * @return true, if the service is enabled, otherwise false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // The secure setting holds the flattened names of enabled services joined by colons. It is
        // null when it was never set, and then the method returns false.
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName service = new ComponentName(context, TilesAccessibilityService.class);
        if (enabledServices != null) {
            // Each entry is unflattened and compared as a ComponentName, so both the short form
            // with a leading dot and the full class name match. An unparsable entry becomes null
            // and never equals.
            for (String enabledService : TextUtils.split(enabledServices, ":")) {
                if (service.equals(ComponentName.unflattenFromString(enabledService))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Can the ringer mode tile play a sound on a mode change? It plays it under the notification
     * policy (do not disturb) API, which Android N brought.
     *
     * @return true, if supported, otherwise false.
     */
    public static boolean isPlaySoundSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns the colour of the app's notifications.
     *
     * @param context the context.
     * @return the colour.
     */
    public static int getNotificationColor(Context context) {
        // ContextCompat.getColor works across API levels for the primary colour resource.
        return ContextCompat.getColor(context, R.color.color_primary);
    }

    /**
     * Returns the large icon of the app's notifications.
     *
     * @param context the context.
     * @return the app icon as a bitmap.
     */
    public static Bitmap getLargeIcon(Context context) {
        // A new bitmap is decoded on every call; nothing is cached.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tiles_white_24dp);
    }

}
