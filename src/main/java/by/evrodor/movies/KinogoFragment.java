/*
 * Builds the main browse screen: it requests the index page from the server, turns the category
 * list into header rows, and hands each selected row to a factory that builds a FilmsPage.
 * onCreate runs setupUi first, so the error handler and the entrance transition are in place. It
 * then attaches the background, registers the factory and starts the request with loadData. The
 * parsed page is kept in a static field that both the request callback and the factory read, and
 * rows are added only after that field is set.
 */
package by.evrodor.movies;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;

import by.evrodor.movies.Search.SearchActivity;

import com.android.volley.error.VolleyError;
import com.example.movieclasses.Classes.Category;
import com.example.movieclasses.Classes.IndexPage;
import com.example.movieclasses.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;

public class KinogoFragment extends BrowseFragment {
    private static final String HEADER_NAME_0 = "Главная";
    /**
     * Id of the fixed first row. The factory checks this id before the category ids, so a category
     * whose id is also 0 would open the main page.
     */
    private static final long HEADER_ID_0 = 0;

    /**
     * Static so the nested static factory can read it. It is set in the request callback before
     * any row is added.
     */
    private static IndexPage indexPage;

    LinearLayout technicalMessage;
    TextView txtFromSite;

    /**
     * Holds the notice text in case the response arrives before the view exists, so onCreateView
     * can show it then.
     */
    String technicalMessageText = null;

    private ArrayObjectAdapter mRowsAdapter;
    private BackgroundManager mBackgroundManager;

    private PageRowFragmentFactory fragmentFactory;

    /**
     * Adds the fixed main row first, then one row per category in list order. Each header carries
     * the category id that the factory later matches on, and indexPage must already be set.
     */
    private void createRows() {
        HeaderItem header0 = new HeaderItem(HEADER_ID_0, HEADER_NAME_0);
        PageRow row0 = new PageRow(header0);
        mRowsAdapter.add(row0);

        ArrayList<Category> catigories = indexPage.getCategories();

        for (int i=0; i < catigories.size(); i++){
            HeaderItem header = new HeaderItem(catigories.get(i).getId(), catigories.get(i).getTitle());
            PageRow row = new PageRow(header);
            mRowsAdapter.add(row);
        }
    }

    private void loadData(){
        // A fresh, empty adapter is set before the request so the browse list exists while
        // loading. The success callback fills it later.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);

        API.Builder apiIndexPage = new API.Builder(Constants.URL.INDEX).setCallback(new API.Callback() {
            @Override
            public void exec(String messege) {
                Gson gson = new Gson();
                IndexPage.Response response = gson.fromJson(messege, IndexPage.Response.class);
                indexPage = response.message;

                // Covers either order of response and view creation: the notice is shown here only
                // if the views were already found, otherwise onCreateView shows it.
                technicalMessageText = response.tecnical_message;
                if(technicalMessageText != null && technicalMessage != null && txtFromSite != null){
                    technicalMessage.setVisibility(View.VISIBLE);
                    txtFromSite.setText(technicalMessageText);
                }

                createRows();
                // Ends the transition prepared in setupUi, now that the rows are in place.
                startEntranceTransition();
            }
        }).setCallbackError(new API.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                // Runs the handler that setupUi registered, which opens ErrorActivity, and then
                // closes the host activity.
                App.getInstance().getCallbackErrorLoading().exec(error);
                getActivity().finish();
            }
        });

        apiIndexPage.get();

    }

    private void setupUi() {
        // Registered before loadData runs, so a failing request has a handler to call.
        App.getInstance().setCallbackErrorLoading(new API.CallbackError() {
            @Override
            public void exec(VolleyError error) {
                Intent intent = new Intent(App.getInstance().getApplicationContext(), ErrorActivity.class);
                startActivity(intent);
            }
        });

        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        // set fastLane (or headers) background color
        setBrandColor(App.getColorFromSources(R.color.fastlane_background));
        // Set Title
        setTitle(App.getStringFromSources(R.string.app_name));
        // Set Search Listener
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });


        // Holds the entrance animation until the index page arrives; the success callback in
        // loadData starts it.
        prepareEntranceTransition();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupUi();

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());

        fragmentFactory = new PageRowFragmentFactory(mBackgroundManager);
        // From here on, every PageRow gets its content fragment from this factory.
        getMainFragmentRegistry().registerFragment(PageRow.class, fragmentFactory);

        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {

            technicalMessage = view.findViewById(R.id.technicalMessage);
            // Hidden by default and shown only when notice text is already known.
            technicalMessage.setVisibility(View.GONE);

            txtFromSite = view.findViewById(R.id.txtFromSite);

            if(technicalMessageText != null){
                technicalMessage.setVisibility(View.VISIBLE);
                txtFromSite.setText(technicalMessageText);
            }

        } catch (Exception e){}
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setSelectedPosition(0);

    }

    /**
     * Maps a header id back to a page: id 0 gives the films page from the index data, and any
     * other id is looked up in the category list.
     */
    private static class PageRowFragmentFactory extends FragmentFactory {
        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            this.mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;

            // Clears any background left by the previous page.
            mBackgroundManager.setDrawable(null);

            long id = row.getHeaderItem().getId();
            if(id == HEADER_ID_0){
                FilmsPage filmsPage = new FilmsPage();
                filmsPage.setData(indexPage.getIndex().getPage(), null);
                return filmsPage;
            } else {
                // Linear search over the categories. For example, with ids 5, 9 and 12, selecting
                // header 9 stops on the second entry and passes that category to the page.
                for (int i=0; i < indexPage.getCategories().size(); i++){
                    if(indexPage.getCategories().get(i).getId() == id){
                        Category category = indexPage.getCategories().get(i);
                        FilmsPage filmsPage = new FilmsPage();
                        filmsPage.setData(null, category);
                        return filmsPage;
                    }
                }
            }

            // Reached only for an id that matches no category.
            throw new IllegalArgumentException(String.format("Invalid row %s", rowObj));
        }
    }
}
