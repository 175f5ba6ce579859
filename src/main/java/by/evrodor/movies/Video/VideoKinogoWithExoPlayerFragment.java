/*
 * Plays either a single film or one season of a serial through an ExoPlayer-backed glue. It reads
 * the page, season, episode and start time from the arguments. It treats the page as a serial when
 * it has no film but a non-empty playlist, then wires the quality, skip and first-play callbacks.
 * Every source change goes through setData, which picks a quality, refreshes the list given to
 * QualityActivity, sets the data source and posts history. playWhenReady then starts playback once
 * the glue is prepared and applies any pending seek. The glue, the pending seek and the first-play
 * hook are static, so they are shared by every instance of this fragment.
 */
package by.evrodor.movies.Video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.VideoFragment;
import androidx.leanback.app.VideoFragmentGlueHost;
import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.PlaybackSeekDataProvider;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Media.ExoPlayerAdapter;
import by.evrodor.movies.Presenters.CardPresenterSelector;
import by.evrodor.movies.R;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Classes.Film;
import com.example.movieclasses.Classes.FullFilmPage;
import com.example.movieclasses.Classes.Qualities;
import com.example.movieclasses.Constants;

import java.util.List;
import java.util.Map;

public class VideoKinogoWithExoPlayerFragment extends VideoFragment {
    public static final String TAG = VideoKinogoWithExoPlayerFragment.class.getSimpleName();
    private static OnFirstPlay onFirstPlay;
    private static boolean isFirstPlay = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullFilmPage = (FullFilmPage) getArguments().getSerializable("movie");
        seazonInd = getArguments().getInt("seazon");
        int seriesIndex = getArguments().getInt("seria");
        // The argument is in seconds and is stored in milliseconds, so 90 becomes 90000.
        startTime = getArguments().getLong("time", 0) * 1000;

        // A page with a film is played as a single film; otherwise it needs at least one season to
        // count as a serial.
        boolean isSerial = (fullFilmPage.getFilm() == null && fullFilmPage != null && fullFilmPage.getPlaylist().size() > 0);

