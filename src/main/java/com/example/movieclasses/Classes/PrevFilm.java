/*
 * List entry for a film preview that adds a description to the title, url and poster held by
 * Recommend; getAds builds an ad entry of the same type, so ads can sit in one list with films.
 */
package com.example.movieclasses.Classes;

import com.example.movieclasses.Constants;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrevFilm extends Recommend {

    /**
     * Next index into Constants.ADS_LIST, shared by every caller of getAds and kept between calls.
     */
    public static int CURRENT_ADS_POS = 0;

    // Builds an ad placeholder item, cycling through the ad unit ids unless test ads are on
    public static PrevFilm getAds(){
        String key = Constants.native_ads_test;
        if(!Constants.IS_TEST_ADS) {
            key = Constants.ADS_LIST[CURRENT_ADS_POS];
            CURRENT_ADS_POS++;
            // Wraps after the last slot: with 30 ids, index 29 is handed out and the counter goes
            // back to 0.
            if (CURRENT_ADS_POS > Constants.ADS_LIST.length - 1) CURRENT_ADS_POS = 0;
        }
        // Title, url and poster are all "ads" to mark the entry, and the chosen ad unit id travels
        // in description.
        return new PrevFilm("ads", "ads", "ads", key);
    }

    @SerializedName("description") private String description;

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PrevFilm(String title, String url, String poster, String description){
        super(title, url, poster);
        this.description = description;
    }

    public class Response{
        public ArrayList<PrevFilm> message;
    }
}
