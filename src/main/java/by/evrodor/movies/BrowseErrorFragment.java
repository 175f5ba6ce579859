/*
 * Fills a leanback error screen in onCreate with the app name as title, an error image, the
 * loading-failed message and a dismiss button whose click finishes the hosting activity.
 */
package by.evrodor.movies;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.ErrorFragment;

/**
 * Tells that loading failed; its button closes the error screen.
 */
public class BrowseErrorFragment extends ErrorFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));
        setImageDrawable(getResources().getDrawable(R.drawable.error_image, null));
        setMessage(getString(R.string.error_loading));
        setDefaultBackground(true);
        setButtonText(getString(R.string.error_dismiss));
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity, not only removing this fragment, closes the whole screen
                // that hosts the error.
                getActivity().finish();
            }
        });
    }
}
