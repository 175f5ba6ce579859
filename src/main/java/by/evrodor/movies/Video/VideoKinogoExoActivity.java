/*
 * Hosts the ExoPlayer-based playback fragment and hands it the launching intent's extras. When the
 * fragment reports its first play, a rewarded ad is loaded; once it has loaded, a five-second
 * countdown appears, then playback pauses and the ad is shown. Playback resumes when the ad closes
 * or can't be shown. Leaving with back returns the season, episode and resume position to the
 * caller as the activity result.
 */
package by.evrodor.movies.Video;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import by.evrodor.movies.App;
import by.evrodor.movies.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/*
 * Activity for playback. Hosts the player fragment and shows a rewarded ad after the first play.
 */
public class VideoKinogoExoActivity extends Activity {

    public static final String TAG = VideoKinogoExoActivity.class.getSimpleName();



    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    VideoKinogoWithExoPlayerFragment fragment = null;
    TextView adsTime;
    /**
     * Countdown before the ad, kept so onDestroy can cancel it.
     */
    CountDownTimer adsTimer;


    /**
     * Static, so it outlives a single activity instance; loadRewardedAd replaces it only when it
     * is missing or not loaded.
     */
    private static RewardedAd rewardedAd;

    private void loadRewardedAd() {
        // When an ad is already loaded, nothing happens here, so no countdown starts.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {

            rewardedAd = new RewardedAd(getApplicationContext()
                    , AD_UNIT_ID);

            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {

                    adsTime.setVisibility(View.VISIBLE);

                    adsTimer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {

                            // Rounds up to whole seconds: with 4999 ms left it shows 5, and with
                            // 999 ms it shows 1.
                            long sec = (millisUntilFinished / 1000) + 1;
                            adsTime.setText(
                                    "Реклама начнётся через: " + sec
                            );

                        }

                        public void onFinish() {
                            adsTime.setVisibility(View.GONE);
                            if (fragment != null) {
                                // Playback pauses before the ad takes the screen.
                                fragment.pauseMedia();
                            }


                            showRewardedVideo();
                        }
                    }.start();




                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }


    private void showRewardedVideo() {


        // Shows the ad only if it is still loaded. Playback is resumed in onRewardedAdClosed, or
        // at once when the ad can't be shown.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed() {
                    if (fragment != null) {
                        fragment.playMedia();
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    if (fragment != null) {
                        fragment.playMedia();
                    }
                }
            };
            // The ad is shown on the app's current activity.
            rewardedAd.show(App.getCurrentActivity(),  adCallback);
        } else if (fragment != null) {
            fragment.playMedia();
        }
    }


    /**
     * Reports where playback stopped instead of running the default back handling; the caller gets
     * the season and episode indexes plus the position in seconds.
     */
    @Override
    public void onBackPressed() {


        Intent intent = new Intent();
        intent.putExtra("sezon", fragment.seazonInd);
        intent.putExtra("seria", fragment.currentSerialIndex);
        long lastTime = 0;
        try {

            // Position and duration are cut to whole seconds, so 125400 ms becomes 125. A position
            // that has reached the duration, or any exception while reading the player, leaves
            // lastTime at 0.
            long position = VideoKinogoWithExoPlayerFragment.mMediaPlayerGlue.getCurrentPosition() / 1000;//time in seconds
            if (position < VideoKinogoWithExoPlayerFragment.mMediaPlayerGlue.getDuration() / 1000) {
                lastTime = position;
            }

        } catch (Exception ex) {


        }

        intent.putExtra("last_time", lastTime);

        setResult(Activity.RESULT_OK, intent);


        finish();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_video_example);

        adsTime = findViewById(R.id.startAds);
        // Hidden until an ad has loaded.
        adsTime.setVisibility(View.GONE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        fragment = new VideoKinogoWithExoPlayerFragment();
        fragment.setArguments(getIntent().getExtras());


        // The ad path starts only after the fragment reports its first play.
        fragment.setOnFirstPlay(new VideoKinogoWithExoPlayerFragment.OnFirstPlay() {
            @Override
            public void exec() {
                loadRewardedAd();
            }
        });


        transaction.add(R.id.videoFragment, fragment,
                VideoKinogoWithExoPlayerFragment.TAG);
        transaction.commit();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running would pause and show the ad over another screen.
        if (adsTimer != null) adsTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Called on every resume once the fragment exists.
        if (fragment != null)
            fragment.watchContinue();

    }

}
