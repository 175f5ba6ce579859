/*
 * Leanback details screen for a film or a serial. onCreate reads the Recommend passed as "movie",
 * shows a spinner and requests the full page from the API. The success callback parses the JSON
 * into fullFilmPage; setupUi then builds the overview row with watch actions, followed by
 * screenshot, season and recommendation rows. Clicks start the player for a result, and
 * onActivityResult uses the returned season, episode and time to refresh the continue action.
 * chosedSeazon, chosedSeria and last_time are shared by setupUi, the click handler and
 * onActivityResult, and setupUi needs fullFilmPage loaded first.
 */
package by.evrodor.movies.Details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Models.DetailedCard;
import by.evrodor.movies.Presenters.CardPresenterSelector;
import by.evrodor.movies.R;
import by.evrodor.movies.Utils.CardListRow;
import by.evrodor.movies.Video.VideoKinogoExoActivity;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Classes.FullFilmPage;
import com.example.movieclasses.Classes.Recommend;
import com.example.movieclasses.Classes.Serial;
import com.example.movieclasses.Constants;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class DetailsVideoKinogoFragment extends DetailsFragment
        implements OnItemViewClickedListener, OnItemViewSelectedListener {

    /**
     * Action ids that onItemClicked uses to tell the two buttons apart.
     */
    private static final long ACTION_WATCH = 1;
    private static final long ACTION_WATCH_CONTINUE = 2;

    public static final String TRANSITION_NAME = "t_for_transition";
    public static final String EXTRA_CARD = "card";
    /**
     * The one spinner instance that showSpinner adds and hideSpinner removes.
     */
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();
    ArrayObjectAdapter actionAdapter;
    /**
     * Bound to this fragment when it is constructed; initializeBackground uses it for the parallax
     * cover.
     */
    private final DetailsFragmentBackgroundController mDetailsBackground =
            new DetailsFragmentBackgroundController(this);

    private ArrayObjectAdapter mRowsAdapter;
    private Action mActionWatch;
    private Action mActionWatchContinue;
    /**
     * Film summary from the arguments: its URL is the API query and its title heads the screen.
     */
    private Recommend prevFilm = null;
    /**
     * Null until the load callback runs; setupUi, the watch actions and the season clicks all read
     * it.
     */
    private FullFilmPage fullFilmPage = null;
    /**
     * Season and episode indices into the playlist that the continue action passes to the player;
     * set from the episode flagged last or from the player's result.
     */
    private int chosedSeazon = 0;
    private int chosedSeria = 0;
    /**
     * Resume position in seconds; for a film, 0 means no continue action is shown.
     */
    private long last_time = 0;
    /**
     * Chooses the label format of the continue action: season and episode for a serial, hh:mm:ss
     * for a film.
     */
    boolean isSerial = false;
    /**
     * Removes the spinner with state loss allowed, so it can run from a network callback after the
     * state is saved; any exception is swallowed.
     */
    private void hideSpinner() {
        try {
            getFragmentManager()
                    .beginTransaction()
                    .remove(mSpinnerFragment)
                    .commitAllowingStateLoss();
        }catch (Exception ex){

        }
    }

    /**
     * The cover is the bundled backgroun_ironman drawable, whatever card is passed.
     */
    private void initializeBackground(DetailedCard card) {
        mDetailsBackground.enableParallax();
        mDetailsBackground.setCoverBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.backgroun_ironman));
    }

    /**
     * Called only after setupUi, so onItemSelected finds mRowsAdapter already set.
     */
    private void setupEventListeners() {
        setOnItemViewSelectedListener(this);
        setOnItemViewClickedListener(this);
    }

    /**
     * Builds the whole adapter from fullFilmPage. The rows come in this order: the overview,
     * screenshots if there are any, seasons if the playlist is non-empty, and then
     * recommendations, which are always added.
     */
    private void setupUi() {

        DetailedCard cardRow = new DetailedCard();
        cardRow.setmTitle(fullFilmPage.getTitle());
        cardRow.setmText(fullFilmPage.getDescription());
        cardRow.setmImageUrl(fullFilmPage.getPoster());


        setTitle(prevFilm.getTitle());
        // Overview presenter that recolors the action strip and the details frame of each row view
        // it creates.
        FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(
                new DetailsKinogoDescriptionPresenter(getActivity())) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);

                View actionsBackground = vh.view.findViewById(R.id.details_overview_actions_background);
                actionsBackground.setBackgroundColor(App.getColorFromSources(R.color.detail_view_actionbar_background));

                View details = vh.view.findViewById(R.id.details_frame);
                details.setBackgroundColor(App.getColorFromSources(R.color.detail_view_background));

                return vh;
            }
        };

        FullWidthDetailsOverviewSharedElementHelper helper =
                new FullWidthDetailsOverviewSharedElementHelper();
        // Makes the overview take part in the activity's shared-element enter transition named
        // TRANSITION_NAME.
        helper.setSharedElementEnterTransition(getActivity(), TRANSITION_NAME);
        rowPresenter.setListener(helper);
        rowPresenter.setParticipatingEntranceTransition(false);
        // Holds the entrance animation until onCreate's callback calls startEntranceTransition
        // after this method returns.
        prepareEntranceTransition();

        // Serves CardListRow rows; the plain ListRow rows added below use the default presenter,
        // which has shadows.
        ListRowPresenter shadowDisabledRowPresenter = new ListRowPresenter();
        shadowDisabledRowPresenter.setShadowEnabled(false);

        // Setup PresenterSelector to distinguish between the different rows.
        ClassPresenterSelector rowPresenterSelector = new ClassPresenterSelector();
        rowPresenterSelector.addClassPresenter(DetailsOverviewRow.class,
                rowPresenter);
        rowPresenterSelector.addClassPresenter(CardListRow.class,
                shadowDisabledRowPresenter);
        rowPresenterSelector.addClassPresenter(ListRow.class,
                new ListRowPresenter());


        mRowsAdapter = new ArrayObjectAdapter(rowPresenterSelector);


        DetailsOverviewRow detailsOverview = new DetailsOverviewRow(cardRow);


        // Loads the poster asynchronously; the bitmap is set on the overview only when loading
        // finishes, which can be after the adapter is already showing.
        ImageLoader.getInstance().loadImage(this.fullFilmPage.getPoster(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                detailsOverview.setImageBitmap(getActivity(), loadedImage);
            }
        });


        // Actions end up as [continue, watch] when there is a resume point, else just [watch];
        // onActivityResult relies on a size of 2 meaning the continue action sits at index 0.
        actionAdapter = new ArrayObjectAdapter();
        // A serial is a page with no single film and at least one playlist season.
        isSerial = this.fullFilmPage.getFilm() == null && this.fullFilmPage != null && this.fullFilmPage.getPlaylist().size() > 0;
        if (isSerial){

            int lastSeria = 0;
            int lastSeriaIndex = 0;
            String lastSeason = null;
            int lastSeasonIndex = 0;
            // Finds the first season flagged last and, inside it, the first episode flagged last;
            // the scan stops at that season whether or not one of its episodes matches.
            for (int seasonIndex = 0; seasonIndex < this.fullFilmPage.getPlaylist().size(); seasonIndex ++){
                if (this.fullFilmPage.getPlaylist().get(seasonIndex).getLast()){
                    lastSeason = this.fullFilmPage.getPlaylist().get(seasonIndex).getTitle();
                    lastSeasonIndex = seasonIndex;
                    for (int seriaIndex = 0; seriaIndex < this.fullFilmPage.getPlaylist().get(seasonIndex).getFilms().size(); seriaIndex ++){
                        if (this.fullFilmPage.getPlaylist().get(seasonIndex).getFilms().get(seriaIndex).getLast()){
                                try {
                                    // Episode titles must parse as integers; a title that does not
                                    // parse, or that parses to 0, leaves lastSeria at 0, and then
                                    // no continue action is offered.
                                    lastSeria = Integer.valueOf(this.fullFilmPage.getPlaylist().get(seasonIndex).getFilms().get(seriaIndex).getTitle());
                                }catch (Exception ex){
                                    break;
                                }
                                lastSeriaIndex = seriaIndex;
                                try{
                                    // If reading the saved time fails, last_time keeps its earlier
                                    // value.
                                    last_time = this.fullFilmPage.getPlaylist().get(seasonIndex).getFilms().get(seriaIndex).getLast_time();
                                }catch (Exception ex){
                                }
                                break;
                        }
                    }
                    break;
                }
            }

            // Example: a season "Season 2" at index 1 with episode "5" flagged gives chosedSeazon
            // 1, chosedSeria set to that episode's index, and a label made of the continue text,
            // "Season 2", "5" and the episode word.
            if (lastSeason != null && lastSeria > 0){
                chosedSeazon = lastSeasonIndex;
                chosedSeria = lastSeriaIndex;

                mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE,
                        App.getStringFromSources(R.string.action_watch_continue) + " " + lastSeason + " " + String.valueOf(lastSeria) + " " + App.getStringFromSources(R.string.seria));
                actionAdapter.add(mActionWatchContinue);
            }
        }else {
            // A film takes its resume point from its single film entry; a value of 0 or less adds
            // no continue action.
            last_time = this.fullFilmPage.getFilm().getLast_time();
            if (last_time > 0){
                // Example: 3725 s gives seconds 5, hours 1, minutes 3725 - 3600 - 5 = 120, so 2,
                // shown as "01:02:05".
                long last_time_seconds = last_time % 60;
                long last_time_hours = last_time / 3600;
                long last_time_minutes = last_time - (last_time_hours * 3600) - last_time_seconds;
                if (last_time_minutes > 0){
                    last_time_minutes = last_time_minutes / 60;
                }
                // Padding to two digits applies only to values under 10; 100 or more hours print
                // in full.
                String hours = String.valueOf(last_time_hours);
                if (last_time_hours < 10){
                    hours = "0" + hours;
                }
                String minutes = String.valueOf(last_time_minutes);
                if (last_time_minutes < 10){
                    minutes = "0" + minutes;
                }
                String seconds = String.valueOf(last_time_seconds);
                if (last_time_seconds < 10){
                    seconds = "0" + seconds;
                }

                String watchContinueStr = App.getStringFromSources(R.string.action_watch_continue) + " " + hours + ":" + minutes + ":" + seconds;
                mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE, watchContinueStr);
                actionAdapter.add(mActionWatchContinue);
            }
        }


        // Watch is added last, so it follows the continue action when there is one.
        mActionWatch = new Action(ACTION_WATCH, App.getStringFromSources(R.string.action_watch));
        actionAdapter.add(mActionWatch);

        detailsOverview.setActionsAdapter(actionAdapter);
        mRowsAdapter.add(detailsOverview);

        // headerId advances only after the screenshot row.
        int headerId = 0;

        // getPhotos must not return null here; an empty list skips the row.
        List<String> screens = this.fullFilmPage.getPhotos();
        if (screens.size() > 0) {
            ArrayObjectAdapter listRowAdapter =
                    new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));

            HeaderItem header = new HeaderItem(headerId, getString(R.string.header_films_screens));

            for (String screen: screens) {
                // Screenshot cards carry only an image URL and a type.
                Card card = new Card();
                card.setImageUrl(screen);
                card.setType(Card.Type.KINOGO_SCREEN_CARD);
                listRowAdapter.add(card);
            }
            ListRow row = new ListRow(header, listRowAdapter);
            mRowsAdapter.add(row);
            headerId += 1;
        }

        if (this.fullFilmPage.getPlaylist() != null && this.fullFilmPage.getPlaylist().size() > 0) {
            ArrayObjectAdapter listRowAdapter =
                    new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));

            HeaderItem header = new HeaderItem(headerId, getString(R.string.header_seazons));
            int seazon = 0;


            // Each season card's id is its playlist index, which the click handler passes to the
            // player as the season; every season card shows the film poster.
            for (Serial ses : this.fullFilmPage.getPlaylist()) {
                Card card = new Card();
                card.setId(seazon);
                card.setImageUrl(fullFilmPage.getPoster());
                card.setType(Card.Type.KINOGO_SEAZON_CARD);
                card.setTitle(ses.getTitle());
                listRowAdapter.add(card);
                seazon +=1;

            }
            ListRow row = new ListRow(header, listRowAdapter);
            mRowsAdapter.add(row);
        }

        ArrayObjectAdapter listRowAdapterMovies =
                new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        // The recommendation row is added even when the list is empty; each card keeps its film
        // URL so a click can open that film's own details screen.
        for (Recommend movie: fullFilmPage.getRecomends()) {
            Card card2 = new Card();
            card2.setTitle(movie.getTitle());
            card2.setImageUrl(movie.getPoster());
            card2.setUrl(movie.getUrl());
            card2.setType(Card.Type.MOVIE);
            listRowAdapterMovies.add(card2);
        }

        HeaderItem header = new HeaderItem(headerId, getString(R.string.header_recommended));
        mRowsAdapter.add(new ListRow(header, listRowAdapterMovies));

        setAdapter(mRowsAdapter);
        initializeBackground(cardRow);
    }

    /**
     * Removes any earlier spinner first so that the single instance is never added twice, then
     * places it in R.id.dummy; failures are ignored.
     */
    private void showSpinner(){
        try {
            hideSpinner();

            getFragmentManager()
                .beginTransaction()
                .add(R.id.dummy, mSpinnerFragment)
                .commitAllowingStateLoss();
        }catch (Exception ex){

        }
    }

    /**
     * Only request code 1 is handled, and every launch in onItemClicked uses it; a null data
     * intent leaves everything unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        switch (requestCode) {
            case (1) :
                // Missing extras default to season 0, episode 0 and time 0.
                chosedSeazon = data.getIntExtra("sezon", 0);
                chosedSeria = data.getIntExtra("seria", 0);
                last_time = data.getLongExtra("last_time", 0);
                if (isSerial) {
                    // The returned indices must fit the playlist. As in the first scan, an episode
                    // title that is not an integer leaves the actions as they are.
                    String lastSeason = fullFilmPage.getPlaylist().get(chosedSeazon).getTitle();
                    int lastSeria;
                    try {
                        lastSeria = Integer.valueOf(fullFilmPage.getPlaylist().get(chosedSeazon).getFilms().get(chosedSeria).getTitle());
                    } catch (NumberFormatException ex) {
                        break;
                    }
                    String watchContinueStr = App.getStringFromSources(R.string.action_watch_continue) + " " + lastSeason + " " + String.valueOf(lastSeria) + " " + App.getStringFromSources(R.string.seria);

                    // Fewer than two actions means only watch exists, so the continue action is
                    // inserted at index 0; otherwise index 0 already holds it and only its label
                    // changes.
                    if (actionAdapter.size() < 2) {
                        mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE,  watchContinueStr);
                        actionAdapter.add(0, mActionWatchContinue);
                    } else {
                        ((Action) actionAdapter.get(0)).setLabel1(watchContinueStr);
                    }
                    // Rebinds all actions so the new or relabeled button is redrawn.
                    actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());
                }else{

                    // Uses the same hh:mm:ss formatting as setupUi.
                    if (last_time > 0){
                        long last_time_seconds = last_time % 60;
                        long last_time_hours = last_time / 3600;
                        long last_time_minutes = last_time - (last_time_hours * 3600) - last_time_seconds;
                        if (last_time_minutes > 0){
                            last_time_minutes = last_time_minutes / 60;
                        }
                        String hours = String.valueOf(last_time_hours);
                        if (last_time_hours < 10){
                            hours = "0" + hours;
                        }
                        String minutes = String.valueOf(last_time_minutes);
                        if (last_time_minutes < 10){
                            minutes = "0" + minutes;
                        }
                        String seconds = String.valueOf(last_time_seconds);
                        if (last_time_seconds < 10){
                            seconds = "0" + seconds;
                        }
                        String watchContinueStr = App.getStringFromSources(R.string.action_watch_continue) + " " + hours + ":" + minutes + ":" + seconds;

                        if (actionAdapter.size() < 2) {
                            mActionWatchContinue = new Action(ACTION_WATCH_CONTINUE,  watchContinueStr);
                            actionAdapter.add(0, mActionWatchContinue);
                        } else {
                            ((Action) actionAdapter.get(0)).setLabel1(watchContinueStr);
                        }
                    }else{
                        // A time of 0 or less drops the continue action if it is present, leaving
                        // only watch.
                        if (actionAdapter.size() > 1){
                            actionAdapter.removeItems(0, 1);
                        }
                    }
                    actionAdapter.notifyArrayItemRangeChanged(0, actionAdapter.size());
                }

        }
    }

    /**
     * The arguments must hold a Recommend under "movie"; it is read before super.onCreate, and the
     * page request is made on each creation.
     */
    public void onCreate(Bundle savedInstanceState) {
        prevFilm = (Recommend) getArguments().getSerializable("movie");

        super.onCreate(savedInstanceState);
        showSpinner();
        // Requests LOAD_FILM with the film URL as the query parameter; both callbacks return early
        // if the fragment is no longer attached to an activity.
        new API.Builder(Constants.URL.LOAD_FILM)
                .addParam("query", prevFilm.getUrl())
                .setCallback(new API.Callback() {
                    @Override
                    public void exec(String response) {
                        // The user may have left the screen before the answer came.
                        if (getActivity() == null) return;
                        Gson gson = new Gson();
                        FullFilmPage.Response apiResponse = gson.fromJson(response, FullFilmPage.Response.class);
                        fullFilmPage = apiResponse.message;
                        hideSpinner();
                        // This order matters: setupUi builds the adapter, the listeners then find
                        // mRowsAdapter set, and startEntranceTransition releases the transition
                        // that setupUi held back.
                        setupUi();
                        setupEventListeners();
                        startEntranceTransition();
                    }
                }).setCallbackError(new API.CallbackError() {
                    @Override
                    public void exec(VolleyError error) {
                        if (getActivity() == null) return;
                        hideSpinner();
                        // On failure the app-wide error handler reports the error and the screen
                        // closes.
                        App.getInstance().getCallbackErrorLoading().exec(error);
                        getActivity().finish();

                    }
                }).get();

    }

    /**
     * Watch starts the player at season 0 and time 0 with no episode extra; continue passes the
     * stored season, episode and resume time. The player's result returns through
     * onActivityResult.
     */
    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Action) {
            Action action = (Action) item;
            if (action.getId() == ACTION_WATCH){
                chosedSeazon = 0;
                Intent intent = new Intent(getActivity().getBaseContext(), VideoKinogoExoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("movie", fullFilmPage);
                bundle.putSerializable("seazon", chosedSeazon);
                bundle.putSerializable("time", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else if (action.getId() == ACTION_WATCH_CONTINUE){
                Intent intent = new Intent(getActivity().getBaseContext(), VideoKinogoExoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("movie", fullFilmPage);
                bundle.putSerializable("seazon", chosedSeazon);
                bundle.putSerializable("seria", chosedSeria);
                bundle.putSerializable("time", last_time);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        }

        if (item instanceof Card){
            Card card = (Card) item;
            switch (card.getType()){
                case MOVIE:
                    // Builds a Recommend from the card so the new details screen can query that
                    // film by its URL.
                    Recommend movie = new Recommend(card.getTitle(), card.getUrl(), card.getImageUrl());
                    movie.setPoster(card.getImageUrl());
                    Intent intent = new Intent(getActivity().getBaseContext(), DetailViewKinogoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("movie", movie);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    // Finishes this screen so the recommended film's screen takes its place; a
                    // result from it can no longer reach this fragment.
                    getActivity().finish();
                    break;
                case KINOGO_SEAZON_CARD:
                    // The card id is the playlist index set in setupUi.
                    chosedSeazon = card.getId();
                    Intent intent2 = new Intent(getActivity().getBaseContext(), VideoKinogoExoActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("movie", fullFilmPage);
                    bundle2.putSerializable("seazon", chosedSeazon);
                    intent2.putExtras(bundle2);
                    startActivityForResult(intent2, 1);
                    break;
            }

        }
    }

    /**
     * Rows below the overview (index above 0) get the related background colour; selecting in the
     * overview row clears the background.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                               RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (mRowsAdapter.indexOf(row) > 0) {
            int color = App.getColorFromSources(R.color.detail_view_related_background);
            getView().setBackgroundColor(color);

        } else {
            getView().setBackground(null);
        }
    }

}
