/*
 * Drives the app under Robolectric from the command line through two paths, chosen by the start
 * property. The activity path builds MainActivity with an optional tile constant and settles the
 * main looper. It then walks every preference fragment recursively to print titles, and draws the
 * decor view into a fixed-size bitmap. The tile path loads a tile class by name, runs the system's
 * add, listen and click sequence, and replays an intent the tile started at itself. Everything it
 * reports comes from Robolectric's shadow of the application, which records started activities,
 * services, dialogs and broadcasts.
 */
package com.solnorio.quick.settings.tilet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorio.quick.settings.tilet.tilesServices.TilesHarness;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here (not part of the test suite): run it as
 * {@code mvn -q test -Dtest=AppStart -Dstart=ARG}. Without ARG, or with a tile constant such as
 * {@code constant_sync_tile} (the value of the constant_tile extra), it opens MainActivity, prints
 * the titles and summaries on its screen and saves a screenshot to target/screenshot.png. With a
 * tile class such as {@code SyncTile} it creates that tile service as the system does, prints its
 * label and state, clicks it, and prints them again and what the click started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TilesHarness.ShadowUnlockedTileService.class, TilesHarness.ShadowInactiveAdminPolicyManager.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        final String arg = System.getProperty("start", "").trim();
        // The suffix test is case-sensitive. A class name like SyncTile takes the tile path, while
        // the empty default and constants like constant_sync_tile go to the activity.
        if (arg.endsWith("Tile")) {
            startTile(arg);
        } else {
            startActivity(arg);
        }
    }

    private void startActivity(final String constant) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(app, MainActivity.class);
        // With no constant, MainActivity gets no constant_tile extra at all.
        if (!constant.isEmpty()) {
            intent.putExtra(app.getString(R.string.constant_tile), constant);
        }
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the messages queued on the main looper during setup, so the fragments are in place
        // before they are listed.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + activity.getTitle());
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only preference fragments are printed; other fragments are skipped.
            if (fragment instanceof PreferenceFragmentCompat) {
                System.out.println("-- " + fragment.getClass().getSimpleName());
                print(((PreferenceFragmentCompat) fragment).getPreferenceScreen(), "");
            }
        }
        final View view = activity.getWindow().getDecorView();
        // EXACTLY specs force a 720 by 1280 layout, matching the bitmap's size so the whole window
        // is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        final Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final File file = new File(System.getProperty("start.screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private void print(final Preference preference, final String indent) {
        // A fragment without a preference screen gives null, which ends the walk there.
        if (preference == null) {
            return;
        }
        // An untitled preference prints nothing, but its children are still visited.
        if (preference.getTitle() != null) {
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() != null ? "  |  " + preference.getSummary() : ""));
        }
        if (preference instanceof PreferenceGroup) {
            final PreferenceGroup group = (PreferenceGroup) preference;
            // Each level adds two spaces, so a category's entries print indented under its title.
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                print(group.getPreference(i), indent + "  ");
            }
        }
    }

    private void startTile(final String name) throws Exception {
        // Class.forName throws when no such class exists in the tilesServices package, and
        // asSubclass throws when the class is no TileService. Either ends the run.
        final Class<? extends TileService> type = Class.forName(
                "com.solnorio.quick.settings.tilet.tilesServices." + name).asSubclass(TileService.class);
        // A phone supports device administrators; Robolectric's default device does not.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN, true);
        // setupService creates the service and runs its onCreate, as the system does before
        // binding.
        final TileService tile = Robolectric.setupService(type);
        // Added, then listening: the same order the system uses when a tile is added and shown.
        tile.onTileAdded();
        tile.onStartListening();
        printTile("added", tile.getQsTile());
        tile.onClick();
        ShadowLooper.idleMainLooper();
        final Application app = RuntimeEnvironment.getApplication();
        // Each getNext call removes what it returns, so only the first started activity and
        // service are reported. Any further ones are left unreported.
        final Intent activity = shadowOf(app).getNextStartedActivity();
        final Intent service = shadowOf(app).getNextStartedService();
        // Only an intent aimed at the tile's own class is replayed. Services of other classes are
        // just printed.
        if (service != null && service.getComponent() != null
                && service.getComponent().getClassName().equals(type.getName())) {
            // A tile that starts itself as a service (caffeine) gets the intent as the system delivers it.
            tile.onStartCommand(service, 0, 1);
            ShadowLooper.idleMainLooper();
        }
        // Listening again lets the tile refresh after the click before its state is printed.
        tile.onStartListening();
        printTile("clicked", tile.getQsTile());
        // The latest dialog shown in this run, which is the click's dialog if it showed one.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("started activity: " + (activity != null ? activity.toUri(0) : "none"));
        System.out.println("started service: " + (service != null ? service.toUri(0) : "none"));
        System.out.println("dialog: " + (dialog != null ? describe(dialog) : "none"));
        // Every broadcast sent during the run is listed, not only those sent by the click.
        for (final Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast.toUri(0));
        }
    }

    private static void printTile(final String when, final Tile tile) {
        // The indexes follow Tile.STATE_UNAVAILABLE 0, STATE_INACTIVE 1 and STATE_ACTIVE 2, so
        // state 2 prints active.
        final String[] states = {"unavailable", "inactive", "active"};
        System.out.println(when + ": label \"" + tile.getLabel() + "\", state " + states[tile.getState()]);
    }

    private static String describe(final Dialog dialog) {
        // The dialog's class name comes first, then each visible non-empty text in view-tree
        // order, joined by " | ". An example is "AlertDialog | Title | Message".
        final StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName());
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(final View view, final StringBuilder text) {
        // Hidden and empty text views are left out, but the walk still descends into every group.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
