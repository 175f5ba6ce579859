/*
 * Extends the leanback transport-control glue with a quality button and, for serials,
 * skip-previous and skip-next buttons, and routes their clicks to two replaceable listener
 * objects. The three actions are created in the constructor and added to the primary row when the
 * superclass asks for primary actions. Clicks are matched by object identity, so only these exact
 * instances reach the listeners, and every other action goes to the superclass. When playback
 * completes, a serial advances through the same next listener the skip-next button uses.
 */
package by.evrodor.movies.Video;

import android.app.Activity;
import android.os.Handler;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

public class VideoKinogoMediaPlayerGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> {
    /**
     * Fixed at construction, so the skip buttons are only added to the row if this is already true
     * when the row is built.
     */
    private boolean isSerial = false;
    private PlaybackControlsRow.SkipPreviousAction mSkipPreviousAction;
    private PlaybackControlsRow.SkipNextAction mSkipNextAction;
    private PlaybackControlsRow.HighQualityAction qualityAction;
    interface OnClickQuality {
        void quality();
    }
    /**
     * A no-op default, so a click before a listener is set does nothing instead of failing.
     */
    private OnClickQuality onClickQuality = new OnClickQuality() {
        @Override
        public void quality() {}
    };
    interface OnClickNextOrPrev {
        void next();
        void prev();
    }

    /**
     * No-op default for skip and auto-advance until the owner supplies real handlers.
     */
    private OnClickNextOrPrev onClickNextOrPrev = new OnClickNextOrPrev() {
        @Override
        public void next() {

        }

        @Override
        public void prev() {

        }
    };

    /**
     * The actions are assigned here, before the caller sets a host, so they exist when the
     * superclass asks for primary actions.
     */
    public VideoKinogoMediaPlayerGlue(Activity context, T impl, boolean isSerial) {
        super(context, impl);
        this.isSerial = isSerial;
        mSkipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(context);
        mSkipNextAction = new PlaybackControlsRow.SkipNextAction(context);
        qualityAction = new PlaybackControlsRow.HighQualityAction(context);
    }

    public boolean isSerial() {
        return this.isSerial;
    }



    public void setOnClickQuality(OnClickQuality onClickQuality) {
        this.onClickQuality = onClickQuality;
    }

    /**
     * Stores the handler shared by both skip buttons and by auto-advance in onPlayCompleted.
     */
    public void setSerial(OnClickNextOrPrev onClickNextOrPrev) {
        this.onClickNextOrPrev = onClickNextOrPrev;
    }

    /**
     * Compares references, not equality, so only the instances created in the constructor are
     * matched.
     */
    private void dispatchAction(Action action) {
        if (action == mSkipNextAction) {
            this.onClickNextOrPrev.next();
        } else if (action == mSkipPreviousAction) {
            this.onClickNextOrPrev.prev();
        } else if (action == qualityAction) {
            this.onClickQuality.quality();
        }
    }

    private boolean shouldDispatchAction(Action action) {
        return action == mSkipPreviousAction || action == mSkipNextAction || action == qualityAction;
    }

    @Override
    public void onActionClicked(Action action) {
        // Custom actions return early so the superclass never sees them.
        if (shouldDispatchAction(action)) {
            dispatchAction(action);
            return;
        }
        // Super class handles play/pause and the remaining built-in actions.
        super.onActionClicked(action);
    }

    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter adapter) {
        // Order matters, super.onCreatePrimaryActions() will create the play / pause action.
        super.onCreatePrimaryActions(adapter);
        // The quality button comes right after play/pause and is always shown, while the skip pair
        // appears only for serials.
        adapter.add(qualityAction);
        if (isSerial) {
            adapter.add(mSkipPreviousAction);
            adapter.add(mSkipNextAction);
        }
    }

    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter adapter) {
        // No secondary actions are shown.
    }

    private ArrayObjectAdapter getPrimaryActionsAdapter() {
        if (getControlsRow() == null) {
            return null;
        }
        return (ArrayObjectAdapter) getControlsRow()
                .getPrimaryActionsAdapter();
    }

    private ArrayObjectAdapter getSecondaryActionsAdapter() {
        if (getControlsRow() == null) {
            return null;
        }
        return (ArrayObjectAdapter) getControlsRow()
                .getSecondaryActionsAdapter();
    }

    /**
     * Looks in the primary row first and then the secondary row, then notifies a one-item range at
     * the found index so only that button is redrawn; an action found in neither row is ignored.
     */
    private void notifyActionChanged(PlaybackControlsRow.MultiAction action) {
        int index;
        index = getPrimaryActionsAdapter() != null ? getPrimaryActionsAdapter().indexOf(action) : -1;
        if (index >= 0) {
            getPrimaryActionsAdapter().notifyArrayItemRangeChanged(index, 1);
        } else {
            if (getSecondaryActionsAdapter() != null) {
                index = getSecondaryActionsAdapter().indexOf(action);
                if (index >= 0) {
                    getSecondaryActionsAdapter().notifyArrayItemRangeChanged(index, 1);
                }
            }
        }
    }

    /**
     * Re-runs the superclass play-state handling so the play/pause icon matches the player after a
     * programmatic play().
     */
    public void updatePlayActionState() {
        onPlayStateChanged();
    }

    /**
     * Created on the thread that builds the glue, so posted work runs on that thread's looper.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onPlayCompleted() {
        super.onPlayCompleted();
        // Posting defers the switch until the superclass completion handling has returned, instead
        // of loading a new source from inside it.
        mHandler.post(new Runnable() { // A serial moves on to the next episode when one completes.
            @Override
            public void run() {
                if (isSerial) {
                    onClickNextOrPrev.next();
                }
            }
        });
    }
}
