package app.data;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.sytefen.android.App;
import com.sytefen.android.R;
import com.sytefen.android.database.DatabaseHelper;
import com.sytefen.android.database.HelperFactory;

import app.util.FormatUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A backup is a zip holding the database file at the top level and the app's photo folder, with
 * each photo stored under "<app_name>/..." relative to the external Pictures directory.
 */
public class BackupUtils {

    /**
     * A missing file is only logged, nothing is restored, and false is returned.
     */
    public static boolean restoreFromFile(Context context, File file) {
        try {
            return restoreFromStream(context, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites the database file and refills the photo folder from the archive. Errors are
     * printed and false is returned, so the restore tasks can tell the user.
     */
    public static boolean restoreFromStream(Context context, InputStream inputStream) {
        try {
            File dbFile = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
            File photoRoot = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            ZipInputStream zipi = new ZipInputStream(inputStream);
            try {
                ZipEntry entry;
                String name;
                while ((entry = zipi.getNextEntry()) != null) {
                    name = entry.getName();

                    // Restore db file
                    if (name.equals(DatabaseHelper.DATABASE_NAME)) {
                        // The entry must be named exactly afrodyssee.db, the name createBackup
                        // gives it. Each read returns only bytes of the current entry, so the loop
                        // stops at that entry's end. It is read whole into a file beside the
                        // database first, so a damaged archive leaves database and photos alone.
                        File restored = new File(dbFile.getPath() + ".restore");
                        FileOutputStream fout = new FileOutputStream(restored);
                        try {
                            int read;
                            byte[] buffer = new byte[2048];
                            while ((read = zipi.read(buffer)) != -1) {
                                fout.write(buffer, 0, read);
                            }
                        } finally {
                            fout.close();
                        }
                        // Existing photos are cleared so photos absent from the backup do not
                        // survive the restore; the database entry comes before the photos. The open
                        // connection is closed before its file is replaced.
                        deleteRecursively(new File(photoRoot, context.getString(R.string.app_name)));
                        HelperFactory.getDbHelper().close();
                        if (!restored.renameTo(dbFile))
                            throw new IOException("Failed to replace " + dbFile.getAbsolutePath());
                        continue;
                    }

                    // Restore all photos
                    File file = new File(photoRoot, entry.getName());
                    // Names resolve against the Pictures directory, not the app_name folder,
                    // because photos are stored as "<app_name>/...". Entries that resolve outside
                    // it, such as "../x", are skipped.
                    if (!isInsideDirectory(photoRoot, file))
                        continue;
                    // Directory entries create their own folder, and file entries create their
                    // parent, since an archive need not list folders before their files.
                    File dir = entry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    if (entry.isDirectory())
                        continue;
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        int read;
                        byte[] buffer = new byte[2048];
                        while ((read = zipi.read(buffer)) != -1) {
                            fout.write(buffer, 0, read);
                        }
                    } finally {
                        fout.close();
                    }
                }
            } finally {
                zipi.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The helper is rebuilt after the database file has been replaced, and after a failure
            // too, as the connection may have been closed before it.
            HelperFactory.releaseDbHelper();
            HelperFactory.setDbHelper(App.getAppContext());
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check. A null
     * base means the current directory. The added separator stops "/a/bc" from counting as inside
     * "/a/b".
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = (base == null ? new File("") : base).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * The folder choice must match createBackup or new backups will not be listed. Returns an
     * empty list when the folder is missing or cannot be read.
     */
    public static List<File> listBackups(Context context) {
        File backupsFolder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backupsFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.backups));
        } else backupsFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));

        if (backupsFolder.exists()) {
            File[] files = backupsFolder.listFiles();
            return files == null ? new ArrayList<File>() : Arrays.asList(files);
        }
        else return new ArrayList<>();
    }

    public static File createBackup(Context context) {
        try {
            File dbFile = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
            File photoRoot = new File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name));

            File backupsFolder;

