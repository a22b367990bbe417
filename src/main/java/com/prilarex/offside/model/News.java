/*
 * JSON-bound news article, plus cleanupData, which filters a parsed array down to articles with
 * body text and normalises their whitespace.
 */
package com.prilarex.offside.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class News {

    @JsonProperty("link")
    public String mLink;

    @JsonProperty("title")
    public String mTitle;

    @JsonProperty("date")
    public String mDate;

    @JsonProperty("author")
    public String mAuthor;

    @JsonProperty("source")
    public String mSource;

    @JsonProperty("partial")
    public String mPartial;

    @JsonProperty("full")
    public String mFull;

    @JsonProperty("img")
    public String mImageUrl;

    @JsonProperty("big_img")
    public String mBigImageUrl;

    public static List<News> cleanupData(News[] news) {
        ArrayList<News> cleanedNews = new ArrayList<News>();
        for (News n : news) {
            // Articles with null or empty full text are dropped; the test runs before trimming, so
            // whitespace-only text is kept and ends up empty.
            if (n.mFull != null && !n.mFull.equals("")) {
                if (n.mPartial != null) {
                    // Newlines are removed rather than replaced by spaces, so words on either side
                    // of a break run together.
                    n.mPartial = n.mPartial.replace("\n", "").trim();
                }
                n.mFull = n.mFull.trim();
                cleanedNews.add(n);
            }
        }
        return cleanedNews;
    }
}
