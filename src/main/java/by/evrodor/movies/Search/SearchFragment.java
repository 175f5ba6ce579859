/*
 * Runs a paged movie search on a leanback search screen. A submitted query resets paging to page
 * one and requests that page from the search endpoint, and each JSON answer fills a single row of
 * cards. Clicking a film card opens the detail screen, while back and forward cards clear the row
 * and fetch the neighbouring page number. The isSearch flag and the shared spinner tie the request
 * path together: a request sets the flag and shows the spinner, and a successful answer while the
 * activity is attached, or the error callback, hides the spinner and clears the flag again.
 */
package by.evrodor.movies.Search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.SpeechOrbView;

import by.evrodor.movies.API;
import by.evrodor.movies.App;
import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Details.SpinnerFragment;
import by.evrodor.movies.Presenters.CardPresenterSelector;
import by.evrodor.movies.R;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.example.movieclasses.Constants;
import com.google.gson.Gson;

/**
 * In-app search screen that shows paged search results.
 */
public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = SearchFragment.class.getSimpleName();

    private static final int REQUEST_SPEECH = 0x00000010;

    /**
     * Each new search or page change clears this adapter before the next page's single results row
     * is added to it.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Holds the last submitted query; every page request, including back and forward paging, sends
     * this same text.
     */
    private String mQuery;


    private SearchBar mSearchBar;
     SpeechOrbView mSpeechOrbView;
    /**
     * Set while a page request is in flight; loadRows and loadMore(int) return early while it is
     * true, so only one request runs at a time.
     */
    boolean isSearch = false;


    /**
     * One spinner instance shared by showSpinner and hideSpinner, which add and remove this same
     * object.
     */
    SpinnerFragment mSpinnerFragment = new SpinnerFragment();
    /**
     * Holds the page last received, whose number and previous and next flags drive paging;
     * loadRows seeds it with a page numbered 1 before the first answer arrives.
     */
    private Page currentPage;
    private SearchEditText searchEditText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListRowPresenter lrp = new ListRowPresenter();

        // The outer adapter renders its rows with a ListRowPresenter, and getResultsAdapter hands
        // it to the search screen.
        mRowsAdapter = new ArrayObjectAdapter(lrp);
        setSearchResultProvider(this);


        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {


                if (item instanceof Card) {
                    Card card = (Card) item;


                    // Load-more cards page forward and back; only film cards open details.
                    if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE) {
                        loadMore(true);
                    }

                    if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE_BACK) {
                        loadMore(false);
                    }

                    if (card.getType() == Card.Type.SIDE_INFO) {

                        Intent detailIntent = new Intent(getActivity().getBaseContext(), DetailViewKinogoActivity.class);
                        Bundle b = new Bundle();
                        // The detail screen receives the film under the key movie, rebuilt from
                        // the card's title, url, poster and description, the same fields
                        // AddPageToAdapter copied into the card.
                        b.putSerializable("movie", new PrevFilm(card.getTitle(),
                                card.getUrl(),
                               card.getImageUrl(),
                                card.getExtraText()));
                        detailIntent.putExtras(b);
                        startActivity(detailIntent);

                    }


                }
            }
        });
        // Sets an empty query with submit off, so no search starts until the user submits text.
        setSearchQuery("", false);
    }


    public boolean hasPermission(final Context context, final String permission) {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(
                permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Typing alone does nothing; searches run only from onQueryTextSubmit.
     */
    @Override
    public boolean onQueryTextChange(String newQuery) {
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query;
        loadRows();
        return true;
    }

    /**
     * Pages relative to the last received page: if currentPage reports page 3, next requests 4 and
     * back requests 2. The rows are cleared first, so the old page disappears while the new one
     * loads.
     */
    public void loadMore(boolean next) {


        mRowsAdapter.clear();

        if (currentPage == null)
            return;

        if (next)
            loadMore(currentPage.getCurrentPage() + 1);
        else
            loadMore(currentPage.getCurrentPage() - 1);
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }


    private void loadRows() {

        // A running request blocks a new query, though onQueryTextSubmit has already stored the
        // submitted text in mQuery.
        if (isSearch)
            return;

        mRowsAdapter.clear();
        // A fresh Page numbered 1 stands in currentPage until the answer replaces it.
        currentPage = new Page();
        currentPage.setCurrentPage(1);

        loadMore(1);

    }

    private void loadMore(int page) {


        if (isSearch)
            return;


        // The flag is set before the request is sent, so a second tap during loading is ignored.
        isSearch = true;
        showSpinner();
        new API
                .Builder(Constants.URL.SEARCH)
                .addParam("query", mQuery)

                .addParam("page", String.valueOf(page)).setCallback(new API.Callback() {

            @Override
            public void exec(String response) {
                // The user may have left search before the answer came.
                if (getActivity() == null) return;
                // The JSON body is parsed as Page.Response, and its message field holds the page.
                Page.Response r = new Gson().fromJson(response, Page.Response.class);
                AddPageToAdapter(r.message);
                isSearch = false;
            }
        })

                .setCallbackError(new API.CallbackError() {
                    @Override
                    public void exec(VolleyError error) {
                        // Failures go to the shared error handler, which also releases isSearch.
                        SearchFragment.this.error.exec(error);
                    }
                })
                .get();
    }


    /**
     * Builds one row for a page: a back card first when a previous page exists, then one card per
     * film, then a forward card when a next page exists. For example, 3 films with both flags give
     * 5 cards: back, three films, forward. An empty film list still yields the row, with the
     * empty-result header and only the paging cards.
     */
    private void AddPageToAdapter(Page page) {
        hideSpinner();
        currentPage = page;
        ArrayObjectAdapter videoRow = new ArrayObjectAdapter(new CardPresenterSelector(getActivity()));
        int title = R.string.result_search;
        if (page.getFilms().size() == 0) {


            title = R.string.result_search_empty;

        }


        String header = getContext().getString(title);
        HeaderItem resultsRowHeader = new HeaderItem(header);
        ListRow row = new ListRow(
                resultsRowHeader,
                videoRow);

        mRowsAdapter.add(row);





        if (page.isPrevPage()) {
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO_LOAD_MORE_BACK);
            videoRow.add(card);
        }
        for (int i = 0; i < page.getFilms().size(); i++) {
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO);
            card.setTitle(page.getFilms().get(i).getTitle());
            card.setUrl(page.getFilms().get(i).getUrl());
            card.setExtraText(page.getFilms().get(i).getDescription());
            card.setImageUrl(page.getFilms().get(i).getPoster());


            videoRow.add(card);
        }



        if (currentPage.isNexPage()) {
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO_LOAD_MORE);
            videoRow.add(card);
        }






        // Moves the selection to the first row so the new results get focus.
        getRowsFragment().setSelectedPosition(0, true);

    }



    /**
     * Hides the spinner and clears isSearch so the user can search again, then passes the error to
     * the app-wide loading handler.
     */
    private API.CallbackError error = new API.CallbackError() {
        @Override
        public void exec(VolleyError error) {
          hideSpinner();

            isSearch = false;


            App.getInstance().getCallbackErrorLoading().exec(error);
        }
    };


    private void showSpinner() {
        try {
            // Removing first keeps the same spinner instance from being added twice; state-loss
            // commits and the swallowed exceptions let this run even when a normal commit is not
            // possible.
            hideSpinner();
            getFragmentManager().beginTransaction()
                    .add(R.id.search_fragment, mSpinnerFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    private void hideSpinner() {
        try {
            getFragmentManager().beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends focus to the speech orb, which onCreateView turns into the back button.
     */
    public void onBack() {
        mSpeechOrbView.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout searchFrame = view.findViewById(R.id.lb_search_frame);

        mSearchBar = searchFrame.findViewById(R.id.lb_search_bar);
        mSpeechOrbView = mSearchBar.findViewById(R.id.lb_search_bar_speech_orb);
        if (mSpeechOrbView != null) {

            // The speech orb is reused as a back button
            ImageView orbIcon = mSpeechOrbView.findViewById(R.id.icon);
            orbIcon.setImageResource(R.drawable.back_black);
            mSpeechOrbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing the orb closes the hosting activity instead of starting voice
                    // input.
                    getActivity().finish();

                }
            });


        }


        searchEditText = view.findViewById(R.id.lb_search_text_editor);




        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchBar = view.findViewById(R.id.lb_search_bar);
    }

}
