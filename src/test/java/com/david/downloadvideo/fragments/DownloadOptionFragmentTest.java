/*
 * Each test queues canned HTML answers on the proxy and opens the download dialog. It does this
 * either from the web view's button or through DownloadOptionFragment.show with a title, page and
 * search type. It then reads the listed choices and follows a chosen one into the shadow
 * DownloadManager. The answers arrive from outside the main looper, so the helpers alternate
 * idling the looper with short real sleeps. The proxy serves queued responses in order, one per
 * request, so each enqueue pairs with one lookup. The asserts cover which rows survive parsing,
 * the request sent to each service, the saved name and MIME type, repeated downloads and stale
 * results.
 */
package com.david.downloadvideo.fragments;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.david.downloadvideo.R;
import com.david.downloadvideo.activities.MainActivity;
import com.david.downloadvideo.interfaces.OnGetLink;
import com.david.downloadvideo.managers.GetLinkManager;
import com.david.downloadvideo.managers.GetLinkZingMp3Manager;
import com.david.downloadvideo.objects.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download dialog against the link services, with a MockWebServer as the HTTP proxy that the
 * app's requests go through.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadOptionFragmentTest {

    /**
     * Started before and shut down after each test; its port becomes the JVM-wide HTTP proxy.
     */
    private final MockWebServer proxy = new MockWebServer();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        proxy.start();
        // These system properties feed the default ProxySelector, so plain HTTP requests to any
        // host reach the mock server, which records the full target URL in the request line.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // Cleared so that later tests in the same JVM connect directly.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        proxy.shutdown();
    }

    /**
     * Up to 1000 rounds of idle-then-check with 10 ms sleeps, about 10 seconds of real time before
     * failing. The check runs after each idle, so results posted to the main looper are seen.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Keeps idling the main looper for millis of wall-clock time, so delayed responses can arrive
     * and their posted results run.
     */
    private static void idleFor(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the dialog's list and gives its row labels, or null once the dialog has closed.
     */
    private List<String> choices() throws Exception {
        // Single-element array so the anonymous Callable can hand back the fragment it found.
        final DialogFragment[] dialog = new DialogFragment[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment");
                // Stops when the dialog is gone, because it closed itself, or when its list has at
                // least one row.
                return dialog[0] == null || ((RecyclerView) dialog[0].getView().findViewById(R.id.rv_download)).getChildCount() > 0;
            }
        });
        // Null tells callers that the dialog closed without listing choices.
        if (dialog[0] == null) {
            return null;
        }
        RecyclerView list = dialog[0].getView().findViewById(R.id.rv_download);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is read as a TextView, so its label is the row's whole text.
            labels.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /**
     * Waits for the dialog's list, then picks a row and taps Download.
     */
    private void tapDownload(int row) throws Exception {
        // Used only to wait for rows; the labels are dropped.
        choices();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment");
        ((RecyclerView) dialog.getView().findViewById(R.id.rv_download)).getChildAt(row).performClick();
        // Lets the row selection settle before Download is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.bt_download).performClick();
    }

    /**
     * Taps Download for a row, then waits for the request that reaches DownloadManager.
     */
    private DownloadManager.Request download(int row) throws Exception {
        tapDownload(row);
        // The toast is already shown when the tap returns, before the request reaches
        // DownloadManager, which the wait below covers.
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloads.getRequestCount() == 1;
            }
        });
        // A started download also dismisses the dialog.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment"));
        return downloads.getRequest(0);
    }

    private static String downloadsPath(String fileName) {
        // Built the same way as VideoTool.getFile, with the name given already cleaned of
        // characters a file name can't hold.
        return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)).getPath();
    }

    @Test
    public void webViewDownloadButtonListsTheServiceChoicesAndDownloadsOne() throws Exception {
        // Five links are given, four with a bold label and one without. The dialog is expected to
        // list only two rows, the second being M4A 256kbps.
        proxy.enqueue(new MockResponse().setBody("<a href=\"http://media.example/song-128.mp3\"><strong>128kbps</strong></a>"
                + "<a href=\"\"><strong>320kbps</strong></a>"
                + "<a href=\"http://media.example/song.flac\"><strong>Lossless</strong></a>"
                + "<a href=\"http://media.example/get?id=7\"><strong>M4A 256kbps</strong></a><a href=\"/help\">Help</a>"));
        String page = "http://mp3.zing.vn/bai-hat/song.html";
        ((EditText) activity.findViewById(R.id.et_link)).setText(page);
        activity.findViewById(R.id.bt_download).performClick();
        // Tapped right after the link opens, so the dialog gets the web view's current page;
        // tv_title is expected to show the page URL.
        activity.findViewById(R.id.bt_get_link).performClick();

        // Each choices() call waits again; the second call finds the list already filled.
        assertEquals(2, choices().size());
        assertEquals("M4A 256kbps", choices().get(1));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment");
        assertEquals(page, ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        // The first recorded request is a POST to the link service whose body carries the page
        // URL.
        RecordedRequest request = proxy.takeRequest();
        assertEquals("POST http://api-server.example/app/get.php HTTP/1.1", request.getRequestLine());
        assertTrue(request.getBody().readUtf8().contains(page));
        // Download with no row picked leaves the dialog open.
        dialog.getView().findViewById(R.id.bt_download).performClick();
        assertEquals(dialog, activity.getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment"));

        DownloadManager.Request download = download(1);
        assertEquals("http://media.example/get?id=7", shadowOf(download).getUri().toString());
        // Worked name: the page URL with its colon and slashes made underscores, then a hyphen,
        // the row label, and m4a matching the label's M4A.
        assertEquals(downloadsPath("http___mp3.zing.vn_bai-hat_song.html-M4A 256kbps.m4a"), shadowOf(download).getDestination().getPath());
        assertEquals("audio/*", shadowOf(download).getMimeType());
    }

    @Test
    public void youtubeChoicesComeFromKeepvid() throws Exception {
        // Only the MP4 entry is expected as a row, with its span texts joined and followed by its
        // format. The WEBM entry, the Help entry and the stray paragraph link are expected to be
        // left out.
        proxy.enqueue(new MockResponse().setBody("<div id=\"info\"><h3>Clip: One</h3></div><div id=\"dl\">"
                + "<dl><dt>MP4</dt><dd><a href=\"http://media.example/videoplayback?mime=video%2Fmp4\">"
                + "<span class=\"spanWid\">720p</span><span>10 MB</span></a></dd></dl>"
                + "<dl><dt>WEBM</dt><dd><a href=\"http://media.example/videoplayback?mime=video%2Fwebm\">"
                + "<span class=\"spanWid\">360p</span></a></dd></dl>"
                + "<dl><dt>Help</dt><dd><a href=\"http://keepvid.com/help\"><span class=\"spanWid\">Help</span></a></dd></dl>"
                + "<div><p><a href=\"http://media.example/other\"><span class=\"spanWid\">Other</span></a></p></div></div>"));
        // Search type 1 is the youtube type in WebviewFragment's list.
        DownloadOptionFragment.show(activity, "Clip", "https://m.youtube.com/watch?v=abc&t=5", 1);

        assertEquals("[720p 10 MB MP4]", String.valueOf(choices()));
        // The page URL travels form-encoded as the url query value of a GET.
        assertEquals("GET http://keepvid.com/?url=https%3A%2F%2Fm.youtube.com%2Fwatch%3Fv%3Dabc%26t%3D5 HTTP/1.1", proxy.takeRequest().getRequestLine());
        DownloadManager.Request download = download(0);
        // Worked name: the info heading with its colon made an underscore, then the row's quality,
        // then mp4, which matches what AppUtils.getMimeType reads from the link's mime value.
        assertEquals(downloadsPath("Clip_ One 720p.mp4"), shadowOf(download).getDestination().getPath());
        assertEquals("video/*", shadowOf(download).getMimeType());
    }

    @Test
    public void zingMp3VideoChoicesComeFromTheLinkTool() throws Exception {
        // The stylesheet link has no bold label and is expected to be ignored.
        proxy.enqueue(new MockResponse().setBody("<link rel=\"stylesheet\" href=\"/style.css\"><a href=\"http://media.example/clip-480.mp4\"><strong>480p</strong></a>"));
        DownloadOptionFragment.show(activity, "Clip", "http://mp3.zing.vn/video-clip/abc.html", 5);

        assertEquals("[480p]", String.valueOf(choices()));
        // Search type 5 sends the page to the link tool with type mp3video; startsWith allows
        // further query values after it.
        assertTrue(proxy.takeRequest().getRequestLine().startsWith("GET http://linktool.example/main?link=http%3A%2F%2Fmp3.zing.vn%2Fvideo-clip%2Fabc.html%20&type=mp3video&"));
        // Worked name: the dialog title, a hyphen, the row label and mp4 from the link's path.
        assertEquals(downloadsPath("Clip-480p.mp4"), shadowOf(download(0)).getDestination().getPath());
    }

    @Test
    public void noChoicesOrAFailedServiceClosesTheDialog() throws Exception {
        // Four ways the dialog closes itself without rows: an answer with no links, which also
        // shows the download_options_empty toast, then an HTTP 500, a not-found page from the
        // video service, and a proxy that is no longer listening.
        proxy.enqueue(new MockResponse().setBody("<p>nothing here</p>"));
        DownloadOptionFragment.show(activity, "Song", "http://mp3.zing.vn/bai-hat/empty.html", 4);
        assertEquals(null, choices());
        assertEquals(activity.getString(R.string.download_options_empty), ShadowToast.getTextOfLatestToast());

        proxy.enqueue(new MockResponse().setResponseCode(500));
        DownloadOptionFragment.show(activity, "Song", "http://mp3.zing.vn/bai-hat/error.html", 4);
        assertEquals(null, choices());

        proxy.enqueue(new MockResponse().setBody("<p>Video not found</p>"));
        DownloadOptionFragment.show(activity, "Clip", "https://m.youtube.com/watch?v=gone", 1);
        assertEquals(null, choices());

        // With the proxy shut down, the next connection fails outright.
        proxy.shutdown();
        DownloadOptionFragment.show(activity, "Song", "https://www.nhaccuatui.com/bai-hat/offline.html", 6);
        assertEquals(null, choices());
    }

    @Test
    public void aFileAlreadyAskedForOrDownloadedIsNotDownloadedAgain() throws Exception {
        // Three identical answers serve three lookups of the same page.
        String song = "<a href=\"http://media.example/again.mp3\"><strong>128kbps</strong></a>";
        proxy.enqueue(new MockResponse().setBody(song));
        proxy.enqueue(new MockResponse().setBody(song));
        proxy.enqueue(new MockResponse().setBody(song));
        DownloadOptionFragment.show(activity, "Saved: Live", "http://mp3.zing.vn/bai-hat/saved.html", 4);
        // The first lookup downloads normally.
        DownloadManager.Request request = download(0);
        DownloadOptionFragment.show(activity, "Saved: Live", "http://mp3.zing.vn/bai-hat/saved.html", 4);
        // The first request is still pending in DownloadManager, so this second try shows the
        // file_downloading toast instead of a new request.
        tapDownload(0);
        assertEquals(activity.getString(R.string.file_downloading), ShadowToast.getTextOfLatestToast());

        // DownloadManager writes the file and completes the request.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Saved_ Live-128kbps.mp3");
        // mkdirs returns false when the folder already exists, hence the isDirectory check. The
        // file name is the title with its colon made an underscore.
        assertTrue(saved.getParentFile().mkdirs() || saved.getParentFile().isDirectory());
        assertTrue(saved.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ComponentName player = new ComponentName("player", "player.Player");
        IntentFilter audio = new IntentFilter(Intent.ACTION_VIEW);
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        audio.addDataType("audio/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(player, audio);
        DownloadOptionFragment.show(activity, "Saved: Live", "http://mp3.zing.vn/bai-hat/saved.html", 4);
        // The third try finds the file present, so an already-downloaded dialog appears; its
        // positive button opens the saved file with the audio type.
        tapDownload(0);

        AlertDialog already = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_already), shadowOf(already).getTitle().toString());
        already.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(saved), started.getData());
        assertEquals("audio/*", started.getType());
    }

    @Test
    public void aClosedDialogOrANewerLookupDropsThePendingResult() throws Exception {
        // A 300 ms header delay keeps the lookup pending while the dialog is dismissed. No toast
        // after 600 ms shows that a result for a closed dialog is dropped.
        proxy.enqueue(new MockResponse().setBody("<p>nothing here</p>").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        DownloadOptionFragment.show(activity, "Song", "http://mp3.zing.vn/bai-hat/closed.html", 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until the request has reached the server, so the dismiss happens while the lookup
        // is in flight.
        proxy.takeRequest();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment")).dismiss();
        idleFor(600);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        final List<Download> found = new ArrayList<>();
        // Collects whatever the managers deliver; the test expects nothing.
        OnGetLink onGetLink = new OnGetLink() {
            @Override
            public void onCompleted(List<Download> downloads) {
                found.addAll(downloads);
            }
        };
        String keepvid = "<div id=\"info\"></div><div id=\"dl\"><dl><dt>MP4</dt><dd><a href=\"http://media.example/v.mp4\">"
                + "<span class=\"spanWid\">720p</span></a></dd></dl></div>";
        String linkTool = "<a href=\"http://media.example/v.mp4\"><strong>480p</strong></a>";
        // Each manager gets an old lookup answered after 200 ms and a newer one answered after
        // 1500 ms. Answers go out in queue order, so the first request of each pair gets the short
        // delay.
        proxy.enqueue(new MockResponse().setBody(keepvid).setHeadersDelay(200, TimeUnit.MILLISECONDS));
        proxy.enqueue(new MockResponse().setBody(keepvid).setHeadersDelay(1500, TimeUnit.MILLISECONDS));
        proxy.enqueue(new MockResponse().setBody(linkTool).setHeadersDelay(200, TimeUnit.MILLISECONDS));
        proxy.enqueue(new MockResponse().setBody(linkTool).setHeadersDelay(1500, TimeUnit.MILLISECONDS));
        GetLinkManager.getInstance().setOnGetLink(onGetLink);
        GetLinkManager.getInstance().getLink("https://m.youtube.com/watch?v=old", "Old");
        // takeRequest blocks until each request arrives, which keeps requests paired with the
        // answers in this order.
        proxy.takeRequest();
        GetLinkManager.getInstance().getLink("https://m.youtube.com/watch?v=new", "New");
        proxy.takeRequest();
        GetLinkZingMp3Manager.getInstance().setOnGetLink(onGetLink);
        GetLinkZingMp3Manager.getInstance().getLink("http://mp3.zing.vn/video-clip/old.html", "Old", "mp3video");
        proxy.takeRequest();
        GetLinkZingMp3Manager.getInstance().getLink("http://mp3.zing.vn/video-clip/new.html", "New", "mp3video");
        proxy.takeRequest();
        // By 500 ms the old answers have arrived and are expected to be dropped as superseded. The
        // newer lookups are then cancelled, and 1500 ms more lets their late answers arrive and be
        // dropped too.
        idleFor(500);
        GetLinkManager.getInstance().cancelGetLink();
        GetLinkZingMp3Manager.getInstance().cancelGetLink();
        idleFor(1500);
        assertEquals(0, found.size());
    }
}
