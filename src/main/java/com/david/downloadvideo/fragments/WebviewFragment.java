package com.david.downloadvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.david.downloadvideo.R;
import com.david.downloadvideo.abstracts.NMFragment;
import com.david.downloadvideo.interfaces.OnBackPressedListener;

/**
 * Browses a site inside the app. Its Download button opens DownloadOptionFragment for the page
 * shown, with the site's search type.
 */
public class WebviewFragment extends NMFragment implements OnBackPressedListener {

    private WebView webView;
    /**
     * Kept until the WebView exists when load is called before.
     */
    private String pendingUrl;
    // search types: 1 youtube, 3 zing tv, 4 zing mp3, 6 nct mp3, 7 nct video
    private int searchType = 4;

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public void load(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            pendingUrl = url;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    protected void initUI(View view, Bundle savedInstanceState) {
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, not in another app.
        webView.setWebViewClient(new WebViewClient());

        view.findViewById(R.id.bt_get_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadOptionFragment.show(getContext(), webView.getTitle(), webView.getUrl(), searchType);
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        if (pendingUrl != null) {
            webView.loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
