/*
 * Caches views by resource id so repeated lookups skip findViewById.
 */
package by.evrodor.movies.Utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Simple utility to help with caching resources.
 */
public class ResourceCache {

    private final SparseArray<View> mCachedViews = new SparseArray<View>();

    public <ViewType extends View> ViewType getViewById(View rootView, int resourceId) {
        // Later calls return the cached view for an id whatever rootView is passed.
        View view = mCachedViews.get(resourceId, null);
        if (view == null) {
            view = rootView.findViewById(resourceId);
            mCachedViews.put(resourceId, view);
        }
        return (ViewType) view;
    }
}
