/*
 * Exposes a native module named "NewUpdateModule" to React Native JavaScript, with calls to
 * download a file into the app cache directory, query and remove cached files, cancel, install and
 * decrypt strings. Downloads are keyed by file name in mDownloadManager, so starting the same name
 * again closes the earlier manager before replacing it, and cancel removes the entry. Promises
 * return the direct results, while download progress and outcomes arrive as per-file events from
 * NewDownloadListen. File paths are resolved against Util.getCacheDirectory of the main activity.
 */
package telneBex.newUpdate;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lordeLin.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import newDownload.NewDownloadListen;
import newDownload.NewDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.InstallAPPService;

import util.EncryptUtil;
import util.Util;

/**
 * 下载模块对rn的配置
 */

public class NewUpdateModule extends ReactContextBaseJavaModule {

    private static  String TAG = "NewUpdateApk";
    private ReactContext reactContext;
    /**
     * Holds one manager per file name; entries leave only through cancel() or by replacement in
     * download().
     */
    private Map<String,NewDownloadManager> mDownloadManager = new HashMap<>();

    public NewUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "NewUpdateModule";
    }


    @Override
    public boolean canOverrideExistingModule() {
        // Allows this module to replace an already registered native module of the same name.
        return true;
    }

    /**
     * 获得app的版本号／版本名称
     * @param pro
     */
    @ReactMethod
    public void getVersion(Promise pro){
        JSONObject json = new JSONObject();
        try {
            // Resolves a JSON string such as {"versionCode":...,"versionName":...}, not a map
            // object.
            json.put("versionCode",Util.getVersionCode(MainActivity.getMainActivity()));
            json.put("versionName",Util.getVersionName(MainActivity.getMainActivity()));
            pro.resolve(json.toString());
        }catch (Exception  e){
            pro.reject("error",e.getMessage());
        }
    }


    /**
     * 开始下载
     * args1 是 url数组字符串
     * args2 保存的文件名
     * args3 md5校验码
     */
    @ReactMethod
    public void download(String urls,String fileName,String md5code){
        NewDownloadListen downloadListen = new NewDownloadListen(this.reactContext);
        try{
            // urls must be a JSON object string holding a "urls" array, e.g.
            // {"urls":[".../app.apk"]}; each entry's last segment must equal fileName, or that URL
            // is skipped.
            JSONObject json = new JSONObject(urls);
            if(json.has("urls")){
                JSONArray jsonArray = (JSONArray)json.get("urls");
                // A manager already running for this name is told to stop before the new one takes
                // its map slot.
                if(this.mDownloadManager.get(fileName) != null){
                    this.mDownloadManager.get(fileName).close();
                }
                this.mDownloadManager.put(fileName,new NewDownloadManager(MainActivity.getMainActivity(),jsonArray,fileName,downloadListen));
                // 开始下载
                mDownloadManager.get(fileName).startDownload(md5code);
            }else{
                // A missing urls key only logs, and no event reaches JavaScript.
                Log.e(NewUpdateModule.TAG,"this is no urls");
            }
        }catch (JSONException e){
            // Malformed JSON is reported to JavaScript as a downloadError event for fileName.
            downloadListen.error(e,fileName);
            Log.e(NewUpdateModule.TAG,e.getMessage());
        }
    }

    /**
     * 检查是否已下载
     * args1 apk 文件名
     * args2 url数组字符串
     */
    @ReactMethod
    public void alreadyDownload(String apkName,String url,Promise pro){
        try{
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            // Looks only at apkName's partial ".file". It resolves {"mCurr":...,"total":...}, with
            // the bytes on disk and the remote length from getTotalLenght fetched on this thread,
            // or null when no partial file exists.
            File file = new File(dir,apkName+".file");
            JSONObject json = new JSONObject(url);
            if(file.exists() && file.renameTo(file)){
                JSONArray arr = (JSONArray)json.get("urls");
                JSONObject resData = new JSONObject();
                long mCurr = file.length();
                long total = NewDownloadManager.getTotalLenght(arr,apkName);
                resData.put("mCurr",mCurr);
                resData.put("total",total);
                pro.resolve(resData.toString());
            }else{
                pro.resolve(null);
            }
        }catch (Exception e){
            e.printStackTrace();
            pro.reject("error",e.getMessage());
        }
    }


    /**
     * 查单个file的resolve
     * @param fileName
     * @param pro
     */
    @ReactMethod
    public void findFilePath(String fileName, Promise pro){
        try{
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File(dir,fileName);
            // Resolves the cached file's path when it exists, and null otherwise.
            if(!file.exists()){
                pro.resolve(null);
                file.delete();
            }else{
                pro.resolve(file.getPath());
            }
        }catch(IOException e){
            e.printStackTrace();
            pro.reject("error",e.getMessage());
        }
    }

    /**
     * 取消下载
     * args1 apk 文件名
     */
    @ReactMethod
    public void cancel(String fileName,Promise pro){
        try{
            // Cancelling a name with no running manager still resolves null.
            if(this.mDownloadManager.get(fileName) != null){
                this.mDownloadManager.get(fileName).close();
                this.mDownloadManager.remove(fileName);
            }
            pro.resolve(null);
        }catch (Exception e){
            e.printStackTrace();
            pro.reject("error",e.getMessage());
        }
    }

    /**
     *  安装
     * @param apkPath
     * @param pro
     */
    @ReactMethod
    public void installAPP(String apkPath,Promise pro){
        try{
            // Hands the path to InstallAPPService and resolves once the service is started, not
            // when installation finishes.
            Intent intent = new Intent(MainActivity.getMainActivity().getApplicationContext(), InstallAPPService.class);
            intent.putExtra("apkPath", apkPath);
            MainActivity.getMainActivity().startService(intent);
            pro.resolve(null);
        }catch (Exception e){
            e.printStackTrace();
            pro.reject("error",e.getMessage());
        }
    }


    @ReactMethod
    public void AESDecrypt(String data,String key,Promise pro){
        try{
            pro.resolve(EncryptUtil.AESDecrypt(data,key));
        }catch (Exception e){
            // Rejections here carry e.toString(), which includes the exception class, unlike the
            // getMessage() used by the other methods.
            pro.reject("error",e.toString());
        }
    }


    /**
     * 删除指定文件
     * @param fileName
     * @param pro
     */
    @ReactMethod
    public void removeFile(String fileName,Promise pro){
        try{
            File dir = Util.getCacheDirectory(MainActivity.getMainActivity());
            File file = new File(dir,fileName);
            // Resolves the file's path when there was nothing to delete, and null after the delete
            // call on an existing file.
            if(!file.exists()){
                pro.resolve(file.getPath());
            }else{
                file.delete();
                pro.resolve(null);
            }
        }catch(IOException e){
            e.printStackTrace();
            pro.reject("error",e.getMessage());
        }
    }
}
