/*
 * Shows the images of one model folder as a full-screen, swipeable, zoomable gallery. onCreate
 * builds the image directory and a per-folder list file path from the intent extras photoPath,
 * modelName and folderName. It then either reads the saved path list or scans the directory with
 * FindFiles and saves the result. The list is copied into SamplePagerAdapter, and each page
 * decodes one file through _decodeFile, sampled down toward screen size, into a PhotoView. The
 * path fields are static, so every onCreate overwrites them for all instances.
 */
package ua.of.markiza.visualization3d.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.util.FileUtils;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends Activity {

    // The directory containing images.
    private static final String DIRECTORY = "/.upload/android/";

    // The base on sdCard
    private static String BASE_DIR;

    // The directory containing images
    private static String Directory = DIRECTORY;
    // The hidden directory containing data
    private static String DataDirectory = "/.ImageViewFlipper/";

    // The location of the image list containing data
    private static final String DATA_FILE = "/.ImageViewFlipper/imagelist.dat";

    // The hidden directory containing data
    private static final String DATA_DIRECTORY = "/.ImageViewFlipper/";
    private static String DataFile = DATA_FILE;

    /**
     * Absolute image paths handed to the pager, in the order the pages show them.
     */
    List<String> ImageList;
    private static final String ISLOCKED_ARG = "isLocked";


    // Current
    private int currentView = 0;
    private int currentIndex = 0;
    private int maxIndex = 0;
    private ImageView currentImageView = null;

    private ViewPager mViewPager;
    private MenuItem menuLockItem;
    private float mMinZoomScale = 1.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slider_layout);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The pager found in slider_layout is then set as the whole content view, so only it is
        // shown.
        setContentView(mViewPager);

        // All three extras must be present, since getExtras() is dereferenced without a check.
        String modelName = getIntent().getExtras().getString("modelName");
        String foldername = getIntent().getExtras().getString("folderName");
        String baseDir = getIntent().getExtras().getString("photoPath");

        BASE_DIR = baseDir;
        // With photoPath /sdcard, model m and folder f, this gives
        // /sdcard/.upload/android/m/f/origin/.
        Directory = BASE_DIR + DIRECTORY + modelName + "/" + foldername + "/origin/";

        DataDirectory = BASE_DIR + DATA_DIRECTORY + modelName + "/";
        // Same example: the list goes to /sdcard/.ImageViewFlipper/m/f_imagelist.dat, one file per
        // folder inside the model's directory.
        DataFile = BASE_DIR + DATA_DIRECTORY + modelName + "/" + foldername + "_imagelist.dat";

        // Remove window bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //  check to see if data_directory exists.
        //  if it does then the file lookup is done, we can just put all the files
        //  into the ImageView array
        File data_directory = new File(DataDirectory);
        // The model's data directory holds a cached list per folder.
        if (!data_directory.exists()) {
            // mkdir creates only the last path element; if it fails, the directory is still
            // scanned but the list is not saved.
            if (data_directory.mkdir()) {
                FileUtils savedata = new FileUtils();
                SystemClock.sleep(100);
                ImageList = FindFiles();
                savedata.saveArray(DataFile, ImageList);
            } else {
                ImageList = FindFiles();
            }
        } else {
            File data_file = new File(DataFile);
            if (!data_file.exists()) {
                FileUtils savedata = new FileUtils();
                SystemClock.sleep(100);
                ImageList = FindFiles();
                savedata.saveArray(DataFile, ImageList);
            } else {
                FileUtils readdata = new FileUtils();
                // A saved list is used as is, so images added to the folder after it was written
                // are not shown until the list file is removed.
                ImageList = readdata.loadArray(DataFile);
            }
        }

        //if no image files were founded
        if(ImageList == null){
        }
        mViewPager.setAdapter(new SamplePagerAdapter(ImageList));

    }

    /**
     * Collects absolute paths of files in Directory whose names end in a dot plus one of the
     * extensions in the image string array, with one FilenameFilter per extension. Matching is
     * case-sensitive, so with jpg listed, a.JPG is left out.
     */
    private List<String> FindFiles() {
        List<String> tFileList = new ArrayList<String>();

        //Set filter for Image File Extensions.
        final String[] imageTypes = getResources().getStringArray(R.array.image);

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
        File[] allMatchingFiles = fileUtils.listFilesAsArray(new File(Directory), filter, -1);
        for (File f : allMatchingFiles) {

            // replace changes every occurrence of small anywhere in the path, e.g. /x/small/a.jpg
            // becomes /x/origin/a.jpg.
            tFileList.add(f.getAbsolutePath().replace("small", "origin"));
        }

        return tFileList;
    }


    /**
     * Decodes in two passes: the first reads only the dimensions, then it picks the largest
     * power-of-two inSampleSize that keeps both sides at least the screen size and decodes with
     * it. Returns null when the data cannot be decoded. An OutOfMemoryError retries at one eighth,
     * and IOExceptions pass to the caller.
     */
    public Bitmap _decodeFile(String f) throws IOException {

        Bitmap b = null;
        // Decode image size
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled in; no pixels are allocated.
            o.inJustDecodeBounds = true;

            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                BitmapFactory.decodeStream(in, null, o);
            }

            // The new size we want to scale to
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int REQUIRED_WIDTH = metrics.widthPixels;
            final int REQUIRED_HIGHT = metrics.heightPixels;

            int scale = 1;
            // For a 4000x4000 image on a 1000x1000 screen, halves of 2000 still reach 1000, so
            // scale becomes 2, then 4. At 4, halves of 500 fall short, so it decodes at 1000x1000.
            // Both sides must stay large enough, so 4000x3000 on a 1080x1920 screen keeps scale 1.
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH && o.outHeight / scale / 2 >= REQUIRED_HIGHT) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened because the bounds pass already read the first one.
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                b = BitmapFactory.decodeStream(in, null, o2);
            }

        } catch (OutOfMemoryError e) {

            BitmapFactory.Options o3 = new BitmapFactory.Options();
            // Fixed 1/8 sampling, so a 4000x3000 file decodes to 500x375.
            o3.inSampleSize = 8;
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                b = BitmapFactory.decodeStream(in, null, o3);
            }

        }

        return b;
    }



    private void toggleViewPagerScrolling() {
    }

    private void toggleLockBtnTitle() {
        if (isViewPagerActive()) {
        }
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof ViewPager);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive()) {
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds pager pages on demand from a fixed array of image paths.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private String[] imagePaths;

        public SamplePagerAdapter(List<String> imgs) {
            // The list must not be null; its paths are copied, so later changes to the list do not
            // reach the pager.
            imagePaths = new String[imgs.size()];
            for (int i = 0; i < imgs.size(); i++) {
                imagePaths[i] = imgs.get(i);
            }
        }

        @Override
        public int getCount() {
            return imagePaths.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());

            try {
                // The file is decoded whenever the pager creates this page; any exception leaves
                // the PhotoView without an image.
                Bitmap bimmap = _decodeFile(imagePaths[position]);
                Drawable drawable = new BitmapDrawable(getResources(), bimmap);
                photoView.setImageDrawable(drawable);
            } catch (IOException e) {

            } catch (Exception e) {

            }

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, matching what instantiateItem returns.
            return view == object;
        }

    }
}
