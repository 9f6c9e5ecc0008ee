package telneBex.newUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static update.UpdateTest.APK;
import static update.UpdateTest.md5;
import static update.UpdateTest.urls;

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
    public void downloadsTwoFilesAtOnceEachWithItsOwnEvents() throws Exception {
        module.download(urls(server, "/a/one.apk", "/b/one.apk"), "one.apk", md5(APK));
        module.download(urls(server, "/b/two.apk"), "two.apk", md5(OTHER));
        assertEquals(new File(dir, "one.apk").getPath(),
                TestApp.event(events, "downloadOnCompleteone.apk").getString("onCompleteData"));
        assertEquals(new File(dir, "two.apk").getPath(),
                TestApp.event(events, "downloadOnCompletetwo.apk").getString("onCompleteData"));
        assertEquals("3000", TestApp.event(events, "downloadLoadingtwo.apk").getString("receiveBytes"));
        assertArrayEquals(OTHER, Files.readAllBytes(new File(dir, "two.apk").toPath()));
    }

    @Test
    public void alreadyDownloadTellsThePartAndCancelStopsOnlyThatFile() throws Exception {
        Files.write(new File(dir, "one.apk.file").toPath(), Arrays.copyOf(APK, 1000));
        TestApp.Result result = new TestApp.Result();
        module.alreadyDownload("one.apk", urls(server, "/b/one.apk"), result.promise);
        assertEquals("{\"mCurr\":1000,\"total\":5000}", result.await().value);

        server.slowMillis = 200;
        module.download(urls(server, "/b/one.apk"), "one.apk", md5(APK));
        module.download(urls(server, "/b/two.apk"), "two.apk", md5(OTHER));
        TestApp.await(() -> new File(dir, "one.apk.file").length() > 1000);
        module.cancel("one.apk", new TestApp.Result().promise);
        TestApp.event(events, "downloadCancelone.apk");
        TestApp.event(events, "downloadOnCompletetwo.apk");
        assertFalse(new File(dir, "one.apk").exists());
    }
}
