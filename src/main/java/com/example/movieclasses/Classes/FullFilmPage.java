/*
 * Gson-mapped content of a single film's page: text fields, a poster and a photo list, a playlist
 * of Serial groups each holding Film entries, a standalone Film, and Recommend entries. The inner
 * Response class is the envelope whose message field holds the page, so a parser reads Response
 * first and then takes message from it.
 */
package com.example.movieclasses.Classes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FullFilmPage implements Serializable {

    public String getDescription() {
        return description;
    }

    public Film getFilm() {
        return film;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public List<Serial> getPlaylist() {
        return playlist;
    }

    public String getPoster() {
        return poster;
    }

    public List<Recommend> getRecomends() {
        return recomends;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilm(Film film) {
        this.film = film;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public void setPlaylist(List<Serial> playlist) {
        this.playlist = playlist;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setRecomends(List<Recommend> recomends) {
        this.recomends = recomends;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @SerializedName("description")
    String description;
    @SerializedName("film")
    Film film;
    @SerializedName("photos")
    List<String> photos;
    @SerializedName("playlist")
    List<Serial> playlist;
    @SerializedName("poster")
    String poster;
    @SerializedName("recomends")
    List<Recommend> recomends;
    @SerializedName("title")
    String title;
    @SerializedName("url")
    String url;

    public class Response {
        public FullFilmPage message;
    }
}
