/*
 * Keeps a marker file, checkFile.text, in the app-private directory "jscheck" so callers can tell
 * a first check from later ones until the marker is removed.
 */
package startCheck;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class StartCheck {

    private static final String CHECKDIR = "jscheck";
    private static final String CHECKFILE = "checkFile.text";

    /**
     * Returns true only when the marker was absent, and creates it so later calls return false
     * until delete runs. If createNewFile throws, the result is still true but the marker stays
     * missing.
     */
    public static boolean checkJsStart(Context context) {
        boolean success = false;
        File filedir = context.getDir(CHECKDIR, Context.MODE_PRIVATE); //设置为私有目录
        File checkfile = new File(filedir, CHECKFILE);
        if (!checkfile.exists()) {
            try {
                checkfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            success = true;
        }
        return success;
    }

    public static void delete(Context context) {
        File filedir = context.getDir(CHECKDIR, Context.MODE_PRIVATE); //设置为私有目录
        File checkfile = new File(filedir, CHECKFILE);
        if (checkfile.exists()) {
            checkfile.delete();
        }
    }
}
