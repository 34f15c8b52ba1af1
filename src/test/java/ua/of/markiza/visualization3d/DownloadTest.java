/*
 * Runs the app against the local shop server that AppTest starts and checks downloads end to end.
 * It covers the first-run chain, the retry and error log when the catalogue request fails, and
 * loading a further model from the overlay. It also covers the contacts and update requests.
 * Progress is followed through toast counts and the error list Settings stores, polled with
 * waitFor.
 */
package ua.of.markiza.visualization3d;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;

import shop.ShopServer;
import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.updater.UpdateResponse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void firstRunDownloadsCatalogueSceneAndFirstModel() throws Exception {
        // firstRun returns once three toasts have shown, so all three archives are unpacked before
        // these checks.
        MainActivity activity = firstRun();
        File memory = activity.getFilesDir();
        // One file from each archive shows where it was unpacked: catalogue pictures and the
        // model's sunblind pictures under .upload/3d, and model photos under
        // .upload/android/italia.
        assertTrue(new File(memory, ".upload/3d/grounds/grass.png").isFile());
        assertTrue(new File(memory, ".upload/3d/models/italia/1/abc123.png").isFile());
        assertTrue(new File(memory, ".upload/android/italia/photo/origin/1.jpg").isFile());
        assertEquals("Модель ITALIA", ((TextView) view(activity, R.id.textviewModelName)).getText().toString());
        assertEquals("Ткань ABC 123", ((TextView) view(activity, R.id.textviewClothName)).getText().toString());
        // Each layer is read at a fixed point, and the expected colours come from the catalogue's
        // pictures, so changing those files changes these values.
        assertEquals(0xff3e9b2f, pixel(activity, R.id.groundImage, 80, 100));
        assertEquals(0xffa0412d, pixel(activity, R.id.wallImage, 80, 30));
        assertEquals(0xff9db4c8, pixel(activity, R.id.surroundingImage, 80, 100));
        assertEquals(View.VISIBLE, view(activity, R.id.sunblindImage).getVisibility());
        assertEquals(0xffd62828, pixel(activity, R.id.sunblindImage, 80, 30));
        // the buttons show the next ground, wall and surrounding
        assertEquals(0xff8a8a8a, pixel(activity, R.id.btnSetGround, 5, 5));
        assertEquals(0xffe8dcc0, pixel(activity, R.id.btnSetWall, 5, 5));
        assertEquals(0xff1e6fb8, pixel(activity, R.id.btnSetSurrounding, 5, 5));
        // The tech description arrives by its own request, so this checks that it reached the
        // active model.
        assertTrue(activity.Trigger.ActiveModel().TechInfo.TechDescription.contains("Italia"));
    }

    @Test
    public void failedDownloadIsRecordedAndRetried() throws Exception {
        // a catalogue whose JSON is cut short, then missing, until the app has failed on both
        server.stop();
        // Only init.json differs from the full catalogue; the other folders are symbolic links
        // into it, so the later requests still find their files.
        File catalogue = temp.newFolder();
        File full = new File("stubs/catalogue").getAbsoluteFile();
        for (String name : new String[]{"upload", "tech", "photos"}) {
            Files.createSymbolicLink(new File(catalogue, name).toPath(), new File(full, name).toPath());
        }
        File json = new File(catalogue, "init.json");
        // The written JSON stops after the first bracket, so the server answers successfully with
        // text that can't be parsed.
        Files.write(json.toPath(), "{\"Shapes\": [".getBytes("UTF-8"));
        server = serve(catalogue);
        space(RuntimeEnvironment.getApplication().getFilesDir(), 1000);
        start();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // an answer that doesn't parse is retried like a failed request, though none is recorded
        waitFor(() -> "Не удалось загрузить. Повторяем...".equals(ShadowToast.getTextOfLatestToast()));
        // The request itself succeeded, so RestClient's failure path never ran and the error log
        // stays empty.
        assertTrue(new Settings(RuntimeEnvironment.getApplication()).getErrors().isEmpty());

        // Deleting the file turns the next attempt into a 404, which RestClient records as the
        // url, a colon and the status code.
        json.delete();
        waitFor(() -> !new Settings(RuntimeEnvironment.getApplication()).getErrors().isEmpty());
        assertTrue(new Settings(RuntimeEnvironment.getApplication()).getErrors().get(0).Message.contains("api/3d/init: 404"));
        // unparsed counts the toasts shown so far that no recorded error accounts for, that is,
        // the parse retries.
        int unparsed = ShadowToast.shownToastCount() - new Settings(RuntimeEnvironment.getApplication()).getErrors().size();

        // With the full JSON back the chain finishes, but failures may be recorded until then, so
        // the expected count is recomputed from the log on each poll.
        Files.copy(new File(full, "init.json").toPath(), json.toPath());
        // the chain goes on to its end: a toast for each failure and each of the three archives
        waitFor(() -> ShadowToast.shownToastCount() == new Settings(RuntimeEnvironment.getApplication()).getErrors().size() + unparsed + 3);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".upload/android/italia/photo/origin/1.jpg").isFile());
    }

    @Test
    public void modelNotLoadedIsRefusedThenLoadedFromTheOverlay() throws Exception {
        // btnSetModelNext moves to a model whose files aren't downloaded yet, which shows the
        // loading overlay with that model's picture.
        MainActivity activity = firstRun();
        click(activity, R.id.btnSetModelNext);
        View overlay = view(activity, R.id.loadingLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(((ImageView) view(activity, R.id.modelForLoad)).getDrawable());

        activity.btnLoadingClick(null);
        idle();
        assertTrue(shadowOf(dialog()).getTitle().toString().contains("VERANDA"));
        // After the positive button the model is still not loaded: the overlay stays, cloth choice
        // is disabled and the state button is dimmed to half opacity.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(view(activity, R.id.btnSetTexture).isEnabled());
        assertEquals(0.5f, view(activity, R.id.btnChangeMarkizaState).getAlpha(), 0);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        activity.btnLoadingClick(null);
        idle();
        // The neutral button starts the load, as in firstRun; five toasts are firstRun's three
        // plus two for this model.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        assertTrue(new File(activity.getFilesDir(), ".upload/3d/models/veranda-br/0/abc123.png").isFile());
        assertTrue(view(activity, R.id.btnSetTexture).isEnabled());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.sunblindImage).getVisibility());
        // white veranda: the cloth's colour, lightened
        assertEquals(0xffff3939, pixel(activity, R.id.sunblindImage, 80, 30));
    }

    @Test
    public void contactsAndUpdatesAreAnsweredFromTheCatalogue() throws Exception {
        // The activity is destroyed and started again over the files the first run left.
        firstRun();
        controller.pause().stop().destroy();
        MainActivity activity = start();
        activity.LoadContacts();
        waitFor(() -> "Скачано успешно".equals(ShadowToast.getTextOfLatestToast()));
        activity.CheckForUpdates();
        waitFor(() -> "Обновлений не найдено".equals(ShadowToast.getTextOfLatestToast()));
        // The update answer is read from .upload/3d/updates under whichever root
        // MainActivity.LoadToSdCard selects.
        File root = MainActivity.LoadToSdCard ? MainActivity.SD_CARD : activity.getFilesDir();
        try (FileReader json = new FileReader(new File(root, ".upload/3d/updates/update.json"))) {
            UpdateResponse response = new Gson().fromJson(json, UpdateResponse.class);
            assertFalse(response.isAvailable);
            assertEquals(2, response.OldData.Shapes.size());
        }
    }
}
