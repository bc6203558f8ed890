/*
 * Sends one asynchronous request per builder chain. instance() makes a new client, each with its
 * own OkHttpClient. callback() stores the handler. run() calls onStart, enqueues the request and
 * returns the Call, so the caller can cancel it later.
 */
package com.david.downloadvideo.apis;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WSClient {

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private WSCallback callback;

    public static WSClient instance() {
        return new WSClient();
    }

    public WSClient callback(WSCallback callback) {
        this.callback = callback;
        return this;
    }

    public Call run(Request request) {
        // Nếu có callback thì gọi onStart
        if (callback != null) callback.onStart();

        // Gọi đến server
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);

        return call;
    }
}
