/*
 * Prints rather than asserts. Free space for device memory and for the card is taken from system
 * properties. The first dialog's title, message and visible buttons go to standard output. With
 * storage=memory, the neutral button is pressed. A toast then means the choice was refused, and
 * the title of the dialog shown again is printed. Otherwise the run waits for the download chain
 * and prints the view tree.
 */
package ua.of.markiza.visualization3d;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ua.of.markiza.visualization3d.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Starts the shop's stand-in and the app's launcher
 * activity under Robolectric, prints what the screen shows, and with -Dstorage=memory answers
 * the first-run dialog and prints the scene after the download chain.
 * Free space in device memory: -Dfree=MB (default 1000); on a card: -Dcard=MB (default none).
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        // Integer.getInteger reads a JVM system property. -Dfree=500 gives 500, while a missing or
        // non-numeric value falls back to 1000, or to 0 for the card.
        space(RuntimeEnvironment.getApplication().getFilesDir(), Integer.getInteger("free", 1000));
        space(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Integer.getInteger("card", 0));
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== " + shadowOf(dialog).getTitle() + "\n" + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        // Buttons are listed in neutral, negative, positive order. Any that isn't VISIBLE is
        // skipped, such as a negative button set to GONE.
        for (int which : new int[]{AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("[" + button.getText() + "]");
            }
        }
        if ("memory".equals(System.getProperty("storage"))) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            // Any toast here is taken as a refusal, and the run returns without waiting for the
            // download chain.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                System.out.println("== again: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
                return;
            }
            waitForFirstRunChain();
            System.out.println("== after the download chain:");
            print(activity.findViewById(android.R.id.content), "");
        }
    }

    /**
     * Prints one line per view: its resource entry name, or its class's simple name when getId()
     * isn't positive; "(hidden)" unless VISIBLE; and the text of a TextView. Children go two
     * spaces deeper, and children of hidden groups are not printed.
     */
    private static void print(View view, String indent) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
