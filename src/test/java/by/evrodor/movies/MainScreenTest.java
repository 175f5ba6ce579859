/*
 * Robolectric tests of the main browse screen, run against the catalogue server that
 * ServerTestBase starts. startMain builds PageKinogo and waits for its header rows. grid then
 * waits until the selected row has shown a finished FilmsPage. The tests read the rows and cards
 * through the fragments' adapters, and read the server's request log to check which pages were
 * fetched. titles reduces a card list to strings, so that a whole page can be compared in one
 * assertion.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends ServerTestBase {

    /**
     * Builds and resumes the activity, then idles the looper until the header rows have arrived,
     * because they load asynchronously.
     */
    private KinogoFragment startMain() {
        PageKinogo page = Robolectric.buildActivity(PageKinogo.class).setup().get();
        KinogoFragment fragment = (KinogoFragment) page.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Waiting for more than one row means the tests that read the headers see the server's
        // list.
        waitFor(() -> fragment.getAdapter().size() > 1);
        return fragment;
    }

    /**
     * All three conditions are needed: while a row is switching, the main fragment may not be a
     * FilmsPage yet, or it may still be empty or loading.
     */
    private static FilmsPage grid(KinogoFragment fragment) {
        waitFor(() -> fragment.getMainFragment() instanceof FilmsPage
                && ((FilmsPage) fragment.getMainFragment()).mAdapter.size() > 0
                && !((FilmsPage) fragment.getMainFragment()).isLoading());
        return (FilmsPage) fragment.getMainFragment();
    }

    /**
     * Every item must be a Card, or the cast throws. The load-more card becomes "more", so its
     * position can be asserted whatever its title is.
     */
    private static List<String> titles(ObjectAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            Card card = (Card) adapter.get(i);
            titles.add(card.getType() == Card.Type.SIDE_INFO_LOAD_MORE ? "more" : card.getTitle());
        }
        return titles;
    }

    @Test
    public void startShowsTitleHeadersAndSearch() {
        KinogoFragment fragment = startMain();
        assertEquals("Фильмы", fragment.getTitle());
        assertEquals(0xFF0D47A1, fragment.getBrandColor());
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().size(); i++) {
            headers.add(((Row) fragment.getAdapter().get(i)).getHeaderItem().getName());
        }
        // Headers follow the server's order, with the main page first.
        assertEquals(List.of("Главная", "Боевики", "Комедии", "Сериалы"), headers);

        // getNextStartedActivity consumes the intent that the search button started.
        fragment.getTitleViewAdapter().getSearchAffordanceView().performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void technicalMessageShowsOnMainScreen() {
        KinogoFragment fragment = startMain();
        assertEquals(View.VISIBLE, fragment.technicalMessage.getVisibility());
        assertEquals("Профилактика сервера в воскресенье с 2:00 до 4:00",
                ((TextView) fragment.getView().findViewById(R.id.txtFromSite)).getText().toString());
    }

    @Test
    public void mainPageShowsIndexFilmsWithoutRequest() {
        KinogoFragment fragment = startMain();
        FilmsPage films = grid(fragment);
        // The main page holds six index films plus the load-more card. No /category/ request is
        // made for it.
        assertEquals(List.of("Город теней", "Ночной город", "Город на краю", "Последний рейс", "Город без сна",
                "Стальной город", "more"), titles(films.mAdapter));
        assertEquals(0, server.requests.stream().filter(r -> r.contains("/category/")).count());

        // The card shows its title, description and the poster that the server sent (portrait, unlike the placeholders).
        waitFor(() -> cardView(films.getView(), "Город теней") != null);
        // Card views appear only after layout passes on the looper, hence the wait above.
        ImageCardView card = cardView(films.getView(), "Город теней");
        assertEquals("Фильм «Город теней».", card.getContentText().toString());
        // A portrait bitmap (height > width) shows the server's poster arrived, not a placeholder.
        waitFor(() -> card.getMainImage() instanceof BitmapDrawable
                && ((BitmapDrawable) card.getMainImage()).getBitmap().getHeight() > ((BitmapDrawable) card.getMainImage()).getBitmap().getWidth());
    }

    /**
     * Depth-first search of the view tree for the first ImageCardView with this title.
     * String.valueOf turns a null title into "null" rather than throwing. Gives null when nothing
     * matches.
     */
    private static ImageCardView cardView(View view, String title) {
        if (view instanceof ImageCardView && title.equals(String.valueOf(((ImageCardView) view).getTitleText()))) {
            return (ImageCardView) view;
        }
        // Putting the instanceof check in the loop condition makes leaves skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageCardView found = cardView(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void categoryLoadsItsFirstPageAndLoadMoreAppends() {
        KinogoFragment fragment = startMain();
        grid(fragment);
        // Position 1 is the first category header, so its page 1 must be requested.
        fragment.setSelectedPosition(1);
        waitFor(() -> fragment.getMainFragment() instanceof FilmsPage && server.requests.stream().anyMatch(r -> r.contains("/category/1/1")));
        FilmsPage films = grid(fragment);
        // Seven items: six films and the load-more card.
        assertEquals(7, films.mAdapter.size());
        assertEquals("Город теней", ((Card) films.mAdapter.get(0)).getTitle());

        // Index 6 is the load-more card. Clicking it fetches page 2.
        films.OnItemClicked(null, films.mAdapter.get(6), null, null);
        // Eight items: 7 − 1 (load-more removed) + 2 new films, so page 2 is the last.
        waitFor(() -> films.mAdapter.size() == 8 && !films.isLoading());
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v3/category/1/2")));
        // After the load-more card goes, the grid selection is expected to sit on index 5.
        assertEquals(5, ((VerticalGridView) films.getView().findViewById(R.id.browse_grid)).getSelectedPosition());
        assertEquals(List.of("Город теней", "Ночной город", "Город на краю", "Последний рейс", "Город без сна",
                "Стальной город", "Погоня в городе", "Город ветров"), titles(films.mAdapter));
    }

    @Test
    public void mainListLoadsMoreUnderNullCategory() {
        FilmsPage films = grid(startMain());
        // With no category selected, load-more requests use "null" as the category id.
        films.OnItemClicked(null, films.mAdapter.get(6), null, null);
        waitFor(() -> !films.isLoading() && films.mAdapter.size() > 7);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v3/category/null/2")));
        // Thirteen items: 6 + 6 films and a new load-more card at index 12.
        assertEquals(13, films.mAdapter.size());
        assertEquals("more", titles(films.mAdapter).get(12));
        films.OnItemClicked(null, films.mAdapter.get(12), null, null);
        // The last page adds one film in place of the load-more card, so the size stays 13 and
        // index 12 becomes a SIDE_INFO card.
        waitFor(() -> !films.isLoading() && films.mAdapter.size() == 13
                && ((Card) films.mAdapter.get(12)).getType() == Card.Type.SIDE_INFO);
        assertEquals("Морской патруль", ((Card) films.mAdapter.get(12)).getTitle());
    }
}
