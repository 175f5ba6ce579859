/*
 * Checks how load failures end: with the network off the main screen closes and the error screen
 * opens, an unknown film closes its page and opens the error screen, a failure arriving after the
 * page was destroyed opens nothing, and the error screen shows its message and closes from its
 * button.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Details.DetailsVideoKinogoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorsTest extends ServerTestBase {

    @Test
    public void failedIndexOpensErrorScreenAndClosesMain() {
        // Cutting the network before setup makes the very first index load fail.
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
        // Confirms the unknown film was really requested, so the close comes from the server's
        // answer.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("query=no-such-film")));
        assertErrorScreenOpened(details.getActivity());
    }

    @Test
    public void filmFailingAfterTheUserLeftOpensNothing() throws Exception {
        Robolectric.buildActivity(PageKinogo.class).setup();
        DetailViewKinogoActivity details;
        // The server answers once this lock is let go, when the user has left the page.
        synchronized (server.requests) {
            // The whole lifecycle down to destroy runs before the server is allowed to answer.
            details = Robolectric.buildActivity(DetailViewKinogoActivity.class, DetailsTest.filmIntent("no-such-film", "?"))
                    .setup().pause().stop().destroy().get();
        }
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("query=no-such-film")));
        // Sleeping and then idling the main looper gives a late error delivery time to start an
        // activity.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No next started activity means the late failure was dropped instead of opening the error
        // screen.
        assertNull(shadowOf(details.getApplication()).getNextStartedActivity());
    }

    @Test
    public void errorScreenTellsAndItsButtonCloses() {
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        // The texts come from string resources; the test pins their current values.
        assertEquals("Не удалось загрузить данные",
                ((TextView) error.findViewById(R.id.message)).getText().toString());
        Button button = error.findViewById(R.id.button);
        assertEquals("Закрыть", button.getText().toString());
        // Clicking the button must finish the error activity.
        button.performClick();
        assertTrue(error.isFinishing());
    }
}
