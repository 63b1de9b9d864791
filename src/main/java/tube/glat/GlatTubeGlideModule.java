/*
 * Glide configuration that reads image settings from user preferences when Glide builds its
 * instance. A quality flag picks 32-bit ARGB_8888 or 16-bit RGB_565 decoding for both bitmaps and
 * GIFs. Two sizes given in megabytes limit the memory cache and the disk cache kept under the
 * app's internal cache directory.
 */
package tube.glat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import events.EventSource;

import prefs.AppPrefs;

import app.content.UserSettings;

@GlideModule
public class GlatTubeGlideModule extends AppGlideModule {
    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Reading the field runs the static initialization of UserSettings
        EventSource<Integer> userIdNotifier = UserSettings.userIdNotifier;

        // Defaults to false, so images decode as RGB_565 at two bytes per pixel unless the user
        // opts in.
        boolean preferQuality = AppPrefs.userPrefs().getBoolean("prefer_image_quality", false);
        DecodeFormat format = preferQuality ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565;
        RequestOptions requestOptions = new RequestOptions()
                .set(Downsampler.DECODE_FORMAT, format)
                .set(GifOptions.DECODE_FORMAT, format);

        builder.setDefaultRequestOptions(requestOptions);

        int memCacheSizeMb = AppPrefs.userPrefs().getInt("mem_cache_max_size", 100);
        // Megabytes are turned into bytes: the default 100 gives 104,857,600. Settings of 2048 or
        // more overflow int.
        builder.setMemoryCache(new LruResourceCache((1024 * 1024) * memCacheSizeMb));

        int diskCacheSizeMb = AppPrefs.userPrefs().getInt("disk_cache_max_size", 200);
        // The default 200 gives 209,715,200 bytes, stored in the "images_cache" folder.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "images_cache", (1024 * 1024) * diskCacheSizeMb));
    }
}
