/*
 * An OkHttp callback with an extra hook run before the request is enqueued.
 */
package com.david.downloadvideo.apis;

import okhttp3.Callback;

public interface WSCallback extends Callback {

    void onStart();
}
