/*
 * Starts file downloads through Android's DownloadManager and offers to play files that are
 * already present, all from one shared instance. download() keys a tasks map by the requested file
 * name. With no task, it either shows the play dialog for an existing file or starts a
 * DownloadTask, whose worker thread enqueues a DownloadManager request. With a task, it shows the
 * dialog, restarts once DownloadManager reports the request done, or shows a toast. A DownloadTask
 * that finds its file on disk records it in finish and returns 0, which makes onPostExecute drop
 * the task and show the dialog; after enqueuing it returns null and the task stays registered.
 */
package com.david.downloadvideo.managers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.david.downloadvideo.R;
import com.david.downloadvideo.objects.Download;
import com.david.downloadvideo.tools.VideoTool;
import com.david.downloadvideo.utils.AppUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadFileManager {

    /**
     * Shared instance, created by getInstance on first use.
     */
    private static DownloadFileManager instance;
    /**
     * Records files that a task's worker thread found already on disk, keyed by that file's name.
     * download() looks an entry up by the task's fileName and, when one is present, shows the play
     * dialog instead of checking the request state. No code here removes entries.
     */
    public HashMap<String, Boolean> finish = new HashMap<>();
    /**
     * One task per requested file name. A task stays here while DownloadManager handles its
     * request, so later taps only show the "downloading" toast; the first tap after DownloadManager
     * has completed or failed it drops the task and handles the file afresh.
     */
    private HashMap<String, DownloadTask> tasks = new HashMap<>();

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static DownloadFileManager getInstance() {
        if (instance == null) {
            instance = new DownloadFileManager();
        }
        return instance;
    }

    /**
     * Returns the task registered for the download's file name, or the new task when one is
     * started. It returns null when no task existed and the file is already on disk; in that case
     * only the dialog is shown.
     */
    public DownloadTask download(Context context, Download download) {
        DownloadTask downloadTask;
        final String fileName = download.getFileName();
        if ((downloadTask = tasks.get(fileName)) == null) {
            if (AppUtils.checkFileExist(fileName)) {
                showDialog(context, fileName);
            } else {
                downloadTask = new DownloadTask(context, download);
                // From API 11, AsyncTask.execute runs tasks one after another, so the thread pool
                // lets several downloads enqueue in parallel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, download.getDownloadUrl());
                } else {
                    downloadTask.execute(download.getDownloadUrl());
                }
                Toast.makeText(context, "Download started", Toast.LENGTH_LONG).show();
                // The task is registered right after it starts. Its onPostExecute is posted to the
                // main thread, so when download() is called there, a removal in onPostExecute
                // cannot come before this put.
                tasks.put(fileName, downloadTask);
            }
        } else {
            // The task's fileName comes from VideoTool.getFileName, so it can differ from the
            // fileName key used for the map.
            String path = downloadTask.fileName;
            if (finish.get(path) != null) {
                showDialog(context, path);
            } else if (downloadTask.isDone()) {
                tasks.remove(fileName);
                return download(context, download);
            } else {
                Toast.makeText(context, R.string.file_downloading, Toast.LENGTH_SHORT).show();
            }
        }
        // When a task already exists, that task is returned even if a dialog or toast was shown
        // instead.
        return downloadTask;
    }

    /**
     * Builds a yes/no dialog for a file already downloaded. Yes opens the file in an external
     * player; No only dismisses the dialog.
     */
    public void showDialog(final Context context, final String fileName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.download_already);
        alertDialogBuilder.setPositiveButton("Yes, play the video", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = VideoTool.getFile(fileName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (fileName.endsWith(".mp3") || fileName.endsWith(".m4a")) {
                    intent.setDataAndType(Uri.fromFile(file), "audio/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                }
                // Without a matching app the tap does nothing, instead of startActivity throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Inner class, so each task reads and writes the enclosing manager's finish and tasks maps and
     * calls its showDialog. It takes the download URL as its single parameter. It yields 0 when
     * the file was already on disk, or null after enqueuing a request.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Integer> {

        private final DownloadManager downloadManager;
        /**
         * Local file for the requested name, checked for existence before anything is enqueued.
         */
        private final File downloadFile;
        /**
         * Name passed through VideoTool.getFileName. It is used as the DownloadManager title and
         * destination name, and download() reads it.
         */
        String fileName;
        private final Context context;
        /**
         * Written on the worker thread by enqueue and read on the main thread by isDone, hence
         * volatile. It stays 0 when no request was enqueued.
         */
        private volatile long downloadId;

        public DownloadTask(Context context, Download download) {
            this.context = context;
            this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            this.downloadFile = VideoTool.getFile(download.getFileName());
            this.fileName = VideoTool.getFileName(download.getFileName());
        }

        @Override
        protected Integer doInBackground(String... params) {
            String url = params[0];
            Integer result = null;
            // An existing file skips the network: it is recorded in finish, and result 0 tells
            // onPostExecute to show the dialog.
            if (downloadFile.exists()) {
                finish.put(downloadFile.getName(), true);
                result = 0;
            } else {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the public Downloads directory under fileName.
                // VISIBLE_NOTIFY_COMPLETED keeps a notification shown during and after the
                // download.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setDescription(context.getString(R.string.app_name)).setTitle(fileName);
                if (fileName.endsWith(".mp3") || fileName.endsWith(".m4a")) {
                    request.setMimeType("audio/*");
                } else {
                    request.setMimeType("video/*");
                }
                // Either Wi-Fi or mobile data may carry the download, but roaming is turned off
                // below.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                request.allowScanningByMediaScanner();
                request.setAllowedOverRoaming(false);
                // result stays null, so onPostExecute leaves this task in tasks and later taps go
                // through isDone.
                downloadId = downloadManager.enqueue(request);
            }
            return result;
        }

        /**
         * True once DownloadManager has completed or failed the request, or no longer has it.
         */
        boolean isDone() {
            // Until doInBackground has returned, downloadId may not be set yet, so a task that is
            // still running always counts as not done.
            if (getStatus() != Status.FINISHED) {
                return false;
            }
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            try {
                // With no row for the id, download() drops the task on the next tap and starts
                // over.
                if (!cursor.moveToFirst()) {
                    return true;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Pending, running and paused requests return false.
                return status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED;
            } finally {
                // The cursor is closed on every path, including the early return.
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // null means a request was enqueued, so the task stays registered and later taps can
            // ask isDone. Any other result drops the task, and 0 opens the play dialog.
            if (result != null) {
                tasks.remove(fileName);
                switch (result) {
                    case 1:
                        Toast.makeText(context, R.string.cannot_download_file, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        showDialog(context, fileName);
                        break;
                }
            }
        }
    }

}
