/*
 * Small Context helpers: the installed package's version code and name, a cache folder, and
 * whether a network is connected.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;

public class Util {

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * The app's external cache folder, else its internal one, made when missing.
     */
    public static File getCacheDirectory(Context context) throws IOException {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is the fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // isDirectory is checked first so that mkdirs runs only when the folder is missing; mkdirs
        // returns false for a folder that already exists, so without that order an existing folder
        // would throw.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            throw new IOException("no cache directory");
        }
        return dir;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
