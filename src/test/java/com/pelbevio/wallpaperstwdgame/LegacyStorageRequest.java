// Stands in for the legacy storage rule that a device applies to this app's targetSdk 28: any folder of external storage.
package com.pelbevio.wallpaperstwdgame;

import android.app.DownloadManager;
import android.os.Environment;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Replaces Robolectric's request shadow, so Shadow.extract on a DownloadManager.Request gives this
 * class.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // dirType is used as a folder name under the storage root, so "Wallpapers" gives
        // root/Wallpapers; the folder is created first.
        File folder = new File(Environment.getExternalStorageDirectory(), dirType);
        folder.mkdirs();
        // Records subPath under that folder as the destination that getDestination then gives.
        setDestinationFromBase(folder, subPath);
        // Returns the real request so calls chain as they do on the framework.
        return request;
    }
}
