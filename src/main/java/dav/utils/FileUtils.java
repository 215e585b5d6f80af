/*
 * Static helpers for files on local storage: sizing and deleting trees, picking unused names,
 * writing text, building and extracting zip archives, reading text, bytes or XML, and listing a
 * folder by pattern. saveToFile relies on getNonExistingFile to avoid overwriting. parseXml reads
 * the whole file through readByteArray. The public zip overloads pass a single stream down through
 * the private zip and zipSubFolder. Most helpers report failure by returning null or false, while
 * zip and unzip throw IOException.
 */
package dav.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileUtils {

    /**
     * Resolved once, when the class is first loaded, and kept for the life of the process.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath ();

    /**
     * Counts the entry's own length and, for a directory, recursively adds every child's total. A
     * directory that cannot be listed contributes only its own length, and a missing file adds 0
     * because File.length returns 0 for it.
     */
    public static long fileSize(File f) {
        long size = f.length();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null)
                for (File file : files)
                    size += fileSize(file);
        }
        return size;
    }

    /**
     * Deletes depth first, since a directory can only be removed once it is empty. A failure does
     * not stop the walk: every child is still tried, and the result is false if any single delete
     * failed.
     */
    public static boolean deleteFileOrDirectory(File f) {
        boolean result = true;
        File[] children = f.isDirectory() ? f.listFiles() : null;
        if (children != null) {
            for (File child : children)
                result &= deleteFileOrDirectory(child);
        }
        result &= f.delete();
        return result;
    }

    public static String getFileExtension(String filePath) {
        String ext = null;
        if (filePath != null) {
            String name = new File(filePath).getName();
            int idx = name.lastIndexOf(".");
            // Taken from the file's name, after its first character: "a.txt" gives "txt", while
            // ".profile" gives null. A path that is null or whose name has no dot also gives null.
            if (idx > 0) ext = name.substring(idx + 1);
        }
        return ext;
    }

    /**
     * Uses the largest 1024-based unit that is not above the value and formats with up to two
     * decimals: 512 gives "512 byte", 1536 gives "1.5 Kb" and 1048576 gives "1 Mb". The last
     * fallback is reached only by NaN, which fails every comparison.
     */
    public static String fileSizeToString(double bytes) {
        final long Kb = 1024;
        final long Mb = Kb * 1024;
        final long Gb = Mb * 1024;
        final long Tb = Gb * 1024;
        final long Pb = Tb * 1024;
        final long Eb = Pb * 1024;

        DecimalFormat d = new DecimalFormat("#.##");

        return bytes < Kb
                ? d.format(bytes) + " byte"
                : bytes < Mb
                ? d.format(bytes / Kb) + " Kb"
                : bytes < Gb
                ? d.format(bytes / Mb) + " Mb"
                : bytes < Tb
                ? d.format(bytes / Gb) + " Gb"
                : bytes < Pb
                ? d.format(bytes / Tb) + " Tb"
                : bytes < Eb
                ? d.format(bytes / Pb) + " Pb"
                : bytes >= Eb
                ? d.format(bytes / Eb) + " Eb"
                : String.valueOf(bytes);
    }

    public static File getNonExistingFile(String path) {
        return getNonExistingFile(new File(path));
    }

    /**
     * Loops until a free name is found, deriving each candidate from the one before it. A name
     * with no dash, or whose text after the last dash is not an integer, gets "-1" added before
     * the extension, so "report.txt" leads to "report-1.txt". The returned file is not created
     * here.
     */
    public static File getNonExistingFile(File file) {
        int i, dot;
        int n = 0;
        String postfix, base;
        while (file.exists()) {
            base = file.getAbsolutePath();
            postfix = null;
            // A dot at index 0, as in ".profile", counts as part of the name and not as an
            // extension.
            dot = file.getName().lastIndexOf(".");
            if (dot > 0) {
                // The extension with its dot is cut from the end of the absolute path using the
                // name's tail length. For "/d/report.txt", dot is 6 and the name is 10 long, so
                // the last 4 characters, ".txt", are taken.
                postfix = base.substring(base.length() - (file.getName().length() - dot));
                base = base.substring(0, base.length() - postfix.length());
            }

            // i is the index just after the last dash, or 0 when there is no dash, which skips the
            // numbering step.
            i = file.getName().lastIndexOf("-") + 1;
            // A non-numeric suffix makes parseInt throw. base then keeps the whole name and n
            // keeps its previous value, 0 on the first pass, so "my-file.txt" becomes
            // "my-file-1.txt".
            try {
                if (i > 0) {
                    String sn = dot > 0 ? file.getName().substring(i, dot) : file.getName().substring(i);
                    n = Integer.parseInt(sn);
                    // Strips the number as written and its dash. "photo-1" becomes "photo", so the
                    // next candidate is "photo-2"; "scan-007" gives "scan-8".
                    base = base.substring(0, base.length() - sn.length() - 1);
                }
            } catch (Exception ignored) {
            }

            file = new File(base + "-" + ++n + ((postfix != null) ? postfix : ""));
        }
        return file;
    }

    /**
     * A directory argument is never written over: the data goes into a new file inside it, named
     * after the directory and numbered if that name is taken. Otherwise missing parent folders are
     * created first. Returns the written file, or null when the parents cannot be made or any
     * write step throws. The text is encoded with the platform's default charset.
     */
    public static File saveToFile(String data, File file) {
        File res = null;
        if (file.isDirectory())
            file = getNonExistingFile(file.getAbsolutePath() + File.separator + file.getName());
        else if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())
            return null;

        FileOutputStream fos = null;
        try {
            if (!file.exists()) file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            // Closing explicitly lets a flush or close error count as a failure. The closeQuietly
            // in finally then only matters when an earlier step threw.
            fos.close();
            res = file;
        } catch (Exception ignored) {
        } finally {
            IOUtils.closeQuietly(fos);
        }

        return res;
    }

    public static void zip(File f, File output, boolean compress) throws IOException {
        zip(new File[]{f}, output, compress);
    }

    /**
     * Every input is placed at the top level of one archive: a plain file under its bare name, and
     * a directory as its contents relative to itself, so the folder's own name is not recorded.
     * ZipOutputStream throws ZipException on a repeated entry name, for example two inputs with
     * the same name. The stream is closed even when an entry fails, which leaves a partial
     * archive.
     */
    public static void zip(File[] files, File output, boolean compress) throws IOException {
        if (!output.getParentFile().exists()) output.getParentFile().mkdirs();
        ZipOutputStream s = new ZipOutputStream(new FileOutputStream(output));
        try {
            // Level 9 is the strongest deflate setting and 0 applies no compression.
            s.setLevel(compress ? 9 : 0);
            for (File file : files) zip(file, s);
        }
        finally {
            IOUtils.closeQuietly(s);
        }
    }

    /**
     * Each entry is left open after its data. The next putNextEntry, or closing the stream,
     * finishes it.
     */
    private static void zip(File f, ZipOutputStream zipOutputStream) throws IOException {
        if (!f.exists())
            throw new FileNotFoundException();
        else if (f.isDirectory())
            zipSubFolder(zipOutputStream, f, f);
        else {
            byte data[] = new byte[4096];
            BufferedInputStream origin = new BufferedInputStream(new FileInputStream(f), data.length);
            try {
                zipOutputStream.putNextEntry(new ZipEntry(f.getName()));
                int count;

                while ((count = origin.read(data)) != -1)
                    zipOutputStream.write(data, 0, count);
            } finally {
                origin.close();
            }
        }
    }

    /**
     * Walks the tree recursively. baseFolder stays the top folder at every level, so every name is
     * relative to it. Only files become entries, so empty directories are not recorded.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder, File baseFolder) throws IOException {
        File[] fileList = folder.listFiles();
        for (File file : fileList)
            if (file.isDirectory())
                zipSubFolder(out, file, baseFolder);
            else {
                byte data[] = new byte[4096];
                BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), data.length);
                // The entry name is the absolute path with the base prefix cut off. With base
                // "/a/b", the file "/a/b/c/d.txt" becomes "/c/d.txt", keeping the leading
                // separator.
                try {
                    ZipEntry entry = new ZipEntry(file.getAbsolutePath().substring(baseFolder.getAbsolutePath().length()));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data)) != -1)
                        out.write(data, 0, count);
                } finally {
                    origin.close();
                }
            }
    }

    /**
     * Creates dir if needed and throws IOException if that fails. Directory entries only create
     * folders. A file entry whose parent folder cannot be made is skipped without an error, and
     * existing files are overwritten.
     */
    public static void unzip(File f, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException();
        // The trailing separator makes the prefix test below match whole path components: with dir
        // "/out", a sibling path "/out2/x" does not start with "/out/".
        String dirPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(f)));
        try {
            ZipEntry ze;
            while ((ze = in.getNextEntry()) != null) {
                File file = new File(dir, ze.getName());
                // Skip entries that would end up outside the target directory
                if (!file.getCanonicalPath().startsWith(dirPath)) continue;
                File dirForFile = ze.isDirectory() ? file : file.getParentFile();

                if (dirForFile.isDirectory() || dirForFile.mkdirs()) {
                    if (ze.isDirectory()) continue;
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int readCount;
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so this copies exactly one entry.
                        while ((readCount = in.read(buffer)) != -1) {
                            out.write(buffer, 0, readCount);
                        }
                    } finally {
                        IOUtils.closeQuietly(out);
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Keeps only letters, digits and underscores, so dots, spaces and dashes go: "my file-1.txt"
     * gives "myfile1txt". Letters of any script pass, and a name with none of these characters
     * gives an empty string.
     */
    public static String getStandardFileName(String name) {
        char[] chars = name.toCharArray();
        List<Character> s = new ArrayList<>();
        for (char c : chars) if (Character.isLetterOrDigit(c) || c == '_') s.add(c);
        chars = new char[s.size()];
        for (int i = 0; i < chars.length; i++) chars[i] = s.get(i);
        return new String(chars);
    }

    /**
     * Returns null if the factory, parser or input setup fails. Input is always decoded as UTF-8.
     * The file is read whole first, so no stream stays open behind the parser.
     */
    public static XmlPullParser parseXml(File f) {
        XmlPullParser parser;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, the parser reports namespace URIs and local names
            // rather than prefixed names.
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            // If readByteArray returns null, the ByteArrayInputStream constructor throws, and the
            // catch turns that into a null result.
            parser.setInput(new ByteArrayInputStream(readByteArray(f)), "UTF-8");
        } catch (Exception e) {
            parser = null;
        }

        return parser;
    }

    /**
     * Reads the whole file as characters in 10K chunks using the platform's default charset.
     * Returns null on any read failure, including a missing file.
     */
    public static String read(File f) {
        CharArrayWriter writer = new CharArrayWriter(20 * 1024);
        char[] chars = new char[10 * 1024];
        FileReader reader = null;
        int count;

        try {
            reader = new FileReader(f);
            count = reader.read(chars);
            while (count != -1) {
                writer.write(chars, 0, count);
                count = reader.read(chars);
            }

            return writer.toString();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Returns null instead of throwing on any IOException, such as a missing or unreadable file.
     */
    public static byte[] readByteArray(File f) {
        byte[] result = null;
        try {
            result = org.apache.commons.io.FileUtils.readFileToByteArray(f);
        } catch (IOException ignored) {
        }
        return result;
    }

    /**
     * The regex must match the entire name, as String.matches requires, so ".*\.txt" is needed
     * rather than "txt". Only the folder's direct entries are checked, and the result is null when
     * dir cannot be listed as a directory.
     */
    public static File[] getMatchingFiles(String dir, final String regex) {
        File f = new File(dir);
        return f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.matches(regex);
            }
        });
    }

}
