/*
 * Runs the flow of getting a picture from the camera or the gallery, cropping it to a square and
 * making a small thumbnail file, then reports the outcome through OnPhotoResultListener.
 * takePicture and selectPicture start external activities under fixed request codes, and the host
 * activity must pass its onActivityResult calls to the same instance. That instance carries
 * uploadFileUri across those calls: buildUri creates it once, the camera writes to it, the crop
 * request writes back to it, and compressThumbUri reads it to write the thumbnail. With pin select
 * on, a gallery pick is handed back at once without cropping. Static helpers decode a picture and
 * turn it upright using its EXIF orientation.
 */
package cn.rongcloud.rce.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.rongcloud.rce.R;

import io.rong.imkit.utilities.RongUtils;
import io.rong.message.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class will help to capture a picture and resize it
 */
public class PhotoUtils {

    /**
     * INTENT_CROP, INTENT_TAKE and INTENT_SELECT are the request codes sent with
     * startActivityForResult and matched in onActivityResult, so they must stay distinct.
     */
    public static final int INTENT_CROP = 2;
    private final String tag = PhotoUtils.class.getSimpleName();
    public static final int INTENT_TAKE = 3;
    public static final int INTENT_SELECT = 4;
    /**
     * Sets the crop output as 600 by 600 and appears in the file name, e.g. "600X600.jpg";
     * SMALL_PORTRAIT_SIZE does the same for the 150 thumbnail.
     */
    private final int LARGE_PORTRAIT_SIZE = 600;
    private final int SMALL_PORTRAIT_SIZE = 150;


    private String targetId;
    private String uploadName;
    /**
     * Built lazily by buildUri and then reused, so the camera capture and the crop output both
     * point at this file until it is reset by setUploadFileUri or clearCropFile.
     */
    private Uri uploadFileUri;
    private Uri thumbUri;
    private OnPhotoResultListener onPhotoResultListener;
    private static int SMALL_PORTRATT_MIN_SIZE = 60;

    private static int COMPRESSED_QUALITY = 50; //压缩质量

    /**
     * A null listener is accepted; onActivityResult then logs an error and ignores every result.
     */
    public PhotoUtils(OnPhotoResultListener onPhotoResultListener) {
        this.onPhotoResultListener = onPhotoResultListener;
    }

    /**
     * Used only when no upload name is set, mixed with the current time before hashing to form the
     * file name.
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setName(String name) {
        this.uploadName = name;
    }

    public Uri getUploadFileUri() {
        return uploadFileUri;
    }

    /**
     * A non-null Uri set here is returned unchanged by buildUri, so the camera and the crop both
     * write to that location.
     */
    public void setUploadFileUri(Uri uploadFileUri) {
        this.uploadFileUri = uploadFileUri;
    }

