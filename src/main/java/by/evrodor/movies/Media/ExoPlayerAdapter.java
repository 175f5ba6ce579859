/*
 * Bridges ExoPlayer to leanback's PlayerAdapter so a playback glue can drive it: the glue calls
 * play, pause, seekTo and the getters, and each ExoPlayer listener event becomes the matching
 * callback. setDataSource swaps in a progressive source and prepares it; the first STATE_READY
 * afterwards marks the adapter prepared and reports the duration. While attached to a
 * SurfaceHolderGlueHost, the surface's life sets and clears the player's video surface. A runnable
 * on the handler pushes position and buffer updates every UPDATE_PERIOD ms while progress updating
 * is on, and detaching stops it and releases the player for good.
 */
package by.evrodor.movies.Media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Leanback PlayerAdapter over ExoPlayer: plays one progressive source at a time and reports its
 * state to the glue's callback.
 */
public class ExoPlayerAdapter extends PlayerAdapter {
    /**
     * Milliseconds between progress pushes, about one frame at 60 fps.
     */
    private static final int UPDATE_PERIOD = 16;

    private final Context mContext;
    private final ExoPlayer mPlayer;
    /**
     * Built without a looper argument, so it runs on the looper of the thread that constructs the
     * adapter.
     */
    private final Handler mHandler = new Handler();
    private SurfaceHolderGlueHost mSurfaceHolderGlueHost;
    /**
     * True from the first STATE_READY after a source is set until setDataSource or detach clears
     * it; it gates the one-time prepared and duration callbacks.
     */
    private boolean mPrepared = false;

    /**
     * Reposts itself after each run, so once started it repeats until setProgressUpdatingEnabled
     * removes it.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            getCallback().onCurrentPositionChanged(ExoPlayerAdapter.this);
            getCallback().onBufferedPositionChanged(ExoPlayerAdapter.this);
            mHandler.postDelayed(this, UPDATE_PERIOD);
        }
    };

    public ExoPlayerAdapter(Context context) {
        mContext = context;
        mPlayer = new ExoPlayer.Builder(context).build();
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Only the first READY after preparing reports prepared and duration; later READY
                // states, such as after a seek has rebuffered, skip both.
                if (state == Player.STATE_READY && !mPrepared) {
                    mPrepared = true;
                    getCallback().onPreparedStateChanged(ExoPlayerAdapter.this);
                    getCallback().onDurationChanged(ExoPlayerAdapter.this);
                }
                // Sent on every state change, so buffering is reported as off for any state other
                // than BUFFERING.
                getCallback().onBufferingStateChanged(ExoPlayerAdapter.this, state == Player.STATE_BUFFERING);
                getCallback().onPlayStateChanged(ExoPlayerAdapter.this);
                // ENDED also reached onPlayStateChanged just above, and isPlaying returns false
                // for it.
                if (state == Player.STATE_ENDED) {
                    getCallback().onPlayCompleted(ExoPlayerAdapter.this);
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // play and pause change playWhenReady, so their effect reaches the glue through
                // this event.
                getCallback().onPlayStateChanged(ExoPlayerAdapter.this);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                                Player.PositionInfo newPosition, int reason) {
                // Seeks and other jumps report the new position at once instead of waiting for the
                // next progress tick.
                getCallback().onCurrentPositionChanged(ExoPlayerAdapter.this);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                getCallback().onVideoSizeChanged(ExoPlayerAdapter.this, videoSize.width, videoSize.height);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // ExoPlayer's errorCode and message go straight through as the callback's code and
                // text.
                getCallback().onError(ExoPlayerAdapter.this, error.errorCode, error.getMessage());
            }
        });
    }

    public void setAudioStreamType(int streamType) {
        // Maps a stream type such as AudioManager.STREAM_MUSIC to usage and content type; the
        // false argument leaves audio focus unhandled by the player.
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(Util.getAudioUsageForStreamType(streamType))
                .setContentType(Util.getAudioContentTypeForStreamType(streamType))
                .build(), false);
    }

    public void setDataSource(Uri uri) {
        // A new source voids the old prepared state, so the glue is told it is unprepared until
        // the new source reaches READY.
        if (mPrepared) {
            mPrepared = false;
            getCallback().onPreparedStateChanged(this);
        }
        // ProgressiveMediaSource reads a single media file rather than an adaptive manifest;
        // DefaultDataSource opens http(s), file and content uris.
        mPlayer.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(mContext))
                .createMediaSource(MediaItem.fromUri(uri)));
        // Starts loading only; playback begins when play sets playWhenReady.
        mPlayer.prepare();
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        // Hosts of any other type get no surface callback, so no video surface is ever set for
        // them.
        if (host instanceof SurfaceHolderGlueHost) {
            mSurfaceHolderGlueHost = (SurfaceHolderGlueHost) host;
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // Set on every creation, which also covers a surface recreated after the view
                    // comes back.
                    mPlayer.setVideoSurface(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Clears the surface before it goes away so the player does not keep rendering
                    // into it.
                    mPlayer.setVideoSurface(null);
                }
            });
        }
    }

    @Override
    public void onDetachedFromHost() {
        // Unregisters the callback so the host no longer calls into the player after release.
        if (mSurfaceHolderGlueHost != null) {
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(null);
            mSurfaceHolderGlueHost = null;
        }
        setProgressUpdatingEnabled(false);
        mPrepared = false;
        // Release is final: mPlayer is final and never rebuilt, so this adapter cannot play again
        // after detach.
        mPlayer.release();
    }

    @Override
    public void play() {
        mPlayer.play();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void seekTo(long positionInMs) {
        mPlayer.seekTo(positionInMs);
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = mPlayer.getDuration();
        // ExoPlayer gives C.TIME_UNSET while the duration is unknown; it is mapped to -1 for
        // callers.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getBufferedPosition() {
        return mPlayer.getBufferedPosition();
    }

    @Override
    public boolean isPlaying() {
        int state = mPlayer.getPlaybackState();
        // Counts as playing when a source is loaded, not finished, and play was requested, so a
        // buffering player with playWhenReady still counts.
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && mPlayer.getPlayWhenReady();
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Removing first keeps at most one runnable queued, so enabling twice does not double the
        // update rate.
        mHandler.removeCallbacks(mProgressRunnable);
        if (enabled) {
            mHandler.post(mProgressRunnable);
        }
    }
}
