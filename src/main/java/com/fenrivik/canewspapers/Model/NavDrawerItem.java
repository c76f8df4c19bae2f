package com.fenrivik.canewspapers.Model;

/**
 * A drawer entry. The icon and count arguments are not kept: the counter text shown comes from
 * the database, not from the item.
 */
public class NavDrawerItem {
    private String title;
    private boolean counterVisible;

    public NavDrawerItem(String title, int icon, boolean counterVisible, String count) {
        this.title = title;
        this.counterVisible = counterVisible;
    }

    public String getTitle() {
        return this.title;
    }
    public boolean getCounterVisibility() {
        return this.counterVisible;
    }
}
