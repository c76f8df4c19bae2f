/*
 * Public-field holder for one trending item's id, title, date, link, image and description.
 */
package com.fenrivik.canewspapers.Model;

public class Trend {
    public String id;
    public String title;
    public String pubDate;
    public String link;
    public String imageURL;
    public String description;
}
