/*
 * Mutable holder for what a presenter draws on one card and what a click handler needs: text, a
 * link, an image url, a numeric id, the film behind the card and a Type that decides how it is
 * drawn. There is no constructor that fills it, so every field starts null, or 0 for the id, until
 * its setter is called.
 */
package by.evrodor.movies.Cards;

import com.example.movieclasses.Classes.Film;

/**
 * One card of a grid or row: a film, a screenshot, a season, an episode or a load-more card.
 */
public class Card {

    private String mTitle;
    private String mUrl;
    /**
     * CardPresenterSelector shows this as content text in place of the description whenever it is
     * not null.
     */
    private String mExtraText;
    private String mDescription;
    private String mImageUrl;
    private int mId;
    private Film mFilm;
    private Type mType;

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getExtraText() {
        return mExtraText;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getId() {
        return mId;
    }

    public Film getFilm() {
        return mFilm;
    }

    public Type getType() {
        return mType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setExtraText(String extraText) {
        mExtraText = extraText;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setFilm(Film film) {
        mFilm = film;
    }

    public void setType(Type type) {
        mType = type;
    }

    /**
     * CardPresenterSelector draws SIDE_INFO_LOAD_MORE and SIDE_INFO_LOAD_MORE_BACK with a fixed
     * word and no image; every other type uses title, extra text or description, and the image
     * url.
     */
    public enum Type {
        SIDE_INFO,
        SIDE_INFO_LOAD_MORE,
        SIDE_INFO_LOAD_MORE_BACK,
        MOVIE,
        KINOGO_SCREEN_CARD,
        KINOGO_SEAZON_CARD,
        KINOGO_SERIAL_SERIES
    }
}
