/*
 * Lets an activity get a photo from the camera or the gallery, and works out where album photos
 * live on external storage. The flow runs showSourceDialog, onSourceChosen,
 * checkPermissionsForSource, then launchSource, which starts the camera or gallery with request
 * code 0 or 1. If permissions are missing, requestPermissions asks for them with code 3, first
 * showing the privacy policy dialog if the policy is not yet accepted. The host activity must
 * forward its onActivityResult and onRequestPermissionsResult calls here, because sourceType and
 * outputUri are kept in fields between launch and result. cleanUp later deletes or keeps the
 * camera output depending on keepFile.
 */
package app.data;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.FormatUtils;
import app.ui.dialog.PrivacyPolicyDialog;
import app.prefs.AppPreferences;

import com.sytefen.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static android.os.Environment.DIRECTORY_PICTURES;

public class PhotoPicker {

    /**
     * Shared image-loading options with memory and disk caching. loadImage copies them on each
     * call to add its own placeholder.
     */
    public static DisplayImageOptions displayOptions;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
        // alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Fades in over 400 ms for images loaded from network or disk, but not for those taken
        // from the memory cache.
        builder.displayer(new FadeInBitmapDisplayer(400, true, true, false));
        displayOptions = builder.build();
    }

    public interface PhotoCallback {
        void onPhotoPicked(Uri uri);
    }
    public interface GalleryCallback {
        void onGalleryPicked(Uri uri);
    }

    public String albumName;
    // 0 = camera, 1 = gallery
    public int sourceType;
    /**
     * Where the camera writes its photo. openCamera sets it, and onActivityResult and cleanUp read
     * it, so it must survive between launching the camera and getting the result.
     */
    public Uri outputUri;
    /**
     * When false, cleanUp deletes the camera output. reset() sets it back to false.
     */
    public boolean keepFile = false;
    public PhotoCallback callback;
    public GalleryCallback galleryCallback;
    public Activity activity;
    public PhotoPicker(Activity activity,
                       String albumName,
                       PhotoCallback callback,
                       GalleryCallback galleryCallback) {
        this.activity = activity;
        this.albumName = albumName;
        this.callback = callback;
        this.galleryCallback = galleryCallback;
    }


    /**
     * Builds the relative path appName/folder/userId, with no user segment for the "profile"
     * folder. Example: folder "food" and user id 7 give <app_name>/food/7. With no user loaded,
     * getUserId returns null and string concatenation writes "null" as the segment.
     */
    public static String buildAlbumPath(Context context, String folder) {
        UserSession session = UserSession.getInstance(context);
        Integer userId = session.getUserId();

        return context.getString(R.string.app_name)
                + File.separator
                + folder
                + ("profile".equals(folder) ? "" : File.separator + userId);
    }

    /**
     * Returns album directory depending on requested photo's category
     */
    public static File getAlbumDirectory(Context context, String category) {
        File path;
        // When FormatUtils reports Android 10 or later, the app-specific pictures directory is
        // used, otherwise the shared public pictures directory. Both get the same relative album
        // path.
        if (FormatUtils.isAndroid10OrLater()) {
            path = new File(context.getExternalFilesDir(DIRECTORY_PICTURES), buildAlbumPath(context, category));
        } else {
            path = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), buildAlbumPath(context, category));
        }
        return path;
    }


    /**
     * Returns the absolute path of filename in the album for category. It returns an empty string
     * when filename is empty or when the read permission for this Android version is missing:
     * READ_EXTERNAL_STORAGE below Android 13, READ_MEDIA_IMAGES from 13. The base directory
     * follows the same rule as getAlbumDirectory.
     */
    public static String getImagePath(Context context, String category, String filename) {
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(filename)) {
                if (FormatUtils.isAndroid10OrLater()) {
                    path = context.getExternalFilesDir(DIRECTORY_PICTURES).getPath() + File.separator + buildAlbumPath(context, category) + File.separator + filename;
                } else {
                    path = Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES).getPath() + File.separator + buildAlbumPath(context, category) + File.separator + filename;
                }
            } else {
                path = "";
            }
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(filename)) {
                if (FormatUtils.isAndroid10OrLater()) {
                    path = context.getExternalFilesDir(DIRECTORY_PICTURES).getPath() + File.separator + buildAlbumPath(context, category) + File.separator + filename;
                } else {
                    path = Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES).getPath() + File.separator + buildAlbumPath(context, category) + File.separator + filename;
                }
            } else {
                path = "";
            }
        }

        return path;
    }

    public static void loadImage(ImageView imageView, String imagePath, int defRes) {
        // An empty path shows defRes at once. Otherwise the path is loaded as a file URI, with
        // defRes shown while loading, on failure and for an empty URI.
        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageDrawable(imageView.getResources().getDrawable(defRes));
        } else {
            ImageLoader.getInstance().displayImage("file:///" + imagePath, imageView, new DisplayImageOptions.Builder().cloneFrom(displayOptions).showImageForEmptyUri(defRes).showImageOnFail(defRes).showImageOnLoading(defRes).build());
        }
    }



    /**
     * Clears the state of the last capture, so a later cleanUp does nothing.
     */
    public void reset() {
        outputUri = null;
        keepFile = false;
    }

    public final File createImageFile(File directory) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. The stamp has
        // one-second resolution, so two captures in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "img_" + timeStamp + ".jpg";
        return new File(directory, imageFileName);
    }

    public final void openCamera() {
        File directory = getAlbumDirectory(activity, albumName);
        // Returns without launching the camera if the album directory is missing and cannot be
        // created.
        if (directory == null) return;
        if (!directory.exists()) {
            if (!directory.mkdirs()) return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From Android 8.1 the output is a new MediaStore entry created through the content
        // resolver, so the camera writes to a content URI. Below that, a file URI in the album
        // directory is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            // Installs a VM policy with no checks enabled, replacing any earlier one.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else {
            File photo = createImageFile(directory);
            outputUri = Uri.fromFile(photo);
        }
        // Grants the camera app read and write access to outputUri. From Android 8.1 the ClipData
        // below carries the URI so these grant flags apply to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            intent.setClipData(ClipData.newRawUri("", outputUri));
        }
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Request code 0 routes the result to the camera branch of onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    public final void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // Request code 1 marks a gallery pick in onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The camera result is read from outputUri, which was set before launch, not from data. A
     * gallery result comes from data.getData(). Either way both callbacks get the same URI, and
     * only on RESULT_OK with callback non-null; a gallery result also needs a non-null URI.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    callback.onPhotoPicked(outputUri);
                    galleryCallback.onGalleryPicked(outputUri);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && callback != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    callback.onPhotoPicked(uri);
                    galleryCallback.onGalleryPicked(uri);
                }
            }
        }
    }

    /**
     * The file is deleted only when keepFile is false; a media store entry, as openCamera makes
     * from Android 8.1, is deleted through the resolver. The scan broadcast is sent in either case,
     * so the media index sees both a kept and a removed file.
     */
    public void cleanUp() {
        if (outputUri != null) {
            File file = new File(outputUri.getPath());
            if (!keepFile) {
                if (ContentResolver.SCHEME_CONTENT.equals(outputUri.getScheme())) {
                    activity.getContentResolver().delete(outputUri, null, null);
                } else {
                    file.delete();
                }
            }
            // Notify the media scanner about the file
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
        }
    }

    /**
     * Reacts only to request code 3, and launches the source only if there are results and every
     * one is granted; an interrupted request has none.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            boolean ok = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                launchSource();
            }
        }
    }

    /**
     * Index 0 of the source list selects the camera and any other index the gallery. The dialog
     * closes only after the permission check, which may already have launched the source.
     */
    private void onSourceChosen(DialogInterface dialog, int which) {
        sourceType = which == 0 ? 0 : 1;

        checkPermissionsForSource();

        dialog.dismiss();
    }

    /**
     * Launches at once only when the privacy policy is accepted and the needed permissions are
     * held. The camera needs CAMERA, plus WRITE_EXTERNAL_STORAGE below Android 13. The gallery
     * needs WRITE_EXTERNAL_STORAGE below 13 and nothing from 13, not even the policy. Otherwise
     * the permission set is requested, and the launch happens later in onRequestPermissionsResult.
     */
    public final void checkPermissionsForSource() {
        String[] permissions;
        if (sourceType == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (AppPreferences.getInstance(activity).isPrivacyPolicyAccepted()
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchSource();
                    return;
                } else {
                    requestPermissions(Manifest.permission.CAMERA);
                    return;
                }
            }else {
                if (AppPreferences.getInstance(activity).isPrivacyPolicyAccepted()
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    launchSource();
                    return;
                } else {
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launchSource();
                return;
            } else {
                if (AppPreferences.getInstance(activity).isPrivacyPolicyAccepted()
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    launchSource();
                    return;
                } else {
                    permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
            }
        }
        requestPermissions(permissions);
    }

    /**
     * Code 3 is the code onRequestPermissionsResult waits for. Without an accepted privacy policy,
     * the system request waits for the policy dialog. Declining it ends the flow with no request
     * and no launch.
     */
    public final void requestPermissions(String... permissions) {
        if (AppPreferences.getInstance(activity).isPrivacyPolicyAccepted()) {
            ActivityCompat.requestPermissions(activity, permissions, 3);
        } else {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity, accepted -> onPrivacyPolicyChoice(permissions, accepted));
            dialog.show();
        }
    }

    /**
     * Acceptance is stored before asking, so later checks skip the policy dialog.
     */
    private void onPrivacyPolicyChoice(String[] permissions, boolean accepted) {
        if (accepted) {
            AppPreferences.getInstance(activity).acceptPrivacyPolicy();
            ActivityCompat.requestPermissions(activity, permissions, 3);
        }
    }

    /**
     * Uses the sourceType set by onSourceChosen. A value other than 0 or 1 opens nothing.
     */
    public final void launchSource() {
        if (sourceType == 0) {
            openCamera();
        }
        if (sourceType == 1) {
            openGallery();
        }
    }

    public void setKeepFile(boolean keepFile) {
        this.keepFile = keepFile;
    }

    public void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The item order in common_photo_sources must match onSourceChosen, where index 0 is the
        // camera.
        builder.setSingleChoiceItems(activity.getResources().getTextArray(R.array.common_photo_sources), -1, (dialog, which) -> onSourceChosen(dialog, which));
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }
}
