// Stands in for the device's wallpaper service, which Robolectric on SDK 35 can't give: keeps the bitmap it is set to.
package com.pelbevio.wallpaperstwdgame;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class DeviceWallpaperService {
    /**
     * Last bitmap set, read by tests; null until setBitmap runs.
     */
    Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        // Keeps the full image as given; the crop hint, backup flag and which are ignored.
        wallpaper = fullImage;
        return 1;
    }
}
