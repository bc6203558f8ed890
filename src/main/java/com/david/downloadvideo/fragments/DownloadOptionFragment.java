/*
 * A dialog that turns a media page URL into a list of download options and starts the one the user
 * picks. initData reads the title, URL and search type from the arguments. getDownloadLink then
 * chooses a source by type: GetLinkManager, GetLinkZingMp3Manager, or the web service, whose HTML
 * reply is parsed with Jsoup on the worker thread. Each source reports through updateResult, which
 * either fills the adapter or closes the dialog with a toast. onDestroy cancels pending lookups,
 * and download() passes the selected option to DownloadFileManager.
 */
package com.david.downloadvideo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.david.downloadvideo.R;
import com.david.downloadvideo.abstracts.NMDialogFragment;
import com.david.downloadvideo.adapters.VideoAdapter;
import com.david.downloadvideo.apis.CommonCallback;
import com.david.downloadvideo.apis.WSClient;
import com.david.downloadvideo.apis.WSManagers;
import com.david.downloadvideo.interfaces.OnGetLink;
import com.david.downloadvideo.managers.DownloadFileManager;
import com.david.downloadvideo.managers.GetLinkManager;
import com.david.downloadvideo.managers.GetLinkZingMp3Manager;
import com.david.downloadvideo.objects.Download;
import com.david.downloadvideo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import okhttp3.Call;

public class DownloadOptionFragment extends NMDialogFragment {

    private static final String EXTRA_TITLE = "DownloadOptionFragment.Title";
    private static final String EXTRA_URL = "DownloadOptionFragment.Url";
    private static final String EXTRA_SEARCH_TYPE = "DownloadOptionFragment.SearchType";
    private static final int RC_PERMISSION_WRITE_EXTERNAL_STORAGE = 10;

    private String url;
    private List<Download> downloads;
    private ContentLoadingProgressBar progressBar;
    private TextView tvTitle;
    private VideoAdapter videoAdapter;
    private String title;
    private int searchType;
    private Call call;

