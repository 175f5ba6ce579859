package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import by.evrodor.movies.Details.DetailsVideoKinogoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorsTest extends ServerTestBase {

    @Test
    public void failedIndexOpensErrorScreenAndClosesMain() {
        offline(true);
        PageKinogo page = Robolectric.buildActivity(PageKinogo.class).setup().get();
        waitFor(page::isFinishing);
        assertErrorScreenOpened(page);
    }

    @Test
    public void unknownFilmOpensErrorScreenAndClosesDetails() {
        Robolectric.buildActivity(PageKinogo.class).setup();
        DetailsVideoKinogoFragment details = DetailsTest.openFilm("no-such-film", "?");
        waitFor(details.getActivity()::isFinishing);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("query=no-such-film")));
        assertErrorScreenOpened(details.getActivity());
    }

    @Test
    public void errorScreenTellsAndItsButtonCloses() {
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        assertEquals("Не удалось загрузить данные",
                ((TextView) error.findViewById(R.id.message)).getText().toString());
        Button button = error.findViewById(R.id.button);
        assertEquals("Закрыть", button.getText().toString());
        button.performClick();
        assertTrue(error.isFinishing());
    }
}
