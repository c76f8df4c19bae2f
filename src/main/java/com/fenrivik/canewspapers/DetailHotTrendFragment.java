package com.fenrivik.canewspapers;

import android.os.Bundle;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.SiteItem;
import com.fenrivik.canewspapers.database.DatabaseHelper;

/**
 * The feed page of the hot-trend item (SiteID 9999999) of the given name: it finds the item and
 * then works as DetailSitePageFragment does for that item's id.
 */
public class DetailHotTrendFragment extends DetailSitePageFragment {

    public static DetailHotTrendFragment newInstance(String trendName) {
        DetailHotTrendFragment f = new DetailHotTrendFragment();
        Bundle b = new Bundle();
        b.putString(Constanst.HOT_TREND_KEY, trendName);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SiteItem item = new DatabaseHelper(getActivity()).getSiteItemsByNameByHotrend(getArguments().getString(Constanst.HOT_TREND_KEY));
        // The page arguments DetailSitePageFragment reads are those its newInstance builds.
        getArguments().putAll(DetailSitePageFragment.newInstance(item.getID(), 0).getArguments());
        super.onCreate(savedInstanceState);
    }
}
