/*
 * Runs the main screen under Robolectric against the catalogue server and prints what it would
 * show: title with the movies.host property, any site message, the name of every row header, and
 * each card of the first films page.
 */
package by.evrodor.movies;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import by.evrodor.movies.Cards.Card;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app the way it runs here: the catalogue server on 127.0.0.1, a device with an
 * ANDROID_ID, and PageKinogo under Robolectric; then prints what the main screen shows.
 * Run it with the README's start command; the test command does not.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void start() {
        PageKinogo page = Robolectric.buildActivity(PageKinogo.class).setup().get();
        KinogoFragment main = (KinogoFragment) page.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Waits until the films page is the browse screen's main fragment and holds at least one
        // card.
        waitFor(() -> main.getMainFragment() instanceof FilmsPage && ((FilmsPage) main.getMainFragment()).mAdapter.size() > 0);
        System.out.println("Title: " + main.getTitle() + "  (server " + System.getProperty("movies.host") + ")");
        // The site message is printed only when its view is visible.
        if (main.technicalMessage.getVisibility() == android.view.View.VISIBLE) {
            System.out.println("Message: " + main.txtFromSite.getText());
        }
        for (int i = 0; i < main.getAdapter().size(); i++) {
            System.out.println("Header: " + ((Row) main.getAdapter().get(i)).getHeaderItem().getName());
        }
        ObjectAdapter cards = ((FilmsPage) main.getMainFragment()).mAdapter;
        for (int i = 0; i < cards.size(); i++) {
            Card card = (Card) cards.get(i);
            // Load-more cards have no title of their own, so they are printed with the load_more
            // word, as the presenter shows them.
            System.out.println(card.getType() == Card.Type.SIDE_INFO_LOAD_MORE
                    ? "Card: [" + page.getString(R.string.load_more) + "]"
                    : "Card: " + card.getTitle() + " - " + card.getExtraText());
        }
    }
}
