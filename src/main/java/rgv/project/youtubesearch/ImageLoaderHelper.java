/*
 * Configures Universal Image Loader's process-wide singleton with memory and disk caching on by
 * default, so that later displayImage calls in the adapters can show thumbnails. init must run
 * before any of those calls.
 */
package rgv.project.youtubesearch;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader's singleton, which every adapter and dialog uses to show
 * thumbnails.
 */
public class ImageLoaderHelper {

    private Context context;

    public ImageLoaderHelper(Context context) {
        this.context = context;
    }

    public void init() {
        // A second call returns here, so repeated calls from activities or tests keep the first
        // configuration.
        if (ImageLoader.getInstance().isInited()) return;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The application context is used so that the long-lived singleton holds no activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }
}
