/*
 * Launches MainActivity the way the launcher would, over a Firestore collection written as a
 * temporary JSON file of loopback image URLs, and checks the grid it fills. start writes
 * wallpaper.json, points the stub's firestore.dir property at the folder and resolves the launch
 * intent, so the manifest's launcher activity is checked too. The tests cover the grid with its
 * full-width ad rows, the toast and empty grid when the collection cannot be read, and a click
 * leading to FullScreenActivity with the tapped image's URL.
 */
package com.pelbevio.wallpaperstwdgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fresh folder per test, so one test's wallpaper.json never reaches another.
     */
    @Rule public TemporaryFolder firestore = new TemporaryFolder();

    /** Starts the app over a "wallpaper" collection of that many documents, none: no collection. */
    private MainActivity start(int wallpapers) throws Exception {
        StringBuilder json = new StringBuilder("[");
        // For 2 this builds [{"url":".../0.png"},{"url":".../1.png"}], one document per wallpaper,
        // each with its own image path.
        for (int i = 0; i < wallpapers; i++) json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(Host.imageUrl(i + ".png")).append("\"}");
        // With 0 no file is written, so the collection read fails instead of giving an empty list.
        if (wallpapers > 0) Files.writeString(firestore.newFile("wallpaper.json").toPath(), json + "]");
        // A system property outlives the test, so each start sets it again.
        System.setProperty("firestore.dir", firestore.getRoot().getPath());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Host.start(MainActivity.class, launch);
    }

    @Test
    public void startShowsEachWallpaperWithAdRows() throws Exception {
        MainActivity main = start(23);
        assertTrue(main.getApplication() instanceof App);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        // Position 0 is an ad row, so position 1 is the first wallpaper; waiting for its image
        // means Picasso has delivered.
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null
                && Host.showsServedImage(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivWallpaper)));
        // 23 wallpapers plus ad rows at positions 0 and 22 make 25 items.
        assertEquals(25, grid.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // Ad rows span all 3 columns and every other item spans 1.
        for (int i = 0; i < 25; i++) assertEquals(i == 0 || i == 22 ? 3 : 1, spans.getSpanSize(i));
        assertEquals(R.id.adView, grid.findViewHolderForAdapterPosition(0).itemView.getId());
        // Position 22 is off screen at first, so it is scrolled into view before its holder can be
        // found.
        grid.scrollToPosition(22);
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(22) != null);
        assertEquals(R.id.adView, grid.findViewHolderForAdapterPosition(22).itemView.getId());
    }

    @Test
    public void failedReadShowsToastAndEmptyGrid() throws Exception {
        MainActivity main = start(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.internet_connection_bad), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void clickOpensThatWallpaperFullScreen() throws Exception {
        MainActivity main = start(2);
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        Host.idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), open.getComponent().getClassName());
        // Position 1 holds the first wallpaper, so the intent must carry 0.png's URL.
        assertEquals(Host.imageUrl("0.png"), open.getStringExtra("url"));
        // Starting the intent the click produced shows that it alone is enough to load the image.
        FullScreenActivity full = Host.start(FullScreenActivity.class, open);
        Host.idleUntil(() -> Host.showsServedImage(full.findViewById(R.id.fullPhoto)));
    }
}
