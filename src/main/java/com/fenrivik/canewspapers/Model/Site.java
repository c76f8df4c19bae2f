/*
 * Carries a site's column values and its in-memory extras through getters and setters. The
 * accessors mix Get/Set and get/set naming, so callers must use each name exactly as declared.
 * Arrays and lists are held by reference, not copied. ischeckedflag starts out true.
 * siteDescription can be set but has no getter in this class.
 */
package com.fenrivik.canewspapers.Model;

import java.util.ArrayList;

/**
 * One Site row, plus the server's modify code (0 add, 1 update, 2 delete), its feeds and a
 * description that are kept in memory only. Equality is identity.
 */
public class Site {
    int _id;
    String siteName;
    String siteURL;
    String siteIconPath;
    int isDefault;
    int isFavorite;
    /**
     * DynamicListView sets this to the row's index when a drag ends, then saves the site.
     */
    int position;
    /**
     * Icon bytes, held by reference.
     */
    byte[] iconArray;
    String countryCode;
    int modify;
    /**
     * Null until setSiteItemList is called. The getter returns the same list, so a caller's edits
     * change this site's list.
     */
    ArrayList<SiteItem> siteItemList;
    /**
     * Starts true for every new site, as in SiteItem.
     */
    boolean ischeckedflag = true;
    String siteDescription;

    public Site() {

    }

    public int getID() {
        return this._id;
    }
    public void setId(int id) {
        this._id = id;
    }
    public String GetSiteName() {
        return this.siteName;
    }
    public void SetSiteName(String siteName) {
        this.siteName = siteName;
    }
    public String GetSiteURL() {
        return this.siteURL;
    }
    public void SetSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }
    public String GetSiteIconPath() {
        return this.siteIconPath;
    }
    public void SetSiteIconPath(String siteIconPath) {
        this.siteIconPath = siteIconPath;
    }
    public int GetIsDefault() {
        return this.isDefault;
    }
    public void SetIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
    public int GetIsFavorite() {
        return this.isFavorite;
    }
    public void SetIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
    public int GetPosition() {
        return this.position;
    }
    public void SetPosition(int position) {
        this.position = position;
    }
    public byte[] GetIconArray() {
        return this.iconArray;
    }
    public void SetIconArray(byte[] iconArray) {
        this.iconArray = iconArray;
    }
    public String getCountryCode() {
        return this.countryCode;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public int getModify() {
        return this.modify;
    }
    public void setModify(int modify) {
        this.modify = modify;
    }
    public ArrayList<SiteItem> getSiteItemList() {
        return this.siteItemList;
    }
    /**
     * Keeps the given list itself, not a copy.
     */
    public void setSiteItemList(ArrayList<SiteItem> siteItemList) {
        this.siteItemList = siteItemList;
    }
    public boolean ischeckedflag() {
        return this.ischeckedflag;
    }
    public void setIscheckedflag(boolean ischeckedflag) {
        this.ischeckedflag = ischeckedflag;
    }
    /**
     * There is no matching getter, so the value can be written but not read through this class.
     */
    public void setSiteDescription(String siteDescription) {
        this.siteDescription = siteDescription;
    }
}
