package com.elbelix.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.purple.silk.ThemeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts ThemeActivity as Android does, and serves the theme server stand-in's folder
 * (stubs/server) on the address that the build points the app at.
 */
final class TestSupport {

    /**
     * One server at a time, since every server binds the same port. A test that starts a second
     * server must stop the first.
     */
    private static HttpServer server;

    static void serveThemes() throws Exception {
        // theme.url is a system property set by the build. The server binds that address's host
        // and port.
        URI address = URI.create(System.getProperty("theme.url"));
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            // Request paths map into stubs/server, relative to the working directory.
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body, while 0 would start a chunked
            // reply. So an empty file gives 200 with no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** From now on the connection drops halfway through the theme list. */
    static void dropDownloads() {
        server.removeContext("/");
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(new File("stubs/server/themes.json").toPath());
            // Length 0 starts a chunked reply, so half the body can go out before the exchange
            // fails.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            // The throw leaves the reply unfinished, so the client gets a cut-off list.
            throw new IOException("dropped");
        });
    }

    static void stopServer() {
        if (server != null) server.stop(0);
        server = null;
    }

    static ThemeActivity start(Intent intent) {
        // The launcher's package and action are static: no list is loaded before this start.
        ThemeApiCall._PACKAGENAME = null;
        ThemeApiCall._THEMEACTION = null;
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
    }

    static ThemeActivity start() {
        return start(null);
    }

    /** Starts with the stand-in serving the theme list and waits until the list is loaded. */
    static ThemeActivity startLoaded(Intent intent) throws Exception {
        serveThemes();
        ThemeActivity activity = start(intent);
        GridView grid = activity.findViewById(R.id.gv_more_themes);
        waitUntil(() -> grid.getCount() > 0);
        return activity;
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due. No real time passes.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a real 10 ms sleep, about 10 s in all. This lets work off the main
        // thread finish, and each round then runs the due main-looper tasks.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    /** Makes an app answer this address, as a store or browser would. */
    static void answer(String address) {
        // Only an ACTION_VIEW intent for this exact address resolves. Other intents fail only once
        // checkActivities(true) is set.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.store";
        info.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), info);
    }
}
