/*
 * Turns download progress and outcomes into React Native device events for the JavaScript side.
 * Each public method builds a map of string values and emits it under an event name formed by
 * appending the file name to a fixed prefix, so listeners subscribe per file; for example,
 * progress for "app.apk" arrives as "downloadLoadingapp.apk". The context given to the constructor
 * is reused for every emit.
 */
package newDownload;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class NewDownloadListen {

    /**
     * rn 事件
     * @param reactContext
     * @param eventName
     * @param params
     */
    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emits through the RCTDeviceEventEmitter JS module, and params may be null; only a
        // JavaScript listener registered under the exact composed name receives it.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    private ReactContext mReactContext;
    public NewDownloadListen(ReactContext reactContext){
        this.mReactContext = reactContext;
    }


    public void onComplete(File files, String mFileName) {
        WritableMap params = Arguments.createMap();
        params.putString("onCompleteData",files.getPath());
        String eventName = "downloadOnComplete"+mFileName;
        sendEvent(this.mReactContext,eventName,params);
    }

    public void error(Exception e, String mFileName) {
        WritableMap params = Arguments.createMap();
        params.putString("errorData",e.toString());
        String eventName = "downloadError"+mFileName;
        sendEvent(this.mReactContext,eventName,params);
    }

    public void cancel(File files, String mFileName) {
        WritableMap params = Arguments.createMap();
        // Only the name of the partial file goes into the cancel payload, while onComplete sends
        // the full path.
        params.putString("cancelData",files.getName());
        String eventName = "downloadCancel"+mFileName;
        sendEvent(this.mReactContext,eventName,params);
    }

    /**
     * Byte counts are sent as strings rather than numbers, so JavaScript must parse them; the file
     * name appears both in the payload and in the event name.
     */
    public void onloading(long mTotal, long mCurr, String mFileName) {
        WritableMap params = Arguments.createMap();
        params.putString("totalBytes",String.valueOf(mTotal));
        params.putString("receiveBytes",String.valueOf(mCurr));
        params.putString("fileName",mFileName);
        String eventName = "downloadLoading"+mFileName;
        sendEvent(this.mReactContext,eventName,params);
    }
}
