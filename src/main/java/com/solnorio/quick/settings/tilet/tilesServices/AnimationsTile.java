/*
 * Reads the three global animation scales to decide whether animations are on, shows that as the
 * tile state, and on a click writes one shared value to all three. A click changes settings only
 * when isWriteSecureSettingsGranted(...) returns true, and refreshTile then rereads the scales so
 * the tile matches what was written.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that turns the window, transition and animator animation scales off (0)
 * and on (1).
 */
public class AnimationsTile extends BaseTileService {

    /**
     * The three Settings.Global animation scales, written together.
     */
    private static final String[] SCALES = {Settings.Global.WINDOW_ANIMATION_SCALE,
            Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global.ANIMATOR_DURATION_SCALE};

    /**
     * Are animations on? Any scale other than 0 counts as on; an unset scale is 1.
     */
    private boolean areAnimationsOn() {
        for (String scale : SCALES) {
            // Returns at the first nonzero scale, and the default 1 makes an unset scale count as
            // on.
            if (Settings.Global.getFloat(getContentResolver(), scale, 1f) != 0f) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileAnimations = getQsTile();
            tileAnimations.setLabel(getString(R.string.animations_tile_label));
            tileAnimations.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_animations_white_24dp));
            tileAnimations.setState(areAnimationsOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tileAnimations.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isWriteSecureSettingsGranted(R.string.animations_tile_label, R.drawable.ic_animations_white_24dp, R.string.animations_tile_alert_dialog_message)) {
            // Mixed scales such as 0, 0 and 0.5 count as on and become 0, 0 and 0, while all zeros
            // become 1, 1 and 1.
            float value = areAnimationsOn() ? 0f : 1f;
            for (String scale : SCALES) {
                Settings.Global.putFloat(getContentResolver(), scale, value);
            }
            // Rereads the scales just written, so the state flips to match.
            refreshTile();
        }
        super.onClick();
    }
}
