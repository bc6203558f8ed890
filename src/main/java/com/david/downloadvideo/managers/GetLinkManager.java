/*
 * Finds downloadable files for a web page by loading the keepvid.com page for its URL with Jsoup
 * and turning the listed links into Download entries. getLink cancels any lookup in progress and
 * starts a new GetLinkYoutube task. That task's worker thread fetches and parses the page, and on
 * the main thread the list goes to the single registered OnGetLink. A cancelled task gets
 * onCancelled instead, so its list is never delivered. Either callback clears the manager's task
 * reference only if it still points to that task.
 */
package com.david.downloadvideo.managers;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.david.downloadvideo.interfaces.OnGetLink;
import com.david.downloadvideo.objects.Download;
import com.david.downloadvideo.tools.VideoTool;
import com.david.downloadvideo.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetLinkManager {

    /**
     * The page URL is inserted encoded as the url query value.
     */
    private static final String KEEPVID_URL = "http://keepvid.com/?url=%s";

    /**
     * Shared instance, created by getInstance on first use.
     */
    private static GetLinkManager instance;
    /**
     * The most recent lookup task, or null after it finished or was cancelled; cancelGetLink acts
     * on it.
     */
    private GetLinkYoutube getLinkYoutube;
    /**
     * Only one listener is kept: each setOnGetLink call replaces the previous one, and with none
     * set, results are dropped.
     */
    private OnGetLink onGetLink;

    public void setOnGetLink(OnGetLink onGetLink) {
        this.onGetLink = onGetLink;
    }

    public static GetLinkManager getInstance() {
        if (instance == null) {
            instance = new GetLinkManager();
        }
        return instance;
    }

    public void getLink(String url, String title) {
        String link = String.format(KEEPVID_URL, Uri.encode(url));
        // Cancels any earlier lookup before replacing the reference, so only the newest task
        // reaches the listener and cancelGetLink reaches it.
        cancelGetLink();
        getLinkYoutube = new GetLinkYoutube();
        // On API 11 and later the thread pool is requested explicitly, because execute there runs
        // tasks one after another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLinkYoutube.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
        } else {
            getLinkYoutube.execute(link);
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled instead of
     * onPostExecute, so the listener is not notified.
     */
    public void cancelGetLink() {
        if (getLinkYoutube != null) {
            getLinkYoutube.cancel(true);
        }
    }

    /**
     * Takes the keepvid URL as its only parameter. It returns false only when cancellation stopped
     * parsing part way through.
     */
    private class GetLinkYoutube extends AsyncTask<String, String, Boolean> {

        /**
         * The keepvid URL, which also becomes each Download's url.
         */
        private String url;
        /**
         * Filled on the worker thread and handed whole to the listener; each task has its own
         * list.
         */
        private List<Download> downloads = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = true;
            url = params[0];
            try {
                // Waits up to 30 seconds (30 * 1000 ms) for the page.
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
            // The identity check keeps an older task that finishes late from clearing the
            // reference to a newer one.
            if (getLinkYoutube == this) {
                getLinkYoutube = null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (getLinkYoutube == this) {
                getLinkYoutube = null;
            }
        }

        /**
         * Reads the title, duration and uploader from the info element, then adds one Download for
         * each usable link in the dl element.
         */
        private boolean getLinkDownload(Document document) {
            boolean success = true;
            // A page without elements with ids info and dl has no links, so the list stays empty.
            Element div = document.getElementById("info");
            Element dl = document.getElementById("dl");
            if (div == null || dl == null) {
                return success;
            }
            String title = div.getElementsByTag("h3").text();
            String duration = div.getElementsByClass("q dd").text();
            String uploader = div.getElementsByClass("p dd").text();
            Elements aLinks = dl.getElementsByAttribute("href");
            for (int i = 0; i < aLinks.size(); i++) {
                // Checked before each link, so cancellation stops the loop early; links already
                // added stay in the list.
                if (isCancelled()) {
                    success = false;
                    break;
                }
                Element aLink = aLinks.get(i);
                // The link's grandparent must contain a dt element, whose text is the file type;
                // other links are skipped.
                if (aLink.parent().parent().getElementsByTag("dt").isEmpty()) {
                    continue;
                }
                Element dt = aLink.parent().parent().getElementsByTag("dt").get(0);
                String fileType = dt.text();
                String downloadUrl = aLinks.get(i).attr("href");
                // Links back to keepvid.com and WebM video links are skipped.
                if (downloadUrl.contains("http://keepvid.com/") || downloadUrl.contains("mime=video%2Fwebm")) {
                    continue;
                }
                String quality = aLinks.get(i).getElementsByClass("spanWid").text();
                String size = "";
                Elements spanTag = aLinks.get(i).getElementsByTag("span");
                // The size is taken only when the link holds exactly two span elements, and it is
                // the second one's text; otherwise it stays empty.
                if (spanTag != null && spanTag.size() == 2) {
                    size = spanTag.get(1).text();
                }
                // Links without a spanWid quality label are skipped.
                if (TextUtils.isEmpty(quality)) {
                    continue;
                }
                Download download = new Download();
                download.setUrl(url);
                download.setDownloadUrl(downloadUrl);
                // For example, quality 720p, size 50 MB and file type MP4 give the title 720p 50
                // MB MP4.
                download.setTitle(String.format("%s %s %s", quality, size, fileType));
                // The file name is the page title, a space, the quality and an extension from
                // AppUtils.getMimeType of the link, all passed through VideoTool.getFileName.
                download.setFileName(VideoTool.getFileName(String.format("%s %s.%s",
                        title, quality, AppUtils.getMimeType(downloadUrl))));
                download.setDuration(duration);
                download.setUploader(uploader);
                downloads.add(download);
            }
            return success;
        }
    }

}
