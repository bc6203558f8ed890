/*
 * Tests the main screen under Robolectric. A fresh MainActivity holds a home fragment and a web
 * view fragment, both found by tag, and each test drives it through the link field, the drawer,
 * the toolbar search and the Back key. The tests then check which fragment shows, the toasts, the
 * web view's last loaded URL and any started intents. The helpers idle the main looper after
 * acting, so that posted fragment commits land before the asserts.
 */
package com.david.downloadvideo.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;

import com.david.downloadvideo.R;
import com.david.downloadvideo.fragments.WebviewFragment;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private Fragment home;
    private Fragment web;

    /**
     * Builds a new activity before each test, so every test starts from a freshly created screen.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = activity.getSupportFragmentManager().findFragmentByTag("fragmentmain");
        web = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_FRAGMENT_WEBVIEW);
    }

    /**
     * Reads the web fragment's view on each call. ShadowWebView records loaded URLs and history
     * instead of rendering pages.
     */
    private ShadowWebView webView() {
        return shadowOf((WebView) web.getView().findViewById(R.id.web_view));
    }

    /**
     * Acts as if the user chose a drawer item: performIdentifierAction runs the navigation
     * listener, and idling lets any posted fragment transaction finish.
     */
    private void pick(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a link and taps the home Download button, as a user would.
     */
    private void enterLink(String link) {
        ((EditText) activity.findViewById(R.id.et_link)).setText(link);
        activity.findViewById(R.id.bt_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithHomeAboveTheZingMp3Page() {
        // At start home is shown in frame_main while the web fragment is already added and has
        // loaded the default site, so later switches need no new fragment.
        assertTrue(home.isVisible());
        assertTrue(web.isAdded());
        assertEquals(R.id.frame_main, home.getId());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView() instanceof SearchView);
        assertTrue(activity.findViewById(R.id.nav_view) instanceof NavigationView);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertEquals("http://mp3.zing.vn/", webView().getLastLoadedUrl());
    }

    @Test
    public void aRecreatedActivityKeepsOneOfEachFragment() {
        // recreate() destroys the activity and rebuilds it from saved state. A count of two shows
        // that the restored fragments were not added a second time.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(2, recreated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void homeLinkIsCheckedThenOpenedInTheWebView() {
        // A link of spaces only gives the url_not_null toast, and a host outside the supported
        // list gives url_not_support; in both cases home stays shown.
        enterLink("   ");
        assertEquals(activity.getString(R.string.url_not_null), ShadowToast.getTextOfLatestToast());
        enterLink("https://example.com/watch?v=1");
        assertEquals(activity.getString(R.string.url_not_support), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isVisible());

        // Spaces around a supported link are trimmed before loading, and the web fragment replaces
        // home on screen.
        enterLink(" https://m.youtube.com/watch?v=abc ");
        assertEquals("https://m.youtube.com/watch?v=abc", webView().getLastLoadedUrl());
        assertTrue(web.isVisible());
        assertTrue(home.isHidden());
    }

    @Test
    public void supportedSitesButtonShowsTheBundledPage() {
        // The supported-sites button opens a dialog whose web view loads a page bundled in the
        // app's assets.
        activity.findViewById(R.id.bt_type_sp).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/type_support.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void drawerSwitchesSitesAndReloadsOnlyOnChange() {
        // Picking a site loads that site's home page and brings the web fragment forward.
        pick(R.id.navigation_youtube);
        assertEquals("https://m.youtube.com/", webView().getLastLoadedUrl());
        assertTrue(web.isVisible());
        assertTrue(home.isHidden());
        ((WebviewFragment) web).load("https://m.youtube.com/watch?v=abc");
        pick(R.id.navigation_youtube);
        assertEquals("https://m.youtube.com/watch?v=abc", webView().getLastLoadedUrl());
        // A different site does trigger a load of its home page.
        pick(R.id.navigation_nct_mp3);
        assertEquals("https://www.nhaccuatui.com/", webView().getLastLoadedUrl());

        pick(R.id.navigation_home);
        assertTrue(home.isVisible());
        assertTrue(web.isHidden());

        // With no app resolving ACTION_VIEW_DOWNLOADS nothing is started; once a resolver is
        // registered, the same choice starts that intent.
        pick(R.id.navigation_download_folder);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "downloads";
        handler.activityInfo.name = "Downloads";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(downloads, handler);
        pick(R.id.navigation_download_folder);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

        pick(R.id.navigation_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchLoadsTheCurrentSitesSearch() {
        // The search targets the site picked last, even after returning to home.
        pick(R.id.navigation_nct_video);
        pick(R.id.navigation_home);
        SearchView searchView = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // Passing submit true fires the query-submit listener, as a keyboard submit would.
        searchView.setQuery("son tung", true);
        shadowOf(Looper.getMainLooper()).idle();

        // The query is percent-encoded, with its space as %20, and the title becomes that site's
        // name.
        assertEquals("http://v.nhaccuatui.com/tim-kiem?q=son%20tung", webView().getLastLoadedUrl());
        assertEquals("Nhaccuatui", activity.getTitle().toString());
        assertTrue(web.isVisible());
        assertTrue(home.isHidden());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenExitsOnASecondPress() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // One-element array so the anonymous listener can write to it.
        final int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        // With the drawer open, Back starts closing it, which the listener sees as SETTLING
        // because the drawer animates; Back neither goes back in the web view nor shows the exit
        // toast.
        activity.onBackPressed();
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);

        // Two history entries make canGoBack true, so Back steps back once in the web view and the
        // activity stays open.
        webView().pushEntryToHistory("http://mp3.zing.vn/");
        webView().pushEntryToHistory("http://mp3.zing.vn/bai-hat/song.html");
        activity.onBackPressed();
        assertEquals(1, webView().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With nothing left to go back to, the first Back shows the exit prompt. After 2.1 seconds
        // of looper time the prompt has expired, so the next Back only prompts again, and just the
        // press right after that finishes.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
