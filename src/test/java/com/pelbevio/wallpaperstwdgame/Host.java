/*
 * Helpers shared by the Robolectric tests. imageUrl lazily starts one loopback HTTP server that
 * answers every path with the same 8 by 8 red PNG, and later calls reuse it. start launches an
 * activity once Picasso's content provider exists. idleUntil and snackbarText advance the main
 * looper, so that work posted to it becomes visible to the checks.
 */
package com.pelbevio.wallpaperstwdgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;

/** What the tests share: a loopback server of one red PNG, Picasso's provider as the system creates it, the main looper. */
final class Host {
    private static HttpServer server;

    static String imageUrl(String path) throws IOException {
        if (server == null) {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, 0xFF0000);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // Port 0 lets the system pick a free port, which getAddress reports when each URL is
            // built; backlog 0 asks for the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // A single context at "/" answers every path, so the path in a URL only tells tests
            // apart; the same PNG bytes are written in full each time.
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, png.size());
                png.writeTo(exchange.getResponseBody());
                exchange.close();
            });
            server.start();
        }
        // The path is appended as given, so an escape such as %2F stays in the URL.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + path;
    }

    /** Starts the activity as the system does, once Picasso's provider is created. */
    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // Picasso takes its context from this provider, so it must be created before the activity
        // asks Picasso for an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelbevio.wallpaperstwdgame.com.squareup.picasso");
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper, Picasso's deliveries included, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each 50 ms of looper time and a 10 ms real sleep, about 5 s of wall
        // time, so Picasso's background threads can deliver.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** Picasso sets a bitmap only once the served image has loaded: no view has a placeholder. */
    static boolean showsServedImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    static String snackbarText(Activity activity) {
        // Idles first so a posted snackbar show has run; gives null when the activity has no
        // snackbar text view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
