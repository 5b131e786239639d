/*
 * Shows an always-active web search tile with a fixed label and icon. A click hands a plain web
 * search intent to the base class's start-or-resolve helper, then passes the click on.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

/**
 * Quick settings tile that opens web search.
 */
public class WebSearchTile extends BaseTileService {

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tileWebSearch = getQsTile();
            tileWebSearch.setLabel(getString(R.string.web_search_tile_label));
            tileWebSearch.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_web_search_white_24dp));
            tileWebSearch.setState(Tile.STATE_ACTIVE);
            tileWebSearch.updateTile();
        }
    }

    @Override
    public void onClick() {
        // Unlike the weather tile, this intent carries no SearchManager.QUERY extra. Only the
        // action and the label resource are passed.
        startIntentOrShowResolveActivityDialog(new Intent(Intent.ACTION_WEB_SEARCH), R.string.web_search_tile_label);
        super.onClick();
    }
}
