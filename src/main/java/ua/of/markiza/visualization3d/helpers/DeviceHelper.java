/*
 * Static storage helpers: they build paths under .upload/3d on external storage, delete file
 * trees, report free space and check where downloaded data lives. hasInitPhotoFiles and
 * isPhotoLoaded also record the matching base directory in MainActivity's static path fields, so
 * callers read those fields after a true result.
 */
package ua.of.markiza.visualization3d.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;

import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.models.Sunblind;

public class DeviceHelper {

    /**
     * For folder walls this returns <external storage>/.upload/3d/walls; nothing is created on
     * disk.
     */
    public static String getFilePathFromSdCard(String folder) {
        String filePath;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/.upload/3d", folder);

        filePath = dir.getAbsolutePath();

        return filePath;
    }

    /**
     * Deletes children depth-first, then the item itself. The result is false only when an
     * exception is thrown, for example when listFiles returns null; the boolean from delete is not
     * checked.
     */
    public static Boolean DeleteAllFromSdCard(File fileOrDirectory) {
        Boolean _result = true;
        try {

            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    DeleteAllFromSdCard(child);

            fileOrDirectory.delete();
        } catch (Exception e) {
            _result = false;
        }
        return _result;
    }

    /**
     * Creates .upload/3d and its six subfolders under path when they are missing. Returns false if
     * any of grounds, walls, shadows or surroundings has no entries; models and shapes may be
     * empty. A true result also stores path in MainActivity.PathToInitData.
     */
    public static Boolean hasInitPhotoFiles(File path) {
        boolean _hasInitData = true;

        File dir = new File(path.getAbsolutePath(), ".upload/3d");
        if (dir.mkdirs() || dir.isDirectory()) {
            ArrayList<String> list = new ArrayList<String>();
            list.add("models");
            list.add("grounds");
            list.add("walls");
            list.add("shadows");
            list.add("surroundings");
            list.add("shapes");
            for (String item : list) {
                File f = new File(dir.getAbsolutePath(), item);
                if (f.mkdirs() || f.isDirectory()) {
                    // listFiles() returns null for an unreadable directory, which counts as empty.
                    File[] files = f.listFiles();
                    if (files == null || files.length == 0) {
                        if (!f.getAbsolutePath().contains("models") && !f.getAbsolutePath().contains("shapes")) {
                            _hasInitData = false;
                        }
                    }
                }
            }
        }
        if (_hasInitData) {
            MainActivity.PathToInitData = path;
        }
        return _hasInitData;
    }

    /**
     * Looks for a regular file named sunblind.Opened, first under MainActivity.SD_CARD and then
     * under MainActivity.MEMORY. The first base that has it becomes
     * MainActivity.PathToSunblindPhotos; false means neither has it, and the field is left
     * unchanged.
     */
    public static boolean isPhotoLoaded(Sunblind sunblind) {
        boolean result = true;
        boolean isCard;
        File path = MainActivity.SD_CARD;
        File file = new File(path, sunblind.Opened);
        if (file.exists() && file.isDirectory() == false)
            isCard = true;
        else
            isCard = false;

        if (isCard) {
            MainActivity.PathToSunblindPhotos = path;
        } else {
            path = MainActivity.MEMORY;
            File file1 = new File(path, sunblind.Opened);
            boolean isMem;
            if (file1.exists() && file1.isDirectory() == false)
                isMem = true;
            else
                isMem = false;
            if (isMem) {
                MainActivity.PathToSunblindPhotos = path;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean CheckSdCardAvailability(File file) {
        return true;
    }

    public static File GetExt() {
        // Null when the variable is unset.
        String extStore = System.getenv("EXTERNAL_STORAGE");
        File extFile = extStore == null ? null : new File(extStore);
        return extFile;
    }

    /**
     * Same as GetExt, but reads SECONDARY_STORAGE.
     */
    public static File GetExtSec() {
        String secStore = System.getenv("SECONDARY_STORAGE");
        File secFile = secStore == null ? null : new File(secStore);
        return secFile;
    }

    /**
     * Returns free space in mebibytes, or -1 when StatFs fails.
     */
    public static float megabytesAvailable(File f) {
        float result = -1;
        try {
            StatFs stat = new StatFs(f.getPath());
            long bytesAvailable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // For example, 262144 free blocks of 4096 bytes give 1073741824 bytes, which is
                // 1024.0 here.
                bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                // Both factors are widened before multiplying, so the product cannot overflow int
                // on older releases.
                bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            }
            result = bytesAvailable / (1024.f * 1024.f);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * CheckSdCardAvailability returns true for any argument, so this returns MainActivity.SD_CARD.
     */
    public static File getAppStorage() {
        return CheckSdCardAvailability(MainActivity.SD_CARD) ? MainActivity.SD_CARD : MainActivity.MEMORY;
    }

    /**
     * Deletes the app's cache directory; failures are ignored.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Same walk as DeleteAllFromSdCard, removing dir itself as well; returns false only on an
     * exception.
     */
    public static boolean deleteDir(File dir) {
        Boolean _result = true;
        try {
            if (dir.isDirectory()) {
                for (File child : dir.listFiles()) {
                    deleteDir(child);
                }
            }
            dir.delete();
        } catch (Exception e) {
            _result = false;
        }
        return _result;
    }


}
