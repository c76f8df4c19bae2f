package com.fenrivik.canewspapers.network;

import com.fenrivik.canewspapers.Model.Article;
import com.fenrivik.canewspapers.Model.FCMTopic;
import com.fenrivik.canewspapers.Model.Topic;
import com.fenrivik.canewspapers.Model.article.ArticleScrappe;
import com.fenrivik.canewspapers.Model.opengraph.SiteOpenGraph;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Backend calls. Encoded links and URLs are Utitlites.EncryptionString2 values.
 */
public interface APIService {
    @GET("api/Article/{link}")
    Call<Article> getArticle(@Path("link") String encodedLink);

    /* On the scraper base (ScrapperNetworkClient) */
    @GET("api/article")
    Call<ArticleScrappe> getArticle(@Query("url") String url, @Query("full") boolean full);

    @GET("api/Topic/{cc}")
    Call<List<Topic>> getTopicByCountry(@Path("cc") String countryCode);

    @GET("api/FCMTopic/{cc}")
    Call<List<FCMTopic>> getFCMTopicByCountry(@Path("cc") String countryCode);

    @GET("api/OpenGraph/{url}")
    Call<SiteOpenGraph> getSiteOpenGraph(@Path("url") String encodedUrl);

    /* A plain GET of a full URL, read as text (NetworkClientString) */
    @GET
    Call<String> getStringResponse(@Url String fullUrl);
}
