/*
 * Checks single rules of the app without the download chain: how Settings keeps sunblinds per
 * model, and the free-space limits of three load dialogs. It also checks the gallery's cached list
 * of photo files and that catalogue items survive a Parcel round trip. Dialogs are shown on a
 * started MainActivity and their listeners are called directly. The gallery is built as its own
 * activity from an Intent.
 */
package ua.of.markiza.visualization3d;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.activities.dialogs.InitDialog;
import ua.of.markiza.visualization3d.activities.dialogs.LoadDialog;
import ua.of.markiza.visualization3d.activities.dialogs.LoadPhotosDialog;
import ua.of.markiza.visualization3d.gallery.PhotoViewActivity;
import ua.of.markiza.visualization3d.models.Cloth;
import ua.of.markiza.visualization3d.models.Ground;
import ua.of.markiza.visualization3d.models.InitDto;
import ua.of.markiza.visualization3d.models.MarkizaModel;
import ua.of.markiza.visualization3d.models.Sunblind;
import ua.of.markiza.visualization3d.models.Surrounding;
import ua.of.markiza.visualization3d.models.TechDto;
import ua.of.markiza.visualization3d.models.Wall;

import static org.junit.Assert.*;

public class RulesTest extends AppTest {

    /**
     * Builds a model through Gson from an Id, a Name and an Image path of shapes/<name>.png; the
     * JSON sets no other field.
     */
    private static MarkizaModel model(int id, String name) {
        return new Gson().fromJson("{\"Id\": " + id + ", \"Name\": \"" + name + "\", \"Image\": \"shapes/" + name + ".png\"}", MarkizaModel.class);
    }

