/*
 * Shows an error screen: it inflates the error layout and adds a new BrowseErrorFragment into its
 * fragment container once, when the activity is created.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.os.Bundle;

public class ErrorActivity extends Activity {

    private static final String TAG = ErrorActivity.class.getSimpleName();
    private BrowseErrorFragment mErrorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_kinogo_error);

        mErrorFragment = new BrowseErrorFragment();
        getFragmentManager().beginTransaction().add(R.id.page_list_fragment_error, mErrorFragment)
                .commit();
    }
}
