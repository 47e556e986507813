/*
 * Replaces the base-matrix computation for CENTER_CROP image views: the drawable is scaled by a
 * factor taken from the view-to-drawable width and height ratios and then centred, while other
 * scale types use the parent's computation. The show-type field only affects getRCEScale, which
 * updateBaseMatrix does not call.
 */
package cn.rongcloud.rce.ui.preview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import io.rong.photoview.PhotoViewAttacher;

public class ConversationPreviewAttacher extends PhotoViewAttacher {

    private ShowType mShowType = ShowType.SHOW_THUMBNAIL;

    public ConversationPreviewAttacher(ImageView imageView, boolean throttle) {
        super(imageView, throttle);
    }

    public ConversationPreviewAttacher(ImageView imageView) {
        this(imageView, true);
    }

    @Override
    protected void updateBaseMatrix(Drawable d) {
        ImageView imageView = getImageView();
        if (null == imageView || null == d) {
            return;
        }

        final float viewWidth = getImageViewWidth(imageView);
        final float viewHeight = getImageViewHeight(imageView);
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();
        mBaseMatrix.reset();

        // Each scale is view size per drawable pixel, e.g. a 1080-wide view over a 540-wide
        // drawable gives 2.0.
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;

        if (getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            float baseScale = getWeChatAndroidScale(widthScale, heightScale);
            mBaseMatrix.postScale(baseScale, baseScale);
            // Offsets are half the leftover space and turn negative when the scaled drawable
            // overflows, so the overflow is cropped equally on both sides.
            mBaseMatrix.postTranslate((viewWidth - (drawableWidth * baseScale)) / 2F,
                    (viewHeight - (drawableHeight * baseScale)) / 2F);
        } else {
            super.updateBaseMatrix(d);
        }
        resetMatrix();
    }

    private float getWeChatAndroidScale(float widthScale, float heightScale) {
        float scaleEffect = widthScale / heightScale;
        // With a 1000x1000 view and a 500x2000 drawable, widthScale 2 over heightScale 0.5 gives
        // 4, so width fills at 2.0 and the 4000-high image is shifted up 1500; ratios up to 1.5
        // fit the whole image.
        if (scaleEffect > 1.5) {
            return widthScale;
        } else {
            return getFitCenterScale(widthScale, heightScale);
        }
    }

    private float getRCEScale(float widthScale, float heightScale) {
        float scale = 1.0f;

        if (ShowType.SHOW_THUMBNAIL == mShowType) {
            scale = getFitCenterScale(widthScale, heightScale);
        } else if (ShowType.SHOW_ORIGINAL == mShowType) {
            // In original mode, only drawables wider than the view are shrunk to its width; others
            // stay at 1.0.
            if (widthScale < 1.0) {
                scale = widthScale;
            }
        }

        return scale;
    }

    public void setShowType(ShowType showType) {
        this.mShowType = showType;
    }

    public enum ShowType {
        // 显示略缩大小
        SHOW_THUMBNAIL(0),
        // 显示原图
        SHOW_ORIGINAL(1);

        final int nativeInt;

        ShowType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    private float getFitCenterScale(float widthScale, float heightScale) {
        float scale;
        // Each numeric branch returns the smaller of the two scales so the whole drawable fits,
        // e.g. 2.0 and 0.5 give 0.5.
        if (widthScale > 1.0) {
            if (heightScale >= 1.0 && widthScale <= heightScale) {
                // （情况二）小图小表，居中显示
                scale = widthScale;
            } else {
                // 适应特长图
                scale = heightScale;
            }
        } else if (widthScale == 1.0) {
            // （情况三）图表等宽
            if (heightScale >= 1.0) {
                scale = widthScale;
            } else {
                // 适应特长图
                scale = heightScale;
            }
        } else if (widthScale < 1.0) {
            // 大图小表
            if (heightScale >= 1.0 || widthScale < heightScale) {
                scale = widthScale;
            } else {
                scale = heightScale;
            }
        } else {
            // widthScale is NaN
            scale = 1.0f;
        }

        return scale;
    }
}
