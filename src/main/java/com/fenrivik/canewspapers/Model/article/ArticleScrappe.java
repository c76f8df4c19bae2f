package com.fenrivik.canewspapers.Model.article;

import java.util.Date;

/**
 * Gson target for the article scraper. content holds the page's <article> HTML.
 */
public class ArticleScrappe {
    public String title;
    public String content;
    public String excerpt;
    public String siteName;
    public Date publishedTime;
}
