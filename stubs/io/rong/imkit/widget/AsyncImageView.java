/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.imageaware.ImageViewAware;
import io.rong.imkit.R;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/**
 * An ImageView that loads its picture from a uri (file, content, http(s), drawable) through the
 * kit's image loader, shows a default picture until then or on failure, and may round its corners.
 */
public class AsyncImageView extends ImageView {
    private int cornerRadius;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(Uri uri) {
        setAvatar(uri, R.drawable.rc_default_portrait);
    }

    public void setAvatar(Uri uri, int defaultResId) {
        setAvatar(uri == null ? null : uri.toString(), defaultResId);
    }

    public void setAvatar(String url, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(defaultResId);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId).showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options, null);
    }

    /** The portrait of a user as the user cache knows it; the name describes the picture. */
    public void setAvatar(String userId, String name, int defaultResId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        setContentDescription(name);
        setAvatar(user == null ? null : user.getPortraitUri(), defaultResId);
    }

    public void setResource(Uri uri) {
        setAvatar(uri);
    }

    public void setResource(String url, int defaultResId) {
        setAvatar(url, defaultResId);
    }

    /** Rounds the corners by radius pixels (0: square). */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        setClipToOutline(radius > 0);
        setOutlineProvider(radius > 0 ? new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        } : ViewOutlineProvider.BACKGROUND);
    }
}