        ExoPlayerAdapter adapter = new ExoPlayerAdapter(getActivity());
        adapter.setAudioStreamType(AudioManager.USE_DEFAULT_STREAM_TYPE);
        mMediaPlayerGlue = new VideoKinogoMediaPlayerGlue<>(getActivity(), adapter, isSerial);
        // Binds the glue to this fragment's video surface and control rows; the glue's constructor
        // has already assigned its actions.
        mMediaPlayerGlue.setHost(mHost);

        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Failing to get focus is only logged, and playback still goes ahead.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "video player cannot obtain audio focus!");
        }
        mMediaPlayerGlue.setSeekEnabled(true);
        mMediaPlayerGlue.setSeekProvider(new PlaybackSeekDataProvider());

        mMediaPlayerGlue.setTitle(fullFilmPage.getTitle());

        // The quality button opens QualityActivity with accessQualities, which holds the labels
        // and the selection from the latest setData.
        mMediaPlayerGlue.setOnClickQuality(new VideoKinogoMediaPlayerGlue.OnClickQuality() {
            @Override
            public void quality() {
                Intent intent = new Intent(getActivity(), QualityActivity.class);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity()).toBundle();
                bundle.putSerializable("qualities", accessQualities);
                intent.putExtras(bundle);
                startActivity(intent);


            }
        });

        mMediaPlayerGlue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {

            @Override
            public void onPreparedStateChanged(PlaybackGlue glue) {
            }

            @Override
            public void onPlayStateChanged(PlaybackGlue glue) {
                try {
                    // isFirstPlay is static, so the hook fires once for the first playing state
                    // across instances until setOnFirstPlay resets it; exceptions from the hook
                    // are swallowed.
                    if (!isFirstPlay && (glue.isPlaying()) && onFirstPlay != null) {
                        isFirstPlay = true;
                        onFirstPlay.exec();
                    }
                } catch (Exception e) {
                }
            }
        });

        if (isSerial) {
            playlist = fullFilmPage.getPlaylist().get(seazonInd).getFilms();
            this.currentSerialIndex = seriesIndex;
            // An out-of-range episode index falls back to the first episode, for example index 12
            // in a 10-episode season becomes 0.
            if (this.currentSerialIndex > this.playlist.size()-1) this.currentSerialIndex = 0;

            mMediaPlayerGlue.setSerial(new VideoKinogoMediaPlayerGlue.OnClickNextOrPrev() {
                @Override
                public void next() {
                    // At the last episode this returns without loading anything, which also ends
                    // auto-advance when a season finishes.
                    if (currentSerialIndex >= (playlist.size() - 1)) return;

                    currentSerialIndex++;
                    // The subtitle is the season title, the episode title and the localized
                    // episode word, and the next episode starts from the beginning.
                    setData(
                            fullFilmPage.getPlaylist().get(seazonInd).getTitle() + " " +
                                    playlist.get(currentSerialIndex).getTitle() + " " + App.getStringFromSources(R.string.seria),
                            playlist.get(currentSerialIndex).getFiles(), 0);
                    playWhenReady(mMediaPlayerGlue);
                }

                @Override
                public void prev() {
                    // At the first episode this returns without loading anything.
                    if (currentSerialIndex < 1) return;
                    currentSerialIndex--;
                    setData(
                            fullFilmPage.getPlaylist().get(seazonInd).getTitle() + " " +
                                    playlist.get(currentSerialIndex).getTitle() + " " + App.getStringFromSources(R.string.seria),
                            playlist.get(currentSerialIndex).getFiles(), 0);
                    playWhenReady(mMediaPlayerGlue);
                }
            });
            // Needs playlist to be assigned first, because the episode row is built from it.
            setAdapter(initializeRelatedVideosRow());

            // An empty season loads nothing, so playback never starts.
            if (playlist.size() > 0) {
                setData(
                        fullFilmPage.getPlaylist().get(seazonInd).getTitle() + " " +
                                playlist.get(currentSerialIndex).getTitle() + " " + App.getStringFromSources(R.string.seria),
                        playlist.get(currentSerialIndex).getFiles(), startTime);
                playWhenReady(mMediaPlayerGlue);
            }

        } else { // Если фильм

            // A film gets a fixed subtitle and resumes from the start time in the arguments.
            setData("Kinocube", fullFilmPage.getFilm().getFiles(), startTime);
            playWhenReady(mMediaPlayerGlue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(android.R.color.black);
        return view;
    }

    @Override
    public void onDestroy() {
        // Posts the final position before teardown, and any failure is ignored so destruction
        // continues.
        try { updateHistory(); } catch (Exception e) { }
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mOnAudioFocusChangeListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mMediaPlayerGlue != null) {
            mMediaPlayerGlue.pause();
        }
        super.onPause();
    }




    public void pauseMedia() {
        if (mMediaPlayerGlue != null) {
            mMediaPlayerGlue.pause();
        }
    }

    public void playMedia() {
        if (mMediaPlayerGlue != null) {
            mMediaPlayerGlue.play();
        }
    }



    /**
     * Static so the static playWhenReady can reach it, which means the newest fragment's glue
     * replaces any earlier one.
     */
    public static VideoKinogoMediaPlayerGlue<ExoPlayerAdapter> mMediaPlayerGlue;
    final VideoFragmentGlueHost mHost = new VideoFragmentGlueHost(this);
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                // Focus changes are ignored, so losing focus does not pause playback.
                public void onAudioFocusChange(int focusChange) {  }
            };

    private List<Film> playlist;
    private long startTime;

    /**
     * A pending seek in milliseconds. setData sets it, playWhenReady applies it once after play(),
     * and resetting it to 0 stops a later call from seeking again.
     */
    static private long seekTime = 0;

    /**
     * Plays at once if the source is prepared; otherwise it registers a one-shot callback that
     * does the same work when preparation finishes.
     */
    static void playWhenReady(VideoKinogoMediaPlayerGlue<ExoPlayerAdapter> glue) {
        // We can't call play() until the glue is prepared
        if (glue.isPrepared()) {
            glue.play();
            mMediaPlayerGlue.updatePlayActionState();

            // The seek comes after play(), so a resumed episode starts at the saved time rather
            // than at 0.
            if (seekTime > 0) {
                mMediaPlayerGlue.seekTo(seekTime);
                seekTime = 0;
            }
        } else {
            glue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue glue) {
                    if (glue.isPrepared()) {
                        // Note this may be called more than once, so make sure `onPreparedStateChanged`
                        // is removed from the callback.
                        glue.removePlayerCallback(this);
                        glue.play();
                        mMediaPlayerGlue.updatePlayActionState();

                        if (seekTime > 0) {
                            mMediaPlayerGlue.seekTo(seekTime);
                            seekTime = 0;
                        }

                    }
                }
            });
        }
    }

    /**
     * Updated by next, prev and card clicks, and read by updateHistory to name the current
     * episode.
     */
    public int currentSerialIndex = 0;
    public int seazonInd = 0;

    /**
     * Builds two rows: the glue's controls row, drawn by the glue's own presenter registered for
     * that row's class, and a card row with one card per episode of the current season.
     */
    private ArrayObjectAdapter initializeRelatedVideosRow() {
        ClassPresenterSelector ps = new ClassPresenterSelector();
        // First row shows video title, subtitle and onscreen buttons
        PlaybackRowPresenter playbackControlsRowPresenter =
                mMediaPlayerGlue.getPlaybackRowPresenter();
        ps.addClassPresenter(mMediaPlayerGlue.getControlsRow().getClass(),
                playbackControlsRowPresenter);
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(ps);
        adapter.add(mMediaPlayerGlue.getControlsRow());

        // Second row lists the episodes of the current season
        ArrayObjectAdapter relatedVideoAdapter = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        HeaderItem header = new HeaderItem(App.getStringFromSources(R.string.series));

        // Starting at -1 gives the first card id 0, so each card's id equals its playlist index,
        // and the third card gets id 2.
        int pos = -1;
        for (Film f : playlist) {
            pos++;
            Card card = new Card();
            card.setImageUrl(fullFilmPage.getPoster());

            card.setTitle(f.getTitle());
            card.setDescription(f.getTitle() + " " + App.getStringFromSources(R.string.seria));
            card.setType(Card.Type.KINOGO_SERIAL_SERIES);
            card.setId(pos);
            card.setFilm(f);

            relatedVideoAdapter.add(card);
        }
        adapter.add(new ListRow(header, relatedVideoAdapter));

        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Object row) {
                if (item instanceof Card) {
                    Card card = (Card) item;
                    if (card.getType() == Card.Type.KINOGO_SERIAL_SERIES) {
                        // Syncing the index keeps next, prev and history aligned with the clicked
                        // episode.
                        currentSerialIndex = card.getId();
                        String title = fullFilmPage.getPlaylist().get(seazonInd).getTitle() + " " +
                                card.getTitle() + " " + App.getStringFromSources(R.string.seria);
                        // A clicked episode always starts from the beginning.
                        setData(title, card.getFilm().getFiles(), 0);
                        playWhenReady(mMediaPlayerGlue);
                    }
                }
            }
        });

        return adapter;
    }


    private FullFilmPage fullFilmPage;
    public interface OnFirstPlay {
        void exec();
    }
    /**
     * The quality label to URL map from the latest setData, which watchContinue reuses to reload
     * at another quality.
     */
    private Map<String, String> selectedFiles;
    /**
     * Null until the first setData, then kept across episodes so the same quality is reused while
     * it is available.
     */
    private String quality = null;
    private Qualities accessQualities = new Qualities();

    /**
     * Posts the page URL, title, description and poster to the history endpoint. A serial also
     * sends the season title and the title of the episode at currentSerialIndex. The time goes in
     * whole seconds only when it is below the duration, so a position of 125400 ms in a 3600000 ms
     * video sends 125. At the very end, or if the read throws, no time is sent. Errors from the
     * request are discarded.
     */
    void updateHistory() {
        API.Builder api = new API.Builder(Constants.URL.HISTORY)
                .addParam("url", this.fullFilmPage.getUrl())
                .addParam("title", this.fullFilmPage.getTitle())
                .addParam("description", this.fullFilmPage.getDescription())
                .addParam("poster", this.fullFilmPage.getPoster());
        if (mMediaPlayerGlue.isSerial()) {
            api.addParam("sezon", this.fullFilmPage.getPlaylist().get(this.seazonInd).getTitle());
            api.addParam("seria", String.valueOf(this.fullFilmPage.getPlaylist().get(this.seazonInd).getFilms().get(this.currentSerialIndex).getTitle()));
        }
        try {
            long cPos = mMediaPlayerGlue.getCurrentPosition() / 1000;
            if (cPos < (mMediaPlayerGlue.getDuration() / 1000)) api.addParam("time", String.valueOf(cPos));
        } catch (Exception e) { }
        api.setCallbackError(new API.CallbackError() {
            @Override
            public void exec(VolleyError volleyError) { }
        });

        api.post();
    }

    /**
     * Before any setData, quality is null and this returns. If the stored preference differs from
     * the current quality, it reloads the same files at the current position. A missing preference
     * makes quality null, so setData picks again by priority. Either way playback is then resumed.
     */
    public void watchContinue() {
        if (mMediaPlayerGlue == null) return;
        String q = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext())
                .getString("settings_quality", null);
        if (quality == null) return;

        if (!quality.equals(q)) {
            quality = q;
            long seekTo = 0;
            long currentPosition = mMediaPlayerGlue.getCurrentPosition();
            if (currentPosition > 0) seekTo = currentPosition;

            // Reuses the current subtitle as the title, so only the file URL changes.
            setData(mMediaPlayerGlue.getSubtitle().toString(), this.selectedFiles, seekTo);
        }
        playWhenReady(mMediaPlayerGlue);
    }

    /**
     * Returns the first label in the fixed order that is a key in the map, so keys 720 and 1080
     * give 720 because 480 and 360 are absent. With none of these labels it takes the first key in
     * map iteration order. The map must not be empty, since iterator().next() would throw.
     */
    String qualityPriority(final Map<String, String> selectedFiles) {
        // 0,   1,  2,   3,    4
        String[] qualityOrder = {"480", "360", "720", "1080", "240"};
        String q = null;
        for(int i=0; i<qualityOrder.length; i++) {
            for (Map.Entry<String, String> e : selectedFiles.entrySet()) {
                if (qualityOrder[i].equals(e.getKey())) {
                    q = e.getKey();
                    break;
                }
            }
            if (q != null) break;
        }
        if (q == null) {
            // берём что-угодно
            q = selectedFiles.entrySet().iterator().next().getKey();
        }

        return q;
    }

    private void startSetUrl(String url) {
        // The URL string is parsed into a Uri and handed to the player adapter as its new source.
        mMediaPlayerGlue.getPlayerAdapter().setDataSource(Uri.parse(url));
    }

    /**
     * Sets the subtitle, chooses the quality, rebuilds the list passed to QualityActivity, loads
     * the URL and posts history. The chosen quality is kept across calls while the new files
     * contain it.
     */
    void setData(String title, final Map<String, String> selectedFiles, long startTime) {
        this.selectedFiles = selectedFiles;

        Spanned spTitle;
        // API 24 and later get compact parsing with line breaks for block elements, while older
        // releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spTitle = Html.fromHtml(title,  Html.FROM_HTML_MODE_COMPACT |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING );
        } else {
            spTitle = Html.fromHtml(title);
        }

        mMediaPlayerGlue.setSubtitle(spTitle);

        if (this.quality == null) this.quality = qualityPriority(selectedFiles);
        // A kept quality that the new files lack falls back to the map's first key, not to the
        // priority order. For example, 720 with new files 480 and 360 picks whichever iterates
        // first.
        if (selectedFiles.get(this.quality) == null) this.quality = selectedFiles.entrySet().iterator().next().getKey();

        this.accessQualities.setSelected(this.quality);
        // The list is cleared and refilled from the new files, so QualityActivity only offers
        // labels the current source has.
        this.accessQualities.getQualities().clear();

        for (Map.Entry<String,String> entry : selectedFiles.entrySet()) {
            this.accessQualities.getQualities().add(entry.getKey());
        }

        // A start time of 0 leaves seekTime unchanged, so new episodes and clicked cards set no
        // seek of their own.
        if (startTime > 0) seekTime = startTime;

        startSetUrl(selectedFiles.get(this.quality));
        // Posted once the new file is set, so the time read is not the previous episode's.
        updateHistory();
    }

    /**
     * Both fields are static, so this replaces the hook for every instance and lets it fire again
     * on the next playing state.
     */
    public void setOnFirstPlay(OnFirstPlay onFirstPlay) {
        this.onFirstPlay = onFirstPlay;
        this.isFirstPlay = false;
    }
}
