/*
 * Shows an always-active weather tile with a fixed label and icon. A click starts a web search
 * whose query is already set to the weather query string; when that search cannot start directly,
 * BaseTileService's helper takes over.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that searches the web for the weather.
 */
public class WeatherTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileWeather = getQsTile();
            tileWeather.setLabel(getString(R.string.weather_tile_label));
            tileWeather.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_weather_white_24dp));
            tileWeather.setState(Tile.STATE_ACTIVE);
            tileWeather.updateTile();
        }
    }

    @Override
    public void onClick() {
        // SearchManager.QUERY carries the weather_tile_query string. The tile label resource goes
        // to startIntentOrShowResolveActivityDialog with the intent.
        startIntentOrShowResolveActivityDialog(new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, getString(R.string.weather_tile_query)), R.string.weather_tile_label);
        super.onClick();
    }
}
