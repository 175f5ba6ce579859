/*
 * One film reference, filled either by Gson from the url, poster and title fields or by the
 * constructor. Only the poster can be changed after creation.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A film reference: its page url, poster and title.
 */
public class Recommend implements Serializable {

    /**
     * Arguments come in the order title, url, poster, which differs from the field order below.
     */
    public Recommend(String title, String url, String poster) {
        this.title = title;
        this.url = url;
        this.poster = poster;
    }

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    @SerializedName("url")
    private String url;
    @SerializedName("poster")
    private String poster;
    @SerializedName("title")
    private String title;
}
