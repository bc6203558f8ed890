/*
 * Keeps one process-wide progress dialog bound to the last Context that asked for it. show and
 * hide count calls, so overlapping requests share a single dialog. The first show displays it, and
 * the hide that brings the count back to zero dismisses it.
 */
package com.david.downloadvideo.apis;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class Loading {

    private static Loading instance;

    /**
     * Contexts are compared by reference. A different one dismisses the old dialog and builds a
     * new instance, which also resets the counter to zero.
     */
    public static Loading getInstance(Context context) {
        if (instance == null) {
            instance = new Loading(context);
        } else if (instance.context != context) {
            if (instance.loadingDialog != null && instance.loadingDialog.isShowing())
                instance.loadingDialog.dismiss();

            instance = new Loading(context);
        }
        return instance;
    }

    public Loading(Context context) {
        this.context = context;
        if (context != null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    private ProgressDialog loadingDialog;
    private Context context;
    private AtomicInteger count = new AtomicInteger();

    public void show() {
        if (loadingDialog == null) return;

        // Example: two shows move the count 0→1, displaying the dialog, then 1→2 with no effect;
        // hides go 2→1, keeping it, then 1→0, dismissing it.
        if (count.getAndIncrement() == 0) {
            loadingDialog.show();
        }
    }

    public void hide() {
        if (loadingDialog == null) return;

        // Giảm số lần gọi
        if (count.decrementAndGet() == 0) {
            // Nếu đã hết lần show
            // Dismiss luôn
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        // Chỉ cho nhỏ nhất là 0
        if (count.get() < 0) count.set(0);
    }
}
