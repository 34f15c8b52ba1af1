/*
 * Builds a scene from five stacked ImageViews: ground, wall, surrounding, shadow and sunblind.
 * Each one is filled by decoding an image from a relative path, looked up in internal memory first
 * and then on the SD card, and downsampled toward the screen size. A sunblind has a list of
 * states, and SunblindState walks that list back and forth. Each state picks one shadow image and
 * one sunblind image to draw. RefreshSunblind must run before ChangeState, because the state
 * walker is created there.
 */
package ua.of.markiza.visualization3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.models.Ground;
import ua.of.markiza.visualization3d.models.Sunblind;
import ua.of.markiza.visualization3d.models.Surrounding;
import ua.of.markiza.visualization3d.models.Wall;

public class SceneCreator {

    private Context _context;

    private Sunblind _sunblind;
    public Sunblind GetActiveSunblind() {
        return _sunblind;
    }
    public void SetActiveSunblind(Sunblind sunblind) {
        _sunblind = sunblind;
    }

    /**
     * Shape id of the sunblind whose state sequence is current. The walker is rebuilt only when
     * this id changes.
     */
    private int _lastModelId;

    private ImageView groundLayer, wallLayer, surroundingLayer, shadowLayer, sunblindLayer;


    public SceneCreator(ImageView ground, ImageView wall, ImageView surrounding, ImageView shadow, ImageView sunblind, Context context)
    {
        groundLayer = ground;
        wallLayer = wall;
        surroundingLayer = surrounding;
        shadowLayer = shadow;
        sunblindLayer = sunblind;

        _context = context;
    }

    public void RefreshGround(Ground ground)
    {
        Draw(groundLayer, ground.GetImage());
    }

    public void RefreshWall(Wall wall)
    {
        Draw(wallLayer, wall.GetImage());
    }

    public void RefreshSurrounding(Surrounding surrounding)
    {
        Draw(surroundingLayer, surrounding.GetImage());
    }

    /**
     * A sunblind with the same shape id keeps the current state, so only its images are replaced.
     * A new shape id starts again from Opened.
     */
    public void RefreshSunblind(Sunblind sunblind)
    {
        if (sunblind.ShapeId != _lastModelId)
        {
            _lastModelId = sunblind.ShapeId;
            SetSunblindState(sunblind);
        }

        _sunblind = sunblind;

        Redraw(sunblindState.state, _sunblind);
    }

    /**
     * Needs sunblindState to be set first, which isSunblindStateInit can check.
     */
    public void ChangeState() {
        sunblindState.NextState();
        Redraw(sunblindState.state, _sunblind);
    }

    // Walks the states back and forth, reversing direction at either end
    public class SunblindState {
        /**
         * The state order comes from the sunblind's States list. index points into it, and count
         * is its size, fixed when the walker is built.
         */
        public List<Sunblind.State> States;
        Sunblind.State state;
        boolean isAsc;
        int index;
        int count;

        /**
         * At an end the direction flips and the call recurses once to take the step; a single
         * state has nowhere to go.
         */
        public void NextState() {
            if (count < 2) return;
            if (isAsc) {
                if (index == count - 1) {
                    isAsc = false;
                    // Example with states [A, B, C] at index 2 going up: the direction flips, and
                    // the recursive call steps down to B at index 1.
                    NextState();
                } else {
                    state = States.get(++index);
                }
            } else {
                if (index == 0) {
                    isAsc = true;
                    NextState();
                } else {
                    state = States.get(--index);
                }
            }
        }

        /**
         * Starts at Opened. If Opened is not in the list, index is -1, and the first step up goes
         * to index 0.
         */
        SunblindState(List<Sunblind.State> states) {
            States = states;
            count = States.size();
            isAsc = true;
            state = Sunblind.State.Opened;
            index = States.indexOf(state);
        }
    }
    public SunblindState sunblindState;

    public void SetSunblindState(Sunblind sunblind) {
        sunblindState = new SunblindState(sunblind.States);
    }

    public boolean isSunblindStateInit() {
        return sunblindState != null;

    }

