package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson-mapped set of quality options: qualities lists the choices and starts empty when the JSON
 * omits it, and selected names the chosen one.
 */
public class Qualities implements Serializable {

    @SerializedName("selected")
    String selected;
    @SerializedName("qualities")
    List<String> qualities = new ArrayList<>();

    public List<String> getQualities() {
        return qualities;
    }

    public String getSelected() {
        return selected;
    }

    public void setQualities(List<String> qualities) {
        this.qualities = qualities;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
