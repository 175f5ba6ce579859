/*
 * Checks of small rules of the app: Page paging flags, rotation of the ad unit ids, the generated
 * description presenter factory, quality priority, formatting of the continue label, and resuming
 * a serial from history. The last two open film pages through the server that ServerTestBase
 * starts. Static ad settings are restored, so later tests are unaffected.
 */
package by.evrodor.movies.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import by.evrodor.movies.API;
import by.evrodor.movies.DetailsTest;
import by.evrodor.movies.Details.DetailsKinogoDescriptionPresenter;
import by.evrodor.movies.Details.DetailsKinogoDescriptionPresenter_Factory;
import by.evrodor.movies.Details.DetailsVideoKinogoFragment;
import by.evrodor.movies.Models.DetailedCard;
import by.evrodor.movies.R;
import by.evrodor.movies.ServerTestBase;

import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.example.movieclasses.Constants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends ServerTestBase {

    private static Page page(int currentPage, int all) {
        Page page = new Page();
        page.setCurrentPage(currentPage);
        page.setAll(all);
        return page;
    }

    @Test
    public void pageHasNextAndPreviousPages() {
        // There is a next page while current < all: 2 of 5 has one, 5 of 5 does not, and a default
        // Page does not.
        assertTrue(page(2, 5).isNexPage());
        assertFalse(page(5, 5).isNexPage());
        assertFalse(new Page().isNexPage());
        assertTrue(page(2, 5).isPrevPage());
        assertFalse(page(1, 5).isPrevPage());
        // There is a previous page only from page 2 on and within the total: 2 of 1 has none.
        assertFalse(page(2, 1).isPrevPage());
    }

    @Test
    public void adsCycleThroughTheUnitIdsUnlessTestAds() {
        // Setting the counter to the last index makes getAds return the last unit and then wrap
        // around to the first.
        PrevFilm.CURRENT_ADS_POS = Constants.ADS_LIST.length - 1;
        PrevFilm last = PrevFilm.getAds();
        assertEquals("YOUR_AD_UNIT_ID_30", last.getDescription());
        assertEquals("ads", last.getUrl());
        assertEquals("YOUR_AD_UNIT_ID_01", PrevFilm.getAds().getDescription());
        Constants.IS_TEST_ADS = true;
        try {
            // Test ads give the test unit, and the counter is expected to be at 1 afterwards.
            assertEquals(Constants.native_ads_test, PrevFilm.getAds().getDescription());
            assertEquals(1, PrevFilm.CURRENT_ADS_POS);
        } finally {
            Constants.IS_TEST_ADS = false;
        }
    }

    @Test
    public void factoryBuildsDescriptionPresenterThatShowsTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The factory takes a provider of the context. Here the provider returns the activity.
        DetailsKinogoDescriptionPresenter presenter = DetailsKinogoDescriptionPresenter_Factory.create(() -> activity).get();
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(activity));
        DetailedCard card = new DetailedCard();
        card.setmTitle("Название");
        card.setmText("Описание");
        presenter.onBindViewHolder(holder, card);
        assertEquals("Название", ((TextView) holder.view.findViewById(R.id.primary_text)).getText().toString());
        assertEquals("Описание", ((TextView) holder.view.findViewById(R.id.extra_text)).getText().toString());
    }

    @Test
    public void qualityPriorityTakesFirstOfTheListElseAny() {
        VideoKinogoWithExoPlayerFragment player = new VideoKinogoWithExoPlayerFragment();
        // 720 wins over 1080, and 480 over 240 and 360. When no listed quality is present, the one
        // that exists is used.
        assertEquals("720", player.qualityPriority(Map.of("1080", "a", "720", "b")));
        assertEquals("480", player.qualityPriority(Map.of("240", "a", "480", "b", "360", "c")));
        assertEquals("4k", player.qualityPriority(Map.of("4k", "a")));
    }

    @Test
    public void continueLabelIsHoursMinutesSeconds() {
        DetailsVideoKinogoFragment details = DetailsTest.openFilm("film-5", "Город без сна");
        Intent request = new Intent();
        details.startActivityForResult(request, 1);
        // last_time is in seconds: 3725 = 1 h 2 min 5 s, which gives 01:02:05.
        shadowOf(details.getActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("last_time", 3725L));
        assertEquals(List.of("Продолжить 01:02:05", "Смотреть"), DetailsTest.actions(details));
        // 3605 s gives 01:00:05, so zero minutes are padded.
        shadowOf(details.getActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("last_time", 3605L));
        assertEquals(List.of("Продолжить 01:00:05", "Смотреть"), DetailsTest.actions(details));
    }

    @Test
    public void serialScanFindsLastSeasonAndEpisode() {
        API.build(Constants.URL.HISTORY).addParam("url", "serial-2").addParam("sezon", "2 сезон")
                .addParam("seria", "3").addParam("time", "4").post();
        waitFor(() -> server.history(device, "serial-2") != null);
        DetailsVideoKinogoFragment details = DetailsTest.openFilm("serial-2", "Морской патруль");
        assertEquals(List.of("Продолжить 2 сезон 3 серия", "Смотреть"), DetailsTest.actions(details));
        details.onItemClicked(null, DetailsTest.action(details, 0), null, null);
        Intent player = shadowOf(details.getActivity()).getNextStartedActivity();
        // Extras are zero-based: "2 сезон" becomes 1, episode 3 becomes 2, and the saved time of 4
        // s is passed unchanged.
        assertEquals(1, player.getIntExtra("seazon", -1));
        assertEquals(2, player.getIntExtra("seria", -1));
        assertEquals(4L, player.getLongExtra("time", -1));

        // Back from an episode whose title is no number leaves the actions as they are.
        shadowOf(details.getActivity()).receiveResult(player, Activity.RESULT_OK,
                new Intent().putExtra("sezon", 0).putExtra("seria", 3).putExtra("last_time", 5L));
        assertEquals(List.of("Продолжить 2 сезон 3 серия", "Смотреть"), DetailsTest.actions(details));
    }
}
