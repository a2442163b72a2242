/*
 * Checks the state a fresh start leaves and the FileSystem the MIDlet keeps its best score and
 * device id in. This includes a file spread over many parts.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    static Main main;

    @BeforeClass
    public static void start() throws Exception {
        main = Phone.start();
    }

    @Test
    public void startShowsTheMenuWithTheStoredBestAndKeepsTheDeviceId() throws Exception {
        // With nothing stored, the best is 0. The device id file holds 32 lowercase hex
        // characters.
        assertEquals(0, main.md.pontos);
        String key = "md5ID" + main.publisher_id;
        String id = new String(main.fileSystem.get(key));
        assertTrue(id, id.matches("[0-9a-f]{32}"));

        // After the best is written as text and read back, the menu shows 321 and the id stays
        // unchanged.
        main.fileSystem.create(main.publisher_id, "321".getBytes());
        main.readPoints();
        main.md.render();
        assertEquals(321, main.md.pontos);
        assertEquals(id, new String(main.fileSystem.get(key)));
    }

    @Test
    public void theFileSystemCreatesReadsAndOverwritesFiles() throws Exception {
        FileSystem files = main.fileSystem;
        assertFalse(files.exists("notes"));
        // A missing file reads as an empty array. A path ending in the name finds the file, a
        // shorter name does not, and create overwrites.
        assertEquals(0, files.get("notes").length);
        files.create("notes", "abc".getBytes());
        assertTrue(files.exists("notes"));
        assertTrue(files.exists("some/path/notes"));
        assertFalse(files.exists("note"));
        assertEquals("abc", new String(files.get("notes")));
        files.create("notes", "de".getBytes());
        assertEquals("de", new String(files.get("notes")));
    }

    /** A device whose record stores hold 3 bytes a part: the file takes parts @0 to @11. */
    @Test
    public void aFileOfMoreThanTenPartsIsReadInOrder() throws Exception {
        FileSystem files = new FileSystem();
        Field size = FileSystem.class.getDeclaredField("RSSize");
        size.setAccessible(true);
        // Reflection sets RSSize on this instance only. The 36 bytes then need 12 parts, and
        // reading must place @10 and @11 after @9.
        size.setInt(files, 1024 + 3);
        files.create("file", "abcdefghijklmnopqrstuvwxyz0123456789".getBytes());
        assertEquals("abcdefghijklmnopqrstuvwxyz0123456789", new String(files.get("file")));
    }
}
