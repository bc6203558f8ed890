/*
 * Wraps OkHttp's callback so that subclasses override small protected hooks instead of raw Call
 * and Response handling. WSClient calls onStart first, which can show the shared Loading dialog.
 * OkHttp then calls onResponse or onFailure on its worker thread. The body is read and
 * onResponseBackground runs there. onResponse(String) or onError, followed by onFinish, are then
 * posted to the main thread through ThreadManager.
 */
package com.david.downloadvideo.apis;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.david.downloadvideo.R;
import com.david.downloadvideo.managers.ThreadManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class CommonCallback implements WSCallback {

    private Context context;
    private boolean showError;
    private boolean showLoading;

    public CommonCallback(@NonNull Context context, boolean showError, boolean showLoading) {
        this.context = context;
        this.showError = showError;
        this.showLoading = showLoading;
    }

    @Override
    public void onStart() {
        if (showLoading) Loading.getInstance(context).show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Every IOException gets the same fixed message, including the one OkHttp reports when the
        // call is cancelled.
        handleError("Can not connect to server");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check so that error bodies are logged too, and
        // string() consumes it, so it is read only here.
        final String data = response.body().string();
        Log.d("WS-Response-Body", data);

        // Server lỗi
        if (!response.isSuccessful()) {
            // Any non-successful status gets the same fixed message, whatever the server sent.
            handleError("Not found");
            return;
        }

        // Xử lý response
        handleResponse(data);
    }

    private void handleResponse(final String data) {
        // Runs on the worker thread before the main-thread hooks, so anything parsed here is ready
        // when onResponse and onFinish run.
        onResponseBackground(data);

        ThreadManager.runInMainThread(new Runnable() {
            @Override
            public void run() {
                onResponse(data);
                handleFinish();
            }
        });

    }

    private void handleError(final String error) {
        ThreadManager.runInMainThread(new Runnable() {
            @Override
            public void run() {
                onError(error);
                handleFinish();
            }
        });
    }

    private void handleFinish() {
        // The hide happens only when showLoading is set, matching the show in onStart, so
        // Loading's counter stays balanced.
        if (showLoading) Loading.getInstance(context).hide();
        onFinish();
    }

    protected void onFinish() {

    }

    protected void onError(String error) {
        // With showError false nothing is shown, and subclasses still get the message.
        if (showError) showError(error);
    }

    protected void onResponseBackground(String data) {

    }

    protected void onResponse(String data) {

    }

    protected void onDismissErrorDialog() {

    }

    private void showError(String error) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(error)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Fires however the dialog closes, not only on the OK button.
                        onDismissErrorDialog();
                    }
                })
                .show();
    }
}
