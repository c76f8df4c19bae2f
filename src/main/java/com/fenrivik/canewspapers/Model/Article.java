/*
 * Gson fills these public fields from the JSON keys Title, Description, Link, PubDate and
 * ImageLink; FeedAdapter reads imageLink and description.
 */
package com.fenrivik.canewspapers.Model;

import com.google.gson.annotations.SerializedName;

public class Article {
    @SerializedName("Title")
    public String title;
    @SerializedName("Description")
    public String description;
    @SerializedName("Link")
    public String  link;
    @SerializedName("PubDate")
    public String pubDate;
    @SerializedName("ImageLink")
    public String imageLink;
}
