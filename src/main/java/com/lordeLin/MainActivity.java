/*
 * Hosts the React Native screen and decides which JavaScript bundle it runs. getJSBundleFile asks
 * StartCheck whether a downloaded bundle may be used. If it may not, it deletes the stored bundles
 * and returns null; if it may, it returns the updater's latest bundle location. onCreate shows the
 * splash screen, then configures the shared ReactNativeAutoUpdater and starts an update check.
 * When the updater reports completion, updateFinished posts a task that clears the React host and
 * recreates the activity, so the bundle choice is made again.
 */
package com.lordeLin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aerofs.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.facebook.react.ReactActivity;
import com.reactnativecomponent.splashscreen.RCTSplashScreen;

import javax.annotation.Nullable;

import startCheck.StartCheck;

public class MainActivity extends ReactActivity implements ReactNativeAutoUpdater.Interface {

    /**
     * Static and shared by getJSBundleFile and onCreate. Both fetch it through getInstance with
     * the application context.
     */
    private static ReactNativeAutoUpdater updater;
    /**
     * Assigned in the constructor, so it holds the most recently constructed activity. onCreate
     * and the update-finished task reach the activity through it.
     */
    private static MainActivity mainActivity;

    public MainActivity() {
        super();
        mainActivity = this;
    }

    @Nullable
    protected String getJSBundleFile() {
        // Stays null when the start check fails, so no downloaded bundle is returned.
        String jsBundle = null;

        //  检查版本权限
        boolean start = StartCheck.checkJsStart(getApplicationContext());

        if (!start) {
            try {
                //删除 所有的 沙箱 版本
                ReactNativeAutoUpdater.deleteJsBundle(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsBundle;
        }

        //需要 修改获取 bundle 位置
        updater = ReactNativeAutoUpdater.getInstance(getApplicationContext());
        updater.setMetadataAssetName(getMetadataAssetName());
        jsBundle = updater.getLatestJSCodeLocation();

        return jsBundle;
    }

    protected String getUpdateMetadataUrl() {
        return "https://updates.example/release/easy/ly/update.json";
    }

    protected String getMetadataAssetName() {
        return "metadata.android.json";
    }

    protected String getHostnameForRelativeDownloadURLs() {
        return "https://updates.example";
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "lordeLin";
    }

    //////proload splash

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the static instance set by the constructor, and runs before super.onCreate.
        RCTSplashScreen.openSplashScreen(MainActivity.getMainActivity());   //open splash-page
        super.onCreate(savedInstanceState);
        updater = ReactNativeAutoUpdater.getInstance(getApplicationContext());
        // Each setter returns the updater, so the chain ends with checkForUpdates once the parent
        // activity and all options are in place.
        updater
                .setUpdateMetadataUrl(getUpdateMetadataUrl())
                .setMetadataAssetName(getMetadataAssetName())
                .setUpdateFrequency(getUpdateFrequency())
                .setUpdateTypesToDownload(getAllowedUpdateType())
                .setHostnameForRelativeDownloadURLs(getHostnameForRelativeDownloadURLs())
                .showProgress(getShowProgress())
                .setParentActivity(this)
                .checkForUpdates();
    }

    /**
     * Restricts downloads to the PATCH update type.
     */
    protected ReactNativeAutoUpdater.ReactNativeAutoUpdaterUpdateType getAllowedUpdateType() {
        return ReactNativeAutoUpdater.ReactNativeAutoUpdaterUpdateType.PATCH;
    }

    /**
     * Checks for updates on each start.
     */
    protected ReactNativeAutoUpdater.ReactNativeAutoUpdaterFrequency getUpdateFrequency() {
        return ReactNativeAutoUpdater.ReactNativeAutoUpdaterFrequency.EACH_TIME;
    }

    protected boolean getShowProgress() {
        return true;
    }


    /**
     * Must be assigned before updateFinished runs, because the posted task calls
     * getReactNativeHost on it.
     */
    public static MainApplication mainApplication;

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity.
     * handleMessage adds nothing, and the handler is used only for post.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void updateFinishedHandlerPost(){
        // 通知 app js 更新完成
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Clearing the host discards the current React instance, so the recreated activity
                // builds a new one and reads the bundle location again.
                mainApplication.getReactNativeHost().clear();
                MainActivity.getMainActivity().recreate();
            }
        });
    }

    /**
     * Called by the updater through its Interface. An exception while posting is printed and shown
     * as a long toast.
     */
    @Override
    public void updateFinished() {
        try {
            updateFinishedHandlerPost();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
