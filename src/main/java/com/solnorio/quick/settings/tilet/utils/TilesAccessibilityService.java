/*
 * Performs system-wide actions that an ordinary app cannot trigger, namely the power dialog, the
 * recents screen and toggling split screen, through AccessibilityService.performGlobalAction.
 * Requests arrive as startService intents whose action string selects the global action, and
 * accessibility events themselves are ignored. The actions take effect only while the user has
 * this service enabled in accessibility settings.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * <p>
 * A {@link AccessibilityService} subclass to perform a global action.
 * </p>
 */
public class TilesAccessibilityService extends AccessibilityService {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        //Not used.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInterrupt() {
        //Not used.
    }

    /**
     * On start command.
     *
     * @param intent  the incoming intent.
     * @param flags   additional data about this request.
     * @param startId a unique integer representing this specific request to start.
     * @return the start flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each branch repeats the null and empty checks before comparing the full action string; a
        // null intent or any other action falls through without doing anything.
        if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction()) && TextUtils.equals("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.power.dialog", intent.getAction())) {
            showPowerDialog();
        } else if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction()) && TextUtils.equals("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.recents", intent.getAction())) {
            openRecents();
        } else if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction()) && TextUtils.equals("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.toggle.split.screen", intent.getAction())) {
            toggleSplitScreen();
        }
        // The superclass result is returned unchanged, whichever branch ran.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Shows the power dialog.
     */
    private void showPowerDialog() {
        // performGlobalAction returns whether the action was carried out, and that result is
        // discarded here and in the two methods below.
        performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
    }

    /**
     * Opens recents.
     */
    private void openRecents() {
        performGlobalAction(GLOBAL_ACTION_RECENTS);
    }

    /**
     * Toggles split screen.
     */
    private void toggleSplitScreen() {
        // GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN is available only from API 24 onward.
        performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
    }

}
