/*
 * Shows the details screen. Only on a fresh start, with no saved state (which already holds the
 * fragment), it creates the details fragment, passes it the launching intent's extras as
 * arguments, and puts it into the details_fragment container.
 */
package by.evrodor.movies.Details;

import android.app.Activity;
import android.os.Bundle;

import by.evrodor.movies.R;

public class DetailViewKinogoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view_kinogo);

        if (savedInstanceState == null) {
            DetailsVideoKinogoFragment detailsFragment = new DetailsVideoKinogoFragment();
            detailsFragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .replace(R.id.details_fragment, detailsFragment)
                    .commit();
        }
    }

}
