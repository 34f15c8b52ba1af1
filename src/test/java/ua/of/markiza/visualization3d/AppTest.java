package ua.of.markiza.visualization3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import shop.ShopServer;
import ua.of.markiza.visualization3d.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the shop's stand-in on the port the app's setting names, and the app as its launcher
 * activity, and waits for the app's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ShopServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // The path is resolved against the test's working directory.
        server = serve(new File("stubs/catalogue"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ShopServer serve(File catalogue) throws Exception {
        // Takes the port from serverUrl so the server and the app agree; a URL without a port
        // gives -1.
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.serverUrl));
        ShopServer shop = new ShopServer(catalogue, url.getPort());
        shop.start();
        return shop;
    }

    protected MainActivity start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the launcher is MainActivity before driving it as one.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /** Free space in megabytes that StatFs reports for the folder. */
    protected static void space(File dir, int megabytes) {
        // Each megabyte is 256 blocks of 4 KiB, so 1000 MB registers 256000 blocks.
        ShadowStatFs.registerStats(dir, megabytes * 256, megabytes * 256, megabytes * 256);
    }

    protected static <T extends View> T view(Activity activity, int id) {
        // Unchecked cast: a wrong type fails with ClassCastException where the caller assigns it.
        return (T) activity.findViewById(id);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The colour a layer shows at a point of its picture. */
    protected static int pixel(Activity activity, int id, int x, int y) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(x, y);
    }

    /** How far down the sunblind reaches: its picture's opaque run in the middle column. */
    protected static int depth(Activity activity) {
        int depth = 0;
        // Starts at (80, 20) and stops at the first pixel equal to 0. A run that reaches the
        // bitmap's bottom makes getPixel throw.
        while (pixel(activity, R.id.sunblindImage, 80, 20 + depth) != 0) {
            depth++;
        }
        return depth;
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s. Each round sleeps 5 ms and then idles the looper, so callbacks
        // posted there can run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out, latest toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    /** The first-run chain into device memory, until the first model's photos are unpacked. */
    protected MainActivity firstRun() throws Exception {
        space(RuntimeEnvironment.getApplication().getFilesDir(), 1000);
        start();
        // The neutral button of the first-run dialog starts the download chain.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForFirstRunChain();
        return controller.get();
    }

    /** Each of the first run's three unpacked archives ends with a toast. */
    protected static void waitForFirstRunChain() throws Exception {
        // Counts every toast since the test began, so earlier toasts count as well.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
    }
}
