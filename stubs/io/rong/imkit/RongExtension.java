/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of a conversation: a text field with a send button, a "+" that opens the panel
 * of plugins (from the registered extension modules) and, for public services, their menu.
 */
public class RongExtension extends LinearLayout {
    private static final long TYPING_INTERVAL = 6000;
    private final EditText editText;
    private final Button sendToggle;
    private final LinearLayout pluginPanel;
    private final LinearLayout menuBar;
    private final List<IPluginModule> pluginModules = new ArrayList<>();
    private ConversationFragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private long lastTyping;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_ext_extension_bar, this, true);
        editText = (EditText) findViewById(R.id.rc_edit_text);
        sendToggle = (Button) findViewById(R.id.rc_send_toggle);
        pluginPanel = (LinearLayout) findViewById(R.id.rc_plugin_panel);
        menuBar = (LinearLayout) findViewById(R.id.rc_menu_bar);
        View pluginToggle = findViewById(R.id.rc_plugin_toggle);
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pluginPanel.getVisibility() == VISIBLE) {
                    collapseExtension();
                } else {
                    showPlugins();
                }
            }
        });
        sendToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.onSendToggleClick(v, editText.getText().toString());
                }
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0 && targetId != null) {
                    RongMentionManager.getInstance().onTextChanged(conversationType, targetId, s.subSequence(start, start + count));
                    long now = System.currentTimeMillis();
                    if (now - lastTyping > TYPING_INTERVAL) {
                        lastTyping = now;
                        RongIMClient.getInstance().sendTypingStatus(conversationType, targetId, "RC:TxtMsg");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendToggle.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        sendToggle.setEnabled(false);
    }

    /** Binds the bar to its screen's conversation and gathers the plugins for its type. */
    public void setConversation(ConversationFragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        pluginModules.clear();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(type);
            if (plugins != null) {
                pluginModules.addAll(plugins);
            }
        }
        RongMentionManager.getInstance().attach(editText);
    }

    /** The plugins of the "+" panel; the list may be changed until the panel opens. */
    public List<IPluginModule> getPluginModules() {
        return pluginModules;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return editText;
    }

    public boolean isExtensionExpanded() {
        return pluginPanel.getVisibility() == VISIBLE;
    }

    /** Closes the plugin panel and the keyboard. */
    public void collapseExtension() {
        pluginPanel.setVisibility(GONE);
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showPlugins() {
        pluginPanel.removeAllViews();
        for (final IPluginModule plugin : pluginModules) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.rc_ext_plugin_item, pluginPanel, false);
            ((ImageView) item.findViewById(R.id.rc_ext_plugin_icon)).setImageDrawable(plugin.obtainDrawable(getContext()));
            ((TextView) item.findViewById(R.id.rc_ext_plugin_title)).setText(plugin.obtainTitle(getContext()));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(fragment, RongExtension.this);
                }
            });
            pluginPanel.addView(item);
        }
        pluginPanel.setVisibility(VISIBLE);
    }

    /**
     * Starts an activity for a plugin; its result comes back to the plugin's onActivityResult with
     * the same request code (0-255).
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int index = pluginModules.indexOf(plugin);
        if (index < 0) {
            pluginModules.add(plugin);
            index = pluginModules.size() - 1;
        }
        fragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
    }

    /** Hands an activity result to the plugin that asked for it. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < pluginModules.size()) {
            pluginModules.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    /** Shows a public service's menu; an entry with a link opens it in the kit's web view. */
    public void setPublicServiceMenu(PublicServiceMenu menu) {
        menuBar.removeAllViews();
        menuBar.setVisibility(menu == null || menu.getMenuItems().isEmpty() ? GONE : VISIBLE);
        if (menu == null) {
            return;
        }
        for (final PublicServiceMenu.PublicServiceMenuItem item : menu.getMenuItems()) {
            Button button = new Button(getContext());
            button.setText(item.getName());
            button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                        intent.setPackage(getContext().getPackageName());
                        intent.putExtra("url", item.getUrl());
                        getContext().startActivity(intent);
                    }
                }
            });
            menuBar.addView(button);
        }
    }
}
