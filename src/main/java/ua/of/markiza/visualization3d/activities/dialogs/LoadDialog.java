/*
 * Offers to download one model's sunblind images to the SD card or to device memory, or to skip,
 * showing the model's name, image and required size beside the free space. NewInstance stores the
 * model as a Parcelable plus the free sizes in the arguments; onCreate restores them and
 * onCreateDialog builds the message from them and EntityHelper.GetMarkizaModelSunblindSize.
 * onClick compares free space with that size, sets MainActivity's storage fields and calls the
 * host's OnLoadDialogResultListener, or shows a toast. onDismiss calls
 * OnNotLoadDialogResultListener on each dismissal, so the host activity must implement both
 * interfaces.
 */
package ua.of.markiza.visualization3d.activities.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.helpers.DialogHelper;
import ua.of.markiza.visualization3d.helpers.EntityHelper;
import ua.of.markiza.visualization3d.models.MarkizaModel;

public class LoadDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String MODEL_KEY = "ModelKey";
    public static final String ISCARD = "iscard";
    public static final String MEMORY = "memory";
    public static final String SDCARD = "sdcard";

    /**
     * Restored in onCreate; onCreateDialog and onClick read its name, image and size, so it must
     * be passed to NewInstance.
     */
    private MarkizaModel _model;
    private int _memSize;
    private int _cardSize;
    private boolean _isCardAvailable;

    public interface OnLoadDialogResultListener {
        public void onLoadSunblindImages(boolean flag);
    }

    /**
     * Called from onDismiss rather than from a button, so it fires whichever way the dialog
     * closes.
     */
    public interface OnNotLoadDialogResultListener {
        public void onNotLoadSunblind();
    }

    public static LoadDialog NewInstance(MarkizaModel model, float memSZ, float cardSZ, boolean isCardAvailable) {
        LoadDialog fragment = new LoadDialog();

        Bundle args = new Bundle();
        args.putParcelable(MODEL_KEY, model);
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
            _model = args.getParcelable(MODEL_KEY);
            // Rounded to whole numbers before being compared with the model size, e.g. 120.4
            // becomes 120.
            _memSize = Math.round(args.getFloat(MEMORY));
            _cardSize = Math.round(args.getFloat(SDCARD));
            _isCardAvailable = args.getBoolean(ISCARD);
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb;
        // With no card the negative button is left out, leaving only device memory or skipping.
        if (_isCardAvailable) {
            adb = new AlertDialog.Builder(getActivity())
                    .setTitle("Маркиза " + _model.Name.toUpperCase())
                    .setIcon(Drawable.createFromPath(MainActivity.PathToInitData.getAbsolutePath() + "/" + _model.GetImage()))
                    .setPositiveButton(R.string.resultNo, this)
                    .setNeutralButton(R.string.resultMem, this)
                    .setNegativeButton(R.string.resultCard, this)
                    .setMessage(getResources().getString(R.string.messageText)
                            + EntityHelper.GetMarkizaModelSunblindSize(_model) + "\n"
                            + getResources().getString(R.string.free)
                            + getResources().getString(R.string.memSize) + _memSize
                            + getResources().getString(R.string.cardSize) + _cardSize);
        } else {
            adb = new AlertDialog.Builder(getActivity())
                    .setTitle("Маркиза " + _model.Name.toUpperCase())
                    .setNeutralButton(R.string.resultMem, this)
                    .setPositiveButton(R.string.resultNo, this)
                    .setMessage(getResources().getString(R.string.messageText) + EntityHelper.GetMarkizaModelSunblindSize(_model) + getResources().getString(R.string.free) + getResources().getString(R.string.memSize) + _memSize);
        }
        return adb.create();
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                // The card option needs both free memory and free card space strictly above the
                // size: with size 150, memory 200 and card 180 pass, while card 150 fails.
                if (_memSize > EntityHelper.GetMarkizaModelSunblindSize(_model)
                        && _cardSize > EntityHelper.GetMarkizaModelSunblindSize(_model)) {
                    // Set before the callback so the host sees the card as the target; the flag
                    // passed below matches LoadToSdCard.
                    MainActivity.LoadToSdCard = true;
                    MainActivity.PathToSunblindPhotos = MainActivity.SD_CARD;
                    OnLoadDialogResultListener negativeListener =
                            ((OnLoadDialogResultListener) getActivity());
                    negativeListener.onLoadSunblindImages(true);
                } else {
                    // On failure only a toast appears; the storage fields stay as they were and no
                    // load listener is called.
                    DialogHelper.Toast(getActivity(), "К сожалению, слишком мало места для загрузки");
                }
                break;
            case Dialog.BUTTON_POSITIVE:
                // The dismissal fires onNotLoadSunblind once, however often it is asked for.
                dismiss();
                break;
            case Dialog.BUTTON_NEUTRAL:
                // Device memory must exceed twice the size: with size 150 the rounded memory must
                // be above 300.
                if (_memSize > EntityHelper.GetMarkizaModelSunblindSize(_model) * 2) {
                    MainActivity.LoadToSdCard = false;
                    MainActivity.PathToSunblindPhotos = MainActivity.MEMORY;
                    OnLoadDialogResultListener middleListener =
                            ((OnLoadDialogResultListener) getActivity());
                    // Passes false to match LoadToSdCard, which marks device memory as the target.
                    middleListener.onLoadSunblindImages(false);
                } else {
                    DialogHelper.Toast(getActivity(), "К сожалению, слишком мало места для загрузки");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Has no button check, so after a load choice the host receives onLoadSunblindImages and then
     * onNotLoadSunblind when the dialog closes.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        OnNotLoadDialogResultListener negativeListener = ((OnNotLoadDialogResultListener) getActivity());
        negativeListener.onNotLoadSunblind();
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
