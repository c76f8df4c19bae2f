/*
 * A DynamicListView whose items are SiteItem rows, saved through a DatabaseHelper. setSiteList
 * supplies both the list and the helper. savePosition overrides the base hook and stores an item's
 * index as its position.
 */
package com.fenrivik.canewspapers.Model;

import android.content.Context;
import android.util.AttributeSet;

import com.fenrivik.canewspapers.database.DatabaseHelper;

import java.util.List;

/**
 * The feeds of one site, dragged as in DynamicListView; each item is saved with UpdateSiteItem.
 */
public class SiteItemDynamicListView extends DynamicListView {

    public SiteItemDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before any savePosition, which reads both fields. The list reference is kept as
     * given, so later changes to siteList show up here.
     */
    public void setSiteList(List<SiteItem> siteList, DatabaseHelper databaseHelper) {
        this.items = siteList;
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void savePosition(int index) {
        // The cast assumes every element given to setSiteList is a SiteItem. The item's index
        // becomes its stored position, so an item dragged to index 2 is saved with position 2.
        SiteItem siteItem = (SiteItem) items.get(index);
        siteItem.setPosition(index);
        databaseHelper.UpdateSiteItem(siteItem);
    }
}
