/*
 * Bridges StartCheck to JavaScript as the "startCheck" module, offering only deleteFile, which
 * removes the marker so the next StartCheck.checkJsStart call returns true again.
 */
package startCheck;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StartCheckModule extends ReactContextBaseJavaModule {

    public StartCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "startCheck";//该模块别名有意义，这里叫startCheck
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @ReactMethod
    public void deleteFile() {
        StartCheck.delete(getReactApplicationContext());
    }

}
