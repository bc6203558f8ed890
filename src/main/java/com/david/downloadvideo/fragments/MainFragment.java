/*
 * The entry screen where the user pastes a media link. The download button trims the text and
 * rejects empty input with a toast. It then checks the link with AppUtils.checkSupportUrl. A
 * supported link is loaded into the activity's web view fragment, which is shown while this
 * fragment is hidden. A second button opens a dialog that renders a bundled HTML page listing
 * supported types.
 */
package com.david.downloadvideo.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.david.downloadvideo.R;
import com.david.downloadvideo.abstracts.NMFragment;
import com.david.downloadvideo.activities.MainActivity;
import com.david.downloadvideo.utils.AppUtils;

public class MainFragment extends NMFragment {

    private EditText etLink;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View initRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initUI(View view, Bundle savedInstanceState) {
        etLink = view.findViewById(R.id.et_link);

        // click the download button
        view.findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and gets the same
                // toast.
                String link = etLink.getText().toString().trim();

                if (!TextUtils.isEmpty(link)) {
                    initDownload(link);
                } else {
                    Toast.makeText(getContext(), R.string.url_not_null, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Click the type_support button
        view.findViewById(R.id.bt_type_sp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setView(R.layout.alert_dialog_type_support)
                        .create();
                alertDialog.show();

                // The view is looked up after show(), once the dialog's layout is in place. The
                // null check covers a layout without that id.
                WebView webView = alertDialog.findViewById(R.id.web_view);
                if (webView != null) {
                    webView.loadUrl("file:///android_asset/type_support.html");
                }
            }
        });
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
    }

    private void initDownload(String link) {
        // Unsupported links never reach the web view; the user only sees a toast.
        if (AppUtils.checkSupportUrl(link)) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Relies on a fragment added under MainActivity's web view tag. If none is found, the
            // click does nothing.
            WebviewFragment webviewFragment = (WebviewFragment) fm.findFragmentByTag(MainActivity.TAG_FRAGMENT_WEBVIEW);

            if (webviewFragment != null) {
                // The link is loaded before the swap, so the web view starts fetching while it
                // becomes visible.
                webviewFragment.load(link);
                // Showing one fragment and hiding this one in a single transaction swaps the two
                // screens in one step, keeping both instances alive.
                fm.beginTransaction()
                        .show(webviewFragment)
                        .hide(this)
                        .commit();
            }
        } else {
            Toast.makeText(getContext(), R.string.url_not_support, Toast.LENGTH_LONG).show();
        }
    }
}
