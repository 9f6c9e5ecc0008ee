/*
 * Exposes the StatService analytics SDK to JavaScript under the name "BaiduMJT". start first makes
 * sure storage read and write permissions are granted, asking the user through the activity when
 * needed. It then applies the options, starts the SDK and resolves the promise. The flag set on
 * that path gates the event methods, so those calls are dropped silently until start succeeds,
 * while the page methods forward regardless. Attribute maps are reduced to their string entries
 * before being passed on.
 */
package im.shimo.baidumjt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class RNBaiduMjtModule extends ReactContextBaseJavaModule {
  /**
   * These codes are used when rejecting the start promise.
   */
  private final static String E_PERMISSIONS_MISSING = "E_PERMISSIONS_MISSING";
  private final static String E_CALLBACK_ERROR = "E_CALLBACK_ERROR";
  private final static String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private ReactApplicationContext mContext;
  /**
   * Set to true only inside start's callback, after permissions are granted, and never reset.
   */
  private boolean mHasPermission = false;
  private Promise mPromise;

  public RNBaiduMjtModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mContext = reactContext;
  }

  @Override
  public String getName() {
    return "BaiduMJT";
  }

  /**
   * @param options
   *   channel — String
   *   enableExceptionLog — Int
   *   sessionResumeInterval — Int
   *   logStrategy — int
   *   logSendInterval — Int
   *   enableDebug — Boolean
   *   appKey — String
   * @param promise
   */
  @ReactMethod
  public void start(final ReadableMap options, final Promise promise) {
      // With no current activity, the promise is rejected.
      final Activity activity = getCurrentActivity();

      if (activity != null) {
          // The callable runs immediately when both permissions are already granted, or later from
          // the permission result listener.
          permissionsCheck(activity, promise, Arrays.asList(
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE),
                  new Callable<Void>() {
                      @Override
                      public Void call() throws Exception {
                          mHasPermission = true;
                          doStart(options);
                          promise.resolve(null);

                          return null;
                      }
                  });
      } else {
          promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
      }
  }

  @ReactMethod
  public void logEvent(String eventId, String eventLabel, ReadableMap attributes) {
    if (mHasPermission) {
      // The event count is always 1.
      StatService.onEvent(mContext, eventId, eventLabel, 1, toStringHashMap(attributes));
    }
  }

  @ReactMethod
  public void logEventWithDurationTime(String eventId, String eventLabel, int durationTime, ReadableMap attributes) {
    if (mHasPermission) {
      StatService.onEventDuration(mContext, eventId, eventLabel, durationTime, toStringHashMap(attributes));
    }
  }

  @ReactMethod
  public void eventStart(String eventId, String eventLabel) {
    if (mHasPermission) {
      StatService.onEventStart(mContext, eventId, eventLabel);
    }
  }

  @ReactMethod
  public void eventEnd(String eventId, String eventLabel, ReadableMap attributes) {
    if (mHasPermission) {
      StatService.onEventEnd(mContext, eventId, eventLabel, toStringHashMap(attributes));
    }
  }

  @ReactMethod
  public void pageStart(String pageName) {
    // Forwarded even before start succeeds.
    StatService.onPageStart(mContext, pageName);
  }

  @ReactMethod
  public void pageEnd(String pageName) {
    StatService.onPageEnd(mContext, pageName);
  }

  /**
   * Applies only the keys present in the options, and calls StatService.start last, after every
   * setting.
   */
  private void doStart(ReadableMap options) {
    if (options.hasKey("channel")) {
      StatService.setAppChannel(mContext, options.getString("channel"), true);
    }
    if (options.hasKey("enableExceptionLog")) {
      StatService.setOn(mContext, options.getInt("enableExceptionLog"));
    }
    if (options.hasKey("sessionResumeInterval")) {
      StatService.setSessionTimeOut(options.getInt("sessionResumeInterval"));
    }
    if (options.hasKey("logSendInterval")) {
      StatService.setLogSenderDelayed(options.getInt("logSendInterval"));
    }
    if (options.hasKey("logStrategy")) {
      int logStrategy = options.getInt("logStrategy");
      // A value of 2 selects SET_TIME_INTERVAL and 1 selects ONCE_A_DAY; any other value, such as
      // 0 or 5, selects APP_START. The raw value is passed along in every case.
      if (logStrategy == 2) {
        StatService.setSendLogStrategy(mContext, SendStrategyEnum.SET_TIME_INTERVAL, logStrategy);
      } else if (logStrategy == 1) {
        StatService.setSendLogStrategy(mContext, SendStrategyEnum.ONCE_A_DAY, logStrategy);
      } else {
        StatService.setSendLogStrategy(mContext, SendStrategyEnum.APP_START, logStrategy);
      }
    }
    if (options.hasKey("enableDebug")) {
      StatService.setDebugOn(options.getBoolean("enableDebug"));
    }
    if (options.hasKey("appKey")) {
      StatService.setAppKey(options.getString("appKey"));
    }
    StatService.start(mContext);
  }

  /**
   * Null gives null. Only string values are kept; for example, {a:"x", b:3, c:true} becomes
   * {a:"x"}. The source must be a ReadableNativeMap for the cast to succeed.
   */
  private HashMap<String, String> toStringHashMap(ReadableMap source) {
    if (source == null) {
      return null;
    }

    HashMap<String, String> destination = new HashMap<>();
    HashMap<String, Object> temp = ((ReadableNativeMap) source).toHashMap();

    for (Map.Entry<String, Object> entry : temp.entrySet()) {
      if (entry.getValue() instanceof String) {
        destination.put(entry.getKey(), (String) entry.getValue());
      }
    }

    return destination;
  }

  /**
   * Collects the permissions not yet granted. If none are missing it runs the callback at once;
   * otherwise it requests them with request code 1 and handles the result in a listener.
   */
  private void permissionsCheck(final Activity activity, final Promise promise, final List<String> requiredPermissions, final Callable<Void> callback) {
    List<String> missingPermissions = new ArrayList<>();
    int status;

    for (String permission : requiredPermissions) {
      status = ActivityCompat.checkSelfPermission(activity, permission);
      if (status != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(permission);
      }
    }

    if (!missingPermissions.isEmpty()) {
      ((PermissionAwareActivity) activity).requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 1, new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
          // Starts true and is ANDed with each result, so a single denial rejects the promise.
          boolean permissionsGranted = true;
          switch (requestCode) {
            case 1:
              for (int grantResult : grantResults) {
                permissionsGranted = permissionsGranted && grantResult != PackageManager.PERMISSION_DENIED;
              }
              break;
            default:
              // other request codes are not handled here
              return true;
          }

          if (!permissionsGranted) {
            promise.reject(E_PERMISSIONS_MISSING, "Required permission missing");
            return true;
          }

          // A callback exception becomes an E_CALLBACK_ERROR rejection, on this path as well as
          // the direct one below.
          try {
            callback.call();
          } catch (Exception e) {
            promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
          }

          return true;
        }
      });

      return;
    }

    try {
      callback.call();
    } catch (Exception e) {
      promise.reject(E_CALLBACK_ERROR, "Unknown error", e);
    }
  }
}
