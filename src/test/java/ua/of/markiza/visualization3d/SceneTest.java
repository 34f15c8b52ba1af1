/*
 * Robolectric tests of the main screen's scene. Each test drives MainActivity through helpers
 * inherited from AppTest, then checks three things: the layer images, by reading pixels at fixed
 * points; the model and cloth labels; and view visibility. Two tests rely on saved state. One ends
 * the activity through the shared controller and starts a new one, which must show the same
 * choices. The other reads Settings after stop. The state-button test reads depth(activity) after
 * each press. It needs a model's pictures loaded through the download dialog before that model's
 * states can be cycled.
 */
package ua.of.markiza.visualization3d;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.models.MarkizaModel;
import ua.of.markiza.visualization3d.models.Sunblind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SceneTest extends AppTest {

    /**
     * Finds a view by id and returns its label as a String. The cast throws ClassCastException if
     * the id belongs to a view that isn't a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void laterStartBringsBackSavedItems() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnSetGround);
        activity.onClothSelected(activity.Trigger.Clothes().get(2));
        // Destroying the first activity before start() means the restored values can only come
        // from what was saved, not from the live object.
        controller.pause().stop().destroy();

        activity = start();
        assertEquals(22, activity.Trigger.ActiveGround().Id);
        assertEquals(0xff8a8a8a, pixel(activity, R.id.groundImage, 80, 100));
        assertEquals("Модель ITALIA", text(activity, R.id.textviewModelName));
        assertEquals("Ткань QRS 555", text(activity, R.id.textviewClothName));
        assertEquals(View.VISIBLE, view(activity, R.id.sunblindImage).getVisibility());
        assertEquals(0xff6a4c93, pixel(activity, R.id.sunblindImage, 80, 30));
    }

    @Test
    public void layerButtonsCycleTheirItems() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnSetWall);
        assertEquals(0xffe8dcc0, pixel(activity, R.id.wallImage, 80, 30));
        assertEquals(0xffa0412d, pixel(activity, R.id.btnSetWall, 5, 5));
        click(activity, R.id.btnSetWall);
        assertEquals(0xffa0412d, pixel(activity, R.id.wallImage, 80, 30));
        click(activity, R.id.btnSetGround);
        assertEquals(0xff8a8a8a, pixel(activity, R.id.groundImage, 80, 100));
        assertEquals(0xff3e9b2f, pixel(activity, R.id.btnSetGround, 5, 5));

        // The shadow is sampled before the surrounding changes, because switching surroundings
        // must also redraw the shadow layer.
        int cityShadow = pixel(activity, R.id.shadowImage, 80, 85);
        click(activity, R.id.btnSetSurrounding);
        assertEquals(0xff8fd3ff, pixel(activity, R.id.surroundingImage, 80, 10));
        assertEquals(0xff5c6b7a, pixel(activity, R.id.btnSetSurrounding, 5, 5));
        assertNotEquals(cityShadow, pixel(activity, R.id.shadowImage, 80, 85));

        // a redraw lets go of the files it read
        int open = new File("/proc/self/fd").list().length;
        // /proc/self/fd lists this process's open descriptors, so the check needs a system that
        // has /proc. If each of the 20 redraws left one file open, the count would grow by at
        // least 20 and the assertion would fail.
        for (int i = 0; i < 20; i++) {
            click(activity, R.id.btnSetWall);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    @Test
    public void modelsStepWithVerandaTwiceBothWays() throws Exception {
        MainActivity activity = firstRun();
        View overlay = view(activity, R.id.loadingLayout);
        String[] forward = {"VERANDA", "VERANDA", "ITALIA"};
        for (String name : forward) {
            click(activity, R.id.btnSetModelNext);
            assertEquals("Модель " + name, text(activity, R.id.textviewModelName));
            // The loading overlay is visible while either VERANDA entry is active and gone on
            // ITALIA.
            assertEquals(name.equals("VERANDA") ? View.VISIBLE : View.GONE, overlay.getVisibility());
        }
        assertEquals(0xffd62828, pixel(activity, R.id.sunblindImage, 80, 30));
        for (String name : forward) {
            click(activity, R.id.btnSetModelPrev);
            assertEquals("Модель " + name, text(activity, R.id.textviewModelName));
        }
        assertNotNull(((ImageView) view(activity, R.id.modelForLoad)).getDrawable());

        // from a model the list doesn't hold, back goes to the last one
        activity.Trigger.SetActiveModel(new Gson().fromJson("{\"Id\": 9, \"Name\": \"latin\"}", MarkizaModel.class));
        // Model Id 9 is absent from the list, and the expected result is the list's last entry.
        // Its Name field reads veranda in lower case, even though the label showed VERANDA.
        activity.Trigger.PrevModel();
        assertEquals("veranda", activity.Trigger.ActiveModel().Name);
    }

    @Test
    public void texturePanelsChooseAClothAndClose() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnSetTexture);
        assertEquals(View.GONE, view(activity, R.id.btnSetGround).getVisibility());
        View panel = view(activity, R.id.fragCont);
        panel.findViewById(R.id.btnTypeDichroma).performClick();
        // Fragment changes run on the main looper, so the list is looked up only after idle().
        idle();
        ListView list = (ListView) panel.findViewById(R.id.listClothes);
        assertEquals(1, list.getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("xyz707", ((TextView) item.findViewById(R.id.tvClothName)).getText().toString());
        assertNotNull(((ImageView) item.findViewById(R.id.imgCloth)).getDrawable());

        activity.onBackPressed();
        idle();
        assertNotNull(panel.findViewById(R.id.btnTypeAll));
        panel.findViewById(R.id.btnTypeAll).performClick();
        idle();
        list = (ListView) panel.findViewById(R.id.listClothes);
        assertEquals(3, list.getCount());
        // Position 1 and id 1 select the second row. The test expects that row to be XYZ 707,
        // which then sets the cloth label and recolours the sunblind.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("Ткань XYZ 707", text(activity, R.id.textviewClothName));
        assertEquals(0xff2a9d8f, pixel(activity, R.id.sunblindImage, 80, 30));

        // A tap on the ground image closes the whole panel, not just the list, and shows the layer
        // buttons again.
        click(activity, R.id.groundImage);
        assertNull(panel.findViewById(R.id.listClothes));
        assertEquals(View.VISIBLE, view(activity, R.id.btnSetGround).getVisibility());

        click(activity, R.id.btnSetTexture);
        // Back pressed while the type buttons are showing closes the panel and brings the texture
        // button back.
        activity.onBackPressed();
        idle();
        assertNull(panel.findViewById(R.id.btnTypeAll));
        assertEquals(View.VISIBLE, view(activity, R.id.btnSetTexture).getVisibility());
    }

    @Test
    public void stateButtonOpensAndClosesEachModel() throws Exception {
        MainActivity activity = firstRun();
        int[] italia = {29, 4, 29, 54};
        assertEquals(54, depth(activity));
        for (int expected : italia) {
            click(activity, R.id.btnChangeMarkizaState);
            assertEquals(expected, depth(activity));
        }
        click(activity, R.id.btnSetModelNext);
        // Before VERANDA's states can be cycled, its pictures are loaded through the loading
        // button and the dialog's neutral button. The wait ends at the fifth toast.
        activity.btnLoadingClick(null);
        idle();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        int[] veranda = {39, 29, 19, 4, 19, 29, 39, 54};
        assertEquals(54, depth(activity));
        for (int expected : veranda) {
            click(activity, R.id.btnChangeMarkizaState);
            assertEquals(expected, depth(activity));
        }

        // a sunblind with a single state stays in it
        Sunblind single = new Sunblind("1_11", 1, 11, 41, Sunblind.ModelColor.Default);
        single.SetState(Arrays.asList(Sunblind.State.Opened));
        single.Opened = single.ShadowToOpened = "none.png";
        // A SceneCreator built directly on five new ImageViews and the activity tests a one-state
        // sunblind without the catalogue. ChangeState must leave its state at Opened.
        SceneCreator scene = new SceneCreator(new ImageView(activity), new ImageView(activity), new ImageView(activity),
                new ImageView(activity), new ImageView(activity), activity);
        scene.RefreshSunblind(single);
        scene.ChangeState();
        assertEquals(Sunblind.State.Opened, scene.sunblindState.state);
    }

    @Test
    public void leavingSavesAndBackGoesToTheBackground() throws Exception {
        MainActivity activity = firstRun();
        click(activity, R.id.btnSetSurrounding);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop();
        assertEquals(42, new Settings(activity).getState().ActiveSurroundingId);
        assertEquals(1, new Settings(activity).getState().ActiveModelId);
    }
}
