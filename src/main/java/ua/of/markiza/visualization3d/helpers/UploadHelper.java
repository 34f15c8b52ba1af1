/*
 * Unpacks downloaded ZIP archives onto the SD card or internal memory under a relative path from
 * the caller, and lists image files by the extensions in the image string array. unZip picks its
 * base from MainActivity's static SD_CARD, MEMORY and LoadToSdCard fields, so these must be set
 * before it runs.
 */
package ua.of.markiza.visualization3d.helpers;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.util.FileUtils;

public class UploadHelper {
    /**
     * Returns false for an empty file or for any error while extracting, and true otherwise. path
     * is appended directly to the base, so it should start with a separator: /.upload/3d gives
     * <SD_CARD>/.upload/3d.
     */
    public static boolean unZip(File zipFile, String path) throws IOException {
        File targetDirectory;
        if (zipFile.length() == 0)
            return false;
        // CheckSdCardAvailability returns true for any file, so LoadToSdCard decides the base.
        if (DeviceHelper.CheckSdCardAvailability(MainActivity.SD_CARD)) {
            if (MainActivity.LoadToSdCard) {
                targetDirectory = new File(
                        MainActivity.SD_CARD.getAbsolutePath() + path);
            } else {
                targetDirectory = new File(
                        MainActivity.MEMORY.getAbsolutePath() + path);
            }
        } else {
            targetDirectory = new File(
                MainActivity.MEMORY.getAbsolutePath() + path);
        }
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zipFile)));

        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator keeps a sibling such as /base/target2 from passing the prefix
            // test for /base/target.
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // reject entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(targetPath))
                    throw new IOException("Entry outside of target directory: " + ze.getName());
                // File entries get their parent directories created, so archives without directory
                // entries still extract.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                // An existing file with the same name is overwritten.
                FileOutputStream fileOutput = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, count);
                    }
                } finally {
                    fileOutput.close();
                }
            }
        } catch (Exception ex) {
            // Files already written stay on disk when extraction stops early.
            return false;
        } finally {
            // Runs on every path, including the false return from the catch.
            zis.close();
        }
        return true;
    }


    /**
     * Lists files under path whose names end in one of the image extensions; the result is always
     * true.
     */
    public static boolean renameImagesToDat(String path, Resources resources) {
        boolean result = true;

        //Set filter for Image File Extensions.
        final String[] imageTypes = resources.getStringArray(R.array.image);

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
        File[] allMatchingFiles = fileUtils.listFilesAsArray(new File(path), filter, -1);
        for (File f : allMatchingFiles) {
            f.getAbsolutePath().replace("small", "origin");
        }

        return result;
    }

}
