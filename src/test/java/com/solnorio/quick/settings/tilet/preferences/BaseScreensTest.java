/*
 * Drives MainActivity as a real launch would, choosing the screen through the tile constant extra,
 * and checks the permission switches against grants set through Robolectric shadows. The helpers
 * share the controller field: open replaces it, and resume and the permission request checks act
 * on the activity it holds, so they must follow an open in the same test. A switch is expected to
 * show a grant only after something makes the screen look again, either the dismissal of a dialog
 * or a pause and resume, never from the click alone. The pick test installs a fake package and
 * reads the stored choice back through the tiles themselves.
 */
package com.solnorio.quick.settings.tilet.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.AdbPermissionDialog;
import com.solnorio.quick.settings.tilet.tilesServices.ActivityATile;
import com.solnorio.quick.settings.tilet.tilesServices.ApplicationATile;
import com.solnorio.quick.settings.tilet.utils.TilesAccessibilityService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity's start, the restart setting, the permission switches of the base classes and the
 * picks of the applications and activities screens, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /**
     * With 0 the extra carries a value that no tile uses, and MainActivity then shows the main
     * list; any other id is read as a string and selects that tile's screen.
     */
    private Fragment open(int constantRes) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.constant_tile), constantRes != 0 ? app.getString(constantRes) : "constant_no_tile")).setup();
        // Idling runs the pending fragment transaction; without it the content container might not
        // yet hold the screen.
        ShadowLooper.idleMainLooper();
        return controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private BasePermissionTileFragment openPermission(int constantRes) {
        return (BasePermissionTileFragment) open(constantRes);
    }

    private void resume() {
        // Pausing first is what lets onResume run again; this stands in for a return from a system
        // screen.
        controller.pause().resume();
    }

    private void allowWriteSettings(boolean allowed) {
        // Modify-system-settings access is an app op, not a runtime permission, so it is set here
        // for this uid and package instead of through grantPermissions.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private Intent started() {
        // Each call takes the next activity start recorded by the shadow, so a test that reads two
        // starts gets them in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsOnTheListWhoseRestartSettingSchedulesOrCancels() {
        MainSettingsFragment list = (MainSettingsFragment) open(0);
        ListPreference restart = (ListPreference) list.findPreference(app.getString(R.string.key_restart_tiles_scheduled_job_service));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // A value of 60 minutes becomes an interval of 3,600,000 ms on the first pending job.
        restart.setValue("60");
        assertEquals(TimeUnit.MINUTES.toMillis(60), jobs.getAllPendingJobs().get(0).getIntervalMillis());
        // The disabled value cancels the job rather than scheduling one with some interval.
        restart.setValue(app.getString(R.string.key_restart_tiles_scheduled_job_service_disabled));
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void secureSwitchShowsTheAdbCommandAndKeepsTheGrant() {
        BasePermissionTileFragment screen = openPermission(R.string.constant_lift_to_check_tile);
        assertFalse(screen.permissionPreference.isChecked());
        // The write-secure-settings grant cannot be requested at runtime, so the tap only shows a
        // dialog whose message must carry the package name for the adb command.
        screen.permissionPreference.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdbPermissionDialog && dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getPackageName()));
        // Showing the dialog does not turn the switch on.
        assertFalse(screen.permissionPreference.isChecked());
        // The grant has to come before the dismissal, because closing the dialog is what makes the
        // screen check the permission again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.permissionPreference.isChecked());
    }

    @Test
    public void modifySettingsSwitchOpensTheSystemScreen() {
        // Access is denied before opening so that the switch starts off.
        allowWriteSettings(false);
        BasePermissionTileFragment screen = openPermission(R.string.constant_orientation_lock_tile);
        screen.permissionPreference.performClick();
        Intent intent = started();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The data URI names this package, so the system screen opens on this app.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        assertFalse(screen.permissionPreference.isChecked());
        // The switch catches up only once the activity resumes, as after coming back from the
        // system screen.
        allowWriteSettings(true);
        resume();
        assertTrue(screen.permissionPreference.isChecked());
    }

    @Test
    public void accessibilitySwitchFollowsTheServiceAndOpensItsSettings() {
        // Writing the flattened component into the list of enabled services is what makes the
        // service count as on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, TilesAccessibilityService.class).flattenToString());
        BasePermissionTileFragment screen = openPermission(R.string.constant_recents_screen_tile);
        assertTrue(screen.permissionPreference.isChecked());
        screen.permissionPreference.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, started().getAction());
        // The switch follows the service state, not the tap: opening the settings screen leaves it
        // checked.
        assertTrue(screen.permissionPreference.isChecked());
    }

    @Test
    public void locationSwitchRequestsTheGrantOrOpensTheAppDetails() {
        BasePermissionTileFragment screen = openPermission(R.string.constant_maps_tile);
        // While the permission is not granted, a tap requests it from the activity instead of
        // opening any screen.
        screen.permissionPreference.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(screen.permissionPreference.isChecked());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        resume();
        assertTrue(screen.permissionPreference.isChecked());
        // Once granted, a tap opens the app details screen, where a runtime grant can be
        // withdrawn, and the switch stays on.
        screen.permissionPreference.performClick();
        Intent intent = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        assertTrue(screen.permissionPreference.isChecked());
    }

    /**
     * Depth-first search for the first ListView in the tree; a view that is not a ViewGroup ends
     * the loop at once, and null means none was found.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Opens a slot screen and taps its pick preference: picks the named activity, or cancels.
     */
    private void pick(int constantRes, int pickKeyRes, String label) {
        // The pick dialog is taken as the newest dialog, read right after the click.
        ApplicationsTileFragment screen = (ApplicationsTileFragment) open(constantRes);
        screen.findPreference(app.getString(pickKeyRes)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (label == null) {
            // A null label presses the negative button, which must leave the earlier pick
            // untouched.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            ListView list = listIn(dialog.getWindow().getDecorView());
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(list.getAdapter().getItem(i).toString())) {
                    // Every entry whose text equals the label is clicked, by position and id.
                    list.performItemClick(null, i, i);
                }
            }
        }
        ShadowLooper.idleMainLooper();
        // Both a pick and a cancel are expected to close the dialog.
        assertFalse(dialog.isShowing());
    }

    private String tileLabel(Class<? extends TileService> type) {
        // onStartListening makes the tile read the stored pick and set its label, so the label
        // shows what the screen wrote.
        TileService tile = Robolectric.setupService(type);
        tile.onStartListening();
        return tile.getQsTile().getLabel().toString();
    }

    @Test
    public void appAndActivityPicksAreWhatTheirTilesReadAndCancelKeepsThem() {
        // The fake package has the application label Notes and one activity labelled Edit note,
        // and that activity is the only launcher entry, so both pick dialogs list it.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        ActivityInfo edit = new ActivityInfo();
        edit.packageName = notes.packageName;
        edit.name = "com.example.notes.EditActivity";
        edit.nonLocalizedLabel = "Edit note";
        edit.applicationInfo = notes.applicationInfo;
        notes.activities = new ActivityInfo[]{edit};
        PackageManager packageManager = app.getPackageManager();
        shadowOf(packageManager).installPackage(notes);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = edit;
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);

        // The applications list shows the launcher entry under its activity label, while the tile
        // shows the application label.
        pick(R.string.constant_applications_tile, R.string.key_application_a_tile_pick_preference, "Edit note");
        assertEquals("Notes", tileLabel(ApplicationATile.class));
        pick(R.string.constant_activities_tile, R.string.key_activity_a_tile_pick_preference, "Edit note");
        // The activity tile joins the application and activity labels with a space: Notes, then
        // Edit note.
        assertEquals("Notes Edit note", tileLabel(ActivityATile.class));
        // Cancelled picks on both screens must keep the earlier choices, which are checked again
        // through the tiles.
        pick(R.string.constant_applications_tile, R.string.key_application_a_tile_pick_preference, null);
        pick(R.string.constant_activities_tile, R.string.key_activity_a_tile_pick_preference, null);
        assertEquals("Notes", tileLabel(ApplicationATile.class));
        assertEquals("Notes Edit note", tileLabel(ActivityATile.class));
    }
}
