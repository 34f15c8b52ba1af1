package ua.of.markiza.visualization3d.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Поиск файлов по фильтрам и сохранение списка путей в файл
 **/
public class FileUtils {

    /**
     * Files of dir that any filter accepts, then those of its subfolders down to depth levels;
     * a negative depth searches every level. A missing folder gives an empty array.
     */
    public File[] listFilesAsArray(File dir, FilenameFilter[] filters, int depth) {
        List<File> files = listFiles(dir, filters, depth);
        return files.toArray(new File[files.size()]);
    }

    private List<File> listFiles(File dir, FilenameFilter[] filters, int depth) {
        List<File> result = new ArrayList<>();
        // Null for a path that is not a directory or cannot be read, which gives an empty result.
        File[] entries = dir.listFiles();
        if (entries == null) {
            return result;
        }
        for (File entry : entries) {
            if (entry.isDirectory()) {
                // Depth 0 stops descent and depth 1 also lists direct subfolders; -1 only moves
                // further from 0, so every level is searched.
                if (depth != 0) {
                    result.addAll(listFiles(entry, filters, depth - 1));
                }
                continue;
            }
            for (FilenameFilter filter : filters) {
                // break adds a file once even when several filters accept it; accept receives the
                // folder being listed.
                if (filter.accept(dir, entry.getName())) {
                    result.add(entry);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Writes one item a line; false when the file can't be written.
     */
    public boolean saveArray(String filename, List<String> list) {
        // FileWriter truncates an existing file before writing.
        try (PrintWriter writer = new PrintWriter(new FileWriter(filename))) {
            for (String item : list) {
                writer.println(item);
            }
            // PrintWriter swallows write errors, so checkError is the only way a failed write
            // shows.
            return !writer.checkError();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the lines saveArray wrote; null when the file can't be read.
     */
    public List<String> loadArray(String filename) {
        // An empty file gives an empty list, not null.
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so an item that contained a newline comes back as
                // two items.
                list.add(line);
            }
        } catch (IOException e) {
            return null;
        }
        return list;
    }
}
