/*
 * Main screen of an awning visualiser: it stacks ground, wall, surrounding, shadow and awning
 * images into one scene and downloads the data and photos that scene needs. onCreate picks a
 * storage root, and checkDataAvailability loads the stored catalogs into the shared ParamsTrigger
 * (Trigger), which holds the active selections. It then shows either the init dialog or the built
 * scene. On first run the downloads chain as follows: catalog JSON, then init photos, then each
 * queued model's awning images, then its tech JSON, then its photos, with LoaderAsyncTask
 * unpacking each archive. Buttons move Trigger's selections, and getSunblindWithParams finds the
 * awning entry for the current model, cloth, surrounding and colour.
 */
package ua.of.markiza.visualization3d.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ua.of.markiza.visualization3d.ParamsTrigger;
import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.RestClient;
import ua.of.markiza.visualization3d.SceneCreator;
import ua.of.markiza.visualization3d.Settings;
import ua.of.markiza.visualization3d.activities.dialogs.CalcDialog;
import ua.of.markiza.visualization3d.activities.dialogs.InitDialog;
import ua.of.markiza.visualization3d.activities.dialogs.LoadDialog;
import ua.of.markiza.visualization3d.activities.dialogs.LoadPhotosDialog;
import ua.of.markiza.visualization3d.fragments.ContactsFragment;
import ua.of.markiza.visualization3d.fragments.EmptyFragment;
import ua.of.markiza.visualization3d.fragments.ModelFragment;
import ua.of.markiza.visualization3d.fragments.TextureFragment;
import ua.of.markiza.visualization3d.fragments.TextureTypeFragment;
import ua.of.markiza.visualization3d.gallery.PhotoViewActivity;
import ua.of.markiza.visualization3d.helpers.DeviceHelper;
import ua.of.markiza.visualization3d.helpers.DialogHelper;
import ua.of.markiza.visualization3d.helpers.UploadHelper;
import ua.of.markiza.visualization3d.models.AppState;
import ua.of.markiza.visualization3d.models.Cloth;
import ua.of.markiza.visualization3d.models.Ground;
import ua.of.markiza.visualization3d.models.InitDto;
import ua.of.markiza.visualization3d.models.MarkizaModel;
import ua.of.markiza.visualization3d.models.Sunblind;
import ua.of.markiza.visualization3d.models.Surrounding;
import ua.of.markiza.visualization3d.models.TechDto;
import ua.of.markiza.visualization3d.models.Wall;
import ua.of.markiza.visualization3d.updater.UpdateResponse;
import ua.of.markiza.visualization3d.updater.Updater;
import ua.of.markiza.visualization3d.util.FileUtils;

public class MainActivity extends BaseAppActivity implements TextureTypeFragment.OnSelectedClothTypeListener, TextureFragment.OnSelectedClothListener, ModelFragment.OnSelectedModelListener, LoadDialog.OnLoadDialogResultListener, InitDialog.OnInitDialogResultListener, LoadPhotosDialog.OnLoadPhotosDialogResultListener, LoadDialog.OnNotLoadDialogResultListener {

    public static final String APP_PREFERENCES = "Visualization3d";
    /**
     * Root for downloaded archives and for photo lookups. onCreate replaces it with the
     * app-specific external directory that has the most free space. It is public static so code
     * outside this activity can read it.
     */
    public static File SD_CARD;
    public static File MEMORY;
    /**
     * Directory that ground, wall, surrounding and model images are resolved against, as in
     * initImageViews and the button listeners. This class only reads it.
     */
    public static File PathToInitData;
    public static File PathToSunblindPhotos;
    /**
     * Which root a download targets: true means SD_CARD, false means MEMORY. LoadSunblindPhotos
     * sets it, and isUpdatesAvailable and the LoaderAsyncTask follow-ups read it.
     */
    public static boolean LoadToSdCard = true;
    /**
     * Prefixes for the relative image paths built in generateSunblindsForModel. Model images go
     * under the models prefix, and shadow images under the shadows prefix on the next line.
     */
    private static final String PATH_TO_MODELS = "/.upload/3d/models/";
    private static final String PATH_TO_SHADOWS = "/.upload/3d/shadows/";
    /**
     * Shared selection state: the catalogs plus the active model, cloth, ground, wall and
     * surrounding. Almost every method here reads it, so UpdateAppData must fill it before any
     * scene code runs.
     */
    public ParamsTrigger Trigger;
    /**
     * Chooses the unpack folder and the next step in LoaderAsyncTask.doInBackground and
     * onPostExecute.
     */
    public enum AsyncType{
        Init,
        LoadSunblind,
        LoadPhotos
    }
    private SceneCreator _sceneCreator;

    //region ui элементы
    private ImageButton btnSetGround;
    private ImageButton btnSetWall;
    private ImageButton btnSetSurrounding;
    private ImageButton btnSetModelNext;
    private ImageButton btnSetModelPrev;
    private ImageButton btnSetTexture;
    private ImageButton btnContacts;
    private ImageButton btnShowGallery;
    private ImageButton btnShowModelInfo;
    private ImageButton btnOpenCalculator;
    private ImageButton btnChangeMarkizaState;
    private ImageButton btnShowLog;
    private ImageButton btnShowPath;
    private TextView tvCompany;
    private TextView tvDescription;
    private RelativeLayout companyLayout;
    private ProgressBar progressBar;
    private ImageView groundImageView;
    private ImageView wallImageView;
    private ImageView surroundingImageView;
    private ImageView shadowImageView;
    private ImageView sunblindImageView;
    private ImageView imageForLoad;
    private TextView twmodelName;
    private TextView twClothName;
    private PopupWindow pwInfo;
    private PopupWindow pwContacts;
    private RelativeLayout loadingLayout;
    //endregion

    //Fragments
    private Fragment textureFragment;
    private Fragment emptyFragment;
    private Fragment contactsFragment;
    private Fragment typeFragment;
    /**
     * Shared current transaction. Listeners reassign it before use, so each one must begin a new
     * transaction before touching it.
     */
    private FragmentTransaction ft;
    private FragmentTransaction ftOld;
    /**
     * Auto-close timer for the contacts fragment. The contacts button cancels it and starts a new
     * one on each tap.
     */
    private CountDownTimer contactsTimer;

    //dialogs
    private DialogFragment calcDialog;
    private DialogFragment initDialog;
    private DialogFragment loadPhotoDialog;
    private DialogFragment loadDialog;

    private String _contacts;

