package com.fenrivik.canewspapers.Model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenrivik.canewspapers.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of sites whose rows can be dragged to a new place after a long press. The list handed to
 * setSiteList is the adapter's own list: it is reordered in place while the finger moves, and on
 * drop every item's Position becomes its index and is saved. SiteItemDynamicListView reuses the
 * dragging for a site's feeds and only changes how an item is saved.
 */
public class DynamicListView extends ListView {
    protected List<?> items;
    protected DatabaseHelper databaseHelper;
    private int dragPosition = INVALID_POSITION;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setSiteList(ArrayList<Site> siteList, DatabaseHelper databaseHelper) {
        this.items = siteList;
        this.databaseHelper = databaseHelper;
    }

    /** Stores the item at index with that index as its Position. */
    protected void savePosition(int index) {
        Site site = (Site) items.get(index);
        site.SetPosition(index);
        databaseHelper.UpdateSite(site);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition != INVALID_POSITION) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    // Moves the dragged item to the row under the finger; the rows between shift by one.
                    Collections.rotate(items.subList(Math.min(dragPosition, position), Math.max(dragPosition, position) + 1),
                            position > dragPosition ? -1 : 1);
                    dragPosition = position;
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragPosition = INVALID_POSITION;
                for (int i = 0; i < items.size(); i++) {
                    savePosition(i);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
