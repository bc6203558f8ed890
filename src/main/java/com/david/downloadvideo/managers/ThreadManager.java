/*
 * Hands work to the main looper from any thread.
 */
package com.david.downloadvideo.managers;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    public static void runInMainThread(Runnable runnable) {
        // Always queues, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
