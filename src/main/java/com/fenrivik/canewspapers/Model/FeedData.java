/*
 * Holds one article of a feed behind plain getters and setters, with no checks on any value. The
 * read, favorite and expand flags are ints, not booleans. Identity rests on the link alone: equals
 * and hashCode both use only that field. So two entries with the same link but different ids or
 * titles count as one in a HashSet, and any two entries with a null link are equal.
 */
package com.fenrivik.canewspapers.Model;

import java.util.Objects;

/**
 * One FeedData row. isExpand has no column and lives in memory only. Two entries are equal when
 * their links are equal.
 */
public class FeedData {
    /**
     * Row id; stays 0 until setId is called.
     */
    int _id;
    int siteID;
    int siteItemID;
    /**
     * Used as a flag; the setter accepts any int value.
     */
    int isRead;
    int isFavorite;
    String title;
    String description;
    long loadTime;
    String pubDateString;
    String link;
    String linkImage;
    /**
     * The getter and setter pass this array by reference, so a caller that changes it changes this
     * entry too.
     */
    byte[] imageArray;
    int isExpand;

    public FeedData() {

    }

    public int getID() {
        return this._id;
    }
    public void setId(int id) {
        this._id = id;
    }
    public int getSiteID() {
        return this.siteID;
    }
    public void setSiteID(int siteID) {
        this.siteID = siteID;
    }
    public int getSiteItemID() {
        return this.siteItemID;
    }
    public void setSiteItemID(int siteItemID) {
        this.siteItemID = siteItemID;
    }
    public int getIsRead() {
        return this.isRead;
    }
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
    public int getIsFavorite() {
        return this.isFavorite;
    }
    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
    public String getTitle() {
        return this.title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public long getLoadTime() {
        return this.loadTime;
    }
    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }
    public String getPubDateString() {
        return this.pubDateString;
    }
    public void setPubDateString(String pubDateString) {
        this.pubDateString = pubDateString;
    }
    public String getLink() {
        return this.link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getLinkImage() {
        return this.linkImage;
    }
    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }
    public byte[] getImageArray() {
        return this.imageArray;
    }
    public void setImageArray(byte[] imageArray) {
        this.imageArray = imageArray;
    }
    public int getIsExpand() {
        return this.isExpand;
    }
    public void setIsExpand(int isExpand) {
        this.isExpand = isExpand;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; instances of subclasses are
        // also compared by link.
        return o instanceof FeedData && Objects.equals(this.link, ((FeedData) o).link);
    }

    @Override
    public int hashCode() {
        // Matches equals: Objects.hashCode gives 0 for a null link, so every entry without a link
        // lands in the same hash bucket.
        return Objects.hashCode(this.link);
    }
}