    private RestClient _restClient;
    private Settings _settings;
    private ArrayList<Sunblind> _sunblinds;
    private Updater _updater;
    private int _modelCounterForLoad = 0;
    /**
     * Download queue of models, filled with every model once LoadInitData succeeds.
     * LoadModelPhotos removes the head after each photo download. The Init step of LoaderAsyncTask
     * reads its first entry, so it must not be empty at that point.
     */
    private List<MarkizaModel> tempModelsForLoad = new ArrayList<>();
    /**
     * Set to true by UpdateAppData once all five catalogs are non-empty. No shown code sets it
     * back to false.
     */
    private Boolean _hasInitData = false;
    private boolean _isNext = true;
    /**
     * True while the first-run download chain is running. parseTechJson and the LoadPhotos unpack
     * path use it to target the queued or first model instead of the active one. The LoadPhotos
     * completion clears it.
     */
    private boolean _isFirstLoad;
    private boolean _isVeranda = false;
    /**
     * Set by disabledIfNotLoaaded and cleared by enabledIfLoaded. While it is set,
     * onSurroundingSelected changes only the background layer and leaves the awning alone.
     */
    private boolean _isSunblindNotLoaded = false;
    /**
     * Colour variant used in awning lookups. Non-veranda models use Default. The veranda switches
     * between White and Brown through the model buttons, because generateSunblindsForModel creates
     * both variants for it.
     */
    private Sunblind.ModelColor _activeModelColor = Sunblind.ModelColor.Default;
    private TextureTypeFragment.TextureType _activeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and fullscreen flags are requested before setContentView, because Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Trigger = new ParamsTrigger();
        MEMORY = getFilesDir();
        SD_CARD = Environment.getExternalStorageDirectory();
        // On KitKat and later, each app-specific external directory is checked. A directory
        // becomes SD_CARD only when it beats the best free space so far and passes
        // CheckSdCardAvailability. For example, with 100 MB and 2000 MB directories where the
        // second passes, the second is chosen. Null entries, which stand for unmounted volumes,
        // are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] files = getExternalFilesDirs(null);
            float max = 0;
            for (File f : files) {
                if (f != null) {
                    float mem = DeviceHelper.megabytesAvailable(f);
                    if (max < mem) {
                        max = mem;
                        if (DeviceHelper.CheckSdCardAvailability(f)) {
                            SD_CARD = f;
                        }
                    }
                }
            }
            // If no directory reported free space, the root falls back to primary external
            // storage, the same default set above.
            if (max == 0) {
                try {
                    SD_CARD = Environment.getExternalStorageDirectory();
                } catch (Exception ignore) {
                }
            }
        } else {
            SD_CARD = Environment.getExternalStorageDirectory();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        groundImageView = (ImageView) findViewById(R.id.groundImage);
        wallImageView = (ImageView) findViewById(R.id.wallImage);
        surroundingImageView = (ImageView) findViewById(R.id.surroundingImage);
        shadowImageView = (ImageView) findViewById(R.id.shadowImage);
        sunblindImageView = (ImageView) findViewById(R.id.sunblindImage);
        twmodelName = (TextView) findViewById(R.id.textviewModelName);
        twClothName = (TextView) findViewById(R.id.textviewClothName);
        btnShowLog = (ImageButton)findViewById(R.id.btnShowLog);
        btnShowPath = (ImageButton)findViewById(R.id.btnShowPath);
        imageForLoad = (ImageView)findViewById(R.id.modelForLoad);

        // Lookups for the overlay, the company label and the debug buttons share one try, so a
        // failure here is ignored and the rest of onCreate still runs.
        try {
            loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
            tvCompany = (TextView)findViewById(R.id.company);
            companyLayout = (RelativeLayout)findViewById(R.id.companyLayout);
            // The current calendar year is appended to the company string after a space.
            String companyText = getResources().getString(R.string.company) + " " + Calendar.getInstance().get(Calendar.YEAR);
            tvCompany.setText(companyText);

            btnShowLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, LogActivity.class);
                    startActivity(intent);
                }
            });
            btnShowPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, PathActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception ignore) {}

        // This runs last because it uses the views bound above, such as progressBar and the scene
        // image views that SceneCreator wraps.
        checkDataAvailability();
    }

    @Override
    public void onStop() {
        super.onStop();
        // State is saved only when all five selections exist, because saveState reads the Id of
        // each one.
        if (Trigger.ActiveModel() != null && Trigger.ActiveCloth() != null && Trigger.ActiveGround() != null &&
                Trigger.ActiveSurrounding() != null && Trigger.ActiveWall() != null) {
            saveState();
        }
    }

    /**
     * Stores the five active ids plus the scene's current awning state. UpdateAppData restores
     * from this on the next start. ShowGallery also calls it before leaving the screen.
     */
    private void saveState() {
        AppState state = new AppState(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveGround().Id, Trigger.ActiveWall().Id, Trigger.ActiveSurrounding().Id, _sceneCreator.sunblindState);
        _settings.setState(state);
    }

    /**
     * Returns the largest free space in megabytes across the external directories. On older APIs,
     * or when every directory reports zero, it measures SD_CARD instead, and gives -1 if that
     * measurement throws. Callers treat only a value above 0 as a usable card.
     */
    private float MaxSdCard() {
        float max = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] files = getExternalFilesDirs(null);
            for (File f : files) {
                float mem = DeviceHelper.megabytesAvailable(f);
                if (max < mem) {
                    max = mem;
                }
                if (max == -1) {
                    max = -1;
                }
            }
            if (max == 0) {
                max = -1;
                try {
                    max = DeviceHelper.megabytesAvailable(SD_CARD);
                } catch (Exception ignore) {
                }
            }
        } else {
            // Before KitKat only SD_CARD is measured, starting from -1 so that a failed
            // measurement stays negative.
            max = -1;
            try {
                max = DeviceHelper.megabytesAvailable(SD_CARD);
            } catch (Exception ignore) {
            }
        }
        return max;
    }

    /**
     * Rebuilds Settings, RestClient and SceneCreator, then loads stored data into Trigger and
     * picks a path. With no catalog, or with no init photo files in either root, it shows the init
     * dialog. Otherwise it builds fragments and the scene. onInitData(false) calls it again, which
     * shows the dialog anew if nothing was stored.
     */
    private void checkDataAvailability() {
        // The init dialog is offered card storage only when MaxSdCard reports more than 0 MB.
        // Otherwise it gets 0 and false.
        float card = MaxSdCard();
        if (card > 0) {
            initDialog = InitDialog.NewInstance(DeviceHelper.megabytesAvailable(MEMORY), card, true);
        }else{
            initDialog = InitDialog.NewInstance(DeviceHelper.megabytesAvailable(MEMORY), 0, false);
        }
        // SceneCreator must exist before UpdateAppData, because restoring a saved state writes
        // _sceneCreator.sunblindState.
        _settings = new Settings(getApplicationContext());
        _restClient = new RestClient(this, _settings);
        _sceneCreator = new SceneCreator(groundImageView,wallImageView,surroundingImageView,shadowImageView,sunblindImageView,this);
        UpdateAppData();
        // Taken after UpdateAppData, so a device that already has catalog data skips the first-run
        // handling even if it still lacks photos.
        _isFirstLoad = !_hasInitData;
        if (!_hasInitData) {
            initDialog.show(getFragmentManager(), "idlg");
        } else if(!DeviceHelper.hasInitPhotoFiles(SD_CARD) && !DeviceHelper.hasInitPhotoFiles(MEMORY)) {
            initDialog.show(getFragmentManager(), "idlg");
        } else if (_hasInitData) {
            // Full UI build when both catalog data and init photos are present. The awning photos
            // may still be missing, in which case initImageViews(false) shows the load dialog.
            progressBar.setVisibility(View.INVISIBLE);
            initFragments();
            // Prepared here but shown only by later code paths, which create their own instance in
            // any case.
            loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
            initImageViews(false);
            _updater = new Updater(Trigger);
            String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
            String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
            twmodelName.setText(titleModel);
            twClothName.setText(titleCloth);
        }
    }

    /**
     * Puts a space after the first three characters, so "ABC123" becomes "ABC 123". A name shorter
     * than three characters throws StringIndexOutOfBoundsException.
     */
    private String _separateClothName(String name){
        return name.substring(0,3) + " " + name.substring(3);
    }

    /**
     * Back steps out one layer at a time. An open type list closes and the buttons return, an open
     * texture list goes back to the type list, then the info popup and then the contacts popup are
     * dismissed. Only when none of these is open is the task moved to the back rather than
     * finished. typeFragment and textureFragment must already exist, which means initFragments has
     * run.
     */
    @Override
    public void onBackPressed() {
        if (typeFragment.isVisible()){
            ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
            ft.replace(R.id.fragCont, EmptyFragment.NewInstance());
            ft.commit();
            showButtons();
        }else if(textureFragment.isVisible()){
            btnChangeMarkizaState.setVisibility(View.GONE);
            ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_type_in_left_back, R.animator.slide_type_in_right_back);
            ft.replace(R.id.fragCont, typeFragment);
            ft.commit();
        }else if(pwInfo != null && pwInfo.isShowing()){
            pwInfo.dismiss();
        }else if(pwContacts != null && pwContacts.isShowing()){
            pwContacts.dismiss();
        }
        else{
            moveTaskToBack(true);
        }
    }

    /**
     * Builds a full-screen popup showing the active model's tech description, rendered from HTML.
     * Close, a tap anywhere on the layout, or back dismisses it. Photos opens the gallery. Any
     * exception is only printed, so nothing is shown.
     */
    private void initiateInfoPopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.info_popup,
                    (ViewGroup) findViewById(R.id.popup_info_element));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            pwInfo = new PopupWindow(layout, width, height, true);
            tvDescription = (TextView)layout.findViewById(R.id.tvInfoDescription);
            // Throws if TechInfo or its text is null. ShowModelTechInfo checks both before it
            // calls ShowModelInfo.
            tvDescription.setText(Html.fromHtml(Trigger.ActiveModel().TechInfo.TechDescription));
            Button btnClose = (Button) layout.findViewById(R.id.btnCloseInfoPopup);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pwInfo.dismiss();
                }
            });
            Button btnShowPhotos = (Button) layout.findViewById(R.id.btnShowPhotos);
            btnShowPhotos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShowGallery();
                }
            });

            pwInfo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            // This listener covers the whole popup, so a tap outside the buttons also closes it.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwInfo.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-screen contacts popup that only its close button or back dismisses. Failures are
     * printed and the popup is not shown.
     */
    private void initiateContactsPopupWindow(){
        try{
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.contacts_popup, (ViewGroup) findViewById(R.id.popup_contacts_element));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            pwContacts = new PopupWindow(layout, width, height, true);
            Button btnClose = (Button)layout.findViewById(R.id.btnCloseContactPopup);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pwContacts.dismiss();
                }
            });

            pwContacts.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a fixed map location through an ACTION_VIEW geo URI. Its View parameter matches the
     * signature Android uses for onClick handlers named in a layout.
     */
    public void OpenMaps(View view){
        Uri uri = Uri.parse("geo:0,0?q=50.000000,30.000000 (Example Shop)");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try{
            startActivity(intent);
        }catch (ActivityNotFoundException ex) {
            // After ActivityNotFoundException a second, identical intent is tried. If that also
            // finds no handler, a toast asks the user to install a map app.
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(unrestrictedIntent);
            } catch(ActivityNotFoundException innerEx) {
                Toast.makeText(this, "Пожалуйста, установите приложение для просмотра карт", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Hands the gallery the lower-cased model name, its photo path, the "photo" folder and
     * fragment index 1.
     */
    private void ShowGallery() {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("modelName", Trigger.ActiveModel().Name.toLowerCase());
        intent.putExtra("photoPath", Trigger.ActiveModel().PhotoPath);
        intent.putExtra("folderName", "photo");
        intent.putExtra("fragment_index", 1);
        // State is saved before leaving, so the selection survives if the activity is stopped or
        // recreated.
        saveState();
        startActivity(intent);
    }

    /**
     * Shows the calculator dialog for the active model and cloth names.
     */
    public void OpenCalculateLink(View view){
        calcDialog = CalcDialog.NewInstance(Trigger.ActiveModel().Name, Trigger.ActiveCloth().Name);
        calcDialog.show(getFragmentManager(), "calcdlg");
    }

    /**
     * Opens the gallery only when the model's photo folder already holds image files under either
     * root. Otherwise it asks to download, with isForGallery true.
     */
    public void ShowModelPhotos(View view){
        if(!isModelPhotoLoaded(Trigger.ActiveModel(), "photo")){
            loadPhotoDialog = LoadPhotosDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY),MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD), true);
            loadPhotoDialog.show(getFragmentManager(), "phdlg");
        }else{
            ShowGallery();
        }
    }

    /**
     * Shows the info popup only when both the tech text and the photos are present. Otherwise the
     * same download dialog opens with isForGallery false.
     */
    public void ShowModelTechInfo(View view){
        if(Trigger.ActiveModel().TechInfo != null && Trigger.ActiveModel().TechInfo.TechDescription != null && isModelPhotoLoaded(Trigger.ActiveModel(), "photo")){
            ShowModelInfo();
        }else{
            loadPhotoDialog = LoadPhotosDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY),MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD), false);
            loadPhotoDialog.show(getFragmentManager(), "phdlg");
        }
    }

    public void ShowModelInfo(){
        initiateInfoPopupWindow();
    }

    /**
     * Any open type or texture list is closed first, as Back would do. Then a new contacts
     * fragment fades into its own container.
     */
    public void ShowContacts(View view){
        if (typeFragment.isVisible()){
            ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
            ft.replace(R.id.fragCont, EmptyFragment.NewInstance());
            ft.commit();
            showButtons();
        }else if(textureFragment.isVisible()){
            ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.slide_type_in_left_back, R.animator.slide_type_in_right_back);
            ft.replace(R.id.fragCont, typeFragment);
            ft.commit();
        }
        // A fresh instance replaces contactsFragment, which the contacts button later tests with
        // isVisible.
        contactsFragment = ContactsFragment.NewInstance();
        ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.contactsFragmentCont, contactsFragment);
        ft.commit();
    }

    private void checkForUpdates(){

    }

    /**
     * Changes the background surrounding. The awning and shadow are refreshed only when the model
     * isn't marked not-loaded and an awning is already active, because shadow images depend on the
     * surrounding. If the matching entry's photos are missing, the load dialog opens.
     */
    public void onSurroundingSelected(Surrounding item) {
        _sceneCreator.RefreshSurrounding(item);
        if(!_isSunblindNotLoaded && _sceneCreator.GetActiveSunblind() != null){
            Sunblind sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
            if (sunblind != null) {
                if (DeviceHelper.isPhotoLoaded(sunblind)) {
                    _sceneCreator.RefreshSunblind(sunblind);
                    shadowImageView.setVisibility(View.VISIBLE);
                    sunblindImageView.setVisibility(View.VISIBLE);
                } else {
                    loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
                    loadDialog.show(getFragmentManager(), "dlg");
                }
            }
        }
    }

    /**
     * LoadDialog callback. It hides the not-loaded overlay and downloads awning images for the
     * active model to the chosen root.
     */
    @Override
    public void onLoadSunblindImages(boolean toSdCard) {
        loadingLayout.setVisibility(View.GONE);
        LoadSunblindPhotos(toSdCard,
                Trigger.ActiveModel());
    }

    /**
     * LoadPhotosDialog callback. It points the active model's photo path at the chosen root and
     * persists the models. It then starts the tech download, which goes on to LoadModelPhotos.
     */
    @Override
    public void onLoadModelPhotos(boolean toSdCard, boolean isForGallery) {
        if (toSdCard){
            updateModelSettings(Trigger.UpdatePhotoPathActiveModel(SD_CARD.getPath()));
        } else {
            updateModelSettings(Trigger.UpdatePhotoPathActiveModel(MEMORY.getPath()));
        }
        // Start loading model techInfo
        LoadModelTechPhotos(isForGallery, Trigger.ActiveModel());
    }

    /**
     * InitDialog callback. Acceptance starts the catalog download. Refusal runs
     * checkDataAvailability again, so the dialog reappears while no data is stored.
     */
    @Override
    public void onInitData(boolean isOk) {
        if(isOk) {
            LoadInitData();
        }else{
            checkDataAvailability();
        }
    }

    /**
     * LoadDialog refusal. The model is stored with load state 0, which onModelSelected treats as
     * not loaded. Its image is shown on the overlay, which offers a later download through
     * btnLoadingClick.
     */
    @Override
    public void onNotLoadSunblind() {
        // Установка флага не загружено
        _settings.setModels(Trigger.ChangeModelLoadState(Trigger.ActiveModel(), 0));
        // Drawable.createFromPath returns null for a missing file, which leaves the overlay image
        // empty.
        imageForLoad.setImageDrawable(Drawable.createFromPath(PathToInitData.getAbsolutePath() + "/" + Trigger.ActiveModel().GetImage()));
        loadingLayout.setVisibility(View.VISIBLE);
        disabledIfNotLoaaded();
    }

    /**
     * Opens the shop website in a browser through an ACTION_VIEW intent.
     */
    public void goToSite(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://awnings-shop.example/"));
        startActivity(intent);
    }

    /**
     * Greys out the cloth and state buttons and both titles at alpha 150 of 255, and hides the
     * awning layers. The flag it sets makes onSurroundingSelected leave the awning alone.
     */
    private void disabledIfNotLoaaded(){
        btnSetTexture.setEnabled(false);
        btnChangeMarkizaState.setEnabled(false);
        btnSetTexture.setAlpha(.5f);
        btnChangeMarkizaState.setAlpha(.5f);
        twmodelName.setTextColor(Color.argb(150,255,255,255));
        twClothName.setTextColor(Color.argb(150,255,255,255));
        shadowImageView.setVisibility(View.INVISIBLE);
        sunblindImageView.setVisibility(View.INVISIBLE);
        _isSunblindNotLoaded = true;
    }

    /**
     * Reverses disabledIfNotLoaaded: full opacity, visible layers, and the flag cleared.
     */
    private void enabledIfLoaded(){
        btnSetTexture.setEnabled(true);
        btnChangeMarkizaState.setEnabled(true);
        btnSetTexture.setAlpha(1f);
        btnChangeMarkizaState.setAlpha(1f);
        twmodelName.setTextColor(Color.argb(255,255,255,255));
        twClothName.setTextColor(Color.argb(255,255,255,255));
        shadowImageView.setVisibility(View.VISIBLE);
        sunblindImageView.setVisibility(View.VISIBLE);
        _isSunblindNotLoaded = false;
    }

    /**
     * The new cloth is set in Trigger before the lookup, which uses Trigger's active ids. Loaded
     * photos redraw the awning and titles. Missing photos hide the state button and open the load
     * dialog. If no entry matches, nothing visible changes.
     */
    @Override
    public void onClothSelected(Cloth item) {
        Trigger.SetActiveCloth(item);
        // Only the model is null-checked. The lookup still dereferences the active surrounding.
        if (Trigger.ActiveModel() != null) {
            Sunblind sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
            if (sunblind != null) {
                if (DeviceHelper.isPhotoLoaded(sunblind)) {
                    enabledIfLoaded();
                    btnChangeMarkizaState.setVisibility(View.VISIBLE);
                    _sceneCreator.RefreshSunblind(sunblind);
                    shadowImageView.setVisibility(View.VISIBLE);
                    sunblindImageView.setVisibility(View.VISIBLE);
                    String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
                    String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
                    twmodelName.setText(titleModel);
                    twClothName.setText(titleCloth);
                } else {
                    btnChangeMarkizaState.setVisibility(View.GONE);
                    loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
                    loadDialog.show(getFragmentManager(), "dlg");
                }
            }
        }
    }

    /**
     * item only decides whether any awning entry has its shape id. The lookup itself uses
     * Trigger's active model, which the model buttons move before calling here. With loaded photos
     * the awning is shown. Otherwise the overlay appears unless the model's LoadState is 1, the
     * value set after a successful awning download.
     */
    @Override
    public void onModelSelected(MarkizaModel item) {
        loadingLayout.setVisibility(View.GONE);
        // Falls back to the first cloth in the catalog when none is selected, so the lookup below
        // has a cloth id.
        if (Trigger.ActiveCloth() == null) {
            Trigger.SetActiveCloth(Trigger.Clothes().get(0));
        }
        // Linear scan over every entry. It doesn't stop at the first match, so the result is true
        // as soon as any entry's ShapeId equals item.Id.
        Boolean isSunblindsLoaded = false;
        for (Sunblind s : _sunblinds) {
            if (s.ShapeId == item.Id) {
                isSunblindsLoaded = true;
            }
        }
        if (isSunblindsLoaded) {
            Sunblind sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
            if (sunblind != null) {
                if (DeviceHelper.isPhotoLoaded(sunblind)) {
                    enabledIfLoaded();
                    btnChangeMarkizaState.setVisibility(View.VISIBLE);
                    btnShowModelInfo.setVisibility(View.VISIBLE);
                    btnShowGallery.setVisibility(View.VISIBLE);
                    _sceneCreator.RefreshSunblind(sunblind);
                    shadowImageView.setVisibility(View.VISIBLE);
                    sunblindImageView.setVisibility(View.VISIBLE);
                } else if(Trigger.ActiveModel().LoadState != 1){
                    imageForLoad.setImageDrawable(Drawable.createFromPath(PathToInitData.getAbsolutePath() + "/" + Trigger.ActiveModel().GetImage()));
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }else{
            // With no entries for the model at all, the overlay offers a download unless the model
            // is already marked loaded.
            if(Trigger.ActiveModel().LoadState != 1){
                imageForLoad.setImageDrawable(Drawable.createFromPath(PathToInitData.getAbsolutePath() + "/" + Trigger.ActiveModel().GetImage()));
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Builds the cloth list for a type and slides the texture fragment in. All sorts the list
     * Trigger.Clothes() returns, ordering it by type. Any other type keeps only cloths whose type
     * is that exact enum constant.
     */
    @Override
    public void onClothTypeSelected(TextureTypeFragment.TextureType type) {
        _activeType = type;
        ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_type_in_left, R.animator.slide_type_in_right);
        ArrayList<Cloth> clothes = new ArrayList<>();
        if (type == TextureTypeFragment.TextureType.All){
            clothes = Trigger.Clothes();
            Collections.sort(clothes, new Comparator<Cloth>() {
                @Override
                public int compare(Cloth cloth1, Cloth cloth2) {
                    return cloth1.GetType().compareTo(cloth2.GetType());
                }
            });
        }else {
            for (Cloth c : Trigger.Clothes()) {
                if (c.GetType() == type) {
                    clothes.add(c);
                }
            }
        }
        btnChangeMarkizaState.setVisibility(View.VISIBLE);
        textureFragment = TextureFragment.NewInstance(clothes);
        ft.replace(R.id.fragCont, textureFragment);
        ft.commit();
    }

    /**
     * Tap on the not-loaded overlay. It hides the overlay and asks again where to download the
     * awning images.
     */
    public void btnLoadingClick(View view){
        loadingLayout.setVisibility(View.GONE);
        loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
        loadDialog.show(getFragmentManager(), "dlg");
    }

    /**
     * Creates the four fragments and clears the whole back stack, so running it again after the
     * init download starts clean. Both containers get empty fragments: the contacts container by
     * its own commit, and the main container by ft, which is added to the back stack. It then
     * binds every button listener.
     */
    private void initFragments() {
        textureFragment = TextureFragment.NewInstance(Trigger.Clothes());
        emptyFragment = EmptyFragment.NewInstance();
        typeFragment = TextureTypeFragment.NewInstance();
        contactsFragment = ContactsFragment.NewInstance();

        FragmentManager manager = getFragmentManager();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry immediately, before the new
        // transactions are built.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ft = manager.beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
        ft.replace(R.id.fragCont, emptyFragment);
        manager.executePendingTransactions();
        // emptyFragment is reassigned to a second instance, because one fragment instance can't
        // sit in two containers.
        emptyFragment = EmptyFragment.NewInstance();
        manager.beginTransaction().replace(R.id.contactsFragmentCont, emptyFragment).commit();
        ft.addToBackStack(null);
        ft.commit();
        //region btns
        btnSetGround = (ImageButton) findViewById(R.id.btnSetGround);
        // NextGround advances the active ground. The button then shows the small image at
        // NextGroundIndex, and the scene redraws with the new active ground.
        btnSetGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trigger.NextGround();
                Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                        Trigger.Grounds().get(Trigger.NextGroundIndex()).SmallImage);
                btnSetGround.setImageBitmap(img);
                _sceneCreator.RefreshGround(Trigger.ActiveGround());
            }
        });

        btnSetWall = (ImageButton) findViewById(R.id.btnSetWall);
        btnSetWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trigger.NextWall();
                Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                        Trigger.Walls().get(Trigger.NextWallIndex()).SmallImage);
                btnSetWall.setImageBitmap(img);
                _sceneCreator.RefreshWall(Trigger.ActiveWall());
            }
        });

        btnSetTexture = (ImageButton) findViewById(R.id.btnSetTexture);
        // The cloth button toggles the type-list fragment through the shared helper.
        setFragmentButtonOnClickListener(btnSetTexture, typeFragment);

        btnSetSurrounding = (ImageButton) findViewById(R.id.btnSetSurrounding);
        btnSetSurrounding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trigger.NextSurrounding();
                Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                        Trigger.Surroundings().get(Trigger.NextSurroundingIndex()).SmallImage);
                btnSetSurrounding.setImageBitmap(img);
                // Goes through onSurroundingSelected rather than only SceneCreator, so the awning
                // shadow follows the new surrounding.
                onSurroundingSelected(Trigger.ActiveSurrounding());
            }
        });

        // The veranda takes two taps, one per colour. If it is showing White, Next switches to
        // Brown and keeps the model. Otherwise the model advances, and a veranda reached this way
        // starts at White. For example, Awning A, Next, Veranda White, Next, Veranda Brown, Next,
        // the following model.
        btnSetModelNext = (ImageButton) findViewById(R.id.btnSetModelNext);
        btnSetModelNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_checkIsVeranda() && _activeModelColor == Sunblind.ModelColor.White) {
                    _activeModelColor = Sunblind.ModelColor.Brown;
                    _isVeranda = false;
                    // The overlay shows when the veranda isn't marked loaded, so it can offer the
                    // download for the Brown variant.
                    if(Trigger.ActiveModel().LoadState != 1){
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    try{
                        Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" + Trigger.Models().get(Trigger.NextModelIndex()).GetImage());
                    }catch(Exception e){}
                } else {
                    // Titles are rebuilt after the model moves, so they name the new model with
                    // the current cloth.
                    Trigger.NextModel();
                    String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
                    String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
                    twmodelName.setText(titleModel);
                    twClothName.setText(titleCloth);
                    if(Trigger.ActiveModel().Name.toLowerCase().equals("veranda")){
                        _activeModelColor = Sunblind.ModelColor.White;
                        _isVeranda = true;
                    } else {
                        _activeModelColor = Sunblind.ModelColor.Default;
                        try{
                            Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" + Trigger.Models().get(Trigger.NextModelIndex()).GetImage());
                        }catch(Exception e){}
                    }
                }
                onModelSelected(Trigger.ActiveModel());
                _isNext = true;
            }
        });

        // Mirror of Next. Brown steps back to White on the same model. Otherwise the model goes
        // back, and a veranda reached backwards starts at Brown. So Prev undoes Next step by step.
        btnSetModelPrev = (ImageButton) findViewById(R.id.btnSetModelPrev);
        btnSetModelPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_checkIsVeranda() && _activeModelColor == Sunblind.ModelColor.Brown) {
                    _activeModelColor = Sunblind.ModelColor.White;
                    _isVeranda = false;
                    try{
                        Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" + Trigger.Models().get(Trigger.PrevModelIndex()).GetImage());
                    }catch(Exception e){}
                } else {
                    Trigger.PrevModel();
                    String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
                    String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
                    twmodelName.setText(titleModel);
                    twClothName.setText(titleCloth);
                    if (Trigger.ActiveModel().Name.toLowerCase().equals("veranda")) {
                        _activeModelColor = Sunblind.ModelColor.Brown;
                        _isVeranda = true;
                    } else {
                        _activeModelColor = Sunblind.ModelColor.Default;
                        try {
                            Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" + Trigger.Models().get(Trigger.PrevModelIndex()).GetImage());
                        } catch (Exception e) {
                        }
                    }
                }
                onModelSelected(Trigger.ActiveModel());
                _isNext = false;
            }
        });

        // Toggles the contacts fragment. To open it, the top buttons are hidden, any open list in
        // the main container is emptied, and the contacts fragment is placed. A tap on the ground
        // image then closes it. Both opening and closing reset the auto-close timer.
        btnContacts = (ImageButton) findViewById(R.id.btnContacts);
        btnContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_down, R.animator.slide_in_up);
                // When contacts are already visible, only the buttons are restored here. The
                // fragment itself is removed by the timer or by a tap on the ground image.
                if(contactsFragment.isVisible()){
                    showButtons();
                }else{
                    hideButtonsTop();
                    // ftOld is a separate transaction, so closing the list in the main container
                    // doesn't mix with ft, which targets the contacts container.
                    if (typeFragment.isVisible()){
                        ftOld = getFragmentManager().beginTransaction();
                        ftOld.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
                        ftOld.replace(R.id.fragCont, EmptyFragment.NewInstance());
                        ftOld.commit();
                    }else if(textureFragment.isVisible()){
                        ftOld = getFragmentManager().beginTransaction();
                        ftOld.setCustomAnimations(R.animator.slide_type_in_left_back, R.animator.slide_type_in_right_back);
                        ftOld.replace(R.id.fragCont, EmptyFragment.NewInstance());
                        ftOld.commit();
                    }
                    ft.replace(R.id.contactsFragmentCont, contactsFragment);
                    // This replaces any earlier listener on the ground image, because a View keeps
                    // only one click listener. The list-close handler from
                    // setFragmentButtonOnClickListener is lost while contacts are open.
                    groundImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ft = getFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.animator.slide_in_down, R.animator.slide_in_up);
                            ft.replace(R.id.contactsFragmentCont, EmptyFragment.NewInstance());
                            ft.commit();
                            showButtons();
                        }
                    });
                }

                // Contacts close on their own 19 seconds after the latest tap: each tap, including
                // the one that closes them, replaces the timer before it. onTick does nothing.
                if (contactsTimer != null) contactsTimer.cancel();
                contactsTimer = new CountDownTimer(19000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            ft = getFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.animator.slide_in_down, R.animator.slide_in_up);
                            ft.replace(R.id.contactsFragmentCont, EmptyFragment.NewInstance());
                            ft.commit();
                        } catch (Exception ex) {
                        }
                        showButtons();
                    }
                }.start();
                // Committed after the timer starts. A transaction with no operations is still
                // committed when contacts were already visible.
                ft.commit();
            }
        });

        // Opens or closes the awning. The state is initialised from the active awning on first
        // use, then toggled. The button does nothing when no awning is active.
        btnChangeMarkizaState = (ImageButton) findViewById(R.id.btnChangeMarkizaState);
        btnChangeMarkizaState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_sceneCreator.isSunblindStateInit()){
                    _sceneCreator.ChangeState();
                } else if(_sceneCreator.GetActiveSunblind() != null) {
                    _sceneCreator.SetSunblindState(_sceneCreator.GetActiveSunblind());
                    _sceneCreator.ChangeState();
                }
            }
        });

        btnShowGallery = (ImageButton) findViewById(R.id.btnShowGallery);
        btnShowModelInfo = (ImageButton) findViewById(R.id.btnShowModelInfo);
        btnOpenCalculator = (ImageButton) findViewById(R.id.btnOpenCalculator);
        //endregion
    }

    /**
     * Matches only a model whose lower-cased name is exactly "veranda".
     */
    private boolean _checkIsVeranda(){
        return Trigger.ActiveModel().Name.toLowerCase().equals("veranda");
    }

    /**
     * Binds btn to toggle fragment f in the main container. Open contacts are closed first. When f
     * is visible, only the buttons return. Otherwise the scene buttons hide, f replaces the
     * container, and a tap on the ground image closes it again.
     */
    private void setFragmentButtonOnClickListener(ImageButton btn, final Fragment f) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(contactsFragment.isVisible()){
                    ftOld = getFragmentManager().beginTransaction();
                    ftOld.setCustomAnimations(R.animator.slide_in_down, R.animator.slide_in_up);
                    ftOld.replace(R.id.contactsFragmentCont, EmptyFragment.NewInstance());
                    ftOld.commit();
                }
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
                // f is tested before ft's replace is committed, so the result reflects the screen
                // as it was when the user tapped.
                if(f.isVisible()){
                    showButtons();
                }else{
                    hideButtons();
                    ft.replace(R.id.fragCont, f);
                    groundImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ft = getFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_in_right);
                            ft.replace(R.id.fragCont, EmptyFragment.NewInstance());
                            ft.commit();
                            showButtons();
                        }
                    });
                }
                ft.commit();
            }
        });
    }

    private void setTriggerButtonOnClickListener(final ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trigger.NextWall();
                Bitmap img = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                        Trigger.ActiveWall().SmallImage);
                btn.setImageBitmap(img);
            }
        });
    }

    /**
     * Hides only the scene controls under a side list. hideButtonsTop hides the header set, and
     * showButtons restores both sets.
     */
    private void hideButtons() {
        btnSetTexture.setVisibility(View.GONE);
        btnSetGround.setVisibility(View.GONE);
        btnSetWall.setVisibility(View.GONE);
        btnSetSurrounding.setVisibility(View.GONE);
        btnChangeMarkizaState.setVisibility(View.GONE);
    }

    private void hideButtonsTop() {
        btnShowModelInfo.setVisibility(View.GONE);
        btnShowGallery.setVisibility(View.GONE);
        btnOpenCalculator.setVisibility(View.GONE);
        btnContacts.setVisibility(View.GONE);
        companyLayout.setVisibility(View.GONE);
    }

    private void hideButtonsAll() {
        btnSetTexture.setVisibility(View.GONE);
        btnSetGround.setVisibility(View.GONE);
        btnSetWall.setVisibility(View.GONE);
        btnSetSurrounding.setVisibility(View.GONE);
        btnChangeMarkizaState.setVisibility(View.GONE);
        btnShowModelInfo.setVisibility(View.GONE);
        btnShowGallery.setVisibility(View.GONE);
        btnOpenCalculator.setVisibility(View.GONE);
        btnContacts.setVisibility(View.GONE);
        companyLayout.setVisibility(View.GONE);
    }

    private void showButtons() {
        btnSetTexture.setVisibility(View.VISIBLE);
        btnSetGround.setVisibility(View.VISIBLE);
        btnSetWall.setVisibility(View.VISIBLE);
        btnSetSurrounding.setVisibility(View.VISIBLE);
        btnChangeMarkizaState.setVisibility(View.VISIBLE);
        btnShowModelInfo.setVisibility(View.VISIBLE);
        btnShowGallery.setVisibility(View.VISIBLE);
        btnOpenCalculator.setVisibility(View.VISIBLE);
        btnContacts.setVisibility(View.VISIBLE);
        companyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks for image files in ".upload/android/<model name in lower case>/<folder>/" under
     * SD_CARD, then under MEMORY. Missing folders are created as a side effect, so the checks
     * below always run on existing directories.
     */
    private boolean isModelPhotoLoaded(MarkizaModel model, String folder) {
        String path = ".upload/android/" + model.Name.toLowerCase() + "/" + folder + "/";
        File card = new File(SD_CARD, path);
        File mem = new File(MEMORY, path);
        if (!card.exists()) {
            card.mkdirs();
        }
        if (!mem.exists()) {
            mem.mkdirs();
        }
        // Both roots count, so photos found in either one are enough.
        return findFiles(card) || findFiles(mem);
    }

    /**
     * Draws the ground, wall and surrounding layers and tries to show the awning for the active
     * selection. If no entry matches, it switches to the model of the first awning entry and tries
     * again. Last, it sets the thumbnails on the ground, wall and surrounding buttons.
     */
    private void initImageViews(boolean isFirstLoad) {
        // The awning layers and model buttons start hidden. Only a successful photo check below
        // shows them again, through showButtons.
        shadowImageView.setVisibility(View.INVISIBLE);
        sunblindImageView.setVisibility(View.INVISIBLE);
        btnChangeMarkizaState.setVisibility(View.GONE);
        btnShowGallery.setVisibility(View.GONE);
        btnShowModelInfo.setVisibility(View.GONE);
        File fGround = new File(PathToInitData, Trigger.ActiveGround().GetImage());
        Bitmap ground = BitmapFactory.decodeFile(fGround.getAbsolutePath());
        groundImageView.setImageBitmap(ground);
        File fWall = new File(PathToInitData, Trigger.ActiveWall().GetImage());
        Bitmap wall = BitmapFactory.decodeFile(fWall.getAbsolutePath());
        wallImageView.setImageBitmap(wall);
        File fSurrounding = new File(PathToInitData, Trigger.ActiveSurrounding().GetImage());
        Bitmap surrounding = BitmapFactory.decodeFile(fSurrounding.getAbsolutePath());
        surroundingImageView.setImageBitmap(surrounding);
        // Colour is part of the key, so a veranda selected with colour Default never matches. Its
        // entries carry only White or Brown.
        Sunblind sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
        if (sunblind != null) {
            if (DeviceHelper.isPhotoLoaded(sunblind)) {
                _sceneCreator.SetSunblindState(sunblind);
                shadowImageView.setVisibility(View.VISIBLE);
                sunblindImageView.setVisibility(View.VISIBLE);
                _sceneCreator.RefreshSunblind(sunblind);
                String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
                String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
                twmodelName.setText(titleModel);
                twClothName.setText(titleCloth);
                showButtons();
            } else {
                // On first load the dialog is suppressed, because LoaderAsyncTask starts the
                // awning download itself right after this call. The fallback branch below shows
                // the dialog regardless of the flag.
                if (!isFirstLoad) {
                    loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
                    loadDialog.show(getFragmentManager(), "dlg");
                }
            }
        } else {
            // The fallback runs only when awning entries exist. getModelById returns null when no
            // model has that shape id, and then nothing is drawn.
            if(_sunblinds.size() != 0){
                int id = _sunblinds.get(0).ShapeId;
                MarkizaModel model = getModelById(id);
                if(model != null){
                    Trigger.SetActiveModel(model);
                    sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
                    if (sunblind != null) {
                        if (DeviceHelper.isPhotoLoaded(sunblind)) {
                            _sceneCreator.SetSunblindState(sunblind);
                            shadowImageView.setVisibility(View.VISIBLE);
                            sunblindImageView.setVisibility(View.VISIBLE);
                            _sceneCreator.RefreshSunblind(sunblind);
                            String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
                            String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
                            twmodelName.setText(titleModel);
                            twClothName.setText(titleCloth);
                            showButtons();
                        } else {
                            loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
                            loadDialog.show(getFragmentManager(), "dlg");
                        }
                    }
                }
            }
        }
        //Theme setting
        int index = Trigger.NextGroundIndex();
        // The ground thumbnail is set only when the file exists and isn't a directory. The wall
        // and surrounding thumbnails rely on decodeFile returning null for an unreadable path,
        // which clears the button image.
        File groundFile = new File(PathToInitData, Trigger.Grounds().get(index).SmallImage);
        if (groundFile.exists() && !groundFile.isDirectory()) {
            Bitmap imgGround = BitmapFactory.decodeFile(groundFile.getAbsolutePath());
            if (btnSetGround == null) {
                btnSetGround = (ImageButton) findViewById(R.id.btnSetGround);
            }
            btnSetGround.setImageBitmap(imgGround);
        }
        Bitmap imgWall = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                Trigger.Walls().get(Trigger.NextWallIndex()).SmallImage);
        if (btnSetWall == null) {
            btnSetWall = (ImageButton) findViewById(R.id.btnSetWall);
        }
        btnSetWall.setImageBitmap(imgWall);
        Bitmap imgSurrounding = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                Trigger.Surroundings().get(Trigger.NextSurroundingIndex()).SmallImage);
        if (btnSetSurrounding == null) {
            btnSetSurrounding = (ImageButton) findViewById(R.id.btnSetSurrounding);
        }
        btnSetSurrounding.setImageBitmap(imgSurrounding);

        //Model setting
        Bitmap imgModel = BitmapFactory.decodeFile(PathToInitData.getAbsolutePath() + "/" +
                Trigger.Models().get(Trigger.NextModelIndex()).GetImage());
        if (btnSetModelNext == null) {
            btnSetModelNext = (ImageButton) findViewById(R.id.btnSetModelNext);
        }
        if (Trigger.ActiveCloth() != null) {
        }
    }

    /**
     * Persists the five catalogs from the init response. Shapes become models and Textures become
     * cloths.
     */
    private void setSettings(InitDto dto) {
        _settings.setModels(dto.Shapes);
        _settings.setClothes(dto.Textures);
        _settings.setGrounds(dto.Grounds);
        _settings.setWalls(dto.Walls);
        _settings.setSurroundings(dto.Surroundings);
    }

    /**
     * Appends the list to the in-memory entries and hands the same list to Settings.
     */
    private void refreshSettings(ArrayList<Sunblind> sunblinds) {
        _sunblinds.addAll(sunblinds);
        _settings.setSunblinds(sunblinds);
    }

    private void updateModelSettings(ArrayList<MarkizaModel> models){
        _settings.setModels(models);
    }

    /**
     * Copies the five stored catalogs into Trigger and reloads the awning entries. Only when all
     * five are non-empty does it mark data present, generate entries if none are stored, and
     * restore or default the selection. With any catalog empty, Trigger keeps what it received and
     * no selection is made.
     */
    private void UpdateAppData() {
        Trigger.SetClothes(_settings.getClothes());
        Trigger.SetModels(_settings.getModels());
        Trigger.SetWalls(_settings.getWalls());
        Trigger.SetGrounds(_settings.getGrounds());
        Trigger.SetSurroundings(_settings.getSurroundings());
        _sunblinds = _settings.getSunblinds();
        if(Trigger.Clothes().size() > 0 && Trigger.Models().size() > 0 && Trigger.Grounds().size() > 0 && Trigger.Walls().size() > 0 && Trigger.Surroundings().size() > 0){
            _hasInitData = true;
            _activeType = TextureTypeFragment.TextureType.Polichroma;
            // Entries are generated locally from models × cloths × surroundings when storage has
            // none. The catalog response itself carries no awning list.
            if(_sunblinds.size() == 0){
                generateSunblinds();
            }
            AppState _s = _settings.getState();
            // A missing state, or a saved model id of 0, means nothing to restore, so the first
            // entry of each catalog is used.
            if(_s == null || _s.ActiveModelId == 0){
                Trigger.Init(Trigger.Walls().get(0), Trigger.Grounds().get(0), Trigger.Surroundings().get(0), Trigger.Clothes().get(0), Trigger.Models().get(0));
            } else {
                Trigger.Init(Trigger.getWallById(_s.ActiveWallId), Trigger.getGroundById(_s.ActiveGroundId), Trigger.getSurroundingById(_s.ActiveSurroundingId), Trigger.getClothById(_s.ActiveClothId), Trigger.getModelById(_s.ActiveModelId));
                // Restores whether the awning was open or closed, together with the ids.
                _sceneCreator.sunblindState = _s.ActiveState;
            }
        }
    }

    /**
     * Builds awning entries for each model in Trigger. The total is models × colours × cloths ×
     * surroundings.
     */
    private void generateSunblinds(){
        for(MarkizaModel model : Trigger.Models()){
            generateSunblindsForModel(model);
        }
    }

    /**
     * Creates one entry per colour, cloth and surrounding. With 3 cloths and 2 surroundings a
     * normal model gets 6 entries, and the veranda gets 12, six White and six Brown. Each model's
     * list is passed to Settings separately.
     */
    private void generateSunblindsForModel(MarkizaModel model){
        ArrayList<Sunblind> sunblinds = new ArrayList<>();
        String suff = "";
        // Non-veranda models get one Default colour with an empty suffix. For these, suff stays
        // "", because the loop changes it only for White or Brown.
        ArrayList<Sunblind.ModelColor> colors = new ArrayList<Sunblind.ModelColor>(){{add(Sunblind.ModelColor.Default);}};
        // Whitespace is stripped and case ignored here, so "Veranda" and "ver anda" both match.
        if(model.Name.replaceAll("\\s+","").equalsIgnoreCase("veranda")){
            colors = new ArrayList<>();
            colors.add(Sunblind.ModelColor.White);
            colors.add(Sunblind.ModelColor.Brown);
        }
        for(Sunblind.ModelColor color : colors){
            if(color.equals(Sunblind.ModelColor.White)){
                suff = "-wh";
            }else if(color.equals(Sunblind.ModelColor.Brown)){
                suff = "-br";
            }
            for(Cloth cloth : Trigger.Clothes ()){
                for(Surrounding surrounding : Trigger.Surroundings ()){
                    Sunblind s = new Sunblind();
                    // Id joins only model and cloth, such as "4_12". Entries for different
                    // surroundings and colours share it. Lookups in getSunblindWithParams use the
                    // four separate fields instead.
                    s.Id = model.Id + "_" + cloth.Id;
                    s.ShapeId = model.Id;
                    s.TextureId = cloth.Id;
                    s.SurroundingId = surrounding.Id;
                    s.Color = color;
                    s.InitStates(model);
                    // Image path per openness folder (1.5, 1, 0.7, 0.5, 0.3, 0). For model
                    // "Veranda" in White with cloth "A12", the "1" path is
                    // "/.upload/3d/models/veranda-wh/1/A12.png".
                    s.FullOpened = PATH_TO_MODELS + model.Name.toLowerCase() + suff + "/1.5/" + cloth.Name + ".png";
                    s.Opened = PATH_TO_MODELS + model.Name.toLowerCase() + suff + "/1/" + cloth.Name + ".png";
                    s.PreOpened = PATH_TO_MODELS + model.Name.toLowerCase() + suff + "/0.7/" + cloth.Name + ".png";
                    s.PreStartOpened = PATH_TO_MODELS + model.Name.toLowerCase() + suff + "/0.3/" + cloth.Name + ".png";
                    s.StartOpened = PATH_TO_MODELS + model.Name.toLowerCase() + suff + "/0.5/" + cloth.Name + ".png";
                    s.Closed = PATH_TO_MODELS + model.Name.toLowerCase() + suff + "/0/" + cloth.Name + ".png";
                    // Shadow folders use the model name with the first letter upper-cased and the
                    // rest lower-cased, and file names use the surrounding's ShortName plus the
                    // openness. Model "VERANDA" with ShortName "s1" gives
                    // "/.upload/3d/shadows/Veranda/s1_1.5.png". There is no colour suffix, so both
                    // veranda colours share shadows.
                    s.ShadowToFullOpened = PATH_TO_SHADOWS + model.Name.substring(0, 1).toUpperCase() + model.Name.toLowerCase().substring(1) + "/" + surrounding.ShortName + "_1.5.png";
                    s.ShadowToOpened = PATH_TO_SHADOWS + model.Name.substring(0, 1).toUpperCase() + model.Name.toLowerCase().substring(1) + "/" + surrounding.ShortName + "_1.png";
                    s.ShadowToPreOpened = PATH_TO_SHADOWS + model.Name.substring(0, 1).toUpperCase() + model.Name.toLowerCase().substring(1) + "/" + surrounding.ShortName + "_0.7.png";
                    s.ShadowToPreStartOpened = PATH_TO_SHADOWS + model.Name.substring(0, 1).toUpperCase() + model.Name.toLowerCase().substring(1) + "/" + surrounding.ShortName + "_0.3.png";
                    s.ShadowToStartOpened = PATH_TO_SHADOWS + model.Name.substring(0, 1).toUpperCase() + model.Name.toLowerCase().substring(1) + "/" + surrounding.ShortName + "_0.5.png";
                    s.ShadowToClosed = PATH_TO_SHADOWS + model.Name.substring(0, 1).toUpperCase() + model.Name.toLowerCase().substring(1) + "/" + surrounding.ShortName + "_0.png";
                    _sunblinds.add(s);
                    sunblinds.add(s);
                }
            }
        }
        // Only this model's entries go to Settings, while the in-memory list grows with every
        // model.
        _settings.setSunblinds(sunblinds);
    }
    
    /**
     * True when at least one file under the directory matches an extension from R.array.image,
     * with one filter per extension. endsWith is case-sensitive, so "PNG" doesn't match "png".
     */
    private boolean findFiles(File file) {
        List<String> tFileList = new ArrayList<String>();
        String[] imageTypes = getResources().getStringArray(R.array.image);
        FilenameFilter[] filter = new FilenameFilter[imageTypes.length];
        int i = 0;
        for (final String type : imageTypes) {
            filter[i] = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith("." + type);
                }
            };
            i++;
        }
        FileUtils fileUtils = new FileUtils();
        File[] allMatchingFiles = fileUtils.listFilesAsArray(new File(file.getAbsolutePath()), filter, -1);
        for (File f : allMatchingFiles) {
            tFileList.add(f.getAbsolutePath());
        }
        return (tFileList.size() > 0);
    }

    /**
     * Downloads the init photo archive under a progress dialog that can't be cancelled, keeping
     * the screen on. On success LoaderAsyncTask unpacks it with type Init, which carries the chain
     * on to the awning images.
     */
    public void LoadInitPhotos() {
        // инициализация ProgressDialog
        final ProgressDialog pDialog = DialogHelper.createLoadInitDialog(this);
        pDialog.setCancelable(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pDialog.show();
        _restClient.getInitPhotos(new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.cancel();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DialogHelper.Toast(MainActivity.this, "Не удалось загрузить. Повторим загрузку...");
                // Each failure clears the screen flag, shows a toast, and starts the same download
                // again immediately. There is no count or delay, so it keeps trying until one
                // succeeds.
                LoadInitPhotos();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                pDialog.cancel();
                // The screen flag stays on here. The Init step in onPostExecute clears it.
                final LoaderAsyncTask loader = new LoaderAsyncTask(file,AsyncType.Init, false);
                loader.execute();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The maximum is taken from the total only while it still reads 1, so it is set
                // once. Sizes become kilobytes by casting to int and then dividing, so 5,242,880
                // bytes gives 5120.
                if (pDialog.getMax() == 1) {
                    pDialog.setMax((int) totalSize / 1024);
                }
                pDialog.setProgress((int) bytesWritten / 1024);
            }
        });
    }

    /**
     * First step of the first run. It downloads the catalog JSON, stores it, and reloads Trigger
     * from storage. It then queues every model and starts the init photo download. Both a failed
     * request and an unparseable answer retry without limit.
     */
    public void LoadInitData() {
        // инициализация ProgressDialog
        final ProgressDialog pDialog = DialogHelper.createLoadInitDialog(this);
        pDialog.setCancelable(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pDialog.show();
        // The same kilobyte progress handling as LoadInitPhotos is used below.
        _restClient.getInitData(new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.cancel();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DialogHelper.Toast(MainActivity.this, "Не удалось загрузить. Повторяем...");
                LoadInitData();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // An answer that doesn't parse is a failed download: it is shown and retried.
                try (FileReader reader = new FileReader(file)) {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(reader);
                    parseJson(jsonElement);
                }catch (Exception e){
                    e.printStackTrace();
                    // Calls this handler's own failure path, which cancels the dialog, shows a
                    // toast and starts LoadInitData again.
                    onFailure(statusCode, headers, e, file);
                    return;
                }
                pDialog.cancel();
                // Reloads Trigger from the freshly stored catalogs. This also generates awning
                // entries and picks the default selection.
                UpdateAppData();
                // The queue holds models in catalog order. Init and LoadSunblind read its head,
                // and LoadModelPhotos removes it.
                for (MarkizaModel model:Trigger.Models()) {
                    tempModelsForLoad.add(model);
                }
                // The flag is cleared here, and LoadInitPhotos sets it again straight away for the
                // next download.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                LoadInitPhotos();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (pDialog.getMax() == 1) {
                    pDialog.setMax((int) totalSize / 1024);
                }
                pDialog.setProgress((int) bytesWritten / 1024);
            }
        });
    }

    /**
     * Downloads the awning image archive for one model. The chosen root is recorded in
     * LoadToSdCard first, so later steps of the chain follow it. On success the archive is
     * unpacked with type LoadSunblind, which marks the active model loaded.
     */
    public void LoadSunblindPhotos(boolean toSdCard, final MarkizaModel model) {
        LoadToSdCard = toSdCard;
        loadingLayout.setVisibility(View.GONE);
        final ProgressDialog pDialog = DialogHelper.createLoadSunblindDialog(this, model.Name);
        pDialog.setCancelable(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pDialog.show();
        _restClient.getSunblindPhotos(model, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.cancel();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DialogHelper.Toast(MainActivity.this, "Не удалось загрузить. Повторим загрузку...");
                // Retries immediately with the same model and root, without limit.
                LoadSunblindPhotos(toSdCard, model);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                pDialog.cancel();
                final LoaderAsyncTask loader = new LoaderAsyncTask(file,AsyncType.LoadSunblind, false);
                loader.execute();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (pDialog.getMax() == 1) {
                    pDialog.setMax((int) totalSize / 1024);
                }
                pDialog.setProgress((int) bytesWritten / 1024);
            }
        });
    }

    /**
     * Last download for a model, its photo archive. On success the queue head is removed and the
     * archive unpacked into the model's folder. LoadPhotos then ends the first-run flag.
     */
    public void LoadModelPhotos(final boolean isForGallery, final MarkizaModel model) {
        final ProgressDialog pDialog = DialogHelper.createLoadSunblindPhotoDialog(this, model.Name);
        pDialog.setCancelable(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pDialog.show();
        _restClient.getModelPhotos(model, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.cancel();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DialogHelper.Toast(MainActivity.this, "Не удалось загрузить. Повторим...");
                LoadModelPhotos(isForGallery, model);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                loadingLayout.setVisibility(View.GONE);
                pDialog.cancel();
                // The size check keeps remove(0) from throwing when the queue is empty, as it is
                // when this runs outside the first run.
                if(tempModelsForLoad.size() > 0){
                    tempModelsForLoad.remove(0);
                }
                final LoaderAsyncTask loader = new LoaderAsyncTask(file,AsyncType.LoadPhotos, isForGallery);
                loader.execute();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (pDialog.getMax() == 1) {
                    pDialog.setMax((int) totalSize / 1024);
                }
                pDialog.setProgress((int) bytesWritten / 1024);
            }
        });
    }

    /**
     * Downloads the model's tech JSON and stores it with the model. It then points the model's
     * photo path at PathToSunblindPhotos and goes on to LoadModelPhotos. A failed request only
     * shows a toast, so the chain stops there with no retry.
     */
    public void LoadModelTechPhotos(final boolean isForGallery, final MarkizaModel model) {
        final ProgressDialog pDialog = DialogHelper.createLoadInitTechDialog(this);
        pDialog.setCancelable(false);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pDialog.show();
        _restClient.getModelTechPhotos(model, new FileAsyncHttpResponseHandler(this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        pDialog.cancel();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        DialogHelper.Toast(MainActivity.this, "Не удалось загрузить");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        pDialog.cancel();
                        progressBar.setVisibility(View.VISIBLE);
                        try (FileReader reader = new FileReader(file)) {
                            JsonParser parser = new JsonParser();
                            JsonElement jsonElement = parser.parse(reader);
                            // A parse failure is only printed. The chain still goes on to the
                            // photo download.
                            parseTechJson(jsonElement, model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateModelSettings(Trigger.UpdatePhotoPathModel(PathToSunblindPhotos.getAbsolutePath(), model));
                        progressBar.setVisibility(View.INVISIBLE);
                        // The download cache is cleared before the next archive is requested.
                        DeviceHelper.deleteCache(getApplicationContext());
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        LoadModelPhotos(isForGallery,model);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        if (pDialog.getMax() == 1) {
                            pDialog.setMax((int) totalSize / 1024);
                        }
                        pDialog.setProgress((int) bytesWritten / 1024);
                    }
                }
        );
    }

    /**
     * Downloads the contacts file, then reports the result with a toast and clears the download
     * cache. The file itself isn't read here.
     */
    public void LoadContacts() {
        final ProgressDialog pDialog = DialogHelper.createLoadInitDialog(this);
        pDialog.show();
        _restClient.getContacts(new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.cancel();
                DialogHelper.Toast(MainActivity.this, "Не удалось скачать");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                pDialog.cancel();
                DialogHelper.Toast(MainActivity.this, "Скачано успешно");
                progressBar.setVisibility(View.INVISIBLE);
                DeviceHelper.deleteCache(getApplicationContext());
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (pDialog.getMax() == 1) {
                    pDialog.setMax((int) totalSize / 1024);
                }
                pDialog.setProgress((int) bytesWritten / 1024);
            }
        });

    }

    private boolean isDataLoaded() {
        if(Trigger.Clothes().size() > 0 && Trigger.Models().size() > 0 && Trigger.Grounds().size() > 0 && Trigger.Walls().size() > 0 && Trigger.Surroundings().size() > 0){
            _hasInitData = true;
            return _hasInitData;
        }
        return false;
    }

    /**
     * Reads the unpacked update manifest from the storage the archive was unpacked to. False when
     * it says none are available or can't be read; a parse failure is only printed.
     */
    private boolean isUpdatesAvailable() {
        boolean result = false;
        // The path is relative to the root recorded in LoadToSdCard, such as
        // <root>/.upload/3d/updates/update.json.
        File jsonFile = new File((LoadToSdCard ? SD_CARD : MEMORY).getAbsolutePath(), ".upload/3d/updates/update.json");
        try (FileReader reader = new FileReader(jsonFile)) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(reader);
            result = parseUpdatesJson(jsonElement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the current data from _updater and unpacks the reply under "/.upload/". A toast
     * reports whether the unpacked manifest says updates are available, and the gallery opens
     * afterwards. _updater is created only in checkDataAvailability's full-data branch, so this
     * needs that branch to have run.
     */
    public void CheckForUpdates() {
        final ProgressDialog pDialog = DialogHelper.createLoadInitDialog(this);
        pDialog.show();
        String dto = _updater.getCurrentData();
        _restClient.checkForUpdates(dto, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                pDialog.cancel();
                DialogHelper.Toast(MainActivity.this, "Не удалось проверить обновления");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                boolean unzipped = false;
                try {
                    String path = "/.upload/";
                    unzipped = UploadHelper.unZip(file, path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pDialog.cancel();
                // A failed unpack skips the manifest check and is reported as "no updates".
                if (!unzipped || !isUpdatesAvailable()) {
                    DialogHelper.Toast(MainActivity.this, "Обновлений не найдено");
                } else {
                    DialogHelper.Toast(MainActivity.this, "Обновления установлены");
                }
                progressBar.setVisibility(View.INVISIBLE);
                ShowGallery();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (pDialog.getMax() == 1) {
                    pDialog.setMax((int) totalSize / 1024);
                }
                pDialog.setProgress((int) bytesWritten / 1024);
            }
        });
    }

    /**
     * Maps the catalog JSON onto InitDto and stores its five lists. A field absent from the JSON
     * reaches setSettings as null.
     */
    private void parseJson(JsonElement json) {
        Gson gson;
        InitDto dto;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
        dto = gson.fromJson(json, InitDto.class);
        setSettings(dto);
    }

    /**
     * During the first run the tech data goes to the given queued model, and later to the active
     * model. The updated model list is persisted in both cases.
     */
    private void parseTechJson(JsonElement json, MarkizaModel model) {
        Gson gson = null;
        TechDto dto = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
        dto = gson.fromJson(json, TechDto.class);
        if(_isFirstLoad){
            updateModelSettings(Trigger.UpdateModel(dto, model));
        } else {
            updateModelSettings(Trigger.UpdateActiveModel(dto));
        }

    }

    private void parseSunblindsJson(JsonElement json) {
        Gson gson;
        ArrayList<Sunblind> list;
        Type typeOfSunblind = new TypeToken<ArrayList<Sunblind>>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
        list = gson.fromJson(json,typeOfSunblind);
        MarkizaModel model = getModelById(list.get(0).ShapeId);
        if(model != null) {
            for (Sunblind s : list) {
                s.InitStates(model);
            }
        }
        refreshSettings(list);
    }

    private boolean parseUpdatesJson(JsonElement json) {
        Gson gson;
        UpdateResponse response = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
        response = gson.fromJson(json, UpdateResponse.class);
        if (response.isAvailable) {
        }
        return response.isAvailable;
    }

    /**
     * Unpacks a downloaded archive on a background thread, then continues the download chain on
     * the UI thread according to its AsyncType. A save dialog is shown from pre-execute until
     * post-execute.
     */
    private class LoaderAsyncTask extends AsyncTask<Void, Integer, Void> {
        File _zipFile;
        AsyncType _type;
        ProgressDialog pDialog;
        boolean _isForGallery;
        boolean _unzipped;

        public LoaderAsyncTask(File file, AsyncType type, boolean isForGallery) {
            _zipFile = file;
            _type = type;
            _isForGallery = isForGallery;
        }

        @Override
        protected void onPreExecute() {
            pDialog = DialogHelper.createSavePhotosDialog(MainActivity.this,"Сохранение");
            pDialog.show();
            progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Init and LoadSunblind unpack into "/.upload/". LoadPhotos unpacks into the model's
            // folder, for example "/.upload/android/veranda/" for model "Veranda". That folder is
            // the first catalog model during the first run and the active model otherwise.
            String path = "/.upload/";
            switch (_type){
                case Init:
                    path = "/.upload/";
                    break;
                case LoadSunblind:
                    path = "/.upload/";
                    break;
                case LoadPhotos:
                    if(_isFirstLoad) {
                        path = "/.upload/android/" + Trigger.Models().get(0).Name.toLowerCase() + "/";
                    }else {
                        path = "/.upload/android/" + Trigger.ActiveModel().Name.toLowerCase() + "/";
                    }
                    break;
            }
            try {
                // _unzipped stays false on IOException, and onPostExecute stops on that value.
                _unzipped = UploadHelper.unZip(_zipFile, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The cache is cleared whether or not the unpack succeeded.
            DeviceHelper.deleteCache(getApplicationContext());
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed unpack stops the chain: nothing is marked loaded.
            if (!_unzipped) {
                pDialog.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                DialogHelper.Toast(MainActivity.this, "Не удалось сохранить");
                return;
            }
            // Each type leads to the next step: Init builds the scene and starts the awning
            // download, LoadSunblind shows the awning and starts the tech download, and LoadPhotos
            // ends the first run.
            switch (_type) {
                case Init:
                    // Fragments and buttons are created before initImageViews, which sets images
                    // on those buttons.
                    initFragments();
                    loadDialog = LoadDialog.NewInstance(Trigger.ActiveModel(), DeviceHelper.megabytesAvailable(MEMORY), MaxSdCard(), DeviceHelper.CheckSdCardAvailability(SD_CARD));
                    // true suppresses the load dialog, because the download starts on the next
                    // line.
                    initImageViews(true);

                    // Downloads awning images for the queue's head, which LoadInitData filled. The
                    // root is the one in LoadToSdCard, true unless a dialog changed it.
                    LoadSunblindPhotos(LoadToSdCard, tempModelsForLoad.get(0));

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case LoadSunblind:
                    //// Установка флага загружено
                    Trigger.ChangeModelLoadState(Trigger.ActiveModel(), 1);
                    // Before this, the active model was marked loaded (state 1), so
                    // onModelSelected no longer shows the download overlay for it.
                    enabledIfLoaded();
                    Sunblind sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
                    if (sunblind != null) {
                        _sceneCreator.RefreshSunblind(sunblind);
                        shadowImageView.setVisibility(View.VISIBLE);
                        sunblindImageView.setVisibility(View.VISIBLE);
                        showButtons();
                    } else {
                        if (Trigger.ActiveModel() != null && Trigger.ActiveCloth() != null && Trigger.ActiveSurrounding() != null) {
                            sunblind = getSunblindWithParams(Trigger.ActiveModel().Id, Trigger.ActiveCloth().Id, Trigger.ActiveSurrounding().Id, _activeModelColor);
                            if (sunblind != null) {
                                _sceneCreator.RefreshSunblind(sunblind);
                                shadowImageView.setVisibility(View.VISIBLE);
                                sunblindImageView.setVisibility(View.VISIBLE);
                                showButtons();
                            }
                        }
                    }
                    if (Trigger.ActiveModel() != null && Trigger.ActiveCloth() != null) {
                        String titleCloth = getString(R.string.titleCloth) + " " + _separateClothName(Trigger.ActiveCloth().Name.toUpperCase());
                        String titleModel = getString(R.string.titleModel) + " " + Trigger.ActiveModel().Name.toUpperCase();
                        twmodelName.setText(titleModel);
                        twClothName.setText(titleCloth);
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // During the first run the tech download targets the queue head, or the active
                    // model once the queue is empty. Later runs always use the active model.
                    if(_isFirstLoad) {
                        LoadModelTechPhotos(LoadToSdCard, tempModelsForLoad.size() > 0 ? tempModelsForLoad.get(0) : Trigger.ActiveModel());
                    }else{
                        LoadModelTechPhotos(LoadToSdCard, Trigger.ActiveModel());
                    }
                    break;
                case LoadPhotos:
                    // Clearing this ends the first run. From now on, tech data and photo folders
                    // target the active model.
                    if (_isFirstLoad) {
                        _isFirstLoad = false;
                    } else if (!_isForGallery) {
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
            // Reached only after a successful unpack. A failed unpack returned earlier with its
            // own toast.
            pDialog.dismiss();
            DialogHelper.Toast(MainActivity.this, "Загружено");
        }
    }

    /**
     * Linear search that returns the first model with this id, or null when none matches.
     */
    private MarkizaModel getModelById(int Id) {
        MarkizaModel model = null;
        for (MarkizaModel m : Trigger.Models()) {
            if (m.Id == Id) {
                model = m;
                break;
            }
        }
        return model;
    }

    /**
     * Returns the first entry whose model, cloth, surrounding and colour all match, or null. For
     * model 3, cloth 7, surrounding 2 and colour White, only the veranda-style entry generated
     * with those ids and the White colour matches.
     */
    private Sunblind getSunblindWithParams(int modelID, int clothId, int surroundingId, Sunblind.ModelColor color) {
        Sunblind sunblind = null;
        for (Sunblind s : _sunblinds) {
            if (s.TextureId == clothId && s.ShapeId == modelID && s.SurroundingId == surroundingId && s.Color.equals(color)) {
                sunblind = s;
                break;
            }
        }
        return sunblind;
    }
}
