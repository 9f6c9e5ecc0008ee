/*
 * Downloads one file into the app cache directory with resume support, trying a list of URLs in
 * order until one succeeds. startDownload runs on a thread pool and requires each URL's last path
 * segment to equal mFileName. It reads the size with a separate request, then calls goDownload.
 * goDownload writes to a temporary name ending in ".file", resuming from that file's length. When
 * the byte count reaches the size, it renames the file to the final name and checks its MD5.
 * Progress, cancellation, completion and errors all go through the DownloadListen callback.
 */
package download;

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

public class DownloadManager {

    private Context mContext;       //上下文对象 用来获取缓存目录

    private JSONArray mUrl;         //下载地址
    private String mFileName;       //下载后的文件名字
    private DownloadListen mCallback;     //下载回调函数
    /**
     * Volatile because close is called from a different thread than the read loop that checks it.
     */
    private volatile Boolean mIsCancel;

    private String TAG = "DownloadManager";

    /**
     * Index of the URL currently being tried. Setting it to the list length ends the loop in
     * startDownload.
     */
    private int mSum = 0;      //初始化位置
    /**
     * Content length read in startDownload before each goDownload. It is compared with mCurr to
     * decide completion.
     */
    private long mTotal = 0;   //总大小
    /**
     * Bytes held in the temporary file, counting resumed bytes.
     */
    private long mCurr = 0;    //当前大小

    private int PROGRESS_TIME = 500;                 //每500毫秒回调一次进度
    private String LOADING_FIFLE_NAME = ".file";      //后面追加的后缀名
    private int BUFFER_SIZE = 1024;                  //缓冲区大小


    public DownloadManager(Context context, JSONArray url, String fileName, DownloadListen callback) {
        this.mContext = context;
        this.mUrl = url;
        this.mFileName = fileName;
        this.mCallback = callback;
        this.mIsCancel = false;
    }

    private void goDownload(String url, String md5Str) throws Exception {
        HttpURLConnection conn = null;
        try {

            File dir = Util.getCacheDirectory(mContext); // 目录
            File file = new File(dir, mFileName + LOADING_FIFLE_NAME); // 下载的文件名
            File fileApk = new File(dir, mFileName); // 下载的文件名
            // An existing final file whose MD5 matches is reported as complete without opening a
            // connection.
            if (fileApk.exists()) {
                if (MD5Util.checkFile(fileApk, md5Str)) {
                    //文件已经下载了
                    mCallback.onComplete(fileApk);
                    return;
                }
                //校验不通过，删除旧文件
                fileApk.delete();
            }
            // Resumes from the partial file. For example, 3000 bytes already saved give the header
            // "Range: bytes=3000-" followed by mTotal.
            mCurr = 0;
            if (file.exists()) {
                mCurr = file.length();
            }
            //设置下载连接
            conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod("GET");
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Asks for an uncompressed body, so the counted bytes can match the content length.
            conn.setRequestProperty("Accept-Encoding", "identity");

            //断点续传时设置 Range: start-end
            if (mCurr != 0) {
                conn.setRequestProperty("Range", "bytes=" + mCurr + "-" + mTotal);
            }

            int code = conn.getResponseCode();// 是否返回状态码200或206
            if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_PARTIAL == code) {

                // Appends to a 206 answer, so resumed bytes follow the bytes already saved; a 200
                // carries the whole file and replaces them.
                if (HttpURLConnection.HTTP_OK == code) {
                    mCurr = 0;
                }
                FileOutputStream fos = new FileOutputStream(file, HttpURLConnection.HTTP_PARTIAL == code);
                InputStream in = conn.getInputStream();
                byte[] buff = new byte[BUFFER_SIZE];
                int len;
                long t = System.currentTimeMillis();

                while ((len = in.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                    mCurr += len;

                    //避免在极端情况下有的没有更新到
                    if (mCallback != null && mCurr == mTotal) {
                        mCallback.onloading(mTotal,mCurr);
                    }
                    //每隔500毫秒回调一次进度
                    if (System.currentTimeMillis() - t > PROGRESS_TIME) {
                        mCallback.onloading(mTotal,mCurr);
                        t = System.currentTimeMillis();
                    }

                    // Checked after each chunk. The temporary file is kept, so a later start
                    // resumes from it.
                    if (mIsCancel) {
                        mCallback.onloading(mTotal,mCurr);
                        mCallback.cancel(file);
                        break;
                    }
                }


                //文件下载完成
                if (mCurr == mTotal) {
                    File f = new File(dir, mFileName); // 下载的文件名
                    boolean ok = file.renameTo(f);
                    if (ok && MD5Util.checkFile(f, md5Str)) {
                        mCallback.onComplete(f);
                    } else {
                        f.delete();
                        mCallback.error(new Exception("下载失败"));
                    }
                }
                in.close();
                fos.close();
                // A short or overlong body goes on to the next URL, or to the error callback.
                if (mCurr != mTotal && !mIsCancel) {
                    throw new Exception("下载失败");
                }

            } else {
                // Any other status is thrown with the code as its message, for example "404".
                throw new Exception(code + "");
            }
        } catch (Exception e) {
            // Rethrown so startDownload can move on to the next URL. The finally block always
            // disconnects.
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Does nothing without a callback. Tries the URLs in order on the thread pool, and reports an
     * error when there is no network, or after the last URL fails or the network drops.
     */
    public void startDownload(final String md5Str) {
        if (mCallback != null) {
            mSum = 0;
            ThreadManager.getThreadPool().execute(new Runnable() {

                // Read once when the task is created, so later changes to mUrl do not change the
                // loop bound.
                private int MAX_LEN = mUrl.length();

                @Override
                public void run() {
                    // With no network the error is reported and the loop below is not entered.
                    if (!Util.isNetworkConnected(mContext)) {
                        mCallback.error(new Exception("下载失败"));
                    }
                    while (Util.isNetworkConnected(mContext) && mSum < MAX_LEN) {

                        try {
                            //首先判断 文件名 是否相同
                            String urlFileName = (String) mUrl.get(mSum);
                            //获取文件名字
                            urlFileName = urlFileName.substring(urlFileName.lastIndexOf("/") + 1,urlFileName.length());
                            if(urlFileName!=null  &&
                                !urlFileName.equals(mFileName)){
                                throw new Exception("下载对象与文件名字不一致");
                            }

                            // A separate connection is opened only to read the content length; the
                            // download itself opens its own connection.
                            HttpURLConnection conn = (HttpURLConnection) new URL((String) mUrl.get(mSum)).openConnection();
                            mTotal = conn.getContentLength();   //获得总大小
                            if (conn != null) {
                                conn.disconnect();
                            }
                            goDownload((String) mUrl.get(mSum), md5Str);
                            // Reached after success or cancellation, and stops the loop.
                            mSum = MAX_LEN;     //不再进入此循环
                        } catch (Exception e) {
                            // Tries the next URL. The error is reported only when the list is
                            // exhausted or the network is gone; for example, with three URLs,
                            // failures on the first two stay silent.
                            mSum++;
                            if (!Util.isNetworkConnected(mContext) || mSum >= MAX_LEN) {
                                mCallback.error(e);
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only sets the flag. The read loop notices it after its next chunk.
     */
    public void close() {
        mIsCancel = true;
    }
}
