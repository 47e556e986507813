/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: its picture is fitted by a base matrix (by the scale type), and
 * pinching, dragging and double taps (1x / 3x) move it with a second matrix. A single tap tells
 * whether it hit the picture (where, as fractions of its size) or beside it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    protected final Matrix mBaseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ImageView imageView;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean zoomable;
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this(imageView, true);
    }

    public PhotoViewAttacher(ImageView imageView, boolean zoomable) {
        this.imageView = imageView;
        this.zoomable = zoomable;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (PhotoViewAttacher.this.zoomable) {
                    // A double tap here jumps straight between 1x and 3x with no animation, unlike
                    // the library, which goes to a middle zoom (1.75x by default) before 3x and
                    // animates each step.
                    float scale = getScale() > 1.01f ? 1f / getScale() : MAX_SCALE;
                    suppMatrix.postScale(scale, scale, e.getX(), e.getY());
                    apply();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (PhotoViewAttacher.this.zoomable && getScale() > 1.01f) {
                    // A drag here moves the picture by the full scroll distance, so its edges can
                    // leave the view, unlike the library, which clamps the matrix to keep the
                    // picture against the view's edges.
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        scaleGestures = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The zoom is held between 1x and 3x during the pinch, unlike the library, which
                // lets a pinch go below its minimum and eases back to it when the fingers lift.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
                float step = target / getScale();
                suppMatrix.postScale(step, step, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            resetMatrix();
        }
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** The zoom the user added, 1 when none. */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture again (after it or the view changed). */
    public void update() {
        updateBaseMatrix(imageView.getDrawable());
    }

    /** Fits the drawable into the view by the scale type, and drops the user's zoom. */
    protected void updateBaseMatrix(Drawable d) {
        if (d == null) {
            return;
        }
        float viewWidth = getImageViewWidth(imageView);
        float viewHeight = getImageViewHeight(imageView);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        mBaseMatrix.reset();
        if (width <= 0 || height <= 0) {
            resetMatrix();
            return;
        }
        float widthScale = viewWidth / width;
        float heightScale = viewHeight / height;
        if (scaleType == ImageView.ScaleType.CENTER) {
            mBaseMatrix.postTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            float scale = Math.min(1f, Math.min(widthScale, heightScale));
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        } else {
            mBaseMatrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, viewWidth, viewHeight),
                    scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                            : scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                            : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
        }
        resetMatrix();
    }

    /** Drops the user's zoom and shows the base fit. */
    protected void resetMatrix() {
        suppMatrix.reset();
        apply();
    }

    protected int getImageViewWidth(ImageView view) {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    protected int getImageViewHeight(ImageView view) {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private void apply() {
        drawMatrix.set(mBaseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private void tap(float x, float y) {
        if (photoTapListener == null) {
            return;
        }
        Drawable d = imageView.getDrawable();
        RectF rect = d == null ? null : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        if (rect != null) {
            drawMatrix.mapRect(rect);
        }
        if (rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomable) {
            scaleGestures.onTouchEvent(event);
        }
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
