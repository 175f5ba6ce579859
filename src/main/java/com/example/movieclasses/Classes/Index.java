/*
 * Gson-mapped pair of one Page of listed films and a list of Recommend items, both private and
 * reached only through the getters; IndexPage holds one of these as its index field.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Index implements Serializable {
    public Page getPage() {
        return page;
    }

    public ArrayList<Recommend> getRecommends() {
        return recommends;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setRecommends(ArrayList<Recommend> recommends) {
        this.recommends = recommends;
    }

    @SerializedName("page")
    private Page page;
    @SerializedName("recommends")
    private ArrayList<Recommend> recommends;
}
