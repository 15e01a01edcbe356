/*
 * Drives FullScreenActivity under Robolectric against Host's loopback image server. Each test
 * opens the activity for one image URL, clicks a button and checks what reached the system
 * services and the snackbar. A set wallpaper is read back through the DeviceWallpaperService
 * shadow. Downloads are read through Robolectric's download manager shadow, whose requests extract
 * to LegacyStorageRequest. Robolectric records a permission request but never answers it, so the
 * download tests deliver the permission result by hand.
 */
package com.pelbevio.wallpaperstwdgame;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    /**
     * Launches with the activity's own startIntent for a Wallpaper of that URL; Host.start creates
     * Picasso's provider before the activity is built.
     */
    private FullScreenActivity open(String url) {
        Context app = RuntimeEnvironment.getApplication();
        return Host.start(FullScreenActivity.class, FullScreenActivity.Companion.startIntent(app, new Wallpaper(url)));
    }

    private static ShadowDownloadManager downloads(FullScreenActivity full) {
        return shadowOf((DownloadManager) full.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void setGivesTheShownImageAtDisplaySize() throws Exception {
        FullScreenActivity full = open(Host.imageUrl("a.png"));
        // Waits until Picasso has put the served bitmap in the view, so the click acts on the
        // loaded image and not on an empty view.
        Host.idleUntil(() -> Host.showsServedImage(full.findViewById(R.id.fullPhoto)));
        full.findViewById(R.id.btnSet).performClick();
        DeviceWallpaperService wallpapers = Shadow.extract(full.getSystemService(Context.WALLPAPER_SERVICE));
        DisplayMetrics display = new DisplayMetrics();
        full.getWindowManager().getDefaultDisplay().getMetrics(display);
        // The served image is 8 by 8, so it must come back scaled to the display's pixel size,
        // with its corner pixel still red.
        assertEquals(display.widthPixels, wallpapers.wallpaper.getWidth());
        assertEquals(display.heightPixels, wallpapers.wallpaper.getHeight());
        assertEquals(Color.RED, wallpapers.wallpaper.getPixel(0, 0));
        assertEquals(full.getString(R.string.wallpapers_is_set), Host.snackbarText(full));
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesTheUrl() throws Exception {
        // The slash is encoded, yet the expected destination below keeps only the last segment,
        // a.png, as the file name under Wallpapers.
        String url = Host.imageUrl("img%2Fa.png");
        FullScreenActivity full = open(url);
        full.findViewById(R.id.btnDownload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(full).getLastRequestedPermission();
        // The activity must ask with request code 1, and the test answers with that same code.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, downloads(full).getRequestCount());
        // Nothing answers the request under Robolectric, so the grant is delivered by calling the
        // callback directly; only then may a download be enqueued.
        full.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertEquals(1, downloads(full).getRequestCount());
        // Extracting gives the LegacyStorageRequest shadow, whose destination lies under the
        // external storage root.
        LegacyStorageRequest request = Shadow.extract(downloads(full).getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Wallpapers/a.png").getPath(), request.getDestination().getPath());
        assertEquals(full.getString(R.string.downloading_wallpapers), Host.snackbarText(full));
    }

    @Test
    public void refusedStorageShowsWhyAndEnqueuesNothing() throws Exception {
        FullScreenActivity full = open(Host.imageUrl("a.png"));
        full.findViewById(R.id.btnDownload).performClick();
        // Android delivers empty arrays when a request is interrupted; neither that call nor the
        // denial after it may enqueue a download.
        full.onRequestPermissionsResult(1, new String[0], new int[0]);
        full.onRequestPermissionsResult(1, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
        assertEquals(0, downloads(full).getRequestCount());
        assertEquals(full.getString(R.string.permission_track_not_granted), Host.snackbarText(full));
    }
}
