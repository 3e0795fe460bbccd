/*
 * Robolectric tests of FileWrapper on file: URIs made in a temporary folder. They check the name,
 * MIME type, length and read and write answers for an existing file, a missing file and a folder.
 */
package com.oblavan.filehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileWrapperTest {

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileUriGivesNameTypeAndLength() throws Exception {
        File file = tmp.newFile("Song.Name.MP3");
        Files.write(file.toPath(), new byte[1234]);
        Uri uri = Uri.fromFile(file);
        // Built from the URI's string form; the other tests pass the Uri itself, so both
        // constructors are covered.
        FileWrapper wrapper = new FileWrapper(context, uri.toString());

        assertTrue(wrapper.isFileScheme());
        assertEquals(file, wrapper.getFile());
        assertEquals(uri, wrapper.getUri());
        assertEquals("Song.Name.MP3", wrapper.getName());
        // The name has two dots and an upper-case extension; the test expects the type to follow
        // the last part, MP3, as audio/mpeg.
        assertEquals("audio/mpeg", wrapper.getType());
        assertEquals(1234, wrapper.length());
        assertNull(new FileWrapper(context, Uri.fromFile(tmp.newFile("noext"))).getType());
    }

    @Test
    public void missingFileCannotBeReadNorWritten() {
        FileWrapper gone = new FileWrapper(context, Uri.fromFile(new File(tmp.getRoot(), "gone")));

        // On a missing file the name and length throw FileNotFoundException, while canRead and
        // canWrite answer false instead of throwing.
        assertThrows(FileNotFoundException.class, gone::getName);
        assertThrows(FileNotFoundException.class, gone::length);
        assertFalse(gone.canRead());
        assertFalse(gone.canWrite());
    }

    @Test
    public void folderIsReadableAndWritable() throws Exception {
        FileWrapper dir = new FileWrapper(context, Uri.fromFile(tmp.newFolder("out")));

        assertEquals("out", dir.getName());
        assertTrue(dir.canRead());
        assertTrue(dir.canWrite());
    }
}
