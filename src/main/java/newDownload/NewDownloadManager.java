/*
 * Downloads one file on a pool thread by trying a list of URLs in order, resuming from a partial
 * file in the app cache directory and reporting through NewDownloadListen. startDownload walks the
 * URL array: each entry's last path segment must equal the target name, and its content length
 * becomes mTotal. goDownload then streams bytes into name + ".file". When the count reaches
 * mTotal, the partial file is renamed to the final name and checked against the MD5 code. Any
 * exception moves on to the next URL, and only the last failure is reported; close() sets a
 * volatile flag that the read loop polls.
 */
package newDownload;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

import util.MD5Util;
import util.Util;

/**
 * 下载模块
 * */

public class NewDownloadManager {
    private String TAG="NewDownloadManager";
    private Context mContext;
    /**
     * Index into mUrl of the URL being tried; it is set to the array length after goDownload
     * returns normally, which stops the outer loop.
     */
    private int mSum = 0;
    private String mFileName;
    /**
     * mTotal is the server-reported content length set in startDownload, and mCurr is the byte
     * count on disk so far; goDownload compares the two to decide completion.
     */
    private long mTotal = 0 ;
    private long mCurr = 0;
    private JSONArray mUrl;
    private int PROGRESS_TIME = 500; //进度更新时间：500毫秒
    private String LOADING_FIFLE_NAME = ".file";
    /**
     * Volatile because close() writes it on the caller's thread while the download loop reads it
     * on a pool thread.
     */
    private volatile Boolean mIsCancel; //是否取消 默认false
    private int BUFFER_SIZE = 1024; //读取缓冲 默认1024个字节
    private NewDownloadListen mCallback; //监听


    public NewDownloadManager(Context mContext, JSONArray mUrl, String mFileName, NewDownloadListen mCallback){
        this.mContext = mContext;
        this.mUrl = mUrl;
        this.mFileName = mFileName;
        this.mCallback = mCallback;
        mIsCancel = false;
    }

