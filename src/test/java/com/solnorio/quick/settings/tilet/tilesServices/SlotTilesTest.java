/*
 * Checks the five slot tiles, a to e, of four families: application, activity, contact and
 * shortcut. For each one, clickSlot writes preferences under keys built from the family and the
 * slot. It then finds the tile class by reflection, starts it listening, checks its label, clicks
 * it and returns the next started activity. installApp registers a package with a launcher
 * activity in Robolectric's package manager, so application and activity slots have something to
 * resolve. The preferences must be written before the tile starts listening, because the label is
 * read and asserted right after listen.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.activity;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.app;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.dialog;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.listen;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.prefs;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each slot A to E reads what its family's settings screen stores under the slot's own keys: the
 * value reaches the tile's label and its click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
public class SlotTilesTest {

    /**
     * Each letter is a slot: it is upper-cased into the tile class name and kept lower-case in the
     * preference key.
     */
    private static final String SLOTS = "abcde";

    /** Stores the slot's values as its screen does, then shows and clicks its tile. */
    private static Intent clickSlot(String pFamily, char pSlot, String pLabel, String... pKeysAndValues) throws Exception {
        // pKeysAndValues holds key-suffix and value pairs, so the loop steps by two and the count
        // must be even.
        for (int i = 0; i < pKeysAndValues.length; i += 2) {
            // For example, family "contact", slot 'b' and suffix "lookup_key_string" give the key
            // "key_contact_b_tile_lookup_key_string"; apply() updates the shared in-memory
            // preferences at once, so the tile created next sees the value.
            prefs().edit().putString("key_" + pFamily + "_" + pSlot + "_tile_" + pKeysAndValues[i], pKeysAndValues[i + 1]).apply();
        }
        // For example, "activity" and 'c' give "ActivityCTile", looked up in BaseTileService's
        // package; a name with no class fails the test with ClassNotFoundException.
        String className = Character.toUpperCase(pFamily.charAt(0)) + pFamily.substring(1) + Character.toUpperCase(pSlot) + "Tile";
        BaseTileService tile = listen(Class.forName(BaseTileService.class.getPackage().getName() + "." + className)
                .asSubclass(BaseTileService.class));
        // The class name is the assertion message, so a failure inside a test's loop shows which
        // slot broke.
        assertEquals(className, pLabel, tile(tile).getLabel());
        tile.onClick();
        // Returns null when the click started no activity, which
        // activitySlotWithoutAClassAsksForOne relies on.
        return activity();
    }

    /** Installs an app with a launcher activity and the given label. */
    private static ComponentName installApp(String pPackage, String pLabel) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pPackage;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pPackage;
        // A non-localized label lets the package manager return the app name without resources,
        // and the application slots expect exactly this name as their tile label.
        packageInfo.applicationInfo.nonLocalizedLabel = pLabel;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(pPackage, pPackage + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        // The MAIN and LAUNCHER filter on "<package>.Main" makes a launch query for the package
        // resolve to this component, which is returned for comparison.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    @Test
    public void applicationSlotsLaunchTheirApp() throws Exception {
        for (char slot : SLOTS.toCharArray()) {
            ComponentName main = installApp("app." + slot, "App of " + slot);
            // The application slot shows the installed app's label and must start that app's
            // launcher component.
            assertEquals(main, clickSlot("application", slot, "App of " + slot, "package", "app." + slot).getComponent());
        }
    }

    @Test
    public void activitySlotsStartTheirActivity() throws Exception {
        for (char slot : SLOTS.toCharArray()) {
            ComponentName main = installApp("act." + slot, "Act " + slot);
            // The stored custom_label " Mine x" has a leading space, yet the label expected is
            // "Mine x" rather than the app's "Act x", so the tile shows the custom label trimmed.
            assertEquals(main, clickSlot("activity", slot, "Mine " + slot, "package", main.getPackageName(),
                    "class_name", main.getClassName(), "subtitle", "Main", "custom_label", " Mine " + slot).getComponent());
        }
    }

    @Test
    public void activitySlotWithoutAClassAsksForOne() throws Exception {
        // With a package stored but no class_name, the tile keeps the default "Activity A", starts
        // nothing and asks for settings through OpenSettingsDialog.
        assertNull(clickSlot("activity", 'a', "Activity A", "package", installApp("act.a", "Act a").getPackageName()));
        assertTrue(dialog() instanceof OpenSettingsDialog);
    }

    @Test
    public void contactSlotsOpenTheirContact() throws Exception {
        for (char slot : SLOTS.toCharArray()) {
            // The expected data is the contacts lookup URI with the stored lookup key appended as
            // a path segment.
            assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "lookup" + slot),
                    clickSlot("contact", slot, "Ann " + slot, "lookup_key_string", "lookup" + slot,
                            "display_name_string", "Ann " + slot).getData());
        }
    }

    @Test
    public void shortcutSlotsFireTheirShortcut() throws Exception {
        for (char slot : SLOTS.toCharArray()) {
            Uri page = Uri.parse("https://example.com/" + slot);
            // uri_string holds an intent serialized with toUri(0), so the tile must parse it back
            // and start an intent carrying the same data Uri.
            assertEquals(page, clickSlot("shortcut", slot, "Page " + slot, "uri_string",
                    new Intent(Intent.ACTION_VIEW, page).toUri(0), "extra_string", "Page " + slot).getData());
        }
    }
}
