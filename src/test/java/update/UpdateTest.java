/*
 * Robolectric tests of the Update module, which sends its download events under fixed names such
 * as downloadOnComplete, and of the install service it starts. setUp serves the 5000-byte APK at
 * /b/app.apk from a local TestApp.FileServer, starts the app, fetches the module and subscribes to
 * its events. Finished files and their .file parts go in the app's cache directory. The static
 * APK, md5 and urls are shared with NewUpdateModuleTest. The tests clear the event list between
 * steps so that each step's events are checked on their own.
 */
package update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.facebook.react.bridge.ReadableMap;
import com.lordeLin.MainActivity;
import com.lordeLin.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import service.InstallAPPService;
import util.Util;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Filled with i * 31 cut to a byte, so the content is fixed and varied; index 9 gives 279,
     * which is stored as 23.
     */
    public static final byte[] APK = new byte[5000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31);
        }
    }

    private TestApp.FileServer server;
    private MainActivity activity;
    private Update update;
    private List<Object[]> events;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new TestApp.FileServer();
        server.files.put("/b/app.apk", APK);
        activity = TestApp.start();
        update = TestApp.module(Update.class);
        events = TestApp.listen();
        dir = Util.getCacheDirectory(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signum 1 makes BigInteger read the digest as positive. %032x restores the leading zeros that
     * BigInteger drops, so the result is always 32 lowercase hex digits.
     */
    public static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * Builds the JSON text {"urls": [...]} that the download methods take as their first argument,
     * listing the server's absolute URLs in the given order.
     */
    public static String urls(TestApp.FileServer server, String... paths) throws Exception {
        JSONArray urls = new JSONArray();
        for (String path : paths) {
            urls.put(server.url(path));
        }
        return new JSONObject().put("urls", urls).toString();
    }

    @Test
    public void downloadTakesTheFileFromTheNextMirror() throws Exception {
        update.download(urls(server, "/a/app.apk", "/b/app.apk"), "app.apk", md5(APK));
        File file = new File(dir, "app.apk");
        // Only /b/ serves the file, so completion shows the module moved on from the failed /a/
        // mirror.
        assertEquals(file.getPath(), TestApp.event(events, "downloadOnComplete").getString("onCompleteData"));
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        ReadableMap loading = TestApp.event(events, "downloadLoading");
        assertEquals("5000", loading.getString("totalBytes"));
        assertEquals("5000", loading.getString("receiveBytes"));
    }

    @Test
    public void downloadRefusesBadFilesResumesCancelsAndReportsFailures() throws Exception {
        File file = new File(dir, "app.apk");
        File part = new File(dir, "app.apk.file");

        // A checksum that does not match is expected to end in downloadError, with neither the
        // file nor its part left behind.
        update.download(urls(server, "/b/app.apk"), "app.apk", "00000000000000000000000000000000");
        TestApp.event(events, "downloadError");
        assertFalse(file.exists() || part.exists());

        events.clear();
        // The served bytes and the checksum are right, but the name differs; the test still
        // expects downloadError and no other.apk.
        update.download(urls(server, "/b/app.apk"), "other.apk", md5(APK));
        TestApp.event(events, "downloadError");
        assertFalse(new File(dir, "other.apk").exists());

        events.clear();
        Files.write(part.toPath(), Arrays.copyOf(APK, 1000));
        update.download(urls(server, "/b/app.apk"), "app.apk", md5(APK));
        TestApp.event(events, "downloadOnComplete");
        // The 1000-byte part makes the module ask to resume from byte 1000, and the server saw
        // exactly one ranged request.
        assertEquals("[bytes=1000-5000]", server.ranges.toString());
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));

        events.clear();
        file.delete();
        Files.write(part.toPath(), Arrays.copyOf(APK, 1000));
        // With Range ignored the server sends all 5000 bytes. The result must still be exactly
        // APK.
        server.ignoreRange = true;
        update.download(urls(server, "/b/app.apk"), "app.apk", md5(APK));
        TestApp.event(events, "downloadOnComplete");
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));

        events.clear();
        file.delete();
        server.slowMillis = 200;
        update.download(urls(server, "/b/app.apk"), "app.apk", md5(APK));
        TestApp.await(() -> part.length() > 0);
        // Issued while the slowed first download is still writing its part, so the running
        // download is expected to end with downloadCancel.
        update.download(urls(server, "/b/app.apk"), "app.apk", md5(APK));
        TestApp.event(events, "downloadCancel");
        events.clear();
        update.cancel(new TestApp.Result().promise);
        // cancel reports the name of the part, and the finished file must never appear.
        assertEquals("app.apk.file", TestApp.event(events, "downloadCancel").getString("cancelData"));
        assertFalse(file.exists());

        events.clear();
        server.slowMillis = 0;
        // With chunked responses set on the server, the download is expected to end in
        // downloadError.
        server.chunked = true;
        update.download(urls(server, "/b/app.apk"), "app.apk", md5(APK));
        TestApp.event(events, "downloadError");

        events.clear();
        // With no active network in the shadow ConnectivityManager, the download is expected to
        // fail.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        update.download(urls(server, "/b/app.apk"), "app.apk", md5(APK));
        TestApp.event(events, "downloadError");
    }

    @Test
    public void fileVersionAndDecryptHelpers() throws Exception {
        TestApp.Result result = new TestApp.Result();
        update.getVersion(result.promise);
        assertEquals("{\"versionCode\":1,\"versionName\":\"1.0\"}", result.value);

        File file = new File(dir, "app.apk");
        result = new TestApp.Result();
        update.findFilePath("app.apk", result.promise);
        assertNull(result.value);
        result = new TestApp.Result();
        update.removeFile("app.apk", result.promise);
        // The test expects removeFile to resolve with the path when there was nothing to delete,
        // and with null once it has deleted the file.
        assertEquals(file.getPath(), result.value);
        Files.write(file.toPath(), APK);
        result = new TestApp.Result();
        update.findFilePath("app.apk", result.promise);
        assertEquals(file.getPath(), result.value);
        result = new TestApp.Result();
        update.removeFile("app.apk", result.promise);
        assertNull(result.value);
        assertFalse(file.exists());

        // ECB mode, PKCS5 padding and Base64, with a 16-byte key and so AES-128; this is the form
        // AESDecrypt is asked to undo.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal("secret text".getBytes(StandardCharsets.UTF_8)));
        result = new TestApp.Result();
        update.AESDecrypt(data, "0123456789abcdef", result.promise);
        assertEquals("secret text", result.value);
        result = new TestApp.Result();
        update.AESDecrypt(data, "fedcba9876543210", result.promise);
        // A different key is expected to reject with the code error.
        assertEquals("error", result.error.getString("code"));
    }

    @Test
    public void installAppOpensThePackageInstallerOnTheApk() {
        TestApp.Result result = new TestApp.Result();
        update.installAPP("/data/app.apk", result.promise);
        assertTrue(result.done);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(InstallAPPService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds InstallAPPService from
        // the captured intent and runs handleIntent itself.
        Robolectric.buildIntentService(InstallAPPService.class, start).create().handleIntent();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File("/data/app.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer activity is started from a service rather than an activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
