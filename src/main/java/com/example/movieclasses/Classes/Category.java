/*
 * Category with a numeric id and a title, filled by Gson from the id and title JSON fields; it has
 * no setters.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
}
