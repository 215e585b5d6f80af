/*
 * Tests FileUtils inside a JUnit temporary folder: folder sizes and recursive delete, size text,
 * extensions and file names, saving and reading text and bytes, zipping and unzipping, skipping
 * zip entries that would land outside the target, XML parsing, and regex file matching. The put
 * helper relies on saveToFile creating missing parent folders.
 */
package dav.utils;

import static dav.utils.FileUtils.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File put(String path, String data) {
        return saveToFile(data, new File(tmp.getRoot(), path));
    }

    @Test
    public void sizesAndDelete() {
        File d = new File(tmp.getRoot(), "d"), sub = new File(d, "s");
        put("d/a", "abc");
        put("d/s/b", "de");
        // fileSize counts the folders' own lengths as well as file contents: d and s plus 3 + 2
        // content bytes.
        assertEquals(d.length() + sub.length() + 5, fileSize(d));
        assertTrue(deleteFileOrDirectory(d));
        assertFalse(d.exists());
        // Deleting something already gone returns false.
        assertFalse(deleteFileOrDirectory(d));
        assertEquals("500 byte", fileSizeToString(500));
        // 1536 / 1024 = 1.5 keeps one decimal, while whole values such as 3 Mb drop it.
        assertEquals("1.5 Kb", fileSizeToString(1536));
        assertEquals("3 Mb", fileSizeToString(3 << 20));
        // 2L << 30 must be a long, because 2 << 30 overflows int to a negative value.
        assertEquals("2 Gb", fileSizeToString(2L << 30));
    }

    @Test
    public void names() throws Exception {
        assertEquals("txt", getFileExtension("ab.txt"));
        // A one-letter base name still has an extension; a name with no dot, or null, gives null.
        assertEquals("txt", getFileExtension("a.txt"));
        assertNull(getFileExtension("abc"));
        assertNull(getFileExtension(null));
        // Spaces, hyphens and dots are dropped; letters and digits are kept.
        assertEquals("myfile1txt", getStandardFileName("my file-1.txt"));
        File p = tmp.newFile("photo.jpg");
        // A "-N" suffix goes before the extension, and N rises past names that already exist.
        assertEquals("photo-1.jpg", getNonExistingFile(p).getName());
        tmp.newFile("photo-1.jpg");
        assertEquals("photo-2.jpg", getNonExistingFile(p.getPath()).getName());
        // "my-file" has a hyphen but no number after it, so "-1" is added rather than the hyphen
        // being read as a counter.
        assertEquals("my-file-1.txt", getNonExistingFile(tmp.newFile("my-file.txt")).getName());
        // A path that does not exist is returned unchanged.
        assertEquals("new", getNonExistingFile(new File(tmp.getRoot(), "new")).getName());
        // "scan-007" is read as counter 7 and becomes "scan-8", so the zero padding is dropped.
        assertEquals("a-1.jpg scan-8.png", getNonExistingFile(tmp.newFile("a.jpg")).getName() + " "
                + getNonExistingFile(tmp.newFile("scan-007.png")).getName());
    }

    @Test
    public void saveAndRead() throws Exception {
        File f = put("x/y/f.txt", "héllo");
        assertEquals("héllo", read(f));
        // The non-ASCII é checks that the text and byte readers agree with the default charset
        // used to write.
        assertArrayEquals("héllo".getBytes(), readByteArray(f));
        File inDir = saveToFile("z", tmp.newFolder("dir"));
        // Saving to an existing folder writes a file inside it with the folder's name.
        assertEquals(new File(tmp.getRoot(), "dir/dir"), inDir);
        assertEquals("z", read(inDir));
        File missing = new File(tmp.getRoot(), "none");
        // Missing files give null from both readers.
        assertNull(read(missing));
        assertNull(readByteArray(missing));
    }

    @Test
    public void zipAndUnzip() throws Exception {
        File f = put("src/a.txt", "A"), zf = new File(tmp.getRoot(), "z/f.zip");
        put("src/s/b.txt", "B");
        // A single file is zipped into a folder that does not exist yet, then restored by its bare
        // name at the top of the output.
        zip(f, zf, true);
        File out = tmp.newFolder("out");
        unzip(zf, out);
        assertEquals("A", read(new File(out, "a.txt")));
        File zd = new File(tmp.getRoot(), "d.zip"), out2 = new File(tmp.getRoot(), "out2");
        // Zipping the src folder keeps paths relative to it, so s/b.txt comes back inside its
        // subfolder.
        zip(f.getParentFile(), zd, false);
        unzip(zd, out2);
        assertEquals("A", read(new File(out2, "a.txt")));
        assertEquals("B", read(new File(out2, "s/b.txt")));
    }

    @Test
    public void unzipSkipsEntryOutsideTarget() throws Exception {
        File zf = tmp.newFile("e.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zf))) {
            // "../evil.txt" would resolve to the target's parent. unzip is expected to skip it and
            // still extract ok.txt.
            for (String n : new String[]{"../evil.txt", "ok.txt"}) {
                z.putNextEntry(new ZipEntry(n));
                z.write(1);
            }
        }
        File out = tmp.newFolder("t");
        unzip(zf, out);
        assertTrue(new File(out, "ok.txt").exists());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void xmlAndMatching() throws Exception {
        File xml = put("a.xml", "<a x=\"1\"/>");
        XmlPullParser p = parseXml(xml);
        // Each entry in /proc/self/fd is a link to something the process has open, so a link to
        // the XML file means parseXml left its stream open. The check depends on /proc being
        // present.
        try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
            assertFalse("no stream stays open on the parsed file", fds.anyMatch(fd -> {
                try { return java.nio.file.Files.readSymbolicLink(fd).equals(xml.toPath()); } catch (Exception e) { return false; }
            }));
        }
        assertEquals(XmlPullParser.START_TAG, p.next());
        assertEquals("a", p.getName());
        assertEquals("1", p.getAttributeValue(null, "x"));
        assertNull(parseXml(new File(tmp.getRoot(), "none.xml")));
        put("m/b.txt", "");
        put("m/c.log", "");
        // Only names that match the regex are returned, and a missing folder gives null rather
        // than an empty array.
        File[] m = getMatchingFiles(tmp.getRoot() + "/m", ".*\\.txt");
        assertEquals(1, m.length);
        assertEquals("b.txt", m[0].getName());
        assertNull(getMatchingFiles(tmp.getRoot() + "/none", ".*"));
    }
}
