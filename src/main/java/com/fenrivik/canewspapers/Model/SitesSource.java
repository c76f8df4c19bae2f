/*
 * Holds the backend's site list as Gson reads it from JSON: a version number and an array of
 * sites, each carrying its feeds as a nested array. Gson fills fields by their names, so renaming
 * a field breaks the mapping. The getters only read the fields.
 */
package com.fenrivik.canewspapers.Model;

/**
 * Gson model of the backend's site list. The field names are the JSON keys.
 */
public class SitesSource {
    public int version;
    SiteSource[] sites;

    public int getVersion() {
        return this.version;
    }
    public SiteSource[] getSites() {
        return this.sites;
    }

    /**
     * One site entry; its feeds array holds the SiteItemSource entries of that site.
     */
    public static class SiteSource {
        String name;
        String url;
        String icon;
        int is_default;
        int modify;
        int isLeaf;
        int isDirect;
        String encoding;
        SiteItemSource[] feeds;

        public String getName() {
            return this.name;
        }
        public String getUrl() {
            return this.url;
        }
        public String getIcon() {
            return this.icon;
        }
        /**
         * The flag fields keep the raw JSON int, and the getters return that int rather than a
         * boolean, so callers do the comparison themselves.
         */
        public int is_default() {
            return this.is_default;
        }
        public int getModify() {
            return this.modify;
        }
        public int isLeaf() {
            return this.isLeaf;
        }
        public int isDirect() {
            return this.isDirect;
        }
        public String getEncoding() {
            return this.encoding;
        }
        /**
         * Gives null when the JSON had no feeds key, because Gson leaves an absent array field
         * unset.
         */
        public SiteItemSource[] getfeeds() {
            return this.feeds;
        }
    }

    /**
     * One feed of a site, with its own isDirect flag and encoding.
     */
    public static class SiteItemSource {
        String name;
        String url;
        int isDirect;
        String encoding;

        public String getName() {
            return this.name;
        }
        public String getUrl() {
            return this.url;
        }
        public int isDirect() {
            return this.isDirect;
        }
        public String getEncoding() {
            return this.encoding;
        }
    }
}
