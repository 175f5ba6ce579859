/*
 * Shows the search screen from activity_search and hands every Back press to the SearchFragment
 * found in that layout.
 */
package by.evrodor.movies.Search;

import android.app.Activity;
import android.os.Bundle;

import by.evrodor.movies.R;

/**
 * Hosts SearchFragment. Back moves focus to the speech orb, which closes search.
 */
public class SearchActivity extends Activity {
    private SearchFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so whether the screen closes depends entirely on
        // what onBack does.
        mFragment.onBack();
    }
}
