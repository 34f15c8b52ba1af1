/*
 * Builds the price-calculation dialog from the model and cloth names kept in its arguments. On the
 * positive button it hands control to the host MainActivity's goToSite. The negative button only
 * closes the dialog.
 */
package ua.of.markiza.visualization3d.activities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.activities.MainActivity;

/**
 * Dialog that names the active model and cloth and sends the user to the shop's site for the
 * price calculation.
 */
public class CalcDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String MODEL_KEY = "model";
    public static final String CLOTH_KEY = "cloth";

    /**
     * Stores both names under MODEL_KEY and CLOTH_KEY, which onCreateDialog reads back, so callers
     * must create the dialog through this factory.
     */
    public static CalcDialog NewInstance(String modelName, String clothName) {
        CalcDialog fragment = new CalcDialog();

        Bundle args = new Bundle();
        args.putString(MODEL_KEY, modelName);
        args.putString(CLOTH_KEY, clothName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Both names are uppercased for the message, so neither may be null; for example "italia"
        // and "abc 123" show as ITALIA and ABC 123 after their titles.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.calcTitle)
                .setMessage(getResources().getString(R.string.titleModel) + " " + args.getString(MODEL_KEY).toUpperCase() + "\n"
                        + getResources().getString(R.string.titleCloth) + " " + args.getString(CLOTH_KEY).toUpperCase())
                .setPositiveButton(R.string.site, this)
                .setNegativeButton(R.string.close, this)
                .create();
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts, and the cast requires the host activity to be
        // MainActivity.
        if (which == Dialog.BUTTON_POSITIVE) {
            ((MainActivity) getActivity()).goToSite(null);
        }
    }
}
