package ua.of.markiza.visualization3d;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

import ua.of.markiza.visualization3d.activities.MainActivity;

import static org.junit.Assert.*;

public class DownloadTest extends AppTest {

    @Test
    public void firstRunDownloadsCatalogueSceneAndFirstModel() throws Exception {
        MainActivity activity = firstRun();
        File memory = activity.getFilesDir();
        assertTrue(new File(memory, ".upload/3d/grounds/grass.png").isFile());
        assertTrue(new File(memory, ".upload/3d/models/italia/1/abc123.png").isFile());
        assertTrue(new File(memory, ".upload/android/italia/photo/origin/1.jpg").isFile());
        assertEquals("Модель ITALIA", ((TextView) activity.findViewById(R.id.textviewModelName)).getText().toString());
        assertEquals("Ткань ABC 123", ((TextView) activity.findViewById(R.id.textviewClothName)).getText().toString());
        ImageView sunblind = (ImageView) activity.findViewById(R.id.sunblindImage);
        assertEquals(View.VISIBLE, sunblind.getVisibility());
        assertNotNull(((BitmapDrawable) sunblind.getDrawable()).getBitmap());
        assertNotNull(activity.Trigger.ActiveModel().TechInfo.TechDescription);
    }
}
