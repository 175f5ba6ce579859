/*
 * Shows a leanback settings panel that is either a video quality picker or the general settings
 * screen, chosen by whether the arguments carry a qualities object. The picker fragment inflates
 * the qualities resource and adds one row per quality, marking the selected one with a check;
 * clicking a row saves its key as settings_quality in the default shared preferences and closes
 * the activity. Without qualities, a plain preference fragment inflates the settings resource, and
 * nested screens open another such fragment rooted at the screen's key.
 */
package by.evrodor.movies.Video;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import by.evrodor.movies.App;
import by.evrodor.movies.R;

import com.example.movieclasses.Classes.Qualities;

public class SettingsQualityFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
    /**
     * Argument keys written by the builders and read back by both inner fragments in
     * onCreatePreferences.
     */
    private static final String PREFERENCE_ROOT = "root";
    private static final String PREFERENCE_RESOURCE_ID = "preferenceResource";
    /**
     * Holds the initial screen chosen in onPreferenceStartInitialScreen; findPreference reads from
     * it, so it must be set before lookups.
     */
    private PreferenceFragment mPreferenceFragment;

    private PreferenceFragment buildPreferenceFragment(int resId, String root) {
        PreferenceFragment fragment = new PrefFragment();
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, resId);
        args.putString(PREFERENCE_ROOT, root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The qualities are handed over by setter and in the arguments bundle, from which a fragment
     * restored after recreation reads them.
     */
    private PreferenceFragment buildPreferenceQualityFragment(Qualities qualities, int resId, String root) {
        PrefQualityFragment fragment = new PrefQualityFragment();
        fragment.setQualities(qualities);
        Bundle args = new Bundle();
        args.putInt(PREFERENCE_RESOURCE_ID, resId);
        args.putString(PREFERENCE_ROOT, root);
        args.putSerializable("qualities", qualities);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return mPreferenceFragment.findPreference(key);
    }

    /**
     * Returning false reports fragment-typed preferences as not handled here.
     */
    @Override
    public boolean onPreferenceStartFragment(
            PreferenceFragment caller, Preference pref) {
        return false;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        Qualities qualities = (Qualities) getArguments().getSerializable("qualities");
        if (qualities != null)
            mPreferenceFragment = buildPreferenceQualityFragment(qualities, R.xml.qualities, null);
        else
            mPreferenceFragment = buildPreferenceFragment(R.xml.settings, null);
        startPreferenceFragment(mPreferenceFragment);
    }

    /**
     * Nested screens always come from the settings resource, rooted at the clicked screen's key;
     * true marks the click handled.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller,
                                           PreferenceScreen pref) {
        startPreferenceFragment(buildPreferenceFragment(R.xml.settings,
                pref.getKey()));
        return true;
    }

    public static class PrefFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {

            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);

            // Without a root key the whole resource is added; with one, only the subtree under
            // that key becomes the screen.
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }
        }


        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            return super.onPreferenceTreeClick(preference);
        }

    }

    public static class PrefQualityFragment extends LeanbackPreferenceFragment {
        Qualities qualities;

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {

            String root = getArguments().getString(PREFERENCE_ROOT, null);
            int prefResId = getArguments().getInt(PREFERENCE_RESOURCE_ID);
            // Qualities come from the arguments, so a restored fragment has them even though the
            // setter was never called on it.
            qualities = (Qualities) getArguments().getSerializable("qualities");
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }


            final PreferenceScreen screen = getPreferenceScreen();
            // Each quality string is both key and title stem: qualities 360 and 720 with 720
            // selected give rows 360p and 720p, with only the 720 row checked. Using the raw
            // string as key lets scrollToPreference find the selected row.
            for (int i = 0; i < qualities.getQualities().size(); i++) {
                Preference preference = new Preference(screen.getContext());
                preference.setKey(qualities.getQualities().get(i));
                preference.setTitle(qualities.getQualities().get(i) + "p");
                int res = R.drawable.no_check;
                if (qualities.getQualities().get(i).equals(qualities.getSelected()))
                    res = R.drawable.check;
                preference.setIcon(res);

                screen.addPreference(preference);
            }
            scrollToPreference(qualities.getSelected());
        }


        @Override
        public boolean onPreferenceTreeClick(Preference preference) {

            // Any click in this screen counts as a choice: the clicked key is written with a
            // synchronous commit, so it is stored before the activity closes.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext()).edit();
            edit.putString("settings_quality", preference.getKey());
            edit.commit();

            getActivity().finish();


            return super.onPreferenceTreeClick(preference);
        }

        public void setQualities(Qualities qualities) {
            this.qualities = qualities;
        }
    }
}
