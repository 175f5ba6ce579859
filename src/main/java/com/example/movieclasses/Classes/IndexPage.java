/*
 * Gson-mapped top-level listing: the category list plus an Index carrying the current Page and the
 * recommendations.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexPage implements Serializable {

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public Index getIndex() {
        return index;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setIndex(Index index) {
        this.index = index;
    }

    @SerializedName("categories")
    private ArrayList<Category> categories;
    @SerializedName("index")
    private Index index;


    /**
     * Envelope around the listing: message carries the IndexPage, and tecnical_message starts null
     * and stays null unless the JSON supplies that key.
     */
    public class Response{
        public String tecnical_message = null;
        public IndexPage message;
    }


}
