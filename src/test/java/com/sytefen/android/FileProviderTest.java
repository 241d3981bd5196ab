/*
 * Checks that the manifest's CustomFileProvider is found by its authority with the flags
 * FileProvider needs. It then turns a file in the app's files directory into a content Uri and
 * reads back its MIME type, display name and size through the ContentResolver, and checks the Uri
 * built for a file under the external Pictures directory.
 */
package com.sytefen.android;

import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.sytefen.android.provider.CustomFileProvider;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CustomFileProvider is declared and hands out content Uris for the app's files. */
public class FileProviderTest extends AppTest {

    private static final String AUTHORITY = "com.sytefen.android.provider";

    // The provider resolves by authority and shares files from the app's files and external pictures.
    @Test
    public void providerSharesTheAppsFiles() throws Exception {
        // FileProvider refuses to attach when exported is true or grantUriPermissions is false, so
        // both flags are checked along with the class name.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(AUTHORITY, 0);
        assertEquals(CustomFileProvider.class.getName(), info.name);
        assertFalse(info.exported);
        assertTrue(info.grantUriPermissions);

        File backup = new File(context.getFilesDir(), "backup.zip");
        Files.write(backup.toPath(), new byte[]{1, 2, 3});
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, backup);
        // The first path segment names the configured root the file lies under (files here,
        // external_files below), followed by the file's path inside that root.
        assertEquals("content://" + AUTHORITY + "/files/backup.zip", uri.toString());
        assertEquals("application/zip", context.getContentResolver().getType(uri));
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("backup.zip", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // Size 3 is the length of the byte array written above.
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.jpg");
        assertEquals("content://" + AUTHORITY + "/external_files/Pictures/me.jpg",
                FileProvider.getUriForFile(context, AUTHORITY, photo).toString());
    }
}
