package com.david.downloadvideo.tools;

import android.os.Environment;

import java.io.File;

public class VideoTool {

    /**
     * Replaces each character that a file name can't hold with an underscore.
     */
    public static String getFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /**
     * The file that DownloadFileManager saves name to, in the public Downloads directory.
     */
    public static File getFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                getFileName(name));
    }
}
