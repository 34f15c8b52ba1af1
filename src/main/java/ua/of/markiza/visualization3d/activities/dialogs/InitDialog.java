/*
 * Asks on first start whether to load the initial data to the SD card, to device memory or not at
 * all, and reports the outcome to the host activity. NewInstance packs the free sizes and card
 * availability into fragment arguments, onCreate reads them back and onCreateDialog shows them in
 * the message. onClick checks the chosen location against fixed size thresholds, writes the
 * storage choice into static fields of MainActivity and calls the activity's
 * OnInitDialogResultListener. A _canceled flag is set in onCreate and cleared only by some click
 * branches; while it is still set, onDismiss finishes the activity and ends the process.
 */
package ua.of.markiza.visualization3d.activities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.helpers.DialogHelper;

public class InitDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String ISCARD = "iscard";
    public static final String MEMORY = "memory";
    public static final String SDCARD = "sdcard";

    private int _memSize;
    private int _cardSize;
    private boolean _isCardAvailable;
    /**
     * Read by onDismiss to decide whether to quit the app, so a click branch must clear it before
     * the dialog closes or the app exits.
     */
    private boolean _canceled;

    /**
     * Implemented by the host activity: onClick casts getActivity() to it, so an activity without
     * it throws ClassCastException on the card or memory buttons.
     */
    public interface OnInitDialogResultListener {
        public void onInitData(boolean flag);
    }

    /**
     * Sizes travel as floats in the arguments Bundle so the fragment can be recreated from them;
     * they are rounded to whole numbers only in onCreate.
     */
    public static InitDialog NewInstance(float memSZ, float cardSZ, boolean isCardAvailable) {
        InitDialog fragment = new InitDialog();

        Bundle args = new Bundle();
        args.putFloat(SDCARD, cardSZ);
        args.putFloat(MEMORY, memSZ);
        args.putBoolean(ISCARD, isCardAvailable);

        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Math.round turns e.g. 399.6 into 400, which then passes the 400 threshold in
            // onClick; without arguments the sizes stay 0 and the card counts as unavailable.
            _memSize = Math.round(args.getFloat(MEMORY));
            _cardSize = Math.round(args.getFloat(SDCARD));
            _isCardAvailable = args.getBoolean(ISCARD);
        }
        // Each fresh creation starts in the exit-on-dismiss state until a click says otherwise.
        _canceled = true;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb;
        // Without a card no negative button is added, so the SD card branch of onClick cannot be
        // reached.
        if (_isCardAvailable) {
            adb = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.initTitle)
                    .setPositiveButton(R.string.initNo, this)
                    .setNeutralButton(R.string.initOnDeviceMemory, this)
                    .setNegativeButton(R.string.initOk, this)
                    .setMessage(getResources().getString(R.string.initMessageText) + getResources().getString(R.string.free) + getResources().getString(R.string.memSize) + _memSize + getResources().getString(R.string.cardSize) + _cardSize);
        } else {
            adb = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.initTitle)
                    .setNeutralButton(R.string.initOnDeviceMemory, this)
                    .setPositiveButton(R.string.initNo, this)
                    .setMessage(getResources().getString(R.string.initMessageText) + getResources().getString(R.string.free) + getResources().getString(R.string.memSize) + _memSize);
        }
        return adb.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        // The positive button, labelled with initNo, quits: it finishes the activity and then ends
        // the process.
        if (which == Dialog.BUTTON_POSITIVE) {
            getActivity().finish();
            System.exit(0);
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            // Loading to the card needs at least 400 on the card and, by the inner check, at least
            // 360 in device memory. Example: card 512 with memory 300 passes this check but fails
            // the inner one.
            if (_cardSize >= 400) {
                if (_memSize < 360) {
                    // This branch leaves _canceled set, so the dismissal that follows the click
                    // finishes the app after the toast.
                    DialogHelper.Toast(getActivity(), "Для загрузки необходимо не менее 360Мб " +
                            "свободного пространства памяти телефона");
                    OnInitDialogResultListener listener = ((OnInitDialogResultListener) getActivity());
                    listener.onInitData(false);
                } else {
                    // The storage fields are written before the listener runs, so onInitData(true)
                    // already sees the SD card paths.
                    MainActivity.LoadToSdCard = true;
                    MainActivity.PathToInitData = MainActivity.SD_CARD;
                    MainActivity.PathToSunblindPhotos = MainActivity.SD_CARD;
                    OnInitDialogResultListener listener = ((OnInitDialogResultListener) getActivity());
                    listener.onInitData(true);
                    _canceled = false;
                }
            } else {
                // With less than 400 on the card, failure is reported but _canceled is cleared, so
                // the app stays open.
                DialogHelper.Toast(getActivity(), "К сожалению, слишком мало места для загрузки");
                OnInitDialogResultListener listener = ((OnInitDialogResultListener) getActivity());
                listener.onInitData(false);
                _canceled = false;
            }
        } else if (which == Dialog.BUTTON_NEUTRAL) {
            // Device memory alone must have at least 400 free: 450 passes and 399 fails.
            if (_memSize >= 400) {
                MainActivity.LoadToSdCard = false;
                MainActivity.PathToInitData = MainActivity.MEMORY;
                MainActivity.PathToSunblindPhotos = MainActivity.MEMORY;
                OnInitDialogResultListener listener = ((OnInitDialogResultListener) getActivity());
                listener.onInitData(true);
                _canceled = false;
            } else {
                DialogHelper.Toast(getActivity(), "К сожалению, слишком мало свободного места для загрузки в памяти устройства");
                OnInitDialogResultListener listener = ((OnInitDialogResultListener) getActivity());
                listener.onInitData(false);
                _canceled = false;
            }
        }
    }

    /**
     * Runs after any button click or cancel; only a still-set _canceled ends the app, the same way
     * the positive button does.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_canceled) {
            getActivity().finish();
            System.exit(0);
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