    /**
     * Matches on the enum constant's name. A state outside these six draws nothing, so both layers
     * keep their previous images.
     */
    private void Redraw(Sunblind.State state, Sunblind sunblind) {
        switch (state.name()) {
            case "Closed": {
                DrawShadow(sunblind.ShadowToClosed);
                DrawSunblind(sunblind.Closed);
                break;
            }
            case "PreStartOpened": {
                DrawShadow(sunblind.ShadowToPreStartOpened);
                DrawSunblind(sunblind.PreStartOpened);
                break;
            }
            case "StartOpened": {
                DrawShadow(sunblind.ShadowToStartOpened);
                DrawSunblind(sunblind.StartOpened);
                break;
            }
            case "PreOpened": {
                DrawShadow(sunblind.ShadowToPreOpened);
                DrawSunblind(sunblind.PreOpened);
                break;
            }
            case "Opened": {
                DrawShadow(sunblind.ShadowToOpened);
                DrawSunblind(sunblind.Opened);
                break;
            }
            case "FullOpened": {
                DrawShadow(sunblind.ShadowToFullOpened);
                DrawSunblind(sunblind.FullOpened);
                break;
            }
        }
    }

    // Looks for the image in internal memory first, then on the SD card
    private void Draw(ImageView layer, String imagePath)
    {
        // If neither location has the file, it still tries to decode the SD card path and then the
        // memory path. All exceptions are swallowed, so the layer keeps its old image.
        File file = new File(MainActivity.MEMORY, imagePath);
        if (file.exists() && !file.isDirectory()) {
            try {
                Bitmap img = _decodeFile(file);
                layer.setImageBitmap(img);
            }
            catch (IOException ex)
            {
            }
        } else {
            file = new File(MainActivity.SD_CARD, imagePath);
            if (file.exists() && !file.isDirectory()) {
                try {
                    Bitmap img = _decodeFile(file);
                    layer.setImageBitmap(img);
                }
                catch (IOException ex)
                {
                }
            } else {
                try {
                    Bitmap img = _decodeFile(file);
                    layer.setImageBitmap(img);
                } catch (Exception ex) {
                    try {
                        file = new File(MainActivity.MEMORY, imagePath);
                        Bitmap img = _decodeFile(file);
                        layer.setImageBitmap(img);
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    private void DrawPhoto(ImageView layer, String imagePath) throws IOException {
        File file = new File(MainActivity.PathToSunblindPhotos, imagePath);
        Bitmap img = _decodeFile(file);
        layer.setImageBitmap(img);
    }

    private void DrawShadow(String path)
    {
        Draw(shadowLayer, path);
    }

    private void DrawSunblind(String path)
    {
        Draw(sunblindLayer, path);
    }


    /**
     * The first pass reads only the image size. The second pass decodes with inSampleSize set to a
     * power of two, halving while both sides stay at least screen-sized. Example: for a 4320x7680
     * image on a 1080x1920 screen, scale goes 1, 2, 4 and decodes at 1080x1920. An image smaller
     * than the screen keeps scale 1.
     */
    public Bitmap _decodeFile(File f) throws IOException
    {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // Try-with-resources closes the first stream, because the bounds pass uses up the
            // data. The full decode then opens a new stream.
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                BitmapFactory.decodeStream(in, null, o);
            }

            final int REQUIRED_WIDTH = _context.getResources().getDisplayMetrics().widthPixels;
            final int REQUIRED_HIGHT = _context.getResources().getDisplayMetrics().heightPixels;
            int scale = 1;

            // Downsample by powers of two while the image stays at least screen-sized
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH && o.outHeight / scale / 2 >= REQUIRED_HIGHT)
                scale *= 2;

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
                bitmap = BitmapFactory.decodeStream(in, null, o2);
            }

        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError it retries with a fixed sample size of 2, then 4. A third
            // OutOfMemoryError is not caught and goes up to the caller.
            try{
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(f.getPath(), options);
            } catch(OutOfMemoryError ee){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                bitmap = BitmapFactory.decodeFile(f.getPath(), options);
            }
        }
        // This can be null when decoding fails, and setImageBitmap(null) then clears the layer.
        return bitmap;

    }
}
