/*
 * Stand-in for androidx.leanback.preference's preference fragment: a PreferenceFragment whose
 * screen and fragment starts go to the LeanbackSettingsFragment that holds it.
 */
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
