/*
 * Native module "Update" that lets JavaScript drive an app self-update. getVersion reports the
 * installed version. download fetches a file through DownloadManager, passing it a DownloadListen
 * built on the React context. findFilePath and removeFile look up or delete that file in the cache
 * directory from Util, and installAPP hands a path to InstallAPPService. At most one
 * DownloadManager is held in mDownloadManager, and download and cancel close it before dropping
 * it. AESDecrypt forwards to EncryptUtil.
 */
package update;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lordeLin.MainActivity;

import download.DownloadListen;
import download.DownloadManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.InstallAPPService;

import util.EncryptUtil;
import util.Util;

public class Update extends ReactContextBaseJavaModule  {
    private ReactContext reactContext;
    private static String TAG = "UpdateApk";
    private DownloadManager mDownloadManager = null;

    public Update(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

    }

    @Override
    public String getName() {

        return "Update";
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }


    @ReactMethod
    public void getVersion(Promise pro) {
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", Util.getVersionCode(MainActivity.getMainActivity()));
            json.put("versionName", Util.getVersionName(MainActivity.getMainActivity()));
            // The promise resolves with a JSON string rather than a map, for example
            // {"versionCode":...,"versionName":...}, so JavaScript has to parse it.
            pro.resolve(json.toString());
        } catch (Exception e) {
            pro.reject("error", e.getMessage());
        }

    }

    @ReactMethod
    public void download(String urls, String fileName, String md5code) {
        DownloadListen downloadListen = new DownloadListen(reactContext);
        try {
            // urls is JSON text that must hold an "urls" array. Without that key nothing starts
            // and only a log line is written, while malformed JSON is passed to
            // downloadListen.error.
            JSONObject json = new JSONObject(urls);
            if (json.has("urls")) {
                JSONArray arr = (JSONArray) json.get("urls");
                // Closing the earlier manager before creating the new one keeps only one download
                // held at a time.
                if (mDownloadManager!= null) {
                    mDownloadManager.close();
                    mDownloadManager = null;
                }
                mDownloadManager = new DownloadManager(MainActivity.getMainActivity(), arr, fileName, downloadListen);
                mDownloadManager.startDownload(md5code);
            } else {
                Log.e(TAG, "this is no urls");
            }
        } catch (JSONException e) {
            downloadListen.error(e);
            Log.e(TAG, e.getMessage());

        }


    }

    @ReactMethod
    public void findFilePath(String fileName,Promise pro) {
        try {
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File (dir,fileName);
            if (!file.exists()) {
                // A missing file resolves null rather than rejecting; rejection comes only from an
                // IOException thrown by Util.getCacheDirectory.
                pro.resolve(null);
                file.delete();
            }else {
                pro.resolve(file.getPath());
            }

        } catch (IOException e) {
            e.printStackTrace();
            pro.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void cancel(Promise pro){
        try {
            // Resolves null whether or not a download was running, so repeated cancels are
            // harmless.
            if(mDownloadManager!= null){
                mDownloadManager.close();
                mDownloadManager = null;
            }
            pro.resolve(null);
        } catch (Exception e) {
            e.printStackTrace();
            pro.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void installAPP(String apkPath,Promise pro){//安装应用
        try {

            // The service does the chmod and the install launch off this thread. The promise
            // resolves once the service is started, before the installer appears or the install
            // finishes.
            Intent intent = new Intent(MainActivity.getMainActivity().getApplicationContext(), InstallAPPService.class);
            intent.putExtra("apkPath",apkPath);
            MainActivity.getMainActivity().startService(intent);
            pro.resolve(null);

        } catch (Exception e) {
            e.printStackTrace();
            pro.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void AESDecrypt(String data,String key,Promise pro) {
        try {
            pro.resolve(EncryptUtil.AESDecrypt(data,key));

        } catch (Exception e){
            // Any exception from decryption rejects with its toString text, which includes the
            // exception class name.
            pro.reject("error", e.toString());
        }
    }


    @ReactMethod
    public void removeFile(String fileName,Promise pro) {
        try {
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File (dir,fileName);
            // Resolves null after deleting an existing file, and resolves the would-be path when
            // no file was found.
            if (file.exists()) {
                file.delete();
                pro.resolve(null);
            }else {
                pro.resolve(file.getPath());
            }

        } catch (IOException e) {
            e.printStackTrace();
            pro.reject("error", e.getMessage());
        }
    }
}
