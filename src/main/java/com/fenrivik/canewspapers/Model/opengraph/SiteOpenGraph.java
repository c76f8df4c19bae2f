package com.fenrivik.canewspapers.Model.opengraph;

/**
 * Gson target for a site's OpenGraph lookup.
 */
public class SiteOpenGraph {
    public String iconURL;
    public String description;
}
