package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import cn.rongcloud.rce.R;

/**
 * A screen background that repeats a text, tilted, over a plain colour, to mark whose screen it
 * is. Built with WaterMark.Builder; the content is empty unless setContent gives one.
 */
public class WaterMark {

    private static final float TILT_DEGREES = -20;

    private final BitmapDrawable bitmapDrawable;

    private WaterMark(Builder builder) {
        Context context = builder.context;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(builder.contentColor);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        float gap = context.getResources().getDimension(R.dimen.rce_dimen_size_60);
        float textWidth = paint.measureText(builder.content);
        // One tile holds the text once, with room around it; the drawable repeats the tile.
        int width = (int) (textWidth + gap);
        int height = (int) (gap * 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(builder.backgroundColor);
        canvas.rotate(TILT_DEGREES, width / 2f, height / 2f);
        canvas.drawText(builder.content, (width - textWidth) / 2, height / 2f, paint);
        bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public Drawable getBitmapDrawable() {
        return bitmapDrawable;
    }

    public static class Builder {

        private final Context context;
        private String content = "";
        private int contentColor;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
            contentColor = context.getResources().getColor(R.color.rce_water_mark_content);
            backgroundColor = context.getResources().getColor(R.color.rce_water_mark_bg);
        }

        public Builder setContent(String content) {
            // A null content draws nothing, like an empty one.
            this.content = content == null ? "" : content;
            return this;
        }

        public Builder setContentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder setBackGroudColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public WaterMark build() {
            return new WaterMark(this);
        }
    }
}
