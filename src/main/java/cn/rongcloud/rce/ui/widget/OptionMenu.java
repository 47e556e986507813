/*
 * Builds a popup menu from an inflated layout with four rows (create group, add friend, scan,
 * create PIN), each forwarding its click to a single caller-supplied listener. Feature flags read
 * once in the constructor hide the add-friend and PIN rows, and an English locale widens three
 * rows. Callers set the listener, then show the popup; configPinDeleteMenu can later reduce the
 * same popup to a PIN delete action.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import io.rong.imkit.utilities.RongUtils;

import java.util.Locale;

public class OptionMenu extends PopupWindow {

    private static final String LOCALE_EN = "en";
    /**
     * Width in dp, turned into pixels by RongUtils.dip2px when the default language is English.
     */
    private static final int LAYOUT_WIDTH_EN = 160;

    /**
     * Shared by all four rows; it stays null until setOnItemClickListener is called, and clicks
     * before that are ignored.
     */
    private View.OnClickListener onItemClickListener;
    private TextView contentTextView;
    private ImageView leftImageView;
    private LinearLayout layoutCreateGroup;
    private LinearLayout layoutAddFriend;
    private LinearLayout layoutScanning;
    private LinearLayout layoutPin;

    public OptionMenu(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the popup's WRAP_CONTENT width and height set below
        // decide its size.
        View contentView = inflater.inflate(R.layout.rce_pop_menu, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutCreateGroup = (LinearLayout) contentView.findViewById(R.id.menuItemCreateGroup);
        // Each row passes its own view to the shared listener, so the caller tells rows apart by
        // the clicked view's id.
        layoutCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        contentTextView = (TextView) contentView.findViewById(R.id.tv_right_text);
        leftImageView = (ImageView) contentView.findViewById(R.id.iv_left_prompt_icon);

        layoutAddFriend = (LinearLayout) contentView.findViewById(R.id.menuItemAddFriend);
        layoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        // The feature config is read only here, so a change made after construction does not show
        // or hide the row.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            layoutAddFriend.setVisibility(View.GONE);
        }
        layoutScanning = (LinearLayout) contentView.findViewById(R.id.menuItemStartScanning);
        layoutScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        // pin
        layoutPin = (LinearLayout) contentView.findViewById(R.id.menuItemCreatePIN);
        TextView pinText = (TextView) contentView.findViewById(R.id.tvMenuItemCreatePIN);
        // rce_pin_create is used as a format string and rce_pin_title fills its placeholder.
        pinText.setText(String.format(context.getString(R.string.rce_pin_create), context.getString(R.string.rce_pin_title)));
        layoutPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
            }
        });
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PIN)) {
            layoutPin.setVisibility(View.GONE);
        }

        // 判断当前语言，英文需要将布局大小扩大
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase(LOCALE_EN)) {
            // One LayoutParams object is applied to three rows, so they all get the same widened
            // width; the PIN row keeps its layout width.
            ViewGroup.LayoutParams layoutParams = layoutCreateGroup.getLayoutParams();
            layoutParams.width = RongUtils.dip2px(LAYOUT_WIDTH_EN);
            layoutCreateGroup.setLayoutParams(layoutParams);
            layoutAddFriend.setLayoutParams(layoutParams);
            layoutScanning.setLayoutParams(layoutParams);
        }

        // A background drawable with outside touch and focus set lets a tap outside or the back
        // key dismiss the popup.
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.color_transparent));
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Changes the built popup in place: it hides three rows whatever the feature flags said and
     * swaps the text and icon held in contentTextView and leftImageView for the delete action.
     */
    public void configPinDeleteMenu() {
        layoutAddFriend.setVisibility(View.GONE);
        layoutScanning.setVisibility(View.GONE);
        layoutPin.setVisibility(View.GONE);
        contentTextView.setText(R.string.rce_pin_delete_action);
        leftImageView.setImageResource(R.drawable.pin_delete_icon);
    }
}
