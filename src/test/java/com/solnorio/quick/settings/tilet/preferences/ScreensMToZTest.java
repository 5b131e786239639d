/*
 * Covers the rules that the shortcut, timer, ringer mode, power, network traffic, storage and
 * screenshot screens add, each opened through MainActivity with its tile constant and found by
 * type among the shown fragments. Stored values are read and written in the default shared
 * preferences through helpers that turn resource ids into keys and values. Other apps are
 * simulated by registering activities and intent filters on the shadow package manager. Activity
 * results go back through the activity shadow or, for the recreate case, through
 * ScreensAToMTest.answerAfterRecreate. Dependencies between preferences are checked by changing
 * the stored action while the screen stays open.
 */
package com.solnorio.quick.settings.tilet.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The rules that the settings screens of the tiles from maps to volumes add to the common ones.
 * Each screen is opened as the app opens it: MainActivity with the screen's tile constant.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensMToZTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MainActivity> controller;

    /**
     * Every call builds a new activity and replaces the controller, so resume afterwards acts only
     * on the screen opened last.
     */
    private <T extends PreferenceFragmentCompat> T open(int constantRes, Class<T> type) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.constant_tile), app.getString(constantRes))).setup();
        // Idling finishes MainActivity's fragment transaction, so the fragment list holds the
        // screen.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void resume() {
        controller.pause().resume();
    }

    private static <T extends Preference> T find(PreferenceFragmentCompat fragment, int keyRes) {
        // The cast is unchecked, so a wrong target type fails with a ClassCastException at the
        // caller's assignment, while a removed preference comes back as null, which several tests
        // rely on.
        @SuppressWarnings("unchecked")
        T preference = (T) fragment.findPreference(fragment.getString(keyRes));
        return preference;
    }

    private String string(int keyRes) {
        // Null stands for a key that was never written.
        return prefs.getString(app.getString(keyRes), null);
    }

    private void putString(int keyRes, int valueRes) {
        // commit writes synchronously, so a screen that watches the file sees the change before
        // the next assertion.
        prefs.edit().putString(app.getString(keyRes), app.getString(valueRes)).commit();
    }

    /**
     * Same depth-first search as in BaseScreensTest: the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Installs an activity that answers the action, as an app on the device would. */
    private void install(ComponentName component, String action) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts match only filters that declare the default category, so
        // without it the app would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered first and then given the filter, so lookups for the action
        // resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * A shortcut picked for slot B, made by the picked app, lands under the keys ShortcutBTile
     * reads; a cancelled second pick keeps it.
     */
    @Test
    public void shortcutPickIsStoredUnderTheSlotKeysAndCancelKeepsIt() {
        // The maker is the only app handling ACTION_CREATE_SHORTCUT, so it is the first entry in
        // the app list.
        ComponentName maker = new ComponentName("com.example.maker", "com.example.maker.MakeShortcut");
        install(maker, Intent.ACTION_CREATE_SHORTCUT);
        ShortcutsTileFragment fragment = open(R.string.constant_shortcuts_tile, ShortcutsTileFragment.class);
        ShadowActivity activity = shadowOf(controller.get());
        Preference pick = find(fragment, R.string.key_shortcut_b_tile_action_preference);
        // With nothing stored, the summary shows the empty-slot text.
        assertEquals(app.getString(R.string.settings_shortcuts_tile_summary_empty), pick.getSummary());

        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/b"));
        // The first round stores the shortcut; the cancelled second round must leave the same
        // values, which the shared assertions check.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            pick.performClick();
            // Tapping the first app starts it for a result with the create-shortcut action and its
            // explicit component.
            shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
            ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
            assertEquals(maker, request.intent.getComponent());
            // A successful answer carries the shortcut intent and its name; a cancel carries no
            // data.
            activity.receiveResult(request.intent, result, result == Activity.RESULT_OK ? new Intent()
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Page B") : null);
            // The shortcut intent is stored in its toUri(0) form, and its name under the extra
            // key.
            assertEquals(shortcut.toUri(0), string(R.string.key_shortcut_b_tile_uri_string));
            assertEquals("Page B", string(R.string.key_shortcut_b_tile_extra_string));
        }
        // A pick on slot B never writes slot A's key.
        assertNull(string(R.string.key_shortcut_a_tile_uri_string));
        resume();
        // After resume the summary is rebuilt from the stored name.
        assertEquals("Page B", pick.getSummary());
    }

    @Test
    public void shortcutMadeWhileTheScreenIsRecreatedIsStoredUnderItsSlot() {
        install(new ComponentName("com.example.maker", "com.example.maker.MakeShortcut"), Intent.ACTION_CREATE_SHORTCUT);
        ShortcutsTileFragment fragment = open(R.string.constant_shortcuts_tile, ShortcutsTileFragment.class);
        find(fragment, R.string.key_shortcut_c_tile_action_preference).performClick();
        shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/c"));
        // The activity is recreated before the maker's answer arrives, and the answer must still
        // land under slot C's keys.
        ScreensAToMTest.answerAfterRecreate(controller, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Page C"));
        assertEquals(shortcut.toUri(0), string(R.string.key_shortcut_c_tile_uri_string));
        assertEquals("Page C", string(R.string.key_shortcut_c_tile_extra_string));
    }

    /**
     * The duration summary shows the stored seconds as a time, re-read when the timer dialog
     * closes; duration and skip-UI apply only to the set-timer action.
     */
    @Test
    public void timerDurationSummaryAndActionDependencies() {
        TimerTileFragment fragment = open(R.string.constant_timer_tile, TimerTileFragment.class);
        Preference duration = find(fragment, R.string.key_timer_tile_default_duration_preference);
        Preference skipUi = find(fragment, R.string.key_timer_tile_skip_ui);
        // With no duration stored, the summary reads 05:00.
        assertEquals("05:00", duration.getSummary());
        // Both preferences are disabled under the default action.
        assertFalse(duration.isEnabled());
        assertFalse(skipUi.isEnabled());

        // Only the set-timer action uses the duration and skip-UI preferences, so storing it
        // enables both while the screen is open.
        putString(R.string.key_timer_tile_action, R.string.key_timer_tile_action_set_timer);
        assertTrue(duration.isEnabled());
        assertTrue(skipUi.isEnabled());

        // 3700 seconds is 1 h, 1 min and 40 s; once there are hours the summary takes the h:mm:ss
        // form, giving 1:01:40.
        prefs.edit().putInt(app.getString(R.string.key_timer_tile_timer_default_duration), 3700).commit();
        duration.performClick();
        // The summary is read again when the dialog closes, so the stored value appears after the
        // dismissal and idle.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("1:01:40", duration.getSummary());
    }

    /**
     * The filter applies only to the change-ringer-mode action, the sound to all but the volume
     * panel; the access switch mirrors the grant and a tap only opens the system's access screen.
     */
    @Test
    public void ringerModeDependenciesFollowTheAction() {
        // Notification policy access is granted before opening, so the access switch starts
        // checked.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        RingerModeTileSettingsFragment fragment = open(R.string.constant_ringer_mode_tile, RingerModeTileSettingsFragment.class);
        Preference filter = find(fragment, R.string.key_ringer_mode_tile_dnd_filter);
        Preference sound = find(fragment, R.string.key_ringer_mode_tile_play_sound);
        SwitchPreference access = find(fragment, R.string.key_ringer_mode_tile_do_not_disturb_access);
        assertTrue(access.isChecked());
        // The default action leaves the filter disabled and the sound enabled.
        assertFalse(filter.isEnabled());
        assertTrue(sound.isEnabled());

        // Change-ringer-mode enables the do-not-disturb filter while the sound stays enabled.
        putString(R.string.key_ringer_mode_tile_action, R.string.key_ringer_mode_tile_action_change_ringer_mode);
        assertTrue(filter.isEnabled());
        assertTrue(sound.isEnabled());

        // Open-volume-panel uses neither the filter nor the sound.
        putString(R.string.key_ringer_mode_tile_action, R.string.key_ringer_mode_tile_action_open_volume_panel);
        assertFalse(filter.isEnabled());
        assertFalse(sound.isEnabled());

        // The listener refuses the change, so the switch keeps showing the grant, and it opens the
        // notification policy access settings where the grant is changed.
        assertFalse(access.callChangeListener(false));
        assertTrue(access.isChecked());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Without root the action list is gone and the system power dialog is the stored action.
     */
    @Test
    public void powerScreenWithoutRootForcesTheSystemPowerDialog() {
        // A root-only action is stored first, to show that it gets replaced.
        putString(R.string.key_power_tile_action, R.string.key_power_tile_action_reboot);
        PowerTileSettingsFragment fragment = open(R.string.constant_power_tile, PowerTileSettingsFragment.class);
        // The action list is removed from the screen, so the lookup returns null.
        assertNull(find(fragment, R.string.key_power_tile_action));
        // The stored action is overwritten with the system power dialog value.
        assertEquals(app.getString(R.string.key_power_tile_action_system_power_dialog), string(R.string.key_power_tile_action));
    }

    /**
     * The mobile switches are shown only where the device counts mobile bytes.
     */
    @Test
    public void networkTrafficMobileSwitchesNeedMobileCounters() {
        // With no mobile counters set, the category ends up holding no switches.
        PreferenceCategory category = find(open(R.string.constant_network_traffic_tile,
                NetworkTrafficTileSettingsFragment.class), R.string.key_network_traffic_tile_notification_preference_category);
        assertEquals(0, category.getPreferenceCount());

        // Nonzero mobile counters make the device count mobile bytes; the screen is opened again
        // to read them.
        ShadowTrafficStats.setMobileRxBytes(10);
        ShadowTrafficStats.setMobileTxBytes(20);
        NetworkTrafficTileSettingsFragment fragment = open(R.string.constant_network_traffic_tile, NetworkTrafficTileSettingsFragment.class);
        // Both mobile switches are present, as SwitchPreference, once counters exist.
        assertTrue(find(fragment, R.string.key_network_traffic_tile_show_mobile_received) instanceof SwitchPreference);
        assertTrue(find(fragment, R.string.key_network_traffic_tile_show_mobile_transmitted) instanceof SwitchPreference);
    }

    /**
     * The action list is offered only where the system has a manage-storage screen.
     */
    @Test
    public void storageActionNeedsAManageStorageScreen() {
        // No activity handles ACTION_MANAGE_STORAGE yet, so the action list is absent.
        assertNull(find(open(R.string.constant_storage_tile, StorageTileFragment.class), R.string.key_storage_tile_action));

        ComponentName manager = new ComponentName("com.android.settings", "com.android.settings.ManageStorage");
        // Registering a handler for the action makes the list appear, with the storage settings
        // entry selected.
        install(manager, StorageManager.ACTION_MANAGE_STORAGE);
        StorageTileFragment fragment = open(R.string.constant_storage_tile, StorageTileFragment.class);
        assertEquals(app.getString(R.string.key_storage_tile_action_storage_settings),
                ((ListPreference) find(fragment, R.string.key_storage_tile_action)).getValue());
    }

    /**
     * The storage switch mirrors the grant: a tap on asks for it, a tap off opens the app's details.
     */
    @Test
    public void screenshotStorageSwitchFollowsTheGrant() {
        ScreenshotTileFragment fragment = open(R.string.constant_screenshot_tile, ScreenshotTileFragment.class);
        SwitchPreference storage = find(fragment, R.string.key_screenshot_tile_write_external_storage_permission);
        assertFalse(storage.isChecked());
        // callChangeListener returns false, so the tap does not flip the switch; instead exactly
        // WRITE_EXTERNAL_STORAGE is requested.
        assertFalse(storage.callChangeListener(true));
        assertFalse(storage.isChecked());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, resume makes the switch read it again and show it checked.
        resume();
        assertTrue(storage.isChecked());
        // A tap toward off is refused as well and opens the app details screen, where the grant
        // can be withdrawn.
        assertFalse(storage.callChangeListener(false));
        assertTrue(storage.isChecked());
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The scheme-specific part of the data URI is the package name, so the details screen
        // opens on this app.
        assertEquals(app.getPackageName(), details.getData().getSchemeSpecificPart());
    }
}