    /**
     * Start the camera by an intent. Activity.onActivityResult
     * will be called as a callback
     */
    public void takePicture(Activity activity) {
        try {
            // Calling buildUri here fixes uploadFileUri before the camera starts, so
            // onActivityResult can check the same file later. When no camera activity resolves,
            // nothing starts and the listener is never called.
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //Set action: Take the photo via the camera
            intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, buildUri(activity));

            if (isIntentAvailable(activity, intentFromCapture)) {
                activity.startActivityForResult(intentFromCapture, INTENT_TAKE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    public void selectPicture(Activity activity) {
        try {
            // Unlike the camera path, no output Uri is given; the picked image comes back as
            // data.getData() in onActivityResult.
            Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
            getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (isIntentAvailable(activity, getAlbum)) {
                activity.startActivityForResult(getAlbum, INTENT_SELECT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Building a Uri instance which role to define the file path and file name
     *
     * @return A Uri instance which points to a file that is going to create as output
     */
    private Uri buildUri(Activity activity) {
        // Once built, later calls return the same Uri even if the name or targetId has changed
        // since.
        if (uploadFileUri != null) return uploadFileUri;
        String name;

        // For uploadName "avatar" the file becomes "avatar600X600.jpg"; with an empty name it is
        // the md5 of the current time plus targetId, followed by the same suffix.
        if (android.text.TextUtils.isEmpty(uploadName))
            name = RongUtils.md5(String.valueOf(System.currentTimeMillis()) + targetId);
        else
            name = uploadName;

        name += LARGE_PORTRAIT_SIZE + "X" + LARGE_PORTRAIT_SIZE + ".jpg";

        // Uses the root of external storage when it is mounted, and the app cache directory
        // otherwise.
        if (checkSDCard()) {
            uploadFileUri = Uri.fromFile(Environment.getExternalStorageDirectory()).buildUpon()
                    .appendPath(name).build();
        } else {
            uploadFileUri = Uri.fromFile(activity.getCacheDir()).buildUpon()
                    .appendPath(name).build();
        }
        return uploadFileUri;
    }

    /**
     * Same naming scheme with the 150 suffix, e.g. "avatar150X150.jpg". With no upload name the
     * time is read again, so the hash usually differs from the large file's.
     */
    private String buildThumbName(Activity activity) {
        String name;
        if (android.text.TextUtils.isEmpty(uploadName))
            name = RongUtils.md5(String.valueOf(System.currentTimeMillis()) + targetId);
        else
            name = uploadName;
        name += SMALL_PORTRAIT_SIZE + "X" + SMALL_PORTRAIT_SIZE + ".jpg";
        return name;
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true when at least one activity answers the intent under MATCH_DEFAULT_ONLY, so
     * startActivityForResult is only called when something can handle it.
     */
    protected boolean isIntentAvailable(Activity context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Asks the crop activity for a 1:1 JPEG of 600 by 600 written to uploadFileUri rather than
     * returned in the result intent. Returns true only when the crop activity was started; on
     * false the callers report a cancel.
     */
    private boolean corp(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", LARGE_PORTRAIT_SIZE);
        intent.putExtra("outputY", LARGE_PORTRAIT_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, buildUri(activity));
        if (isIntentAvailable(activity, intent)) {
            try {
                activity.startActivityForResult(intent, INTENT_CROP);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Must be called from the host activity's onActivityResult; request codes other than the three
     * here match no case and produce no callback.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (onPhotoResultListener == null) {
            Log.e(tag, "onPhotoResultListener is null");
            return;
        }
        switch (requestCode) {
            case INTENT_TAKE:
                // Both resultCode and the existence of the output file decide whether the
                // capture succeeded.
                File out = new File(buildUri(activity).getPath());
                if (resultCode == Activity.RESULT_OK && out.exists()) {
                    // buildUri returns the cached Uri here, so the crop reads from and writes to
                    // the captured file. When the capture fails, the switch breaks without calling
                    // the listener.
                    boolean isCorped = corp(activity, buildUri(activity));
                    if (isCorped) return;
                    onPhotoResultListener.onPhotoCancel();
                }
                break;
            case INTENT_CROP:
                // On success the listener gets the thumbnail Uri, which is null if compression
                // failed, and the cropped original; any other outcome reports a cancel.
                if (resultCode == Activity.RESULT_OK && uploadFileUri != null) {
                    File out2 = new File(uploadFileUri.getPath());
                    if (out2.exists()) {
                        Uri thumbUri = compressThumbUri(activity, uploadFileUri);
                        onPhotoResultListener.onPhotoResult(thumbUri, uploadFileUri);
                        break;
                    }
                }
                onPhotoResultListener.onPhotoCancel();
                break;
            case INTENT_SELECT:
                // Pin select delivers the picked Uri as the thumbnail with a null original and no
                // crop; when no data comes back, nothing is reported.
                if (isPinSelect()) {
                    if (data != null && data.getData() != null) {
                        onPhotoResultListener.onPhotoResult(data.getData(), null);
                    }
                } else {
                    // Otherwise the picked image is cropped into uploadFileUri; a cancel is
                    // reported when there is no data or the crop cannot be started.
                    if (data != null && data.getData() != null) {
                        boolean isCorped = corp(activity, data.getData());
                        if (isCorped) return;
                    }
                    onPhotoResultListener.onPhotoCancel();
                }

                break;
        }
    }


    /**
     * 按照尺寸压缩图片，返回 Uri
     */
    private Uri compressThumbUri(Activity activity, Uri largeUri) {
        thumbUri = null;
        try {
            // Decodes the large file with the 150 and 60 sizes passed to
            // BitmapUtil.getThumbBitmap; a null bitmap skips the file write.
            Bitmap bitm = BitmapUtil.getThumbBitmap(activity, largeUri, SMALL_PORTRAIT_SIZE, SMALL_PORTRATT_MIN_SIZE);
            if (bitm != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes to JPEG at quality 50 in memory, and the bytes are then written to disk
                // by FileUtils.byte2File.
                bitm.compress(Bitmap.CompressFormat.JPEG, COMPRESSED_QUALITY, baos);
                byte[] byteArray = baos.toByteArray();
                baos.close();
                Uri path;
                // Same storage choice as buildUri, so the thumbnail sits next to the large file.
                if (checkSDCard()) {
                    path = Uri.parse(Environment.getExternalStorageDirectory().getPath());
                } else {
                    path = Uri.parse(activity.getCacheDir().getPath());
                }

                String fileName = buildThumbName(activity);
                // The result is stored in the field, which is reset first, so when decoding
                // returns null or an IOException occurs, null is returned.
                thumbUri = Uri.parse(io.rong.common.FileUtils.byte2File(byteArray, path.toString(), fileName).getPath());

                // The bitmap is freed only after its bytes are encoded, since the file is written
                // from the byte array.
                if (!bitm.isRecycled()) {
                    bitm.recycle();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return thumbUri;
    }

    /* Clear cached crop file */
    public boolean clearCropFile(Uri corpFile) {
        // Returns true only when an existing file was deleted.
        if (corpFile == null) {
            return false;
        }

        File f = new File(corpFile.getPath());
        if (f.exists()) {
            boolean result = f.delete();

            if (result) {
                Log.i(tag, "Cached crop file cleared.");
            } else {
                Log.e(tag, "Failed to clear cached crop file.");
            }

            // Compares by reference, so a field is reset only when the exact Uri object it holds
            // is passed in; an equal but separate Uri leaves the field set.
            if (corpFile == uploadFileUri) {
                uploadFileUri = null;
            } else if (corpFile == thumbUri) {
                thumbUri = null;
            }
            return result;
        } else {
            Log.w(tag, "Trying to clear cached crop file but it does not exist.");
        }

        // Even when the file is already gone, a matching field is reset so buildUri will create a
        // new Uri next time.
        if (corpFile == uploadFileUri) {
            uploadFileUri = null;
        } else if (corpFile == thumbUri) {
            thumbUri = null;
        }
        return false;
    }

    public OnPhotoResultListener getOnPhotoResultListener() {
        return onPhotoResultListener;
    }

    public void setOnPhotoResultListener(OnPhotoResultListener onPhotoResultListener) {
        this.onPhotoResultListener = onPhotoResultListener;
    }

    /**
     * In onPhotoResult, original is null in pin-select mode and thumb is null when the thumbnail
     * could not be written.
     */
    public interface OnPhotoResultListener {
        void onPhotoResult(Uri thumb, Uri original);

        void onPhotoCancel();

    }


    /**
     * False by default; when true, only the gallery path changes, and camera captures are still
     * cropped.
     */
    private boolean isPinSelect = false;

    public boolean isPinSelect() {
        return isPinSelect;
    }

    public void setPinSelect(boolean pinSelect) {
        isPinSelect = pinSelect;
    }

    /**
     * 获得旋转后的图片
     *
     * @param uri     uri
     */
    public static Bitmap getRotateBitmap(Uri uri, Context context, int maxW, int maxH) {
        // Decodes the file behind the content Uri within maxW and maxH, then rotates it by the
        // EXIF angle; a decoded 400x300 image marked 90 degrees comes back 300x400. Returns null
        // when decoding fails or the rotated copy runs out of memory.
        Bitmap bitmap = FileUtils.decodeBitmapFromFile(FileUtils.getFilePathFromContentUri(uri, context.getContentResolver()), maxW, maxH);
        int rotate = getOrientation(context, uri);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        if (bitmap == null)
            return null;
        Bitmap bitmap2 = null;
        try {
            bitmap2 = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap2;
    }

    public static Bitmap getRotateBitmap(Uri uri, Context context) {
        // Both bounds come from one dimension resource, converted to pixels and cut to an int.
        return getRotateBitmap(uri, context, (int) context.getResources().getDimension(R.dimen.rce_dimen_size_60),
                (int) context.getResources().getDimension(R.dimen.rce_dimen_size_60));
    }

    /**
     * 返回旋转角度
     */
    public static int getOrientation(Context context, Uri photoUri) {
        try {
            // When the orientation tag is missing, the NORMAL default applies and 0 is returned.
            ExifInterface exif = new ExifInterface(FileUtils.getFilePathFromContentUri(photoUri, context.getContentResolver()));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return 0;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flips map to the nearest rotation. Any other EXIF value, including the transposed
                // ones, is treated as a 90-degree rotation. Read failures return 0.
                default:
                    return 90;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


}
