/*
 * A plain fragment that the leanback browse screen can host as a page: it hands its
 * MainFragmentAdapter to the BrowseFragment and shows an ObjectAdapter through one
 * VerticalGridPresenter grid. The presenter must be set before the view is created, because
 * onViewCreated builds the grid view holder from it. Adapter, selected position and click listener
 * may come before or after that; they are stored and applied once the holder exists, and again on
 * every rebind. The loading flag is only kept here for callers to read and set.
 */
package by.evrodor.movies;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.VerticalGridPresenter;

/**
 * A page of the browse screen that shows its adapter in a VerticalGridPresenter grid.
 */
public class GridFragment extends Fragment implements BrowseFragment.MainFragmentAdapterProvider {
    /**
     * Created together with the fragment, so the browse host gets the same adapter object every
     * time it asks.
     */
    private final BrowseFragment.MainFragmentAdapter<GridFragment> mMainFragmentAdapter =
            new BrowseFragment.MainFragmentAdapter<>(this);
    private ObjectAdapter mAdapter;
    private VerticalGridPresenter mGridPresenter;
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    /**
     * Kept so a listener set before the presenter still reaches it when setGridPresenter runs.
     */
    private OnItemViewClickedListener mOnItemViewClickedListener;
    /**
     * -1 means there is no selection to restore; any other value is reapplied each time
     * updateAdapter binds the grid.
     */
    private int mSelectedPosition = -1;
    private boolean mLoading = false;

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        mGridPresenter = gridPresenter;
        // Passes the stored listener, which is null if none was set yet.
        mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Without a view holder or a bound adapter the position is only stored; updateAdapter
        // applies it right after binding.
        if (mGridViewHolder != null && mGridViewHolder.getGridView().getAdapter() != null) {
            mGridViewHolder.getGridView().setSelectedPosition(position);
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup gridDock = view.findViewById(R.id.browse_grid_dock);
        // Requires setGridPresenter to have been called first; with a null presenter this line
        // throws.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        // Binds an adapter that was set before the view existed.
        updateAdapter();
        // Lets the browse host know this page's view now exists.
        mMainFragmentAdapter.getFragmentHost().notifyViewCreated(mMainFragmentAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the holder gone, later setAdapter and setSelectedPosition calls only store their
        // values until a new view is created.
        mGridViewHolder = null;
    }

    private void updateAdapter() {
        if (mGridViewHolder != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
            if (mSelectedPosition != -1) {
                mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
            }
        }
    }
}
