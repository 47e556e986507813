/*
 * Shows one user's portrait full screen in a zoomable PhotoView, using a URI string taken from the
 * launching intent, and closes when the photo itself is tapped. If the image loader's disk cache
 * already holds a file for that URI, the file is decoded through AlbumBitmapCacheHelper. Otherwise
 * ImageLoader downloads the image with disk-only caching, so a later opening takes the cached
 * branch. A failed download falls back to the bundled default portrait.
 */
package cn.rongcloud.rce.ui.contact;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.plugin.image.AlbumBitmapCacheHelper;
import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

import java.io.File;

public class UserBigPortraitActivity extends BaseNoActionbarActivity {

    private static final String TAG = "UserBigPortraitActivity";
    private String portraitUri;
    private PhotoView portraitView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rce_activity_user_big_portrait);
        // displayPortraitView reads this field, so it must be assigned before the display call
        // below.
        portraitUri = getIntent().getStringExtra(Const.PORTRAIT);
        portraitView = (PhotoView) findViewById(R.id.userPortrait);
        // Loading starts before the tap listener is attached. A tap on the photo closes the
        // screen, and taps outside it are ignored.
        displayPortraitView();
        portraitView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
    }

    private void displayPortraitView(){
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The disk cache is keyed by the same URI string that is passed to displayImage, so a hit
        // means this exact image was downloaded before.
        File cacheFile = imageLoader.getDiskCache().get(portraitUri);
        // A missing cache entry and a cached file that has since been deleted both lead to a fresh
        // network load.
        if (cacheFile == null || !cacheFile.exists()) {
            ImageViewAware imageViewAware = new ImageViewAware(portraitView);
            imageLoader.displayImage(portraitUri, imageViewAware, createDisplayImageOptions(Uri.parse(portraitUri)),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            RceLog.e(TAG, "onLoadingFailed");
                            // Overrides whatever placeholder the options showed with the bundled
                            // default image.
                            portraitView.setImageResource(R.drawable.rce_default_portrait);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
        } else {
            // The path is registered with the helper's show list before the bitmap is requested
            // from it.
            AlbumBitmapCacheHelper.getInstance().addPathToShowlist(cacheFile.getAbsolutePath());
            // getBitmap may return a bitmap at once, or deliver it later through this callback.
            // Both paths set the image, so whichever one produces a bitmap fills the view.
            final Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(cacheFile.getAbsolutePath(),0,0,
                    new AlbumBitmapCacheHelper.ILoadImageCallback() {
                        @Override
                        public void onLoadImageCallBack(Bitmap rs, String rawPath, Object... obj) {
                            // A null result is only logged, and the view keeps whatever it already
                            // shows.
                            if (rs == null) {
                                RceLog.e(TAG,"bitmap is null.");
                                return;
                            }else {
                                portraitView.setImageBitmap(rs);
                                return;
                            }
                        }
                    });
            if (bitmap !=null) {
                portraitView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Drawable.createFromPath returns null when nothing at the URI's path can be decoded, and in
     * that case the empty, failed and loading states get no placeholder drawable.
     */
    private DisplayImageOptions createDisplayImageOptions(Uri uri) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        Drawable drawable = Drawable.createFromPath(uri.getPath());
        // Memory caching is off and disk caching is on. RGB_565 uses 2 bytes per pixel instead of
        // 4 for ARGB_8888, so a 1000x1000 portrait takes about 2 MB rather than 4 MB. The Handler
        // is created on the calling thread, which is the main thread when called from onCreate.
        return builder
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .showImageOnLoading(drawable)
                .handler(new Handler())
                .build();
    }
}
