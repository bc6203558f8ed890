/*
 * Shows a single web view fragment provided through NMActivityFragment's initFragment hook, and
 * lets that fragment handle back presses before the activity does.
 */
package com.david.downloadvideo.activities;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.david.downloadvideo.abstracts.NMActivityFragment;
import com.david.downloadvideo.fragments.WebviewFragment;

public class SearchActivity extends NMActivityFragment {
    private WebviewFragment webviewFragment;

    @NonNull
    @Override
    protected Fragment initFragment() {
        // Keeps a reference so onBackPressed can ask this same fragment to handle the press.
        return webviewFragment = new WebviewFragment();
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default back behavior only when the fragment exists and does not
        // consume the press.
        if(webviewFragment != null && !webviewFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
