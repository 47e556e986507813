/*
 * Shows a confirm-forward dialog whose content is built in onCreate from values set beforehand
 * through the setters, so all but the bitmap must be set before show. When a layout resource is
 * set, a non-empty selected-contact list fills a horizontal strip of portraits; otherwise a
 * single-target block with one portrait is shown. In both cases the dialog sets the title and name
 * text, the group tag, the buttons and the window width. The send and cancel buttons call the
 * listener, if there is one, and then close the dialog.
 */
package cn.rongcloud.rce.ui.forward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class ForwardMessageDialog extends AlertDialog {
    private AsyncImageView asyncImageView;
    private OnPromptButtonClickedListener buttonClickedListener;

    private List<SelectedContactInfo> selectedContactInfoList;

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();// 转发
        void onNegativeButtonClicked();// 取消
    }

    private String portraitUri;
    private String title;
    private String name;
    /**
     * Zero, the default, makes onCreate build nothing, so the dialog gets no custom content.
     */
    private int layoutRes;
    /**
     * A string resource id for the group tag; zero or below hides the tag.
     */
    private int departStringRes = 0;
    /**
     * When non-null, it is set on the portrait view after the avatar request for portraitUri.
     */
    private Bitmap bitmap;
    private Context context;
    private int defaultPortraitIcon;

    public ForwardMessageDialog(Context context) {
        super(context);
        this.context = context;
        selectedContactInfoList = new ArrayList<>();
    }

    public ForwardMessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        selectedContactInfoList = new ArrayList<>();
    }

    public ForwardMessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        selectedContactInfoList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (getLayoutRes() != 0) {
            View contentView = inflater.inflate(layoutRes, null);
            TextView title = (TextView) contentView.findViewById(R.id.tv_title);
            TextView name = (TextView) contentView.findViewById(R.id.tv_selected_name);
            asyncImageView = (AsyncImageView) contentView.findViewById(R.id.aiv_portrait);
            TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
            TextView send = (TextView) contentView.findViewById(R.id.tv_send);
            TextView departIconImage = (TextView) contentView.findViewById(R.id.rce_depart_icon);

            RelativeLayout singleContainerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_selected_forward_contact_container);

            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) contentView.findViewById(R.id.hsv_container);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            LinearLayout multiContainerLayout = (LinearLayout) contentView.findViewById(R.id.ll_selected_forward_contact_container);
            // A non-empty list switches to the multi-target strip and hides the single-target
            // block.
            if (selectedContactInfoList.size() > 0) {
                horizontalScrollView.setVisibility(View.VISIBLE);
                singleContainerLayout.setVisibility(View.GONE);
                for (SelectedContactInfo selectedContact : selectedContactInfoList) {
                    // With attachToRoot false the inflated view itself is returned, and it is
                    // added to the container explicitly below.
                    AsyncImageView async = (AsyncImageView) LayoutInflater.from(context).inflate(R.layout.rce_dialog_forward_selected_contact_portrait, multiContainerLayout, false);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    // With no portrait URL the avatar is built from the contact's id and name with
                    // the rc default drawable; with a URL it loads that image and falls back to
                    // the rce default drawable.
                    if (TextUtils.isEmpty(selectedContact.getPortraitUrl())) {
                        async.setAvatar(selectedContact.getId(), selectedContact.getName(), R.drawable.rc_default_portrait);
                    } else {
                        async.setAvatar(selectedContact.getPortraitUrl(), R.drawable.rce_default_portrait);
                    }
                    multiContainerLayout.addView(async);
                }
            } else {
                horizontalScrollView.setVisibility(View.GONE);
                singleContainerLayout.setVisibility(View.VISIBLE);
            }

            title.setText(getTitle());
            name.setText(getName());

            if (getDepartStringRes() > 0) {
                departIconImage.setVisibility(View.VISIBLE);
                departIconImage.setText(getDepartStringRes());
            } else {
                departIconImage.setVisibility(View.GONE);
            }
            asyncImageView.setAvatar(getPortraitUri(), getDefaultPortraitIcon());
            if (getBitmap() != null) {
                asyncImageView.setImageBitmap(getBitmap());
            }
            // Cancel reports to the listener first, then closes the dialog whether or not a
            // listener is set.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickedListener != null) {
                        buttonClickedListener.onNegativeButtonClicked();
                    }
                    dismiss();
                }
            });
            // Send notifies the listener before dismissing, so the listener runs while the dialog
            // is still showing.
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickedListener != null) {
                        buttonClickedListener.onPositiveButtonClicked();
                        dismiss();
                    }
                    dismiss();
                }
            });
            setContentView(contentView);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Width is the display width minus twice the dimension, one margin per side; for
            // example, with a 1080px display and a dimension of 60px the dialog is 960px wide.
            params.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth()
                    - (int) context.getResources().getDimension(R.dimen.rce_dimen_size_40) * 2;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    private String getTitle() {
        return title;
    }

    /**
     * Stored only for onCreate, which copies it into the layout's title text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    private String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    private String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartStringRes(int res) {
        departStringRes = res;
    }

    public int getDepartStringRes() {
        return departStringRes;
    }

    public OnPromptButtonClickedListener getButtonClickedListener() {
        return buttonClickedListener;
    }

    public void setButtonClickedListener(OnPromptButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }

    private int getLayoutRes() {
        return layoutRes;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // 视图创建前设置时，由 onCreate 应用
        if (asyncImageView != null) {
            asyncImageView.setImageBitmap(bitmap);
        }
    }

    public List<SelectedContactInfo> getSelectedContactInfoList() {
        return selectedContactInfoList;
    }

    /**
     * Must be non-null, since onCreate calls size on it; it is only read in onCreate, so changes
     * made after showing don't redraw.
     */
    public void setSelectedContactInfoList(List<SelectedContactInfo> selectedContactInfoList) {
        this.selectedContactInfoList = selectedContactInfoList;
    }

    private int getDefaultPortraitIcon() {
        return defaultPortraitIcon;
    }

    /**
     * The default drawable passed with portraitUri to setAvatar in onCreate.
     */
    public void setDefaultPortraitIcon(int defaultPortraitIcon) {
        this.defaultPortraitIcon = defaultPortraitIcon;
    }
}
