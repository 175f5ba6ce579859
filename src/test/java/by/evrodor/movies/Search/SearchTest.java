/*
 * Robolectric tests of SearchFragment in SearchActivity. open sets up the main screen first and
 * then the search activity. results waits until the busy flag isSearch is cleared and a single
 * results row is present. click calls the rows fragment's listener directly, so no views need to
 * be laid out. The tests cover paged results, an empty result, Back handling and the failure path.
 */
package by.evrodor.movies.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SpeechOrbView;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.PageKinogo;
import by.evrodor.movies.R;
import by.evrodor.movies.ServerTestBase;

import com.example.movieclasses.Classes.PrevFilm;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends ServerTestBase {

    /**
     * The main screen activity is set up and kept before the search activity is built.
     */
    private static SearchFragment open() {
        Robolectric.buildActivity(PageKinogo.class).setup();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        return (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    private static ListRow results(SearchFragment search) {
        // A finished search shows exactly one row, which holds the results.
        waitFor(() -> !search.isSearch && search.getResultsAdapter().size() == 1);
        return (ListRow) search.getResultsAdapter().get(0);
    }

    private static Card.Type type(ObjectAdapter row, int index) {
        return ((Card) row.get(index)).getType();
    }

    /**
     * The row is passed, because the listener receives the row that the card belongs to.
     */
    private static void click(SearchFragment search, Object card, ListRow row) {
        search.getRowsFragment().getOnItemViewClickedListener().onItemClicked(null, card, null, row);
    }

    @Test
    public void submittedQueryShowsPagedResultsThatOpenFilms() {
        SearchFragment search = open();
        search.onQueryTextSubmit("город");
        ListRow row = results(search);
        // The query is sent as the UTF-8 percent-encoding of the submitted text, for page 1.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v3/search?")
                && r.contains("query=%D0%B3%D0%BE%D1%80%D0%BE%D0%B4") && r.contains("page=1")));
        assertEquals("Результаты поиска", row.getHeaderItem().getName());
        // Six films plus a load-more card at index 6.
        assertEquals(7, row.getAdapter().size());
        assertEquals(Card.Type.SIDE_INFO_LOAD_MORE, type(row.getAdapter(), 6));

        click(search, row.getAdapter().get(6), row);
        // Page 2 begins with a back card, followed by its one film.
        row = results(search);
        assertEquals(Card.Type.SIDE_INFO_LOAD_MORE_BACK, type(row.getAdapter(), 0));
        assertEquals(2, row.getAdapter().size());
        assertEquals("Город ветров", ((Card) row.getAdapter().get(1)).getTitle());

        click(search, row.getAdapter().get(1), row);
        // Opening a film passes its PrevFilm in the "movie" extra.
        PrevFilm film = (PrevFilm) shadowOf(search.getActivity()).getNextStartedActivity().getSerializableExtra("movie");
        assertEquals("film-8", film.getUrl());
        assertEquals("Город ветров", film.getTitle());

        click(search, row.getAdapter().get(0), row);
        // The back card returns to page 1, whose first card is a film.
        assertEquals(Card.Type.SIDE_INFO, type(results(search).getAdapter(), 0));
    }

    @Test
    public void emptyResultShowsItsHeader() {
        SearchFragment search = open();
        search.onQueryTextSubmit("нет такого");
        ListRow row = results(search);
        assertEquals("Ничего не найдено", row.getHeaderItem().getName());
        // An empty result is one row with no cards, told apart by its header.
        assertEquals(0, row.getAdapter().size());
    }

    @Test
    public void backFocusesTheOrbWhichClosesSearch() {
        SearchFragment search = open();
        // The first Back does not finish the activity; it moves focus to the speech orb.
        search.getActivity().onBackPressed();
        assertFalse(search.getActivity().isFinishing());
        SpeechOrbView orb = search.getView().findViewById(R.id.lb_search_bar_speech_orb);
        assertTrue(orb.hasFocus());
        orb.performClick();
        assertTrue(search.getActivity().isFinishing());
    }

    @Test
    public void failedSearchClearsBusyFlagAndOpensErrorScreen() {
        SearchFragment search = open();
        offline(true);
        search.onQueryTextSubmit("город");
        // The busy flag is set at once, before the request fails.
        assertTrue(search.isSearch);
        waitFor(() -> !search.isSearch);
        assertErrorScreenOpened(search.getActivity());
    }
}
