/*
 * Turns the three single-tile hooks of BaseTileSettingsFragment into no-ops, so componentName and
 * componentPreference stay null and that base class wires no component switch and syncs none on
 * resume; subclasses must still set tileConstant.
 */
package com.solnorio.quick.settings.tilet.preferences;

/**
 * Base of the screens of five slot tiles A to E. Such a screen enables its own five components
 * with its own five switches, so it has no single component, component switch or tile to refresh;
 * it only names its constant.
 */
public abstract class BaseContactTileFragment extends BaseTileSettingsFragment {

    @Override
    protected void initComponentName() {
        // No single component: each slot has its own.
    }

    @Override
    protected void initComponentPreference() {
        // No single component switch: each slot has its own.
    }

    @Override
    protected void refreshTileState() {
        // Each slot's tile is refreshed by the screen itself.
    }
}
