/*
 * Builds ProgressDialog and ProgressBar instances with preset Russian captions, toggles the
 * activity's progressBar view, and shows short toasts. The create methods only build dialogs;
 * callers show, update and dismiss them.
 */
package ua.of.markiza.visualization3d.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.Toast;

import ua.of.markiza.visualization3d.R;

public class DialogHelper {

    /**
     * Horizontal, cancelable bar dialog with max 1, so callers must set the real maximum before
     * progress means anything. The number format receives progress and max, e.g. %1d/%2d kB shows
     * 512/2048 kB.
     */
    protected static ProgressDialog createProgressDialog(Activity activity, String title, String numberFormat) {
        ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage(title);
        pDialog.setIndeterminate(false);
        pDialog.setMax(1);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pDialog.setProgressNumberFormat(numberFormat);
        return pDialog;
    }

    /**
     * Spinner the user cannot cancel, for work whose length is unknown.
     */
    protected static ProgressDialog createSaveDialog(Activity activity, String title) {
        ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage(title);
        pDialog.setIndeterminate(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);
        return pDialog;
    }

    public static ProgressDialog createLoadDialog(Activity activity, String title) {
        return createProgressDialog(activity, title, "%1d/%2d kB");
    }

    public static ProgressDialog createLoadInitDialog(Activity activity) {
        // The 1/3 and 3/3 prefixes label steps of the initial load; the sunblind dialogs use 1/2
        // and 2/2 the same way.
        return createLoadDialog(activity, "1/3 Загружаем данные");
    }

    public static ProgressDialog createLoadInitTechDialog(Activity activity) {
        return createLoadDialog(activity, "3/3 Загружаем данные");
    }

    public static ProgressDialog createLoadSunblindDialog(Activity activity, String name) {
        return createLoadDialog(activity, "1/2 Загружаем маркизы (" + name + ")");
    }

    public static ProgressDialog createLoadSunblindPhotoDialog(Activity activity, String name) {
        return createLoadDialog(activity, "2/2 Загружаем фото (" + name + ")");
    }

    public static ProgressDialog createLoadInitPhotosDialog(Activity activity) {
        return createLoadDialog(activity, "Загружаем изображения");
    }

    public static ProgressDialog createLoadPhotosWithModelDialog(Activity activity) {
        return createLoadDialog(activity, "Загружаем визуализацию.");
    }

    /**
     * Returns a detached ProgressBar; the caller must add it to a layout.
     */
    public static ProgressBar createLoadAnketaDialog(Activity activity) {
        ProgressBar pDialog = new ProgressBar(activity);
        pDialog.setIndeterminate(false);
        return pDialog;
    }

    public static ProgressBar createProcessGroupDialog(Activity activity) {
        return createLoadAnketaDialog(activity);
    }

    public static void show(Activity activity) {
        // The current layout must contain a view with id progressBar, or findViewById returns null
        // and this throws.
        activity.findViewById(R.id.progressBar).setVisibility(android.view.View.VISIBLE);
    }

    public static void hide(Activity activity) {
        activity.findViewById(R.id.progressBar).setVisibility(android.view.View.GONE);
    }

    /**
     * Because an Activity is a Context, this overload is chosen for activities; both overloads
     * show the same short toast.
     */
    public static void Toast (Activity activity, String text){
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void Toast (Context activity, String text){
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.show();
    }


    public static ProgressDialog createSavePhotosDialog(Activity activity, String text) {
        return createSaveDialog(activity, text);
    }

}
