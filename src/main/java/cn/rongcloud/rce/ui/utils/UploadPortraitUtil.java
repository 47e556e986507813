/*
 * Lets the user take or pick a portrait picture and uploads it in two steps. The PhotoUtils built
 * in the constructor reports a result to upload, which sends the thumbnail first and, only once
 * that succeeds, the original. The listener then receives both addresses, or one error code from
 * whichever upload failed. Nothing starts unless the activity forwards its results to
 * getPhotoUtils().
 */
package cn.rongcloud.rce.ui.utils;

import android.app.Activity;
import android.net.Uri;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;

import io.rong.imkit.utilities.OptionsPopupDialog;

import java.io.File;

/**
 * A new portrait: the user takes or picks a picture (PhotoUtils, whose request codes 2, 3 and 4
 * the activity hands back through getPhotoUtils().onActivityResult), then the small and the large
 * picture are uploaded and their addresses reported.
 */
public class UploadPortraitUtil {
    private final Activity activity;
    private final PhotoUtils photoUtils;
    /**
     * May be null or set late; results that arrive while it is null are dropped, success and
     * failure alike.
     */
    private onUploadPortraitListener uploadPortraitListener;

    public interface onUploadPortraitListener {
        void onUploadSuccess(String thumbUrl, String largeUrl);

        void onUploadFailed(RceErrorCode rceErrorCode);
    }

    public UploadPortraitUtil(Activity activity) {
        this.activity = activity;
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri thumb, Uri original) {
                // With no thumbnail, the original file is uploaded twice, once as the small
                // picture and once as the large.
                upload(thumb == null ? original : thumb, original);
            }

            // A cancelled pick reaches no listener.
            @Override
            public void onPhotoCancel() {
            }
        });
    }

    public PhotoUtils getPhotoUtils() {
        return photoUtils;
    }

    public Uri getUploadFileUri() {
        return photoUtils.getUploadFileUri();
    }

    public void setUploadFileUri(Uri uri) {
        photoUtils.setUploadFileUri(uri);
    }

    public void setUploadPortraitListener(onUploadPortraitListener listener) {
        uploadPortraitListener = listener;
    }

    /** Take a picture or pick one from the gallery. */
    public void showPhotoDialog() {
        String[] items = {activity.getString(R.string.rce_take_picture), activity.getString(R.string.rce_select_picture)};
        OptionsPopupDialog.newInstance(activity, items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                // Index 0 is the take-picture entry of items; any other index picks from the
                // gallery.
                if (which == 0) {
                    photoUtils.takePicture(activity);
                } else {
                    photoUtils.selectPicture(activity);
                }
            }
        }).show();
    }

    private void upload(Uri thumb, final Uri original) {
        // Each uri's path is read as a local file path. The second upload starts inside the first
        // one's success callback, so the two never run together and thumbUrl is captured for the
        // final report.
        ThemeTask.getInstance().uploadFile(new File(thumb.getPath()), new SimpleResultCallback<String>() {
            @Override
            public void onSuccessOnUiThread(final String thumbUrl) {
                ThemeTask.getInstance().uploadFile(new File(original.getPath()), new SimpleResultCallback<String>() {
                    @Override
                    public void onSuccessOnUiThread(String largeUrl) {
                        if (uploadPortraitListener != null) {
                            uploadPortraitListener.onUploadSuccess(thumbUrl, largeUrl);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        onFailed(errorCode);
                    }
                });
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                onFailed(errorCode);
            }
        });
    }

    /**
     * Both upload failures end here, and the large upload only starts after the small one
     * succeeds, so one upload run reports at most one failure.
     */
    private void onFailed(RceErrorCode errorCode) {
        if (uploadPortraitListener != null) {
            uploadPortraitListener.onUploadFailed(errorCode);
        }
    }
}
