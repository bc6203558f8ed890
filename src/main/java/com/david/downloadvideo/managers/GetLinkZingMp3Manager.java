/*
 * Finds downloadable files for a page through a link tool service, following the same lookup
 * pattern as GetLinkManager. getLink builds the request URL from the page URL, a type and fixed
 * time and sign values. It then cancels any running lookup and starts a GetLinkZingMp3 task that
 * keeps the caller's title. That task fetches the response with Jsoup and collects every link that
 * has a strong label. It hands the list to the registered OnGetLink on the main thread unless it
 * was cancelled.
 */
package com.david.downloadvideo.managers;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.david.downloadvideo.interfaces.OnGetLink;
import com.david.downloadvideo.objects.Download;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetLinkZingMp3Manager {

    /**
     * The first two placeholders form the link value: getLink fills them with the encoded page URL
     * followed by a single space.
     */
    private static final String ZING_MP3_URL = "http://linktool.example/main?link=%s%s&type=%s&time=%s&sign=%s";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String TIME = "1488267398";

    private static GetLinkZingMp3Manager instance;
    private GetLinkZingMp3 getLinkZingMp3;
    private OnGetLink onGetLink;

    public void setOnGetLink(OnGetLink onGetLink) {
        this.onGetLink = onGetLink;
    }

    public static GetLinkZingMp3Manager getInstance() {
        if (instance == null) {
            instance = new GetLinkZingMp3Manager();
        }
        return instance;
    }

    /**
     * The task keeps title and uses it in every file name; type is passed through to the request.
     */
    public void getLink(String url, String title, String type) {
        String link = String.format(ZING_MP3_URL, Uri.encode(url), " ", type, TIME, SIGN_KEY);
        // Cancels any earlier lookup first, so only the newest task reaches the listener.
        cancelGetLink();
        getLinkZingMp3 = new GetLinkZingMp3(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLinkZingMp3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
        } else {
            getLinkZingMp3.execute(link);
        }
    }

    public void cancelGetLink() {
        if (getLinkZingMp3 != null) {
            // cancel(true) means onCancelled runs instead of onPostExecute, so the listener gets
            // nothing from this task.
            getLinkZingMp3.cancel(true);
        }
    }

    private class GetLinkZingMp3 extends AsyncTask<String, String, Boolean> {

        private String url;
        private String title;
        /**
         * Filled on the worker thread; these entries carry only a download URL, a title and a file
         * name.
         */
        private List<Download> downloads;

        public GetLinkZingMp3(String title) {
            this.title = title;
            downloads = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            url = params[0];
            try {
                Document document = Jsoup.connect(url).timeout(30 * 1000).get();
                result = getLinkDownload(document);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (onGetLink != null) {
                    onGetLink.onCompleted(downloads);
                }
            }
            // Clears the reference only when no newer task has replaced this one.
            if (getLinkZingMp3 == this) {
                getLinkZingMp3 = null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (getLinkZingMp3 == this) {
                getLinkZingMp3 = null;
            }
        }

        /**
         * Always returns true and never checks for cancellation, so a cancelled task still runs
         * the loop to the end.
         */
        private boolean getLinkDownload(Document document) {
            // Searches the whole document, so any element with an href attribute is a candidate.
            Elements aLinks = document.getElementsByAttribute("href");
            for (int i = 0; i < aLinks.size(); i++) {
                String downloadUrl = aLinks.get(i).attr("href");
                // Only non-empty links that contain a strong element are kept; its text is the
                // quality label.
                if (TextUtils.isEmpty(downloadUrl) || aLinks.get(i).getElementsByTag("strong").isEmpty()) {
                    continue;
                }
                String quality = aLinks.get(i).getElementsByTag("strong").get(0).text();
                Download download = new Download();
                download.setDownloadUrl(downloadUrl);
                download.setTitle(quality);
                // Every entry gets an .mp4 name; for example, title Song and quality 320kbps give
                // Song-320kbps.mp4.
                download.setFileName(String.format("%s-%s.%s", title, quality, "mp4"));
                downloads.add(download);
            }
            return true;
        }
    }

}
