/*
 * Checks the first start with 120 MB of device memory. It checks the application class, the ACRA
 * toast text and the full-screen window flag. The storage dialog must show the 120 figure, a
 * positive button reading "Нет" and a hidden negative button. Choosing device memory then gives
 * the too-little-space toast and a new dialog instance.
 */
package ua.of.markiza.visualization3d;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ua.of.markiza.visualization3d.activities.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstStartAsksWhereToKeepDataAndRefusesTooLittleSpace() throws Exception {
        space(RuntimeEnvironment.getApplication().getFilesDir(), 120);
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof MarkizaApp);
        assertEquals(R.string.toast, ACRA.getConfig().resToastText());
        // FLAG_FULLSCREEN is one bit of the window flags, so the mask is nonzero only when that
        // bit is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Где хранить данные?", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("в памяти устройства: 120"));
        assertEquals("Нет", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("К сожалению, слишком мало свободного места для загрузки в памяти устройства", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // assertNotSame requires a freshly shown dialog object, not the first one left open.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }
}
