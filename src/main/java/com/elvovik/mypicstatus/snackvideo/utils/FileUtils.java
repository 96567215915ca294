/*
 * Names the snack-video download folder, a directory titled by the app_name string directly under
 * external storage; makeRootDir creates it together with any missing parent folders.
 */
package com.elvovik.mypicstatus.snackvideo.utils;

import android.content.Context;
import android.os.Environment;

import com.elvovik.mypicstatus.R;

import java.io.File;

/**
 * The folder snack videos are downloaded to: <external storage>/<app_name>.
 */
public class FileUtils {

    public static File getRootDirPath(Context context) {
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
    }

    public static void makeRootDir(Context context) {
        getRootDirPath(context).mkdirs();
    }
}
