/*
 * Robolectric tests of the screens and popups reached from the main screen: tech info, gallery,
 * calculator, contacts, error log and storage paths. Each test starts MainActivity through
 * AppTest's helpers and clicks a button. It then checks the popup or dialog that opens, or the
 * Intent that is started. next() turns a started Intent into a running activity so its views can
 * be read. The VERANDA cases first call loadVerandaPhotosFrom, which selects the next model and
 * answers its download dialog.
 */
package ua.of.markiza.visualization3d;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ua.of.markiza.visualization3d.activities.ContactsActivity;
import ua.of.markiza.visualization3d.activities.LogActivity;
import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.activities.PathActivity;
import ua.of.markiza.visualization3d.gallery.PhotoViewActivity;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * Takes the Intent this activity started most recently and checks that it names the expected
     * class. It then builds that class from the same Intent, so any extras reach it. setup() runs
     * the lifecycle up to resume, and idle() runs work posted during it.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The button on the next model, veranda, offers its tech info and photos; memory loads them. */
    private static void loadVerandaPhotosFrom(MainActivity activity, int button) throws Exception {
        click(activity, R.id.btnSetModelNext);
        click(activity, button);
        // The dialog title names VERANDA, so the prompt refers to the model just selected.
        assertTrue(shadowOf(dialog()).getTitle().toString().contains("VERANDA"));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 4);
    }

    @Test
    public void techInfoPopupShowsDescriptionOrOffersTheDownload() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnShowModelInfo);
        // The popup is reached as the application's latest PopupWindow that Robolectric recorded,
        // because the activity offers no reference to it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertTrue(((TextView) content.findViewById(R.id.tvInfoDescription)).getText().toString().contains("локтевыми"));
        content.findViewById(R.id.btnShowPhotos).performClick();
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        content.findViewById(R.id.btnCloseInfoPopup).performClick();
        assertFalse(popup.isShowing());

        loadVerandaPhotosFrom(activity, R.id.btnShowModelInfo);
        click(activity, R.id.btnShowModelInfo);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.tvInfoDescription)).getText().toString().contains("веранды"));
    }

    @Test
    public void galleryPagesTheModelsPhotos() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnShowGallery);
        PhotoViewActivity gallery = next(activity, PhotoViewActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof PhotoView);

        loadVerandaPhotosFrom(activity, R.id.btnShowGallery);
        click(activity, R.id.btnShowGallery);
        gallery = next(activity, PhotoViewActivity.class);
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void calculatorNamesModelAndClothAndOpensTheSite() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnOpenCalculator);
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("ITALIA") && message.contains("ABC123"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("http://awnings-shop.example/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void contactsPanelOpensMapsAndSiteAndClosesItself() throws Exception {
        MainActivity activity = firstRun();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(activity, R.id.btnContacts);
        assertEquals(View.GONE, view(activity, R.id.btnShowModelInfo).getVisibility());
        View panel = view(activity, R.id.contactsFragmentCont);
        panel.findViewById(R.id.tvAddress).performClick();
        assertEquals("Пожалуйста, установите приложение для просмотра карт", ShadowToast.getTextOfLatestToast());

        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("maps", "maps.Map"));
        // The filter needs CATEGORY_DEFAULT, because implicit Intents passed to startActivity only
        // match activities that declare that category.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("maps", "maps.Map"), geo);
        panel.findViewById(R.id.tvAddress).performClick();
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // Checking is turned off before the site link, so no browser has to be registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        panel.findViewById(R.id.tvSite).performClick();
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // A tap on the scene closes the panel and shows the info button again.
        click(activity, R.id.groundImage);
        assertNull(panel.findViewById(R.id.tvAddress));
        assertEquals(View.VISIBLE, view(activity, R.id.btnShowModelInfo).getVisibility());

        click(activity, R.id.btnContacts);
        assertNotNull(panel.findViewById(R.id.tvAddress));
        // Moving the main looper on 19 seconds with no input must close a reopened panel by
        // itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(panel.findViewById(R.id.tvAddress));
        assertEquals(View.VISIBLE, view(activity, R.id.btnContacts).getVisibility());

        // ContactsActivity has its own toolbar with a title and navigation icon. The view after
        // the toolbar in its parent starts a geo Intent.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) contacts.findViewById(R.id.tool_bar);
        assertEquals("Наши контакты", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        ((android.view.ViewGroup) toolbar.getParent()).getChildAt(1).performClick();
        assertEquals("geo", shadowOf(contacts).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void errorLogShowsRecordedErrorsAndClears() throws Exception {
        server.stop();
        server = serve(new File("no-such-catalogue"));
        MainActivity activity = start();
        activity.LoadContacts();
        waitFor(() -> "Не удалось скачать".equals(ShadowToast.getTextOfLatestToast()));
        click(activity, R.id.btnShowLog);
        LogActivity log = next(activity, LogActivity.class);
        TextView errors = (TextView) log.findViewById(R.id.tvErrors);
        assertTrue(errors.getText().toString().contains("api/contacts: 404"));
        log.findViewById(R.id.btnClearLog).performClick();
        assertEquals("", errors.getText().toString());
        assertTrue(log.GetErrors().isEmpty());

        // Mode 0 is MODE_PRIVATE, which overwrites log.txt. The test then expects a newly built
        // LogActivity to start its text with that file's contents.
        try (FileOutputStream out = log.openFileOutput("log.txt", 0)) {
            out.write("записано в файл".getBytes("UTF-8"));
        }
        log = Robolectric.buildActivity(LogActivity.class).setup().get();
        assertTrue(((TextView) log.findViewById(R.id.tvErrors)).getText().toString().startsWith("записано в файл"));
    }

    @Test
    public void pathButtonsShowStoragePathsAndFreeSpace() throws Exception {
        space(new File("/storage/sdcard1"), 64);
        MainActivity activity = start();
        click(activity, R.id.btnShowPath);
        PathActivity paths = next(activity, PathActivity.class);
        TextView path = (TextView) paths.findViewById(R.id.tvPath);
        TextView memory = (TextView) paths.findViewById(R.id.tvMemory);
        // startsWith("") holds for every string, so for the fourth button the loop only confirms
        // that the click works and the memory line is written.
        String[] expected = {"/storage/emulated/0", "/storage/sdcard1", Environment.getExternalStorageDirectory().getPath(), ""};
        for (int i = 0; i < 4; i++) {
            ((android.view.ViewGroup) path.getParent()).getChildAt(i + 1).performClick();
            assertTrue(path.getText().toString().startsWith(expected[i]));
            assertTrue(memory.getText().toString().startsWith("Memory: "));
        }
        ((android.view.ViewGroup) path.getParent()).getChildAt(2).performClick();
        // Child 2 is the second button, the card at /storage/sdcard1, so the line reports the 64
        // MB given above as 64.0.
        assertEquals("Memory: 64.0", memory.getText().toString());
        // a volume that isn't mounted has no folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        ((android.view.ViewGroup) path.getParent()).getChildAt(4).performClick();
        // With the state MEDIA_UNKNOWN, the fourth button's line keeps its prefix but has no
        // number after it.
        assertEquals("Memory: ", memory.getText().toString());
    }
}
