/*
 * Gson-mapped playlist group holding a title, the Film entries under it and an is_last flag;
 * FullFilmPage keeps a list of these as its playlist.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Serial implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("films")
    List<Film> films;
    /**
     * Boxed Boolean, so a missing is_last key leaves null rather than false.
     */
    @SerializedName("is_last")
    Boolean last;

    public List<Film> getFilms() {
        return films;
    }

    public Boolean getLast() {
        return last;
    }

    public String getTitle() {
        return title;
    }

    public void setFilms(List<Film> films) {
        this.films = films;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
