/*
 * Robolectric tests of playback. Each test opens a film page through DetailsTest.openFilm and
 * clicks an action or a season card. It then builds VideoKinogoExoActivity from the intent that
 * the details activity started. The player glue is read from a static field of the player
 * fragment. requested checks the server log for a media file, whose name carries the film, episode
 * and quality. back returns the player's result to the film page, so that its actions are rebuilt.
 * The tests cover quality choice, resume position, episode switching, the quality picker, the ad
 * countdown and history posting.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import by.evrodor.movies.Details.DetailsVideoKinogoFragment;
import by.evrodor.movies.Video.QualityActivity;
import by.evrodor.movies.Video.VideoKinogoExoActivity;
import by.evrodor.movies.Video.VideoKinogoMediaPlayerGlue;
import by.evrodor.movies.Video.VideoKinogoWithExoPlayerFragment;

import com.example.movieclasses.Constants;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends ServerTestBase {
    /**
     * The film page of the current test; play and back both use its activity, so it must be set
     * before they are called.
     */
    private DetailsVideoKinogoFragment details;

    /**
     * The field is static, so it is shared by every player instance in the JVM.
     */
    private static VideoKinogoMediaPlayerGlue<?> glue() {
        return VideoKinogoWithExoPlayerFragment.mMediaPlayerGlue;
    }

    /** Opens the film's page, clicks the action or card and starts the player that it opens. */
    private ActivityController<VideoKinogoExoActivity> play(String url, Object item) {
        // The click makes the details activity start the player. getNextStartedActivity takes that
        // intent off the queue.
        details.onItemClicked(null, item, null, null);
        Intent intent = shadowOf(details.getActivity()).getNextStartedActivity();
        ActivityController<VideoKinogoExoActivity> player =
                Robolectric.buildActivity(VideoKinogoExoActivity.class, intent).setup();
        // setup runs create, start and resume; the looper is then idled until playback has begun.
        waitFor(() -> glue().isPlaying());
        return player;
    }

    /**
     * Positions are in milliseconds.
     */
    private static void playUntil(long positionMs) {
        waitFor(() -> glue().getCurrentPosition() >= positionMs);
    }

    private boolean requested(String media) {
        // An exact match on the logged request line, so film-2-720 must be requested as
        // /media/film-2-720.wav.
        return server.requests.contains("GET /media/" + media + ".wav");
    }

    /** Presses Back in the player and hands its result to the film page. */
    private void back(ActivityController<VideoKinogoExoActivity> player) {
        // peek reads the intent that started the player for a result without removing it.
        // receiveResult needs that intent to route the result.
        Intent request = shadowOf(details.getActivity()).peekNextStartedActivityForResult().intent;
        player.get().onBackPressed();
        Intent result = shadowOf(player.get()).getResultIntent();
        // The player is torn down before the film page gets the result, as when a real activity
        // returns.
        player.pause().stop().destroy();
        shadowOf(details.getActivity()).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Returns the first primary control of the given class, or fails the test if the controls row
     * has none.
     */
    private static Action primaryAction(Class<?> type) {
        ObjectAdapter actions = glue().getControlsRow().getPrimaryActionsAdapter();
        for (int i = 0; i < actions.size(); i++) {
            if (type.isInstance(actions.get(i))) return (Action) actions.get(i);
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void watchPlaysFirstQualityOfThePriorityList() {
        details = DetailsTest.openFilm("film-2", "Ночной город");
        play("film-2", DetailsTest.action(details, 0));
        assertTrue(glue().isPrepared());
        // 720 is chosen over 1080, by the same priority list that RulesTest checks.
        assertTrue(requested("film-2-720"));
        assertFalse(requested("film-2-1080"));
    }

    @Test
    public void continueStartsAtSavedSecondAndBackUpdatesTheAction() {
        // Saves a seven-second position for this device before the page opens, so the page offers
        // to continue.
        API.build(Constants.URL.HISTORY).addParam("url", "film-3").addParam("time", "7").post();
        waitFor(() -> server.history(device, "film-3") != null);
        details = DetailsTest.openFilm("film-3", "Город на краю");
        // The label is the saved time as HH:MM:SS.
        assertEquals("Продолжить 00:00:07", DetailsTest.actions(details).get(0));

        ActivityController<VideoKinogoExoActivity> player = play("film-3", DetailsTest.action(details, 0));
        assertTrue(glue().getCurrentPosition() >= 7000);
        back(player);
        // The label is built from the current position in seconds. The "0" prefix holds only while
        // that stays under ten seconds.
        assertEquals("Продолжить 00:00:0" + (glue().getCurrentPosition() / 1000), DetailsTest.actions(details).get(0));

        player = play("film-3", DetailsTest.action(details, 0));
        // The second run plays to the end. After Back only "Смотреть" remains, so a finished film
        // offers no continue action.
        waitFor(() -> !glue().isPlaying());
        back(player);
        assertEquals(List.of("Смотреть"), DetailsTest.actions(details));
    }

    @Test
    public void serialSeasonPlaysEpisodesWithPrevNextCardsAndAutoNext() throws Exception {
        details = DetailsTest.openFilm("serial-1", "Тайны леса");
        // Row 2 of the film page holds the seasons. Card 1 is the second season, which starts at
        // episode 1 in 480p.
        ListRow seasons = (ListRow) details.getAdapter().get(2);
        assertEquals("Сезоны", seasons.getHeaderItem().getName());
        ActivityController<VideoKinogoExoActivity> player = play("serial-1", seasons.getAdapter().get(1));
        assertTrue(requested("serial-1-s2-e1-480"));
        assertEquals("2 сезон 1 серия", glue().getSubtitle().toString());

        glue().onActionClicked(primaryAction(PlaybackControlsRow.SkipNextAction.class));
        waitFor(() -> requested("serial-1-s2-e2-480") && glue().isPlaying());
        glue().onActionClicked(primaryAction(PlaybackControlsRow.SkipPreviousAction.class));
        waitFor(() -> glue().getSubtitle().toString().equals("2 сезон 1 серия") && glue().isPlaying());

        VideoKinogoWithExoPlayerFragment fragment = (VideoKinogoWithExoPlayerFragment)
                player.get().getFragmentManager().findFragmentByTag(VideoKinogoWithExoPlayerFragment.TAG);
        ListRow episodes = (ListRow) fragment.getAdapter().get(1);
        assertEquals("Серии", episodes.getHeaderItem().getName());
        // The episode row lies below the controls, so no view of it is laid out to click.
        Field clicks = PlaybackFragment.class.getDeclaredField("mExternalItemClickedListener");
        clicks.setAccessible(true);
        ((BaseOnItemViewClickedListener) clicks.get(fragment)).onItemClicked(null, episodes.getAdapter().get(2), null, episodes);
        waitFor(() -> requested("serial-1-s2-e3-480") && glue().isPlaying());
        // Playing to nine seconds lets episode 3 end, and the player moves to episode 4 by itself.
        playUntil(9000);
        waitFor(() -> requested("serial-1-s2-e4-480") && glue().isPlaying());
        // The index is zero-based: 3 is episode 4.
        assertEquals(3, fragment.currentSerialIndex);

        back(player);
        assertEquals("Продолжить 2 сезон 4 серия", DetailsTest.actions(details).get(0));
        // The history keeps the episode number and the season title as separate fields.
        waitFor(() -> "4".equals(server.history(device, "serial-1").get("seria")));
        assertEquals("2 сезон", server.history(device, "serial-1").get("sezon"));
    }

    @Test
    public void qualityPickerReloadsChosenQualityAtSamePosition() {
        details = DetailsTest.openFilm("film-1", "Город теней");
        ActivityController<VideoKinogoExoActivity> player = play("film-1", DetailsTest.action(details, 0));
        assertTrue(requested("film-1-480"));
        playUntil(2000);
        // The quality action starts QualityActivity. Pausing the player fixes the position that
        // the reload must reach.
        glue().onActionClicked(primaryAction(PlaybackControlsRow.HighQualityAction.class));
        player.pause();
        long position = glue().getCurrentPosition();

        Intent intent = shadowOf(player.get()).getNextStartedActivity();
        // Recreated, as after a configuration change, it lists the qualities again.
        QualityActivity quality = Robolectric.buildActivity(QualityActivity.class, intent).setup().recreate().get();
        PreferenceScreen screen = preferences(quality).getPreferenceScreen();
        // The picker lists three qualities, with 480p first.
        assertEquals("480p", screen.getPreference(0).getTitle().toString());
        assertEquals(3, screen.getPreferenceCount());
        Preference hd = screen.findPreference("1080");
        // Choosing 1080 stores it under settings_quality and finishes the picker.
        hd.performClick();
        assertEquals("1080", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("settings_quality", null));
        assertTrue(quality.isFinishing());

        // On resume the player reloads in 1080 at no earlier position.
        player.resume();
        waitFor(() -> requested("film-1-1080") && glue().isPlaying());
        assertTrue(glue().getCurrentPosition() >= position);
    }

    /**
     * The settings fragment adds its PreferenceFragment as a child, and the screen is set later.
     * Both steps need the looper, so each is waited for.
     */
    private static PreferenceFragment preferences(Activity activity) {
        android.app.Fragment settings = activity.getFragmentManager().findFragmentById(R.id.settingsQualityFragment);
        waitFor(() -> settings.getChildFragmentManager().getFragments().size() > 0);
        PreferenceFragment fragment = (PreferenceFragment) settings.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> fragment.getPreferenceScreen() != null);
        return fragment;
    }

    @Test
    public void qualityActivityWithoutQualitiesShowsSettings() {
        // An empty extras bundle means there is no quality list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QualityActivity.class).putExtras(new Bundle());
        QualityActivity quality = Robolectric.buildActivity(QualityActivity.class, intent).setup().get();
        PreferenceScreen screen = preferences(quality).getPreferenceScreen();
        // With no qualities, the screen starts with the settings_quality preference.
        assertEquals("settings_quality", screen.getPreference(0).getKey());
    }

    @Test
    public void rewardedAdCountsDownPausesAndResumes() throws Exception {
        // The loaded ad is static: one that an earlier test loaded and never showed starts no countdown.
        Field rewardedAd = VideoKinogoExoActivity.class.getDeclaredField("rewardedAd");
        rewardedAd.setAccessible(true);
        // Clearing the static ad makes this test load its own.
        rewardedAd.set(null, null);
        details = DetailsTest.openFilm("film-2", "Ночной город");
        ActivityController<VideoKinogoExoActivity> player = play("film-2", DetailsTest.action(details, 0));
        TextView label = player.get().findViewById(R.id.startAds);
        // The countdown must appear showing 5, then hide, with playback running afterwards.
        waitFor(() -> label.getVisibility() == View.VISIBLE
                && label.getText().toString().equals("Реклама начнётся через: 5"));
        waitFor(() -> label.getVisibility() == View.GONE);
        assertTrue(glue().isPlaying());
    }

    @Test
    public void playerPostsHistoryThatTheFilmPageThenOffers() {
        details = DetailsTest.openFilm("film-4", "Последний рейс");
        ActivityController<VideoKinogoExoActivity> player = play("film-4", DetailsTest.action(details, 0));
        // History is posted as soon as playback starts, with title, description and poster.
        Map<String, String> loaded = server.history(device, "film-4");
        assertEquals("Последний рейс", loaded.get("title"));
        assertEquals("Фильм «Последний рейс».", loaded.get("description"));
        assertTrue(loaded.get("poster").endsWith("/images/film-4.png"));
        playUntil(3000);
        // Destroying the player after three seconds posts time 3. A newly opened page then offers
        // "00:00:03".
        player.pause().stop().destroy();
        waitFor(() -> "3".equals(server.history(device, "film-4").get("time")));
        assertEquals("Продолжить 00:00:03", DetailsTest.actions(DetailsTest.openFilm("film-4", "Последний рейс")).get(0));
    }
}