    /**
     * 开始下载 一级
     */
    private void goDownload(String urls,String md5Code,String FileName) throws Exception {

        HttpURLConnection conn = null;
        try {
            File dir = Util.getCacheDirectory(mContext);
            File file = new File(dir,mFileName + LOADING_FIFLE_NAME);
            File fileApk = new File(dir,mFileName);
            // A final file that already matches md5Code is reported complete without any network
            // request.
            if(fileApk.exists() && MD5Util.checkFile(fileApk,md5Code)){
                mCallback.onComplete(fileApk,FileName);
            }else{
                // Otherwise the final file is removed and resumption starts from the partial
                // file's length; for example, a 3000-byte .file gives mCurr = 3000 and a Range
                // request starting at byte 3000.
                fileApk.delete();
                mCurr = 0;
                if(file.exists()){
                    mCurr = file.length();
                }
                // 开始下载;
                URL url = new URL(urls);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                // Asking for an identity encoding keeps the body uncompressed, so the bytes read
                // line up with the Content-Length stored in mTotal.
                conn.setRequestProperty("Accept-Encoding", "identity");
                if( mCurr != 0){
                    conn.setRequestProperty("Range", "bytes="+mCurr+"-"+mTotal);
                }
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()|| HttpURLConnection.HTTP_PARTIAL == conn.getResponseCode()) {
                    // A 200 reply carries the whole file, so mCurr restarts at 0 and the stream
                    // below truncates the partial file; only a 206 reply opens it in append mode.
                    if(HttpURLConnection.HTTP_OK == conn.getResponseCode()){
                        mCurr = 0;
                    }
                    FileOutputStream fos = new FileOutputStream(file,HttpURLConnection.HTTP_PARTIAL == conn.getResponseCode());
                    InputStream in = conn.getInputStream();
                    final byte[] buff = new byte[BUFFER_SIZE];
                    long time = System.currentTimeMillis();
                    int len = 0;
                    while ((len = in.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        mCurr += len;
                        if(mCallback != null && mCurr == mTotal ) {
                            mCallback.onloading(mTotal, mCurr,FileName);
                        }
                        long curr = System.currentTimeMillis();
                        // Progress events are throttled to at most one per PROGRESS_TIME
                        // milliseconds, checked after each buffer is written.
                        if (curr - time > PROGRESS_TIME) {
                            mCallback.onloading(mTotal, mCurr,FileName);
                            time = curr;
                        }
                        // Cancellation is seen only between reads, and the partial file is kept on
                        // disk, so a later download resumes from it.
                        if(mIsCancel){
                            mCallback.onloading(mTotal, mCurr,FileName);
                            mCallback.cancel(file,FileName);
                            break;
                        }
                    }
                    // Both the rename and the MD5 check must pass; if either fails, the final file
                    // is deleted and an error event is sent, without throwing.
                    if(mCurr == mTotal) {
                        File f = new File(dir,mFileName);
                        if(file.renameTo(f) && MD5Util.checkFile(f,md5Code)){
                            mCallback.onComplete(f,FileName);
                        }else{
                            f.delete();
                            mCallback.error(new Exception("\u4e0b\u8f7d\u5931\u8d25"),FileName);
                        }
                    }
                    in.close();
                    fos.close();
                    // A stream that ended short and was not cancelled throws, which makes
                    // startDownload try the next URL.
                    if(mCurr != mTotal && !mIsCancel){
                        throw new Exception("\u4e0b\u8f7d\u5931\u8d25");
                    }
                }else{
                    // Any other status code becomes an exception whose message is that code.
                    throw new Exception(""+conn.getResponseCode());
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
    }

    /**
     * 获取文件总大小
     */
    public static Long getTotalLenght(JSONArray jsonArray,String name){
        HttpURLConnection conn;
        // Returns the content length of the first URL whose last path segment equals name and
        // whose reported length is nonzero; URLs that throw or report 0 are skipped. If every
        // request fails, total keeps its last assigned value, or 0 if no request returned a
        // length.
        int urlLength = jsonArray.length();
        int sun = 0;
        long total = 0;
        while( sun < urlLength ){
            try{
                String s =  (String)jsonArray.get(sun);
                String res = s.substring(s.lastIndexOf("/")+1,s.length());
                if(res != null && !res.equals(name)){
                    throw new Exception("\u4e0b\u8f7d\u5bf9\u8c61\u4e0e\u6587\u4ef6\u540d\u5b57\u4e0d\u4e00\u81f4");
                }
                conn = (HttpURLConnection) new URL((String)jsonArray.get(sun)).openConnection();
                total = conn.getContentLength();
                conn.disconnect();
                if(total == 0){
                    sun++;
                }else{
                    break;
                }
            }catch (Exception e){
                sun++;
                if(sun >= urlLength){
                    Log.e("NewDownloadManager",e.toString());
                    break;
                }
            }
        }
        return total;
    }

    /**
     * 开始下载 二级
     */
    public void startDownload(final String md5Code){
        // Nothing starts without a callback; mSum is reset so the walk always begins at the first
        // URL.
        if(this.mCallback != null){
            mSum = 0;
            NewThreadManager.getThreadPool().execute(new Runnable() {
                // Fixed from the URL array's length when the Runnable is created.
                private int MAX_LEN = mUrl.length();
                public void run() {
                    // With no network, an error event is sent and the loop below is skipped
                    // entirely.
                    if(!Util.isNetworkConnected(mContext)){
                        mCallback.error(new Exception("\u4e0b\u8f7d\u5931\u8d25"),mFileName);
                    }
                    //检查网络链接：不可用则直接跳出
                    while( Util.isNetworkConnected(mContext) && mSum < MAX_LEN ){
                        String fileName = "";
                        try{
                            String res =  (String)mUrl.get(mSum);
                            fileName = res.substring(res.lastIndexOf("/")+1,res.length());
                            if(fileName != null && !fileName.equals(mFileName)){
                                throw new Exception("\u4e0b\u8f7d\u5bf9\u8c61\u4e0e\u6587\u4ef6\u540d\u5b57\u4e0d\u4e00\u81f4");
                            }
                            // 获取文件长度

                            HttpURLConnection conn = (HttpURLConnection) new URL((String)mUrl.get(mSum)).openConnection();
                            // A separate connection used only to read Content-Length, which
                            // goDownload then treats as the full file size.
                            mTotal = conn.getContentLength();
                            if (null != conn) {
                                conn.disconnect();
                            }
                            goDownload((String)mUrl.get(mSum),md5Code,fileName);
                            // Ends the loop after any normal return from goDownload, including a
                            // completed, cancelled or already-cached file.
                            mSum = MAX_LEN;
                        }catch (Exception e){
                            mSum++;
                            // The error event goes out only when no URLs remain or the network is
                            // gone. It carries the last exception and the file name parsed from
                            // that entry, which is empty if parsing failed.
                            if(Util.isNetworkConnected(mContext) && mSum < MAX_LEN){
                                continue;
                            }else{
                                mCallback.error(e,fileName);
                                Log.e(TAG,e.toString());
                            }
                        }
                    }
                }

            });
        }
    }

    //取消下载
    public void close(){
        // Only raises the flag; the pool thread notices it after its next read and then emits the
        // cancel event.
        mIsCancel = true;
    }
}
