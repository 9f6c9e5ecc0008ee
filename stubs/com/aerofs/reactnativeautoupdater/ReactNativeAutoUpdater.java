/* Stand-in for the auto-updater package com.aerofs.reactnativeautoupdater: the published package
 * lacks the static deleteJsBundle(Context) that MainActivity calls. Only what this app uses. */
package com.aerofs.reactnativeautoupdater;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

/**
 * Fetches the update metadata, downloads a newer JS bundle into an app-private folder and tells the
 * parent activity. The metadata asset describes the bundle built into the APK. Metadata is JSON:
 * {"version": "1.0.1", "minContainerVersion": "1.0", "url": {"url": "/x.jsbundle", "isRelative": true}}
 */
public class ReactNativeAutoUpdater {

    public enum ReactNativeAutoUpdaterUpdateType { PATCH }

    public enum ReactNativeAutoUpdaterFrequency { EACH_TIME }

    public interface Interface {
        void updateFinished();
    }

    private static final String BUNDLE_DIR = "autoupdater";
    private static final String BUNDLE_FILE = "main.android.jsbundle";
    private static final String PREFS = "ReactNativeAutoUpdater";
    private static final String VERSION = "downloadedVersion";

    private static ReactNativeAutoUpdater instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String updateMetadataUrl;
    private String metadataAssetName;
    private String hostname;
    private boolean showProgress;
    private Activity parentActivity;

    private ReactNativeAutoUpdater(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static ReactNativeAutoUpdater getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ReactNativeAutoUpdater(context.getApplicationContext());
        }
        return instance;
    }

    public ReactNativeAutoUpdater setUpdateMetadataUrl(String url) {
        this.updateMetadataUrl = url;
        return this;
    }

    public ReactNativeAutoUpdater setMetadataAssetName(String metadataAssetName) {
        this.metadataAssetName = metadataAssetName;
        return this;
    }

    /** Every check is made when asked for. */
    public ReactNativeAutoUpdater setUpdateFrequency(ReactNativeAutoUpdaterFrequency frequency) {
        // The frequency is ignored in this stub, so every checkForUpdates call fetches the
        // metadata. The published updater skips a check until the chosen interval has passed.
        return this;
    }

    /** Any newer version is downloaded. */
    public ReactNativeAutoUpdater setUpdateTypesToDownload(ReactNativeAutoUpdaterUpdateType updateType) {
        // The type is ignored here. The published updater downloads only the chosen kinds of
        // version change.
        return this;
    }

    public ReactNativeAutoUpdater setHostnameForRelativeDownloadURLs(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public ReactNativeAutoUpdater showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** The activity must implement Interface: it is told when an update has downloaded. */
    public ReactNativeAutoUpdater setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
        return this;
    }

    /** The downloaded bundle's path when it is newer than the built-in one, else null. */
    public String getLatestJSCodeLocation() {
        String downloaded = prefs(context).getString(VERSION, null);
        File bundle = new File(context.getDir(BUNDLE_DIR, Context.MODE_PRIVATE), BUNDLE_FILE);
        try {
            if (downloaded != null && bundle.exists() && compareVersions(downloaded, assetVersion()) > 0) {
                return bundle.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Removes every downloaded bundle and the stored version. */
    public static void deleteJsBundle(Context context) {
        for (File file : context.getDir(BUNDLE_DIR, Context.MODE_PRIVATE).listFiles()) {
            file.delete();
        }
        prefs(context).edit().remove(VERSION).commit();
    }

    /** Off the main thread: downloads a newer bundle that this app's version can run. */
    public void checkForUpdates() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject metadata = readJson(new URL(updateMetadataUrl).openStream());
                    String version = metadata.getString("version");
                    String appVersion = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                    if (compareVersions(version, prefs(context).getString(VERSION, assetVersion())) <= 0) {
                        show("No update available");
                    } else if (compareVersions(appVersion, metadata.getString("minContainerVersion")) < 0) {
                        show("This update needs a newer app");
                    } else {
                        download(metadata.getJSONObject("url"), version);
                    }
                } catch (Exception e) {
                    show("Update failed: " + e);
                }
            }
        }).start();
    }

    private void download(JSONObject url, String version) throws Exception {
        String location = url.getBoolean("isRelative") ? hostname + url.getString("url") : url.getString("url");
        File dir = context.getDir(BUNDLE_DIR, Context.MODE_PRIVATE);
        File part = new File(dir, BUNDLE_FILE + ".part");
        try (InputStream in = new URL(location).openStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(part.toPath(), new File(dir, BUNDLE_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
        prefs(context).edit().putString(VERSION, version).commit();
        show("Update " + version + " downloaded");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((Interface) parentActivity).updateFinished();
            }
        });
    }

    private String assetVersion() throws Exception {
        return readJson(context.getAssets().open(metadataAssetName)).getString("version");
    }

    private void show(final String message) {
        if (showProgress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject readJson(InputStream in) throws Exception {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Compares dotted version numbers: 1.0.10 is newer than 1.0.9, and 1.0 equals 1.0.0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
