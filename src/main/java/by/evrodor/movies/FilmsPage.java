/*
 * Shows a three-column grid of film cards for one category, filled page by page from the server. A
 * page handed in through setData is shown directly; otherwise loadData requests page 1. Each
 * response is parsed with Gson, appended by AddPageToAdapter and followed by a load-more card when
 * the server reports another page. Clicking that card calls loadMore for the next page, while
 * clicking a film card opens the details screen with that film's data. Film cards occupy positions
 * 0 to loadedCardIndex, and at most one load-more card follows them.
 */
package by.evrodor.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.Details.DetailViewKinogoActivity;
import by.evrodor.movies.Presenters.CardPresenterSelector;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.Page;
import com.example.movieclasses.Classes.PrevFilm;
import com.example.movieclasses.Constants;
import com.google.gson.Gson;

public class FilmsPage extends GridFragment {
    private static final int COLUMNS = 3;
    public ArrayObjectAdapter mAdapter;
    private final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_SMALL;
    /**
     * Failure handler passed to every page request; it is built in onCreate.
     */
    API.CallbackError errorLoading;
    private Page currentPage = null;
    private Category category = null;

    /**
     * Appends a page's films after the existing film cards. Example: a first page of 20 films
     * leaves cards at 0 to 19 with loadedCardIndex 19, and setLoadMore then adds the load-more
     * card at 20. The next page removes that card because size 21 exceeds 20, adds its films at 20
     * to 39 and selects position 19, the last card of the previous page.
     */
    private void AddPageToAdapter(Page page) {
        // Saved so focus can return to the last card of the previous page; it is -1 on the first
        // page, when no selection is set.
        int lastIndex = loadedCardIndex;
        if (mAdapter.size() > 0) {//в конце у добавленных есть ИЗОБРАЖЕНИЕ "Еще.." усе его удаляем
            // Film cards fill positions 0..loadedCardIndex, so anything after them is the
            // load-more card.
            if (mAdapter.size() > loadedCardIndex + 1) {
                mAdapter.removeItems(mAdapter.size() - 1, 1);
            }
        }
        for (int i = 0; i < page.getFilms().size(); i++) {
            loadedCardIndex++;
            Card card = new Card();
            card.setType(Card.Type.SIDE_INFO);
            card.setTitle(page.getFilms().get(i).getTitle());
            card.setUrl(page.getFilms().get(i).getUrl());
            card.setExtraText(page.getFilms().get(i).getDescription());
            card.setImageUrl(page.getFilms().get(i).getPoster());
            mAdapter.add(loadedCardIndex, card);
        }
        if (lastIndex > -1) {
            setSelectedPosition(lastIndex);
        }
    }

    /**
     * Position of the last film card in the adapter, or -1 before any film has been added.
     */
    int loadedCardIndex = -1;

    public void OnItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Clicks are ignored while a page request is running, so a second load-more cannot start
        // before the first returns.
        if (isLoading()) return;
        Card cardItem = (Card) item;
        if (cardItem.getType() == Card.Type.SIDE_INFO_LOAD_MORE) {
            loadMore();
            return;
        }
        Intent intent = new Intent(getActivity().getBaseContext(), DetailViewKinogoActivity.class);
        Bundle bundle = new Bundle();
        // Passes the title, URL, image URL and extra text, which AddPageToAdapter filled from the
        // film's description, as a serializable PrevFilm under the key movie.
        PrevFilm prev = new PrevFilm(cardItem.getTitle(),cardItem.getUrl(),cardItem.getImageUrl(),cardItem.getExtraText());
        bundle.putSerializable("movie",prev);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void loadData() {
        // A page given through setData is shown without any network request.
        if (currentPage != null) {
            AddPageToAdapter(currentPage);
            setLoadMore(currentPage.isNexPage());
        } else {
            setLoading(true);
            // Without a category, the literal text null goes into the path, so the URL ends in
            // null/1.
            String catId = "null";
            if(category!=null){
                catId = String.valueOf(category.getId());
            }
            String str = Constants.URL.LOAD_PAGE+catId+"/1";
            API.build(str).setCallback(new API.Callback() {
                @Override
                public void exec(String response) {
                    // The page sits in the message field of the parsed response; it replaces
                    // currentPage so loadMore continues from it.
                    Page.Response mResponse = new Gson().fromJson(response, Page.Response.class);
                    currentPage = mResponse.message;
                    AddPageToAdapter(currentPage);
                    setLoading(false);
                    setLoadMore(currentPage.isNexPage());
                }
            }).setCallbackError(errorLoading).get();
        }
    }

    public void loadMore() {
        // Does nothing before the first page has arrived, or when the server reports no next page.
        if (currentPage==null)return;
        if (currentPage.isNexPage()) {
            setLoading(true);
            String catId = "null";
            // The category is taken from the loaded page rather than the category field, so the
            // next page follows the category stored in the current page.
            if(currentPage.getCategory()!=null){
                catId = String.valueOf(currentPage.getCategory().getId());
            }
            // Requests the page after the current one: if the current page is 3, the URL ends in
            // catId/4.
            String str = Constants.URL.LOAD_PAGE+catId+"/"+String.valueOf(currentPage.getCurrentPage()+1);
            API.build(str).setCallback(new API.Callback() {
                @Override
                public void exec(String response) {
                    Page.Response mResponse = new Gson().fromJson(response, Page.Response.class);
                    currentPage = mResponse.message;
                    AddPageToAdapter(currentPage);
                    setLoading(false);
                    setLoadMore(currentPage.isNexPage());
                }
            }).setCallbackError(errorLoading).get();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the loading state before delegating, so the grid accepts clicks again after a
        // failure; App's loading error handler must be set by then, because it is called without a
        // null check.
        errorLoading = new API.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                setLoading(false);
                App.getInstance().getCallbackErrorLoading().exec(error);
            }
        };
        // The adapter must exist before notifyDataReady and before loadData runs in onViewCreated.
        setupAdapter();

        // tell the host fragment that the data is ready
        BrowseFragment.MainFragmentAdapter mainFragmentAdapter = getMainFragmentAdapter();
        mainFragmentAdapter.getFragmentHost().notifyDataReady(mainFragmentAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, after onCreate has built the adapter.
        loadData();
    }

    /**
     * Must be called before the view is created for the page to be shown without a network
     * request; category is only used to build the first page's URL.
     */
    public void setData(Page page,Category category){
        this.currentPage = page;
        this.category = category;
    }
    /**
     * Adds the load-more card at the end only when another page exists; AddPageToAdapter removes
     * it before inserting the next page's films.
     */
    void setLoadMore(boolean isLoadMore){
        if(!isLoadMore)return;
        Card card = new Card();
        card.setType(Card.Type.SIDE_INFO_LOAD_MORE);
        mAdapter.add(card);
    }
    public void setupAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(mAdapter);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                OnItemClicked(itemViewHolder,item,rowViewHolder,row);
            }
        });
    }
}