    @Test
    public void sunblindsAreKeptPerModelAndReadForListedModelsOnly() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setModels(new ArrayList<>(Arrays.asList(model(1, "italia"), model(2, "veranda"))));
        settings.setSunblinds(new ArrayList<>(Arrays.asList(new Sunblind("1_11", 1, 11, 41, Sunblind.ModelColor.Default))));
        // This second call, for model 2, leaves model 1's sunblind in place, and both of its
        // entries are kept though they share the id 2_11, giving three in all.
        settings.setSunblinds(new ArrayList<>(Arrays.asList(new Sunblind("2_11", 2, 11, 41, Sunblind.ModelColor.White),
                new Sunblind("2_11", 2, 11, 41, Sunblind.ModelColor.Brown))));
        // a new instance finds the keys through the stored models
        assertEquals(3, new Settings(RuntimeEnvironment.getApplication()).getSunblinds().size());
        // Dropping italia from the stored models hides its sunblind from getSunblinds, leaving
        // veranda's two.
        settings.setModels(new ArrayList<>(Arrays.asList(model(2, "veranda"))));
        assertEquals(2, settings.getSunblinds().size());
        assertEquals(2, settings.getSunblinds().get(0).ShapeId);
    }

    /**
     * Shows the dialog, lets the looper create it, then calls its OnClickListener with the given
     * button and a null DialogInterface, without touching a real button.
     */
    private static void click(MainActivity activity, DialogFragment dialog, int which) {
        dialog.show(activity.getFragmentManager(), "rule");
        idle();
        ((DialogInterface.OnClickListener) dialog).onClick(null, which);
        idle();
    }

    @Test
    public void loadDialogsRefuseAtTheSizeLimit() throws Exception {
        MainActivity activity = start();
        // PathToSunblindPhotos starts null, so the later assertNull shows that none of the refused
        // loads set it.
        MainActivity.PathToInitData = activity.getFilesDir();
        MainActivity.PathToSunblindPhotos = null;
        MarkizaModel veranda = model(2, "veranda");
        // sunblinds 347 MB: memory needs more than twice that, the card more than that
        click(activity, LoadDialog.NewInstance(veranda, 694, 347, true), DialogInterface.BUTTON_NEUTRAL);
        click(activity, LoadDialog.NewInstance(veranda, 1000, 347, true), DialogInterface.BUTTON_NEGATIVE);
        // photos 21 MB
        click(activity, LoadPhotosDialog.NewInstance(veranda, 42, 100, true, true), DialogInterface.BUTTON_NEUTRAL);
        click(activity, LoadPhotosDialog.NewInstance(veranda, 21, 100, true, true), DialogInterface.BUTTON_NEGATIVE);
        // One toast per click shows that each of the four was refused.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("К сожалению, слишком мало места для загрузки", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.PathToSunblindPhotos);

        // 359 is one megabyte under the 360 MB the refusal message asks for.
        click(activity, InitDialog.NewInstance(359, 400, true), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Для загрузки необходимо не менее 360Мб свободного пространства памяти телефона", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryTrustsTheListItCached() throws Exception {
        File base = RuntimeEnvironment.getApplication().getFilesDir();
        File photos = new File(base, ".upload/android/italia/photo/origin");
        photos.mkdirs();
        new File(base, ".ImageViewFlipper").mkdirs();
        File source = new File("stubs/catalogue/photos/veranda/photo/origin");
        Files.copy(new File(source, "1.jpg").toPath(), new File(photos, "1.jpg").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("modelName", "italia").putExtra("photoPath", base.getPath()).putExtra("folderName", "photo");
        assertEquals(1, pages(intent));
        assertTrue(new File(base, ".ImageViewFlipper/italia/photo_imagelist.dat").isFile());
        // A photo added after the list was cached isn't shown: the next gallery still has one
        // page.
        Files.copy(new File(source, "2.jpg").toPath(), new File(photos, "2.jpg").toPath());
        assertEquals(1, pages(intent));
        // another folder of the same model has a list of its own
        File plans = new File(base, ".upload/android/italia/plans/origin");
        plans.mkdirs();
        for (String name : new String[]{"1.jpg", "2.jpg"}) {
            Files.copy(new File(source, name).toPath(), new File(plans, name).toPath());
        }
        // The plans folder gets its own list with both files, and switching back to photo still
        // reads the cached one-entry list.
        assertEquals(2, pages(intent.putExtra("folderName", "plans")));
        assertEquals(1, pages(intent.putExtra("folderName", "photo")));
    }

    @Test
    public void catalogueItemsComeBackFromAParcelAsArrays() throws Exception {
        InitDto catalogue;
        try (FileReader json = new FileReader("stubs/catalogue/init.json")) {
            catalogue = new Gson().fromJson(json, InitDto.class);
        }
        for (MarkizaModel model : catalogue.Shapes) {
            model.TechInfo = new TechDto();
        }
        // Index 1 is checked for each list, so each round trip must keep the order and more than
        // the first item.
        assertEquals("veranda", parcelled(catalogue.Shapes, MarkizaModel.CREATOR)[1].Name);
        assertEquals("xyz707", parcelled(catalogue.Textures, Cloth.CREATOR)[1].Name);
        assertEquals(catalogue.Grounds.get(1).Image, parcelled(catalogue.Grounds, Ground.CREATOR)[1].Image);
        assertEquals(catalogue.Walls.get(1).Image, parcelled(catalogue.Walls, Wall.CREATOR)[1].Image);
        assertEquals(catalogue.Surroundings.get(1).Image, parcelled(catalogue.Surroundings, Surrounding.CREATOR)[1].Image);
    }

    private static <T extends Parcelable> T[] parcelled(List<T> items, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(items.toArray(new Parcelable[0]), 0);
        // Writing leaves the position at the end, so it is rewound here, or createTypedArray would
        // find nothing to read.
        parcel.setDataPosition(0);
        return parcel.createTypedArray(creator);
    }

    private static int pages(Intent intent) {
        // setup runs the activity through its start-up, so the adapter count reflects the list the
        // gallery loaded or cached.
        PhotoViewActivity gallery = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        return ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount();
    }
}
