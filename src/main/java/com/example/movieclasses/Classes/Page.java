/*
 * Gson-mapped page of a film list: the films on it, its number currentPage, the bound all and the
 * Category it belongs to; isNexPage and isPrevPage turn the two numbers into navigation flags.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {
    /**
     * Starts as an empty list, so getFilms does not return null when the JSON has no films key.
     */
    @SerializedName("films")
    private ArrayList<PrevFilm> films = new ArrayList<>();

    @SerializedName("currentPage")
    private int currentPage;

    @SerializedName("all")
    private int all;

    @SerializedName("category")
    private Category category;

    public int getAll() {
        return all;
    }

    public Category getCategory() {
        return category;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<PrevFilm> getFilms() {
        return films;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setFilms(ArrayList<PrevFilm> films) {
        this.films = films;
    }

    /**
     * True while currentPage is below all: currentPage 3 with all 5 gives true, while 5 with 5
     * gives false.
     */
    public boolean isNexPage(){
        return currentPage < all;
    }
    /**
     * Needs both more than one page and a current page past 1: currentPage 2 with all 3 gives
     * true, while any currentPage with all 1 gives false.
     */
    public boolean isPrevPage(){
        return all > 1 && currentPage > 1;
    }

    public class Response{
        public Page message;
    }

}
