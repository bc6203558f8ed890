/*
 * Checks that SearchActivity shows a WebviewFragment as its content, and that Back first steps
 * back through the web view's history and then finishes the activity once no history is left.
 */
package com.david.downloadvideo.activities;

import android.webkit.WebView;

import com.david.downloadvideo.R;
import com.david.downloadvideo.fragments.WebviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void showsAWebViewAndBackGoesThroughItsPagesThenCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        WebviewFragment fragment = (WebviewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment.isVisible());
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.web_view));
        // Two entries give exactly one step back.
        webView.pushEntryToHistory("https://m.youtube.com/");
        webView.pushEntryToHistory("https://m.youtube.com/watch?v=abc");

        // The first Back goes back in the web view without closing; the second finds no earlier
        // page and finishes the activity.
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
