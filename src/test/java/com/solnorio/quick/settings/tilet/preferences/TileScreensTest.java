/*
 * Runs once for every settings screen class found in the preferences source folder. screens()
 * turns each file that is neither abstract nor MainSettingsFragment into a class name, and the
 * parameterized runner passes that name to the constructor. The test then follows the app's own
 * path to that screen. It opens MainActivity with no extras and finds the screen's entry in the
 * main list. It starts a second MainActivity with that entry's key as the tile extra and checks
 * which fragment is shown. Last, it clicks the screen's component switch twice and reads the
 * component's enabled state back from PackageManager.
 */
package com.solnorio.quick.settings.tilet.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every tile settings screen (each concrete fragment of the preferences package): the main list
 * shows it, MainActivity opens it for its tile constant as the app does, and its component switch
 * enables and disables its tile (the first slot's for the five slot screens).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TileScreensTest {

    private static final String PACKAGE = "com.solnorio.quick.settings.tilet";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() throws Exception {
        List<Object[]> screens = new ArrayList<>();
        // The relative path resolves against the working directory, so the tests must run from the
        // module root. listFiles returns null when the folder is missing, and the loop then
        // throws.
        for (File file : new File("src/main/java/com/solnorio/quick/settings/tilet/preferences").listFiles()) {
            // This strips the extension, so "X.java" gives the simple class name "X" that the rest
            // of the test matches against.
            String name = file.getName().replace(".java", "");
            // This is a plain text search of the whole source file for "abstract class". The main
            // list is left out because it is the screen that lists the others.
            if (!Files.readString(file.toPath()).contains("abstract class") && !name.equals("MainSettingsFragment")) {
                screens.add(new Object[]{name});
            }
        }
        return screens;
    }

    /**
     * This holds the simple class name this run checks. Parameters(name = "{0}") also uses it to
     * name each run.
     */
    private final String screen;

    public TileScreensTest(String screen) {
        this.screen = screen;
    }

    /**
     * The search is depth-first and pre-order, and it tests a group before its children. It
     * returns the first match it finds, or null when nothing in the tree matches.
     */
    private static Preference find(Preference preference, Predicate<Preference> test) {
        if (test.test(preference)) {
            return preference;
        }
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference found = find(group.getPreference(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Idling the main looper lets the pending fragment transaction commit before the lookup. If
     * the main list were still shown, the cast would throw.
     */
    private static BaseTileSettingsFragment shown(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return (BaseTileSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void listedOpensAndSwitchesItsTile() {
        Application app = RuntimeEnvironment.getApplication();
        // With no extras, MainActivity places MainSettingsFragment in android.R.id.content, and
        // create() alone is enough to attach it.
        MainSettingsFragment list = (MainSettingsFragment) Robolectric.buildActivity(MainActivity.class).create().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        // An entry is matched by the fully qualified fragment class it names, so this holds only
        // for screens the list opens directly.
        Preference item = find(list.getPreferenceScreen(),
                p -> (PACKAGE + ".preferences." + screen).equals(p.getFragment()));
        assertNotNull("listed", item);

        // setup() drives the activity through to resumed. The extra uses the constant_tile string
        // resource as its key and the list entry's key as its value, which is how MainActivity
        // picks the screen.
        BaseTileSettingsFragment fragment = shown(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(app.getString(R.string.constant_tile), item.getKey())).setup().get());
        assertEquals(screen, fragment.getClass().getSimpleName());
        // The list entry's key must match the fragment's tileConstant.
        assertEquals(item.getKey(), fragment.tileConstant);

        // Single-tile screens expose componentPreference. Otherwise the pre-order search returns
        // the first key_component_ switch, which is the first slot's.
        SwitchPreference toggle = fragment.componentPreference != null ? fragment.componentPreference
                : (SwitchPreference) find(fragment.getPreferenceScreen(), p -> p.getKey() != null && p.getKey().startsWith("key_component_"));
        ComponentName component = fragment.componentName;
        if (component == null) {
            // A five slot screen: key_component_contact_a_tile switches ContactATile.
            StringBuilder tile = new StringBuilder();
            // Each underscore-separated word gets an upper-case first letter and is then joined. A
            // doubled underscore would give an empty word, and charAt(0) would throw.
            for (String word : toggle.getKey().replace("key_component_", "").split("_")) {
                tile.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            component = new ComponentName(app, PACKAGE + ".tilesServices." + tile);
        }
        // The manifest enables every tile.
        assertTrue(toggle.isChecked());
        PackageManager packageManager = app.getPackageManager();
        // The switch starts checked, so the first click turns it off and the second turns it back
        // on. The array's order has to match that toggling.
        for (boolean enabled : new boolean[]{false, true}) {
            toggle.performClick();
            assertEquals(enabled, toggle.isChecked());
            // Each click must write an explicit ENABLED or DISABLED state; the default state would
            // fail both checks.
            assertEquals(enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    packageManager.getComponentEnabledSetting(component));
        }
    }
}
