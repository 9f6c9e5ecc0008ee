/*
 * Runs on the IntentService worker thread to hand an APK file to the system installer. It reads
 * the file path from the "apkPath" extra and runs chmod 644 on it so the installer activity can
 * read the file. It then starts an ACTION_VIEW intent typed as an Android package archive. If
 * building or launching that intent throws, the file is deleted when present and the error is
 * logged.
 */
package service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class InstallAPPService extends IntentService {
    private String TAG = "InstallAPPService";

    public  InstallAPPService() {
        super("InstallAPPService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkPath = intent.getStringExtra("apkPath");
        final File file = new File(apkPath);
        try {


            Intent inte = new Intent(Intent.ACTION_VIEW);
            try {
                String command[] = {"chmod", "644", apkPath};
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.start();//修改文件权限

            } catch (IOException ee) {
                Log.e(TAG, "error === " + ee.toString());
            }

            inte.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
            inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//如果用Context的startActivity方法启动一个新Activity的话，需要开启一个新的task，会为它创建一个新的任务栈(FLAG_ACTIVITY_NEW_TASK)。才可以正常启动安装界面
            startActivity(inte);
        } catch (Exception e) {
            // Only failures from building or launching the install intent reach here; a chmod
            // IOException is caught by the inner handler, so in that case the file is kept.
            if( file.exists()){//文件存在但安装失败，删除文件
                file.delete();
            }
            Log.e(TAG, "error === " + e.toString());
        }
    }
}
