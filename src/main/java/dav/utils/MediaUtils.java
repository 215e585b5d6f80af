/*
 * Keeps the system media database in step with the file system, either for a single file or by
 * requesting a scan of external storage.
 */
package dav.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class MediaUtils {

    /**
     * For a file that exists, inserts an external images row with its absolute path, recorded as
     * image/jpeg. For a missing file, deletes the external files row whose data path equals its
     * canonical path. Only if none matched does it retry with the absolute path, and only when the
     * two paths differ.
     */
    @TargetApi(11)
    public static void updateMediaScannerDatabase(Context context, File image) {
        ContentResolver resolver = context.getContentResolver();
        String canonicalPath;

        if (image.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // If the canonical path cannot be resolved, the absolute path is used instead, and the
            // retry below is then skipped because the two paths are equal.
            try {
                canonicalPath = image.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = image.getAbsolutePath();
            }

            Uri uri = MediaStore.Files.getContentUri("external");
            int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{ canonicalPath });

            if (result == 0) {
                String absolutePath = image.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath))
                    resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{ absolutePath });
            }
        }
    }

    public static void forceMediaScan(Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        // Current platform versions reserve the media-mounted broadcast for the system and refuse
        // it to an app with a SecurityException; there the scan request above is all that is sent.
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (SecurityException ignored) {
        }
    }

}
