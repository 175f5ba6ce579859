/*
 * Checks the film page of DetailViewKinogoActivity against the catalogue server: a film card click
 * on the main screen leads there, the overview row, actions and rows come from the film's data, a
 * film arriving while the page is paused still builds, and a recommended card replaces the page.
 * The static helpers open a film from the same extras a film card passes, wait until the page has
 * an adapter, and read the overview row's actions; ErrorsTest reuses them.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.ListRow;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Details.DetailsVideoKinogoFragment;
import by.evrodor.movies.Models.DetailedCard;

import com.example.movieclasses.Classes.PrevFilm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailsTest extends ServerTestBase {

    /**
     * Sets up PageKinogo first, then the film page for the given url and title, and returns it
     * once it has loaded or is finishing.
     */
    public static DetailsVideoKinogoFragment openFilm(String url, String title) {
        Robolectric.buildActivity(PageKinogo.class).setup();
        return loaded(Robolectric.buildActivity(DetailViewKinogoActivity.class, filmIntent(url, title)).setup().get());
    }

    /** What a film card hands to the film page. */
    static Intent filmIntent(String url, String title) {
        Bundle extras = new Bundle();
        // Only title and url are given; the other two PrevFilm values stay null.
        extras.putSerializable("movie", new PrevFilm(title, url, null, null));
        return new Intent().putExtras(extras);
    }

    /** The activity's film page, once its film has loaded or the screen closes. */
    private static DetailsVideoKinogoFragment loaded(DetailViewKinogoActivity activity) {
        DetailsVideoKinogoFragment fragment = (DetailsVideoKinogoFragment)
                activity.getFragmentManager().findFragmentById(R.id.details_fragment);
        // Finishing also ends the wait, so a page that fails and closes does not block forever;
        // callers check which of the two happened.
        waitFor(() -> fragment.getAdapter() != null || activity.isFinishing());
        return fragment;
    }

    public static List<String> actions(DetailsVideoKinogoFragment fragment) {
        // Reads the overview row at index 0 and expects its actions adapter to be an
        // ArrayObjectAdapter.
        ArrayObjectAdapter actions = (ArrayObjectAdapter) ((DetailsOverviewRow) fragment.getAdapter().get(0)).getActionsAdapter();
        List<String> labels = new ArrayList<>();
        // Collects only the first label of each Action, in order.
        for (int i = 0; i < actions.size(); i++) labels.add(((Action) actions.get(i)).getLabel1().toString());
        return labels;
    }

    public static Action action(DetailsVideoKinogoFragment fragment, int index) {
        return (Action) ((DetailsOverviewRow) fragment.getAdapter().get(0)).getActionsAdapter().get(index);
    }

    @Test
    public void filmCardOpensFilmPageWithItsRows() {
        PageKinogo page = Robolectric.buildActivity(PageKinogo.class).setup().get();
        KinogoFragment browse = (KinogoFragment) page.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        waitFor(() -> browse.getMainFragment() instanceof FilmsPage && ((FilmsPage) browse.getMainFragment()).mAdapter.size() > 0);
        FilmsPage films = (FilmsPage) browse.getMainFragment();
        // Calls the page's click handler directly with the first card, as a click on that card
        // would.
        films.OnItemClicked(null, films.mAdapter.get(0), null, null);
        DetailsVideoKinogoFragment fragment = loaded(next(page, DetailViewKinogoActivity.class));

        // The order of query parameters is not fixed, so either order is accepted.
        assertTrue(server.requests.contains("GET /api/v3/film?identifier=" + device + "&query=film-1")
                || server.requests.contains("GET /api/v3/film?query=film-1&identifier=" + device));
        DetailedCard overview = (DetailedCard) ((DetailsOverviewRow) fragment.getAdapter().get(0)).getItem();
        assertEquals("Город теней", overview.getTitle());
        assertEquals("Фильм «Город теней».", overview.getText());
        assertEquals("Город теней", fragment.getTitle());
        assertEquals(List.of("Смотреть"), actions(fragment));
        // Overview, screenshots and recommendations: exactly three rows.
        assertEquals(3, fragment.getAdapter().size());
        ListRow screens = (ListRow) fragment.getAdapter().get(1);
        assertEquals("Кадры из фильма", screens.getHeaderItem().getName());
        // The first screenshot card's image url must point at the film's first shot image.
        assertTrue(((Card) screens.getAdapter().get(0)).getImageUrl().endsWith("/images/film-1-shot-1.png"));
        ListRow recommended = (ListRow) fragment.getAdapter().get(2);
        assertEquals("Рекомендуем", recommended.getHeaderItem().getName());
        assertEquals("Ночной город", ((Card) recommended.getAdapter().get(0)).getTitle());
        // The poster loads asynchronously, so the test waits for its drawable last.
        waitFor(() -> ((DetailsOverviewRow) fragment.getAdapter().get(0)).getImageDrawable() != null);
    }

    @Test
    public void filmArrivingWhileThePageIsPausedBuildsItsRows() {
        Robolectric.buildActivity(PageKinogo.class).setup();
        DetailViewKinogoActivity activity;
        // The server answers once this lock is let go, when the page is paused.
        synchronized (server.requests) {
            // Setup and pause both happen while the lock is held, so the film can only come back
            // to a page that is already paused.
            activity = Robolectric.buildActivity(DetailViewKinogoActivity.class, filmIntent("film-1", "Город теней")).setup().pause().get();
        }
        DetailsVideoKinogoFragment fragment = loaded(activity);
        // The page must build its details view even though it stays paused.
        waitFor(() -> fragment.getView().findViewById(R.id.details_frame) != null);
        assertEquals(List.of("Смотреть"), actions(fragment));
    }

    @Test
    public void recommendedCardReplacesThePage() {
        DetailsVideoKinogoFragment fragment = openFilm("film-1", "Город теней");
        ListRow recommended = (ListRow) fragment.getAdapter().get(2);
        // Clicking a recommended card must finish the current page and start a new one for that
        // film rather than stack pages.
        fragment.onItemClicked(null, recommended.getAdapter().get(0), null, null);
        assertTrue(fragment.getActivity().isFinishing());
        DetailsVideoKinogoFragment next = loaded(next(fragment.getActivity(), DetailViewKinogoActivity.class));
        // The new page's overview shows the recommended film.
        assertEquals("Ночной город", ((DetailedCard) ((DetailsOverviewRow) next.getAdapter().get(0)).getItem()).getTitle());
    }
}
