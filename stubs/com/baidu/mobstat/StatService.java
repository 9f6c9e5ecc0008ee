/* Stand-in for Baidu's mobile statistics SDK (served by no registry here; it reports to Baidu's servers).
 * It keeps its settings and records each call as one line in the Android log, tag "StatService". */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";
    private static final Map<String, Object> settings = new LinkedHashMap<>();
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static void setAppChannel(Context context, String channel, boolean withVersionName) {
        set("channel", channel);
        set("channelWithVersionName", withVersionName);
    }

    public static void setOn(Context context, int exceptionLog) {
        set("exceptionLog", exceptionLog);
    }

    public static void setSessionTimeOut(int seconds) {
        set("sessionTimeOut", seconds);
    }

    public static void setLogSenderDelayed(int seconds) {
        set("logSenderDelayed", seconds);
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
        set("sendLogStrategy", strategy);
        set("sendLogInterval", interval);
    }

    public static void setDebugOn(boolean debugOn) {
        set("debugOn", debugOn);
    }

    public static void setAppKey(String appKey) {
        set("appKey", appKey);
    }

    /**
     * Only logs the settings gathered so far; in Baidu's SDK, start begins collecting and
     * reporting statistics.
     */
    public static synchronized void start(Context context) {
        Log.i(TAG, "start " + settings);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        Log.i(TAG, "onEvent " + eventId + " " + label + " acc=" + acc + " " + attributes);
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds, Map<String, String> attributes) {
        Log.i(TAG, "onEventDuration " + eventId + " " + label + " " + milliseconds + "ms " + attributes);
    }

    public static void onEventStart(Context context, String eventId, String label) {
        begin("onEventStart", eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label, Map<String, String> attributes) {
        end("onEventEnd", eventId + " " + label, " " + attributes);
    }

    public static void onPageStart(Context context, String pageName) {
        begin("onPageStart", pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        end("onPageEnd", pageName, "");
    }

    private static synchronized void set(String name, Object value) {
        settings.put(name, value);
        Log.i(TAG, "set " + name + "=" + value);
    }

    private static synchronized void begin(String call, String key) {
        startTimes.put(key, SystemClock.elapsedRealtime());
        Log.i(TAG, call + " " + key);
    }

    /** Records the milliseconds since the matching start, or -1 without one. */
    private static synchronized void end(String call, String key, String rest) {
        Long start = startTimes.remove(key);
        long duration = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        Log.i(TAG, call + " " + key + " " + duration + "ms" + rest);
    }
}
