package shareImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lordeLin.MainActivity;

public class ShareImage extends ReactContextBaseJavaModule {
    static final String PICK_CONTACT_REQUEST = "PICK_CONTACT_REQUEST";
    private ReactContext reactContext;

    public ShareImage(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ShareImage";
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace another native module already registered under
        // the same name.
        return true;
    }

    @ReactMethod
    public void share(String path) {
        Intent share_intent = new Intent();
        //设置分享行为
        share_intent.setAction(Intent.ACTION_SEND);
        //设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        share_intent.setType("image/*");
        //创建分享的Dialog
        Activity activity = MainActivity.getMainActivity();
        // With no activity the call does nothing, and because the method returns void, JavaScript
        // gets no error or result either way.
        if (activity != null) {
            activity.startActivityForResult(Intent.createChooser(share_intent, "分享到"), 100);
        }
    }

}
