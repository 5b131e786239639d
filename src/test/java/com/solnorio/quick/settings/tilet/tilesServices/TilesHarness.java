/*
 * Shared helpers for tile tests: shadows that let TileService run under Robolectric, and static
 * accessors over the application, default preferences, package manager, started intents and
 * dialogs. listen and click run setupService, onTileAdded, onStartListening and, for click,
 * onClick, in the order tiles expect. activity() and service() each take one recorded intent off
 * Robolectric's queue, while dialog() returns the latest dialog shown. pref and install prepare
 * the preference and resolution state a tile reads on its next click.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

/**
 * Test stand-in for the system's Quick Settings host: drives the tiles as the system does (created,
 * added, listening, clicked) and reads what they did.
 */
public final class TilesHarness {

    /**
     * Robolectric's tile service shadow, also a service shadow, on a device with no secure lock screen,
     * showing dialogs without the absent system service.
     */
    @Implements(TileService.class)
    public static class ShadowUnlockedTileService extends ShadowService {

        /**
         * One Tile per shadowed service, made without its constructor, so getQsTile never returns
         * null and the label and state survive between clicks.
         */
        private final Tile tile = Shadow.newInstanceOf(Tile.class);

        /**
         * Robolectric injects the real service here, so calls can be forwarded to it.
         */
        @RealObject
        private TileService tileService;

        @Implementation
        protected final Tile getQsTile() {
            return tile;
        }

        /**
         * Reporting an unlocked device lets tiles that check the lock state run their action at
         * once.
         */
        @Implementation
        protected boolean isLocked() {
            return false;
        }

        /**
         * Reporting no secure lock screen has the same effect for tiles that check isSecure.
         */
        @Implementation
        protected boolean isSecure() {
            return false;
        }

        @Implementation
        protected void startActivityAndCollapse(Intent intent) {
            // Starts the activity on the service itself, so the intent lands in the application's
            // started-activity queue that activity() reads.
            tileService.startActivity(intent);
        }

        @Implementation
        protected void showDialog(Dialog dialog) {
            // Showing the dialog directly makes it visible to ShadowDialog.getLatestDialog, which
            // the dialog checks rely on.
            dialog.show();
        }
    }

    /**
     * Robolectric's device policy shadow, answering as Android does that an admin that is not active
     * has not disabled the camera (Robolectric throws a SecurityException instead).
     */
    @Implements(DevicePolicyManager.class)
    public static class ShadowInactiveAdminPolicyManager extends ShadowDevicePolicyManager {

        @Implementation
        @Override
        protected boolean getCameraDisabled(ComponentName admin) {
            // For an admin that is not active, this answers false without calling the parent; a
            // null admin or an active one gets the parent's answer.
            return (admin == null || isAdminActive(admin)) && super.getCameraDisabled(admin);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int res) {
        return app().getString(res);
    }

    /** Stores a string preference as the tile's settings screen does. */
    static void pref(int keyRes, int valueRes) {
        // Both the key and the value are resource strings; apply() updates the shared in-memory
        // preferences at once.
        prefs().edit().putString(str(keyRes), str(valueRes)).apply();
    }

    /**
     * Each call returns the default preferences of the test application, the same store the tiles
     * read.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static <T extends BaseTileService> T listen(Class<T> tileClass) {
        T tile = Robolectric.setupService(tileClass);
        tile.onTileAdded();
        tile.onStartListening();
        return tile;
    }

    static <T extends BaseTileService> T click(Class<T> tileClass) {
        T tile = listen(tileClass);
        tile.onClick();
        return tile;
    }

    static Tile tile(BaseTileService service) {
        return service.getQsTile();
    }

    /** Lets an activity of a fake app resolve the intent. */
    static void install(Intent intent) {
        // The fake activity answers only this exact intent, so a tile that builds an equal intent
        // resolves it and starts it instead of showing a dialog.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "app.fake";
        info.activityInfo.name = "app.fake.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static Intent activity() {
        // Returns null once no started activity is left in the queue.
        return shadowOf(app()).getNextStartedActivity();
    }

    static Intent service() {
        return shadowOf(app()).getNextStartedService();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
