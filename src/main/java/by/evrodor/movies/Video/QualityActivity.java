/*
 * Shows the settings layout and places a SettingsQualityFragment in it, handing over the launching
 * intent's extras as the fragment's arguments.
 */
package by.evrodor.movies.Video;

import android.app.Activity;
import android.os.Bundle;

import by.evrodor.movies.R;

public class QualityActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_quality_fragment);
        // Only on a first start; after recreation the fragment manager restores the fragment
        // itself.
        if(savedInstanceState == null) {
            SettingsQualityFragment fragment = new SettingsQualityFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settingsQualityFragment, fragment)
                    .commit();
        }
    }


}
