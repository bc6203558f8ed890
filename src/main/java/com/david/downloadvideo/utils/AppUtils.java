package com.david.downloadvideo.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.david.downloadvideo.tools.VideoTool;

public class AppUtils {

    /**
     * Hosts of the sites that MainActivity opens: YouTube, Zing mp3, Zing TV and Nhaccuatui.
     */
    private static final String[] SUPPORT_HOSTS = {"youtube.com", "mp3.zing.vn", "tv.zing.vn", "nhaccuatui.com"};
    private static final String[] EXTENSIONS = {"mp4", "m4a", "webm", "flac"};

    /**
     * The extension of the file that url points to, from its path, else from the subtype of the
     * MIME type in its mime query value (video%2Fmp4 gives mp4); empty when neither has one.
     */
    public static String getMimeType(String url) {
        Uri uri = Uri.parse(url.trim());
        String name = uri.getLastPathSegment();
        if (name != null && name.lastIndexOf('.') >= 0) {
            return name.substring(name.lastIndexOf('.') + 1);
        }
        String mime = uri.isHierarchical() ? uri.getQueryParameter("mime") : null;
        if (!TextUtils.isEmpty(mime) && mime.indexOf('/') >= 0) {
            return mime.substring(mime.indexOf('/') + 1);
        }
        return "";
    }

    /**
     * The extension that a label such as "MP4 480p" names; mp3 when it names none.
     */
    public static String getMimeTypeMp3(String label) {
        String lower = label.toLowerCase();
        for (String extension : EXTENSIONS) {
            if (lower.contains(extension)) {
                return extension;
            }
        }
        return "mp3";
    }

    public static boolean checkSupportUrl(String link) {
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String supportHost : SUPPORT_HOSTS) {
            if (host.equals(supportHost) || host.endsWith("." + supportHost)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkFileExist(String fileName) {
        return VideoTool.getFile(fileName).exists();
    }
}
