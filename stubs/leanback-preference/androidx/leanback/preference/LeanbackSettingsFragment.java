/*
 * Stand-in for androidx.leanback.preference (not served by a registry): a settings fragment that
 * shows its preference fragments in its own view. Written from the app's own calls.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {
    private final int mContainerId = View.generateViewId();

    /**
     * Called when the fragment is first created; it starts the first preference fragment.
     */
    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(mContainerId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public void startPreferenceFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(mContainerId, fragment).commit();
    }
}
