/*
 * Robolectric tests of NewUpdateModule. Unlike Update, it names each event by its base name plus
 * the file name, such as downloadOnCompleteone.apk, so downloads of several files can run at once
 * and be told apart. A local TestApp.FileServer serves the 5000-byte APK at /b/one.apk and the
 * 3000-byte OTHER at /b/two.apk. No file is put under /a/, which is how a failing mirror is made.
 * APK, md5 and urls come from UpdateTest, and tearDown stops the server so that each test gets a
 * fresh one.
 */
package telneBex.newUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static update.UpdateTest.APK;
import static update.UpdateTest.md5;
import static update.UpdateTest.urls;

import android.net.ConnectivityManager;

import com.lordeLin.MainActivity;
import com.lordeLin.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import util.Util;

@RunWith(RobolectricTestRunner.class)
public class NewUpdateModuleTest {

    /**
     * The first 3000 bytes of APK, so it differs from APK in both length and checksum.
     */
    private static final byte[] OTHER = Arrays.copyOf(APK, 3000);

    private TestApp.FileServer server;
    private NewUpdateModule module;
    private List<Object[]> events;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new TestApp.FileServer();
        server.files.put("/b/one.apk", APK);
        server.files.put("/b/two.apk", OTHER);
        dir = Util.getCacheDirectory(TestApp.start());
        module = TestApp.module(NewUpdateModule.class);
        events = TestApp.listen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsTwoFilesAtOnceEachWithItsOwnEventsAndInstalls() throws Exception {
        // Both downloads start before any event is awaited. The first must fall through the
        // unserved /a/ mirror to /b/.
        module.download(urls(server, "/a/one.apk", "/b/one.apk"), "one.apk", md5(APK));
        module.download(urls(server, "/b/two.apk"), "two.apk", md5(OTHER));
        assertEquals(new File(dir, "one.apk").getPath(),
                TestApp.event(events, "downloadOnCompleteone.apk").getString("onCompleteData"));
        assertEquals(new File(dir, "two.apk").getPath(),
                TestApp.event(events, "downloadOnCompletetwo.apk").getString("onCompleteData"));
        // Progress values arrive as strings; 3000 is the whole length of OTHER.
        assertEquals("3000", TestApp.event(events, "downloadLoadingtwo.apk").getString("receiveBytes"));
        assertArrayEquals(OTHER, Files.readAllBytes(new File(dir, "two.apk").toPath()));

        TestApp.Result result = new TestApp.Result();
        module.installAPP(new File(dir, "two.apk").getPath(), result.promise);
        assertTrue(result.done);
    }

    @Test
    public void downloadAgainTakesWholeFilesAndReportsFailures() throws Exception {
        module.download(urls(server, "/b/one.apk"), "one.apk", md5(APK));
        // The returned map is unused; the call is made only to require that this event arrives.
        TestApp.event(events, "downloadOnCompleteone.apk");
        module.removeFile("one.apk", new TestApp.Result().promise);
        events.clear();
        module.download(urls(server, "/b/one.apk"), "one.apk", md5(APK));
        TestApp.event(events, "downloadOnCompleteone.apk");

        new File(dir, "one.apk").delete();
        // This leaves a stale 1000-byte part and a server that ignores Range. The test expects the
        // finished file to equal APK exactly, not the part followed by a full body.
        Files.write(new File(dir, "one.apk.file").toPath(), Arrays.copyOf(APK, 1000));
        server.ignoreRange = true;
        events.clear();
        module.download(urls(server, "/b/one.apk"), "one.apk", md5(APK));
        TestApp.event(events, "downloadOnCompleteone.apk");
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "one.apk").toPath()));

        server.chunked = true;
        module.download(urls(server, "/b/two.apk"), "two.apk", md5(OTHER));
        TestApp.event(events, "downloadErrortwo.apk");
        events.clear();
        shadowOf(MainActivity.getMainActivity().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        module.download(urls(server, "/b/two.apk"), "two.apk", md5(OTHER));
        TestApp.event(events, "downloadErrortwo.apk");
    }

    @Test
    public void alreadyDownloadTellsThePartAndDownloadAgainOrCancelStopsOnlyThatFile() throws Exception {
        // alreadyDownload is expected to report the part's 1000 bytes against the server's 5000,
        // as JSON text.
        Files.write(new File(dir, "one.apk.file").toPath(), Arrays.copyOf(APK, 1000));
        TestApp.Result result = new TestApp.Result();
        module.alreadyDownload("one.apk", urls(server, "/b/one.apk"), result.promise);
        assertEquals("{\"mCurr\":1000,\"total\":5000}", result.await().value);

        server.slowMillis = 200;
        module.download(urls(server, "/b/one.apk"), "one.apk", md5(APK));
        // With 200 ms delays the download is still running once its part has grown. So the repeat
        // download under the same name is expected to cancel it.
        TestApp.await(() -> new File(dir, "one.apk.file").length() > 1000);
        module.download(urls(server, "/b/one.apk"), "one.apk", md5(APK));
        TestApp.event(events, "downloadCancelone.apk");
        events.clear();
        module.download(urls(server, "/b/two.apk"), "two.apk", md5(OTHER));
        // Cancelling one.apk must leave the two.apk download running through to completion.
        module.cancel("one.apk", new TestApp.Result().promise);
        TestApp.event(events, "downloadCancelone.apk");
        TestApp.event(events, "downloadOnCompletetwo.apk");
        assertFalse(new File(dir, "one.apk").exists());
    }
}
