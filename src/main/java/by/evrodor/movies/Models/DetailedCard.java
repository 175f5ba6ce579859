/*
 * Value holder for the details overview row: title and text are set and read back, as DetailsTest
 * does through getTitle and getText, while the image url is only set.
 */
package by.evrodor.movies.Models;

/**
 * Title, text and image of the details overview row.
 */
public class DetailedCard {

    private String mTitle;
    private String mText;
    private String mImageUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }
}
