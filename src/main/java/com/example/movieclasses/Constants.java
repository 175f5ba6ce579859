/*
 * Shared app settings held in static fields: ad switches and ids, and the server endpoints. The
 * endpoint strings are built by concatenation when URL is first loaded, and PrevFilm.getAds reads
 * IS_TEST_ADS and ADS_LIST on each call.
 */
package com.example.movieclasses;

public class Constants {
    /**
     * Not final, so it can be changed at runtime; getAds checks it on every call.
     */
    public static Boolean IS_TEST_ADS = false;
    public static int MAX_ADS_ON_PAGE = 3;
    public static String ads_app = "YOUR_ADMOB_APP_ID";
    public static String native_ads_test = "ca-app-pub-3940256099942544/2247696110";

    public static class URL {
        // The system property "movies.host" points the app at another server.
        public final static String HOST = System.getProperty("movies.host", "https://api.movies.example/");
        public static final String INDEX = HOST + "api/v3";
        /**
         * Each endpoint extends the one before it, so LOAD_PAGE is the host, then api/v3, then
         * /category/.
         */
        public static final String LOAD_PAGE = INDEX + "/category/";
        public static final String LOAD_FILM = INDEX + "/film";
        public static final String SEARCH = INDEX + "/search";
        public static final String HISTORY = INDEX + "/history";
        public static final String CLEAR_CACHE = HISTORY + "/clear";
    }

    public static class APP {

    }

    /**
     * Ad unit ids that getAds hands out in order from index 0 to 29, then again from 0.
     */
    public static final String ADS_LIST[] = {
            "YOUR_AD_UNIT_ID_01",
            "YOUR_AD_UNIT_ID_02",
            "YOUR_AD_UNIT_ID_03",
            "YOUR_AD_UNIT_ID_04",
            "YOUR_AD_UNIT_ID_05",
            "YOUR_AD_UNIT_ID_06",
            "YOUR_AD_UNIT_ID_07",
            "YOUR_AD_UNIT_ID_08",
            "YOUR_AD_UNIT_ID_09",
            "YOUR_AD_UNIT_ID_10",
            "YOUR_AD_UNIT_ID_11",
            "YOUR_AD_UNIT_ID_12",
            "YOUR_AD_UNIT_ID_13",
            "YOUR_AD_UNIT_ID_14",
            "YOUR_AD_UNIT_ID_15",
            "YOUR_AD_UNIT_ID_16",
            "YOUR_AD_UNIT_ID_17",
            "YOUR_AD_UNIT_ID_18",
            "YOUR_AD_UNIT_ID_19",
            "YOUR_AD_UNIT_ID_20",
            "YOUR_AD_UNIT_ID_21",
            "YOUR_AD_UNIT_ID_22",
            "YOUR_AD_UNIT_ID_23",
            "YOUR_AD_UNIT_ID_24",
            "YOUR_AD_UNIT_ID_25",
            "YOUR_AD_UNIT_ID_26",
            "YOUR_AD_UNIT_ID_27",
            "YOUR_AD_UNIT_ID_28",
            "YOUR_AD_UNIT_ID_29",
            "YOUR_AD_UNIT_ID_30"
    };
}
