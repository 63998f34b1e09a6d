package com.dalrelio.photohairstyles.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * The write permission that saving needs, and the files that saving writes.
 */
public class FileUtil {
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 456;
    private static boolean permissionWriteAllowed;

    /**
     * True when granted; otherwise asks, and the activity's onRequestPermissionsResult answers.
     */
    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    public static void setPermissionWriteAllowed(boolean value) {
        permissionWriteAllowed = value;
    }

    public static boolean isPermissionWriteAllowed() {
        return permissionWriteAllowed;
    }

    /**
     * A new, not yet existing .jpg in Pictures/folderName, or null when that folder can't be made.
     */
    public static File getNewFile(Context context, String folderName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        long name = System.currentTimeMillis();
        File file = new File(folder, "IMG_" + name + ".jpg");
        while (file.exists()) {
            file = new File(folder, "IMG_" + ++name + ".jpg");
        }
        return file;
    }
}
