/*
 * Forwards download progress and outcomes to JavaScript as device events. Each public method
 * builds a map, and sendEvent emits it under a fixed event name on the React context given to the
 * constructor. DownloadManager calls these methods from its thread-pool worker.
 */
package download;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

public class DownloadListen {

    private ReactContext mReactContext;

    private void sendEvent(ReactContext reactContext, String command, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(command, params);
    }

    public DownloadListen(ReactContext reactContext) {
        this.mReactContext = reactContext;
    }


    /**
     * Sends the full path of the finished file, whereas cancel sends only the file name.
     */
    public void onComplete(File file) {
        WritableMap params = Arguments.createMap();
        params.putString("onCompleteData", file.getPath());
        sendEvent(mReactContext, "downloadOnComplete", params);
    }

    /**
     * The message is the exception's toString, which includes its class name.
     */
    public void error(Exception e) {
        WritableMap params = Arguments.createMap();

        params.putString("errorData", e.toString());
        sendEvent(mReactContext, "downloadError", params);
    }

    public void cancel(File file) {
        WritableMap params = Arguments.createMap();
        params.putString("cancelData", file.getName());
        sendEvent(mReactContext, "downloadCancel", params);
    }


    /**
     * Both counts are sent as strings, not numbers; for example, 1048576 bytes arrives as
     * "1048576".
     */
    public void onloading(long totalBytes, long receiveBytes) {
        WritableMap params = Arguments.createMap();
        params.putString("totalBytes", String.valueOf(totalBytes));
        params.putString("receiveBytes", String.valueOf(receiveBytes));
        sendEvent(mReactContext, "downloadLoading", params);
    }

}
