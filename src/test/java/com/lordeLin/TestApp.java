/*
 * Gives the tests one way to start the app, reach the current React context and its modules,
 * record device events, wait on the main looper and run an HTTP file server. Everything goes
 * through MainActivity's static fields, so start must run before reactContext, module or listen.
 * An event list sees only events from the context that was current when listen ran. Waiting is
 * polling: await idles the Robolectric main looper every 20 ms until a condition holds.
 */
package com.lordeLin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.reactnativecomponent.splashscreen.RCTSplashScreen;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/**
 * What the tests play: Android starting the app, the JS side calling modules and listening to
 * device events, and a file server on 127.0.0.1.
 */
public final class TestApp {

    /** Starts MainActivity as Android does; the application comes from the manifest. */
    public static MainActivity start() {
        if (MainActivity.getMainActivity() != null) {
            // an earlier test's splash, left open, would keep this start's splash from showing
            RCTSplashScreen.removeSplashScreen(MainActivity.getMainActivity(), RCTSplashScreen.UIAnimationNone, 0);
            // Idles the main looper so that any work the removal queued runs before the new
            // activity is built.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // setup drives the activity through create, start, resume and visible, so MainActivity's
        // static instance is set by the time it is returned.
        Robolectric.buildActivity(MainActivity.class).setup();
        return MainActivity.getMainActivity();
    }

    public static ReactContext reactContext() {
        // Looks up the host on every call, so after a restart it returns the new instance's
        // context.
        return MainActivity.mainApplication.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(Class<T> type) {
        return reactContext().getNativeModule(type);
    }

    /** Device events as a JS listener gets them: name, then data. */
    public static List<Object[]> listen() {
        List<Object[]> events = new CopyOnWriteArrayList<>();
        // A copy-on-write list, so event can iterate it while the listener appends.
        reactContext().addDeviceEventListener((name, data) -> events.add(new Object[]{name, data}));
        return events;
    }

    /** The data of the first event of that name, waiting for it. */
    public static ReadableMap event(List<Object[]> events, String name) {
        Object[][] found = new Object[1][];
        await(() -> {
            for (Object[] event : events) {
                if (event[0].equals(name)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        // Returns the data of the earliest matching event, so a repeated name keeps returning that
        // first one until the list is cleared.
        return (ReadableMap) found[0][1];
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed before the first check; a condition that becomes true on the third
        // pass returns after about 40 ms of sleeps, and one that never holds fails after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** A promise as JS hands it over: value once resolved, error (code, message) once rejected. */
    public static class Result {
        public volatile Object value;
        public volatile ReadableMap error;
        public volatile boolean done;
        /**
         * Resolve and reject each store the first argument and set done last, so a reader that
         * sees done also sees the stored value; a rejection's argument is taken as the error map.
         */
        public final Promise promise = new PromiseImpl(args -> {
            value = args[0];
            done = true;
        }, args -> {
            error = (ReadableMap) args[0];
            done = true;
        });

        public Result await() {
            // Waits on done rather than on value, because a promise may resolve with null.
            TestApp.await(() -> done);
            return this;
        }
    }

    /**
     * Serves the files by path, honouring Range unless told to ignore it, gzipped when the client
     * asks; chunked sends no length; slowMillis pauses after each KiB sent.
     */
    public static class FileServer {
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final List<String> ranges = new CopyOnWriteArrayList<>();
        public volatile int slowMillis;
        public volatile boolean ignoreRange, chunked;
        private final HttpServer server;

        public FileServer() throws IOException {
            // Port 0 lets the system pick a free port, which url reads back.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] file = files.get(exchange.getRequestURI().getPath());
                // With ignoreRange set, the header is dropped, so the whole file is sent with
                // status 200 as if no range had been asked for.
                String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst("Range");
                try (OutputStream out = exchange.getResponseBody()) {
                    if (file == null) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    int from = 0;
                    if (range != null) {
                        ranges.add(range);
                        // Only the start offset is parsed; for example "bytes=100-" over a
                        // 250-byte file sends bytes 100 to 249 with Content-Range "bytes
                        // 100-249/250".
                        from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                        exchange.getResponseHeaders().set("Content-Range",
                                "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
                    }
                    byte[] body = Arrays.copyOfRange(file, from, file.length);
                    // String.valueOf turns a missing header into "null", so contains is never
                    // called on null.
                    if (String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                            gzip.write(body);
                        }
                        body = zipped.toByteArray();
                        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                    }
                    // In the JDK server, a length of 0 means chunked transfer with no
                    // Content-Length, while -1 above means no body; when compressed, the length is
                    // that of the gzipped body.
                    exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : body.length);
                    for (int i = 0; i < body.length; i += 1024) {
                        out.write(body, i, Math.min(1024, body.length - i));
                        out.flush();
                        // Sleeping after each 1 KiB slows a download; for example slowMillis 50
                        // over a 10 KiB body adds about half a second.
                        Thread.sleep(slowMillis);
                    }
                } catch (IOException | InterruptedException e) {
                    // the client went away
                }
            });
            // A thread pool lets slow responses run side by side instead of queuing behind one
            // another.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public void stop() {
            server.stop(0);
        }
    }
}
