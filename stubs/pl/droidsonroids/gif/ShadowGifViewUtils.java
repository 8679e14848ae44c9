package pl.droidsonroids.gif;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (a Robolectric shadow) for the native GIF decoder of android-gif-drawable, which only
 * loads on Android devices. Declining every GIF resource makes GifImageView show its drawable as
 * a plain ImageView does.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils")
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        // Library returns true once a GIF loads.
        return false;
    }
}
