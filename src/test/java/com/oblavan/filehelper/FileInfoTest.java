/*
 * Robolectric tests build a FileInfo from a file URI to a temporary folder and list its children,
 * either files only or everything, with types taken from the file names. A subfolder's parent
 * compares equal to the root. MimeTypeUtil's checks are tested on their own, and each one decides
 * by the type before the slash.
 */
package com.oblavan.filehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listFilesGivesOnlyFilesWhenAskedAndASubFolderKnowsItsRoot() throws Exception {
        tmp.newFile("a.mp3");
        tmp.newFolder("sub");
        FileInfo root = FileInfo.from(context, Uri.fromFile(tmp.getRoot()));

        // Passing true leaves out folders, so only a.mp3 remains.
        FileInfo[] files = root.listFiles(context, true);
        assertEquals(1, files.length);
        assertEquals("a.mp3", files[0].getName());
        // The type comes from the mp3 extension.
        assertEquals("audio/mpeg", files[0].getType());

        FileInfo[] all = root.listFiles(context, false);
        assertEquals(2, all.length);
        // Listing order is not relied on; the folder is the entry that is not a file.
        FileInfo sub = all[0].isFile() ? all[1] : all[0];
        assertEquals("sub", sub.getName());
        assertFalse(sub.isFile());
        // back() stops at the root by equality, so the parent must equal it.
        assertEquals(root, sub.getParent());
        // The subfolder itself is not equal to the root, so equality tracks the path and not just
        // the kind.
        assertNotEquals(root, sub);
    }

    @Test
    public void mimeTypeKindsComeFromTheTopLevelType() {
        assertTrue(MimeTypeUtil.isAudio("audio/mpeg"));
        assertTrue(MimeTypeUtil.isVideo("video/mp4"));
        assertTrue(MimeTypeUtil.isImage("image/png"));
        assertTrue(MimeTypeUtil.isText("text/plain"));
        assertTrue(MimeTypeUtil.isApplication("application/pdf"));
        assertFalse(MimeTypeUtil.isAudio("video/mp4"));
        // A bare "audio" with no slash does not count as audio.
        assertFalse(MimeTypeUtil.isAudio("audio"));
        assertFalse(MimeTypeUtil.isAudio(""));
        // A null type returns false instead of throwing.
        assertFalse(MimeTypeUtil.isText(null));
    }
}
