package cn.rongcloud.rce.ui.preview;

import android.content.Context;
import android.util.AttributeSet;

import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;

/** A zoomable picture of the gallery, laid out by ConversationPreviewAttacher. */
public class ConversationPreviewPhotoView extends PhotoView {
    // Set while the super constructor creates the attacher, so it has no initializer.
    private ConversationPreviewAttacher previewAttacher;

    public ConversationPreviewPhotoView(Context context) {
        super(context);
    }

    public ConversationPreviewPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PhotoViewAttacher createAttacher() {
        previewAttacher = new ConversationPreviewAttacher(this);
        return previewAttacher;
    }

    public void setShowType(ConversationPreviewAttacher.ShowType showType) {
        previewAttacher.setShowType(showType);
    }
}
