package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.view.inputmethod.InputMethodManager;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that shows the input method picker or opens the input method settings.
 */
public class InputMethodTile extends BaseTileService {

    /**
     * Shows input method picker.
     */
    private void showInputMethodPicker() {
        // Runs before the picker is requested, so any open system dialogs are dismissed first.
        closeSystemDialogs();
        InputMethodManager inputMethodManager = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.showInputMethodPicker();
    }

    /**
     * Opens input method settings page.
     */
    private void openInputMethodSettings() {
        Intent inputMethodIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        startIntentSafely(inputMethodIntent);
    }

    /**
     * Get the selected setting action of input method tile.
     *
     * @return true if selected action is show input method picker.
     */
    private boolean isPickerAction() {
        // A missing preference falls back to the picker key, so the picker is the default. Any
        // other stored value opens the settings page.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_input_method_tile_action), getString(R.string.key_input_method_tile_action_show_input_method_picker)).equals(getString(R.string.key_input_method_tile_action_show_input_method_picker));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileInputMethod = getQsTile();
            tileInputMethod.setLabel(getString(R.string.input_method_tile_label));
            tileInputMethod.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_keyboard_white_24dp));
            tileInputMethod.setState(Tile.STATE_ACTIVE);
            tileInputMethod.updateTile();
        }
    }

    @Override
    public void onClick() {
        // The preference is read on every click, so a changed action applies on the next tap
        // without restarting the service.
        if (isPickerAction()) {
            showInputMethodPicker();
        } else {
            openInputMethodSettings();
        }
        // The base click handling runs after the chosen action in both branches.
        super.onClick();
    }
}
