/*
 * Makes StatusBarManager record tile refresh requests instead of passing them on, so tests can
 * assert which tile components asked to refresh and in what order. Robolectric installs it only in
 * test classes whose @Config lists it. The list is static and shared by every instance, so each
 * test clears it before the step it checks.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.app.StatusBarManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for the system's tile host: records the tiles asked to refresh
 * (TileService.requestListeningState goes to StatusBarManager).
 */
@Implements(StatusBarManager.class)
public class ShadowTileRequests extends ShadowStatusBarManager {

    /** The tiles asked to refresh, in order; cleared by each test. */
    public static final List<ComponentName> REQUESTED = new CopyOnWriteArrayList<>();

    /**
     * Applies only from API 33, where TileService sends its refresh request through this
     * StatusBarManager method.
     */
    @Implementation(minSdk = 33)
    protected void requestTileServiceListeningState(ComponentName componentName) {
        // The list is copy-on-write because the restarter's thread can add to it while the test
        // thread polls and reads it.
        REQUESTED.add(componentName);
    }
}