    /**
     * These keys are the only way initData receives its inputs, so callers must go through
     * createExtras or show.
     */
    public static Bundle createExtras(String title, String url, int searchType) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_URL, url);
        bundle.putInt(EXTRA_SEARCH_TYPE, searchType);
        return bundle;
    }

    public static void show(Context context, String title, String url, int searchType) {
        DownloadOptionFragment dialog = new DownloadOptionFragment();
        dialog.setArguments(createExtras(title, url, searchType));
        dialog.show(context);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        downloads = new ArrayList<>();
        url = getArguments().getString(EXTRA_URL);
        title = getArguments().getString(EXTRA_TITLE);
        // A missing type defaults to 0, which getDownloadLink answers by dismissing at once.
        searchType = getArguments().getInt(EXTRA_SEARCH_TYPE, 0);
        videoAdapter = new VideoAdapter();
        getDownloadLink();
    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_dialog_download_options, container, false);
    }

    @Override
    protected void initUI(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.clp_get_download_options);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        view.findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.rv_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // Both managers and the web service call are cancelled whichever one was used, so a late
        // result does not reach a destroyed dialog.
        GetLinkZingMp3Manager.getInstance().cancelGetLink();
        GetLinkManager.getInstance().cancelGetLink();
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Example: type 4 goes to the web service and type 5 to the Zing manager. Type 2, or any other
     * unlisted value, starts nothing, so no result ever reaches updateResult.
     */
    private void getDownloadLink() {
        switch (searchType) {
            case 0:
                dismiss();
                break;
            case 1:
                initYoutubeDownloadOptions();
                break;
            case 3:
            case 4:
            case 6:
            case 7:
                initDownloadOptionsWithgetlinkfsdotcom();
                break;
            case 5:
                initZingMp3VideoDownloadOptions();
                break;
            default:
                break;
        }
    }

    private void initYoutubeDownloadOptions() {
        // Results come back through the OnGetLink listener and are routed to updateResult like the
        // other sources.
        GetLinkManager.getInstance().getLink(url, title);
        GetLinkManager.getInstance().setOnGetLink(new OnGetLink() {
            @Override
            public void onCompleted(List<Download> downloads) {
                updateResult(downloads);
            }
        });
    }

    private void initZingMp3VideoDownloadOptions() {
        // Only type 5 reaches this method, so getZingMp3Type passes "mp3video" here.
        GetLinkZingMp3Manager.getInstance().getLink(url, title, getZingMp3Type());
        GetLinkZingMp3Manager.getInstance().setOnGetLink(new OnGetLink() {
            @Override
            public void onCompleted(List<Download> downloads) {
                updateResult(downloads);
            }
        });
    }

    private void initDownloadOptionsWithgetlinkfsdotcom() {
        // No error dialog and no Loading dialog are used; the layout's own progress bar shows the
        // wait, and updateResult hides it.
        CommonCallback callback = new CommonCallback(getContext(), false, false) {
            @Override
            protected void onResponse(String data) {
                super.onResponse(data);
            }

            @Override
            protected void onError(String error) {
                super.onError(error);
                // After onDestroy cancels the call, OkHttp reports a failure. This check keeps
                // dismiss from running on a dialog that is already going away.
                if (!call.isCanceled()) {
                    dismiss();
                }
            }

            // onFinish also runs after an error. Here it passes the list filled in the background,
            // which may still be empty, unless the dialog has cancelled the call.
            @Override
            protected void onFinish() {
                super.onFinish();
                if (!call.isCanceled()) {
                    updateResult(downloads);
                }
            }

            @Override
            protected void onResponseBackground(String data) {
                super.onResponseBackground(data);
                // Runs on the worker thread, so the Jsoup parse stays off the main thread. The
                // list it fills is then read by onFinish on the main thread.
                getDownloadOptions(data);
            }
        };

        // Gọi đến server
        call = WSClient.instance()
                .callback(callback)
                .run(WSManagers.getLinkDownload(url));
    }

    /**
     * Every element in the body with an href and a strong element becomes a candidate. The
     * strong element's first text is used as the label.
     */
    private void getDownloadOptions(String data) {
        // Each anchor-like element is expected to carry its quality label in a nested strong
        // element.
        Document document = Jsoup.parse(data);
        Elements elements = document.body().getElementsByAttribute("href");

        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String downloadUrl = element.attr("href");
            // Links without a strong child are skipped, since no label could be taken from them.
            if (element.getElementsByTag("strong").isEmpty()) {
                continue;
            }
            String label = element.getElementsByTag("strong").get(0).text();

            // Empty hrefs and options labelled "lossless", in any letter case, are dropped.
            if (!TextUtils.isEmpty(downloadUrl) && !label.equalsIgnoreCase("lossless")) {
                Download download = new Download();
                download.setDownloadUrl(downloadUrl);
                download.setTitle(label);
                String extension = AppUtils.getMimeType(downloadUrl);

                // Nếu không lấy được đuôi mở rộng từ đường dẫn thì lấy từ title
                if(TextUtils.isEmpty(extension)){
                    // Used only when the URL yields no extension; the label text is the second
                    // source.
                    extension = AppUtils.getMimeTypeMp3(label);
                }

                // Example: a title of "Song", a label of "320kbps" and an extension of "mp3" give
                // "Song-320kbps.mp3".
                download.setFileName(String.format("%s-%s.%s", title, label, extension));
                downloads.add(download);
            }
        }
    }

    private void updateResult(List<Download> downloads) {
        // Both a null list and an empty one count as no result, so the user gets a toast and the
        // dialog closes.
        if (downloads == null || downloads.size() == 0) {
            Toast.makeText(getContext(), R.string.download_options_empty, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        // Keeping the shown list in the field lets download() index into the same list the adapter
        // displays. This step relies on initUI having already set progressBar.
        this.downloads = downloads;
        progressBar.setVisibility(View.GONE);
        videoAdapter.setDownloads(downloads);
    }

    private String getZingMp3Type() {
        // Types outside 3 to 6 return an empty string.
        String type = "";

        switch (searchType) {
            case 3:
                type = "tv";
                break;

            case 4:
                type = "mp3";
                break;

            case 5:
                type = "mp3video";
                break;

            case 6:
                type = "nctmp3";
                break;
        }

        return type;
    }

    /**
     * Uses the adapter's selected position as an index into downloads, then closes the dialog once
     * the download is handed off. Before a row is picked it does nothing.
     */
    private void download() {
        if (videoAdapter.getCurrentPos() < 0) {
            return;
        }
        Download download = downloads.get(videoAdapter.getCurrentPos());
        // The dialog closes right after the handoff, so this fragment does not track the
        // download's progress.
        DownloadFileManager.getInstance().download(getContext(), download);
        dismiss();
    }
}
