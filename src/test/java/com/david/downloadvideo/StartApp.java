/*
 * Resolves the launcher class from the package's launch intent, so it follows whichever activity
 * the manifest marks, then reads views by id and prints them. The optional second stage polls the
 * main looper until the dialog's list has rows, then waits until the shadow DownloadManager holds
 * a request, and prints that request's source and destination.
 */
package com.david.downloadvideo;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, as a launcher would, and prints what its screen shows. Run it with
 * mvn test -Dtest=StartApp; the test command leaves it out, as its name ends in no Test. README
 * shows how to run a download against stubs/LinkServer.java with -Dpage.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class named by the intent's component is loaded by reflection; the unchecked cast is
        // why the method suppresses that warning.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before they are read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work that startup posted to the main looper, such as pending fragment commits,
        // before any view is read.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("Started " + launcher.getSimpleName());
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Link field: " + ((EditText) activity.findViewById(R.id.et_link)).getHint());
        System.out.println("Buttons: " + ((Button) activity.findViewById(R.id.bt_download)).getText()
                + ", " + ((Button) activity.findViewById(R.id.bt_type_sp)).getText());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }

        // With -Dpage=URL: opens that page from the home screen, taps the web view's Download
        // button, and downloads the first choice that the link service gives.
        String page = System.getProperty("page");
        if (page == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.et_link)).setText(page);
        activity.findViewById(R.id.bt_download).performClick();
        // performClick calls the listener whatever the view's visibility, so the web fragment's
        // Download button can be tapped straight after the page opens.
        activity.findViewById(R.id.bt_get_link).performClick();
        RecyclerView list = null;
        // Up to 3000 rounds with 10 ms sleeps, about 30 seconds in all. Real sleeps are needed
        // between idles because the lookup's answer comes from outside the paused main looper.
        for (int i = 0; i < 3000 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(activity.getMainLooper()).idle();
            // The tag is the dialog class's simple name. Null here means the dialog closed itself
            // before listing anything, and the latest toast is printed as the reason.
            Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("DownloadOptionFragment");
            if (dialog == null) {
                System.out.println("Dialog closed: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            list = dialog.getView().findViewById(R.id.rv_download);
            Thread.sleep(10);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Choice: " + ((TextView) list.getChildAt(i)).getText());
        }
        // Tapping a row selects it. The Download button sits in the row list's parent layout, so
        // it is reached through getParent.
        list.getChildAt(0).performClick();
        ((View) list.getParent()).findViewById(R.id.bt_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Sleeps without idling the main looper, waiting up to about 30 seconds for the request to
        // be enqueued.
        for (int i = 0; i < 3000 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(10);
        }
        // Prints the latest toast with the first request's source URI and destination path.
        System.out.println(ShadowToast.getTextOfLatestToast() + ": " + shadowOf(downloads.getRequest(0)).getUri()
                + " to " + shadowOf(downloads.getRequest(0)).getDestination().getPath());
    }
}
