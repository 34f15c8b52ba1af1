/*
 * Plain JUnit tests of FileUtils, without Robolectric. The first covers a depth-limited file
 * search that keeps names matching any of several filters. The second covers saving a list of
 * paths to a file and reading it back.
 */
package ua.of.markiza.visualization3d.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import static org.junit.Assert.*;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final FileUtils files = new FileUtils();

    @Test
    public void searchGoesAsDeepAsAskedAndKeepsOnlyFilteredNames() throws Exception {
        File root = temp.getRoot();
        for (String name : new String[]{"a.jpg", "notes.txt", "photo/b.png", "photo/origin/c.jpg"}) {
            File file = new File(root, name);
            // mkdirs creates photo and photo/origin first, because createNewFile fails without an
            // existing parent.
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        FilenameFilter[] images = {(dir, name) -> name.endsWith(".jpg"), (dir, name) -> name.endsWith(".png")};
        // notes.txt matches neither filter. Depth -1 finds all three images, 0 only a.jpg at the
        // root, and 1 adds photo/b.png but not photo/origin/c.jpg. A missing root gives an empty
        // array, not null.
        assertEquals(3, files.listFilesAsArray(root, images, -1).length);
        assertEquals(1, files.listFilesAsArray(root, images, 0).length);
        assertEquals(2, files.listFilesAsArray(root, images, 1).length);
        assertEquals(0, files.listFilesAsArray(new File(root, "missing"), images, -1).length);
    }

    @Test
    public void savedListReadsBackAndAMissingOneIsNull() throws Exception {
        String file = new File(temp.getRoot(), "imagelist.dat").getPath();
        assertTrue(files.saveArray(file, Arrays.asList("/x/1.jpg", "/x/2.jpg")));
        assertEquals(Arrays.asList("/x/1.jpg", "/x/2.jpg"), files.loadArray(file));
        assertNull(files.loadArray(file + ".missing"));
        // saveArray returns false when the parent folder is missing and does not create it.
        // loadArray returns null for an absent file rather than an empty list.
        assertFalse(files.saveArray(new File(temp.getRoot(), "no/dir/list.dat").getPath(), Arrays.asList("a")));
    }
}
