/*
 * Host activity for the main screen: it sets the layout, starts ads initialization and configures
 * the shared image loader. The ads callback only raises App.isInitAds, so other code can check
 * whether ads are ready. Images show a loading placeholder and use an error image for empty or
 * failed URIs. They are cached on disk but not in memory and decoded as ARGB_8888.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PageKinogo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_kinogo);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                App.isInitAds = true;
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.preloader_gif_blue)
                .showImageForEmptyUri(R.drawable.error_image)
                .showImageOnFail(R.drawable.error_image)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options).build();
        // The loader singleton must be initialized before any screen displays images through it.
        ImageLoader.getInstance().init(config);

    }

}
