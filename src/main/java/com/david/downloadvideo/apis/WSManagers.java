/*
 * Builds the request sent to the link-resolving web service. It is a multipart form POST to
 * app/get.php under HOST, carrying the page URL the user gave as the "link" field.
 */
package com.david.downloadvideo.apis;

import android.net.Uri;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;

public class WSManagers {

    private static final String HOST = "http://api-server.example";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public static Request getLinkDownload(String originUrl) {
        // appendPath adds each segment separately, giving HOST/app/get.php.
        String url = Uri.parse(HOST)
                .buildUpon()
                .appendPath("app")
                .appendPath("get.php")
                .build()
                .toString();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("link", originUrl)
                .build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

}
