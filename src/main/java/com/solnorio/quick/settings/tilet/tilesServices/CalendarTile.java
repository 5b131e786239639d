/*
 * Tile that opens the calendar either to add a new event or to view it, chosen by a saved action
 * preference. The same preference picks the tile label in refreshTile and the intent built in
 * createCalendarIntent, so the two always agree. An unavailable calendar and a failed launch both
 * end in the resolve-activity dialog.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class CalendarTile extends BaseTileService {

    /**
     * Add is the default when the preference is unset; any other stored value means view.
     */
    private boolean isAddAction() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_calendar_tile_action),
                        getString(R.string.key_calendar_tile_action_add))
                .equals(getString(R.string.key_calendar_tile_action_add));
    }

    /**
     * Create calendar intent.
     *
     * @return the intent
     */
    private Intent createCalendarIntent() {
        if (isAddAction()) {
            // ACTION_INSERT on the events content URI opens an editor for a new event.
            return new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI);
        } else {
            // Viewing uses the calendar time URI with no time appended.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.calendar/time/"));
        }
    }

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_event_note_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getString(isAddAction() ? R.string.settings_calendar_tile_action_add : R.string.settings_calendar_tile_action_view));
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (TileUtils.isCalendarAvailable(this)) {
            try {
                startIntentSafely(createCalendarIntent());
            } catch (ActivityNotFoundException e) {
                showResolveActivityDialog(R.string.calendar_tile_label);
            }
        } else {
            showResolveActivityDialog(R.string.calendar_tile_label);
        }
        super.onClick();
    }
}