            if (FormatUtils.isAndroid10OrLater()) {
                backupsFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.backups));
            } else backupsFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));

            if (!backupsFolder.exists()) backupsFolder.mkdir();

            // The English locale keeps the digits Latin whatever the device locale. Names look
            // like backup_YYYY_MM_DD_HHMMSS.afl and sort by time.
            String dateStamp = new SimpleDateFormat("yyyy_MM_dd_HHmmss", Locale.ENGLISH).format(new Date());
            String outFilename = "backup_" + dateStamp + ".afl";
            File outFile = new File(backupsFolder, outFilename);
            ZipOutputStream zipos = new ZipOutputStream(new FileOutputStream(outFile));
            try {
                // The database entry is named afrodyssee.db, the name restoreFromStream matches.
                addFileToZip(zipos, dbFile, dbFile.getName());
                addDirectoryToZip(zipos, photoRoot, photoRoot.getName());
            } finally {
                zipos.close();
            }
            return outFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // null means the backup failed; the error is printed and CreateBackupTask tells the user.
        return null;
    }

    /**
     * Same archive layout as createBackup, written to a caller-supplied stream. Closing zipos also
     * closes that stream. Returns false when the backup failed; the error is printed.
     */
    public static boolean writeBackup(Context context, OutputStream outputStream) {
        try {
            File photoRoot = new File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name));
            File dbFile = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
            ZipOutputStream zipos = new ZipOutputStream(outputStream);
            try {
                addFileToZip(zipos, dbFile, dbFile.getName());
                addDirectoryToZip(zipos, photoRoot, photoRoot.getName());
            } finally {
                zipos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Deletes the files in the tree; the folders themselves are left in place
    public static void deleteRecursively(File dir) {
        if (!dir.exists()) return;

        if (dir.isDirectory()) {
            for (File child : dir.listFiles())
                deleteRecursively(child);
        } else {
            dir.delete();
        }
    }

    /**
     * The entry is finished by the next putNextEntry or when zipos is closed.
     */
    public static void addFileToZip(ZipOutputStream zipos, File file, String filename) throws IOException {
        final int BUFFER = 2048;
        byte data[] = new byte[BUFFER];

        BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER);
        try {
            ZipEntry entry = new ZipEntry(filename);
            zipos.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                zipos.write(data, 0, count);
            }
        } finally {
            origin.close();
        }
    }

    /**
     * path is the entry prefix, so folder "x" inside photo folder "P" gives entries "P/x/name". A
     * missing or unreadable folder adds nothing.
     */
    public static void addDirectoryToZip(ZipOutputStream zipos, File folder, String path) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) {
                addDirectoryToZip(zipos, file, path + File.separator + file.getName());
            } else {
                addFileToZip(zipos, file, path + File.separator + file.getName());
            }
        }
    }

    public static class RestoreFileTask extends ProgressTask<Void, Void, Boolean> {

        public File file;

        public RestoreFileTask(Activity activity, File file) {
            super(activity);
            this.file = file;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return BackupUtils.restoreFromFile(activity, file);
        }

        @Override
        public void onPostExecute(Boolean restored) {
            super.onPostExecute(restored);
            // Recreated after every restore, successful or not, so screens reload from the current
            // database. A failed one is told first.
            if (!restored) Toast.makeText(activity, R.string.msg_restore_failed, Toast.LENGTH_LONG).show();
            activity.recreate();
        }
    }

    public static class RestoreStreamTask extends ProgressTask<Void, Void, Boolean> {

        public InputStream stream;

        public RestoreStreamTask(Activity activity, InputStream inputStream) {
            super(activity);
            this.stream = inputStream;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return BackupUtils.restoreFromStream(activity, stream);
        }

        @Override
        public void onPostExecute(Boolean restored) {
            super.onPostExecute(restored);
            if (!restored) Toast.makeText(activity, R.string.msg_restore_failed, Toast.LENGTH_LONG).show();
            activity.recreate();
        }
    }

    public static class CreateBackupTask extends ProgressTask<Void, Void, File> {

        public CreateBackupTask(Activity activity) {
            super(activity);
        }

        @Override
        public File doInBackground(Void... voids) {
            return BackupUtils.createBackup(activity);
        }

        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // null means the backup failed.
            if (file == null) Toast.makeText(activity, R.string.msg_backup_failed, Toast.LENGTH_LONG).show();
        }
    }
}
