/*
 * Runs a drawer-and-toolbar screen that switches one shared web view between several music and
 * video sites and a home fragment. Both fragments sit in one container and are shown or hidden
 * rather than replaced, so each keeps its state. A drawer choice sets the static CURRENT_TAG,
 * which showHideMainFragment turns into a numeric search type. That type picks both the site home
 * page loaded by setHomeLink and the URL built when a query is submitted in the toolbar's
 * SearchView. Back presses go first to the drawer, then to the web view, then to a two-press exit
 * check.
 */
package com.david.downloadvideo.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.david.downloadvideo.R;
import com.david.downloadvideo.fragments.MainFragment;
import com.david.downloadvideo.fragments.WebviewFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {
    private static final String TAG_FRAGMENT_MAIN = "fragmentmain";
    /**
     * Public, unlike the other fragment tag, so other classes can look the web view fragment up by
     * this tag.
     */
    public static final String TAG_FRAGMENT_WEBVIEW = "fragmentwebview";
    private static final String TAG_HOME = "home";
    public static final String TAG_YOUTUBE = "youtube";
    private static final String TAG_NCT_MP3 = "nctmp3";
    private static final String TAG_NCT_VIDEO = "ntcvideo";
    private static final String TAG_ZING_MP3 = "zingmp3";
    private static final String TAG_ZING_TV = "zingtv";

    /**
     * Static, so these outlive any one activity instance; onCreate resets them only on a fresh
     * start, not after a recreation.
     */
    public static int navItemIndex = 0;
    public static String CURRENT_TAG = TAG_HOME;

    private DrawerLayout drawerLayout;
    private WebviewFragment webviewFragment;
    private MainFragment mainFragment;
    // search types: 1 youtube, 3 zing tv, 4 zing mp3, 6 nct mp3, 7 nct video
    private int currentSearchType = 4;
    /**
     * URL most recently chosen for the web view, either a site home page or a search results page.
     */
    private String linkSearch;
    /**
     * Set by the first back press and cleared 2 seconds later; a second press while it is true
     * leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: initToolbar assigns drawerLayout, which the navigation listener and
        // onBackPressed use, and initFragment must create webviewFragment before the load call
        // below.
        initToolbar();
        setUpNavigationView();
        initFragment();

        if (savedInstanceState == null) {
            MainActivity.navItemIndex = 0;
            MainActivity.CURRENT_TAG = TAG_HOME;
        }

        setHomeLink();
        webviewFragment.load(linkSearch);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // The drawer closes first; otherwise the web view may take the press, which happens when
        // its onBackPressed returns true.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            //close drawer
            drawerLayout.closeDrawers();
        } else if (!webviewFragment.onBackPressed()) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;

                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                // Posted on a Handler, so the flag is cleared on this thread after 2000 ms and a
                // later press starts the two-press check over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    private void setUpNavigationView() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawers();

                // Site items only change CURRENT_TAG; the download folder, about, settings and
                // exit items leave it as it was, so the fragment shown below stays the same.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        CURRENT_TAG = TAG_HOME;
                        break;
                    case R.id.navigation_youtube:
                        CURRENT_TAG = TAG_YOUTUBE;
                        break;
                    case R.id.navigation_zing_mp3:
                        CURRENT_TAG = TAG_ZING_MP3;
                        break;
                    case R.id.navigation_zing_tv:
                        CURRENT_TAG = TAG_ZING_TV;
                        break;
                    case R.id.navigation_nct_mp3:
                        CURRENT_TAG = TAG_NCT_MP3;
                        break;
                    case R.id.navigation_nct_video:
                        CURRENT_TAG = TAG_NCT_VIDEO;
                        break;
                    case R.id.navigation_download_folder:
                        item.setChecked(true);
                        openDownloadFolder();
                        break;
                    case R.id.navigation_about:
                        item.setChecked(true);
                        break;
                    case R.id.navigation_settings:
                        item.setChecked(true);
                        break;
                    case R.id.navigation_exit:
                        finish();
                        item.setChecked(true);
                        break;
                    // An unknown item resets navItemIndex and leaves CURRENT_TAG unchanged.
                    default:
                        navItemIndex = 0;
                }

                // Flips the item's checked state after the switch, so items that were just set
                // checked above end up unchecked.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                // Runs for every item, so the fragment matching the current CURRENT_TAG is shown
                // again even for non-site items.
                showHideMainFragment();
                return true;
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The search menu is inflated straight into the toolbar instead of through the options
        // menu, and initSearchView wires it from that menu.
        toolbar.inflateMenu(R.menu.menu_search);
        initSearchView(toolbar.getMenu());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // The two 0 arguments are the open and close description string resources passed to the
        // toggle.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Triggered once the drawer closes
                invalidateOptionsMenu();
                // Keeps the toolbar's drawer indicator in step with the drawer's new state.
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Triggered once the drawer opens
                invalidateOptionsMenu();
                syncState();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the indicator to match the drawer's initial state.
        drawerToggle.syncState();
    }

    private void initSearchView(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(onQueryTextListener);
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The listener is detached before expanding by hand so expandActionView does not
                // call back into this method, then reattached for the next expansion.
                MenuItemCompat.setOnActionExpandListener(item, null);
                MenuItemCompat.expandActionView(item);
                MenuItemCompat.setOnActionExpandListener(item, this);
                // Returning false suppresses the default expansion, since the view was already
                // expanded above.
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Allows the search view to collapse.
                return true;
            }
        });
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Percent-encodes the query, e.g. "son tung" becomes "son%20tung", before it goes into
            // a query string.
            query = Uri.encode(query);
            // Types 4, 3, 6 and 7 map to their own sites; type 1 and any other value fall to the
            // default search URL.
            switch (currentSearchType) {
                case 4:
                    linkSearch = String.format("http://mp3.zing.vn/tim-kiem/bai-hat.html?q=%s", query);
                    setTitle("Zing mp3");
                    break;
                case 3:
                    linkSearch = String.format("http://m.tv.zing.vn/tim-kiem/index.html?q=%s", query);
                    setTitle("Zing tv");
                    break;
                case 6:
                    linkSearch = String.format("https://www.nhaccuatui.com/tim-kiem?q=%s", query);
                    setTitle("Nhaccuatui");
                    break;
                case 7:
                    linkSearch = String.format("http://v.nhaccuatui.com/tim-kiem?q=%s", query);
                    setTitle("Nhaccuatui");
                    break;
                default:
                    linkSearch = String.format("https://m.youtube.com/results?search_query=%s", query);
                    setTitle("Youtube");
                    break;
            }
            webviewFragment.load(linkSearch);
            // Search results always appear in the web view, even if the home fragment was visible.
            getSupportFragmentManager().beginTransaction().show(webviewFragment).hide(mainFragment).commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning true here means typing triggers no live action; only a submit loads a
            // page.
            return true;
        }
    };

    /**
     * Both fragments are added to the same container, frame_main, and later toggled with show and
     * hide.
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has restored both, so they are reused, not
        // added again.
        webviewFragment = (WebviewFragment) fm.findFragmentByTag(TAG_FRAGMENT_WEBVIEW);
        mainFragment = (MainFragment) fm.findFragmentByTag(TAG_FRAGMENT_MAIN);
        // Only when both are found are they reused; otherwise two new fragments are created and
        // added.
        if (webviewFragment != null && mainFragment != null) {
            return;
        }
        webviewFragment = new WebviewFragment();
        mainFragment = new MainFragment();

        fm.beginTransaction().add(R.id.frame_main, webviewFragment, TAG_FRAGMENT_WEBVIEW).add(R.id.frame_main, mainFragment, TAG_FRAGMENT_MAIN).commit();
    }

    private void showHideMainFragment() {
        if (CURRENT_TAG.equals(TAG_HOME)) {
            getSupportFragmentManager().beginTransaction().show(mainFragment).hide(webviewFragment).commit();
        } else {
            switch (CURRENT_TAG) {
                case TAG_YOUTUBE:
                    webviewFragment.setSearchType(1);
                    break;
                case TAG_ZING_MP3:
                    webviewFragment.setSearchType(4);
                    break;
                case TAG_ZING_TV:
                    webviewFragment.setSearchType(3);
                    break;
                case TAG_NCT_MP3:
                    webviewFragment.setSearchType(6);
                    break;
                case TAG_NCT_VIDEO:
                    webviewFragment.setSearchType(7);
                    break;
            }
            // A reload happens only when the type reported by the fragment differs, so choosing
            // the same site again keeps the page the user was on.
            if (currentSearchType != webviewFragment.getSearchType()) {
                currentSearchType = webviewFragment.getSearchType();
                setHomeLink();
                webviewFragment.load(linkSearch);
            }

            getSupportFragmentManager().beginTransaction().show(webviewFragment).hide(mainFragment).commit();
        }
    }

    /**
     * Sets linkSearch to the home page of the current site, using the same type mapping as the
     * search query.
     */
    private void setHomeLink() {
        switch (currentSearchType) {
            case 4:
                linkSearch = "http://mp3.zing.vn/";
                break;
            case 3:
                linkSearch = "http://m.tv.zing.vn/";
                break;
            case 6:
                linkSearch = "https://www.nhaccuatui.com/";
                break;
            case 7:
                linkSearch = "http://v.nhaccuatui.com/";
                break;
            default:
                linkSearch = "https://m.youtube.com/";
                break;
        }
    }

    /**
     * Opens the system downloads screen.
     */
    private void openDownloadFolder() {
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // The resolveActivity check means nothing happens when no app handles the intent, instead
        // of startActivity throwing.
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
