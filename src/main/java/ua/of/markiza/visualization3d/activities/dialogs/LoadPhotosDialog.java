/*
 * Offers to download one model's photos to the SD card or to device memory, or to skip, showing
 * the size from EntityHelper.GetMarkizaModelPhotoSize beside the free space. The arguments carry
 * the model, the free sizes, card availability and an isForGallery flag; onCreate restores them
 * and onCreateDialog builds the message. onClick applies the same space checks as the sunblind
 * dialog, sets only MainActivity.LoadToSdCard, and calls the host's
 * OnLoadPhotosDialogResultListener with the storage choice and the unchanged isForGallery flag.
 * Skipping or dismissing notifies no listener.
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
import ua.of.markiza.visualization3d.helpers.EntityHelper;
import ua.of.markiza.visualization3d.models.MarkizaModel;

public class LoadPhotosDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String MODEL_KEY = "ModelKey";
    public static final String IS_FOR_GALLERY = "isForGallery";
    public static final String IS_CARD = "iscard";
    public static final String MEMORY = "memory";
    public static final String SDCARD = "sdcard";

    private MarkizaModel _model;
    private int _memSize;
    private int _cardSize;
    private boolean _isCardAvailable;
    /**
     * Passed unchanged to onLoadModelPhotos; the dialog reads it nowhere else.
     */
    private boolean _isForGallery;

    /**
     * Implemented by the host activity; the first argument is true for the SD card and false for
     * device memory.
     */
    public interface OnLoadPhotosDialogResultListener {
        public void onLoadModelPhotos(boolean flag, boolean isForGallery);
    }

    public static LoadPhotosDialog NewInstance(MarkizaModel model, float memSZ, float cardSZ, boolean isCardAvailable, boolean isForGallery) {
        LoadPhotosDialog fragment = new LoadPhotosDialog();

        Bundle args = new Bundle();
        args.putParcelable(MODEL_KEY, model);
        args.putFloat(SDCARD, cardSZ);
        args.putFloat(MEMORY, memSZ);
        args.putBoolean(IS_CARD, isCardAvailable);
        args.putBoolean(IS_FOR_GALLERY, isForGallery);

        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            _model = args.getParcelable(MODEL_KEY);
            // Rounded the same way as in the other dialogs: 80.5 becomes 81.
            _memSize = Math.round(args.getFloat(MEMORY));
            _cardSize = Math.round(args.getFloat(SDCARD));
            _isCardAvailable = args.getBoolean(IS_CARD);
            _isForGallery = args.getBoolean(IS_FOR_GALLERY);
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb;
        // Without a card only device memory and skipping are offered, so the card branch of
        // onClick cannot be reached.
        if (_isCardAvailable) {
            adb = new AlertDialog.Builder(getActivity())
                    .setTitle("Маркиза " + _model.Name.toUpperCase())
                    .setPositiveButton(R.string.resultNo, this)
                    .setNeutralButton(R.string.resultMem, this)
                    .setNegativeButton(R.string.resultCard, this)
                    .setMessage(getResources().getString(R.string.messagePhotosText) + EntityHelper.GetMarkizaModelPhotoSize(_model) + "\n" + getResources().getString(R.string.free) + getResources().getString(R.string.memSize) + _memSize + getResources().getString(R.string.cardSize) + _cardSize);
        } else {
            adb = new AlertDialog.Builder(getActivity())
                    .setTitle("Маркиза " + _model.Name.toUpperCase())
                    .setNeutralButton(R.string.resultMem, this)
                    .setPositiveButton(R.string.resultNo, this)
                    .setMessage(getResources().getString(R.string.messagePhotosText) + EntityHelper.GetMarkizaModelPhotoSize(_model) + "\n" + getResources().getString(R.string.free) + getResources().getString(R.string.memSize) + _memSize);
        }
        return adb.create();
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                // Memory and card must both exceed the photo size strictly: with size 90, memory
                // 100 and card 90 fails.
                if (_memSize > EntityHelper.GetMarkizaModelPhotoSize(_model)
                        && _cardSize > EntityHelper.GetMarkizaModelPhotoSize(_model)) {
                    // Only LoadToSdCard is written here; PathToSunblindPhotos and PathToInitData
                    // keep their current values.
                    MainActivity.LoadToSdCard = true;
                    OnLoadPhotosDialogResultListener negativeListener =
                            (OnLoadPhotosDialogResultListener) getActivity();
                    negativeListener.onLoadModelPhotos(true, _isForGallery);
                } else {
                    DialogHelper.Toast(getActivity(), "К сожалению, слишком мало места для загрузки");
                }
                break;
            case Dialog.BUTTON_POSITIVE:
                // Calls the fragment's own onDismiss, which only passes on to the superclass; no
                // listener is told and no storage field changes.
                onDismiss(dialog);
                break;
            case Dialog.BUTTON_NEUTRAL:
                // Device memory must exceed twice the photo size: with size 90 the rounded memory
                // must be above 180.
                if (_memSize > EntityHelper.GetMarkizaModelPhotoSize(_model) * 2) {
                    MainActivity.LoadToSdCard = false;
                    OnLoadPhotosDialogResultListener middleListener =
                            (OnLoadPhotosDialogResultListener) getActivity();
                    middleListener.onLoadModelPhotos(false, _isForGallery);
                } else {
                    // Failure shows a toast and leaves LoadToSdCard and the listener untouched.
                    DialogHelper.Toast(getActivity(), "К сожалению, слишком мало места для загрузки");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the sunblind dialog, dismissal here notifies no listener.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
