/*
 * Gson-mapped model of one playable item: the JSON keys is_last, last_time, seria and files fill
 * these fields, and Serial groups such items in its films list.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Film implements Serializable {

    @SerializedName("is_last")
    Boolean last;
    @SerializedName("last_time")
    long last_time;
    @SerializedName("seria")
    String title;
    @SerializedName("files")
    Map <String, String> files;

    public long getLast_time() {
        return last_time;
    }

    public Boolean getLast() {
        return last;
    }

    public String getTitle() {
        return title;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getFiles() {
        return files;
    }

    public void setFiles(Map<String, String> files) {
        this.files = files;
    }
}
