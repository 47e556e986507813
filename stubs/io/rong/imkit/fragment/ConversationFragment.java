/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A conversation screen: its messages (oldest at the top), drawn through the registered message
 * providers, and the input bar ({@link RongExtension}, id rc_extension) that sends text. The
 * conversation comes from the activity's intent data,
 * rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=...&amp;title=...
 * A long press offers the registered actions and "more", which checks messages for the actions
 * of {@link #getMoreClickActions()}.
 */
public class ConversationFragment extends Fragment {
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MessageListAdapter adapter;
    private ListView listView;
    private RongExtension extension;
    private TextView newMessageView;
    private LinearLayout moreActionBar;
    private OnMoreActionStateListener moreActionStateListener;
    private ConversationInfo openConversation;
    private MessageItemLongClickAction moreAction;
    private int newMessageCount;
    private int scrollTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        uri = getActivity().getIntent().getData();
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        listView = (ListView) root.findViewById(R.id.rc_list);
        extension = (RongExtension) root.findViewById(R.id.rc_extension);
        newMessageView = (TextView) root.findViewById(R.id.rc_new_message_count);
        moreActionBar = (LinearLayout) root.findViewById(R.id.rc_more_action_bar);
        adapter = onResolveAdapter(getActivity());
        adapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public void onReadReceiptStateClick(Message message) {
                ConversationFragment.this.onReadReceiptStateClick(message);
            }

            @Override
            public void onCheckedChanged() {
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first + visible >= total && newMessageCount > 0) {
                    newMessageCount = 0;
                    newMessageView.setVisibility(View.GONE);
                }
            }
        });
        newMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(scrollTarget);
                newMessageView.setVisibility(View.GONE);
            }
        });
        extension.setConversation(this, conversationType, targetId);
        EventBus.getDefault().register(this);

        Conversation stored = storedConversation();
        if (stored != null && stored.getDraft() != null) {
            extension.getInputEditText().setText(stored.getDraft());
        }
        int unread = stored == null ? 0 : stored.getUnreadMessageCount();
        loadMessages();
        long indexTime = getActivity().getIntent().getLongExtra("indexMessageTime", 0);
        int index = indexTime > 0 ? adapter.findPosition(indexTime) : -1;
        listView.setSelection(index >= 0 ? index : adapter.getCount() - 1);
        if (unread > 0 && RongContext.getInstance().isUnreadMessageIconEnabled()) {
            scrollTarget = Math.max(0, adapter.getCount() - unread);
            newMessageView.setText(getString(R.string.rc_unread_message_count, unread));
            newMessageView.setVisibility(View.VISIBLE);
        }
        if (conversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            getPublicServiceProfile(Conversation.PublicServiceType.of(conversationType), targetId);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        openConversation = ConversationInfo.obtain(conversationType, targetId);
        RongContext.getInstance().registerConversationInfo(openConversation);
        moreAction = new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_more)
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        return showMoreClickItem();
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        message.setChecked(true);
                        showMoreActionLayout();
                        return true;
                    }
                }).build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(moreAction);
        RongMentionManager.getInstance().attach(extension.getInputEditText());
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    /** Leaving keeps what was typed as the conversation's draft. */
    @Override
    public void onPause() {
        String typed = extension.getInputEditText().getText().toString();
        RongIMClient.getInstance().saveTextMessageDraft(conversationType, targetId, typed.isEmpty() ? null : typed, null);
        RongContext.getInstance().unregisterConversationInfo(openConversation);
        RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(moreAction);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    // ---- data ----

    private Conversation storedConversation() {
        for (Conversation conversation : RongIMClient.getInstance().getConversationList(conversationType)) {
            if (conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        return null;
    }

    /** Reads the conversation's messages from the client, oldest first. */
    private void loadMessages() {
        // This stub reads all of the conversation's stored messages in one call, with -1 asking
        // for the newest and Integer.MAX_VALUE as the count, then reverses them so the oldest is
        // first; the kit's own fragment loads history a page at a time as the list is pulled down.
        List<Message> messages = RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE);
        Collections.reverse(messages);
        adapter.setMessages(messages);
    }

    public void onEventMainThread(Event.ConversationChangeEvent event) {
        if (!event.concerns(conversationType, targetId)) {
            return;
        }
        boolean atBottom = listView.getLastVisiblePosition() >= adapter.getCount() - 1;
        loadMessages();
        if (atBottom) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        if (message.getConversationType() != conversationType || !targetId.equals(message.getTargetId())) {
            return;
        }
        if (isResumed()) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
        if (listView.getLastVisiblePosition() < adapter.getCount() - 1
                && RongContext.getInstance().isNewComingMessageIconEnabled()) {
            newMessageCount++;
            scrollTarget = adapter.getCount() - 1;
            newMessageView.setText(getString(R.string.rc_new_message_count, newMessageCount));
            newMessageView.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(Event.InfoChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    // ---- what the screen is ----

    public Uri getUri() {
        return uri;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public Handler getHandler() {
        return handler;
    }

    /** The adapter of the message list; an app may return its own subclass. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    // ---- public services ----

    /** Asks for a public service's profile (the app's provider) and shows its menu. */
    public void getPublicServiceProfile(Conversation.PublicServiceType publicServiceType, String publicServiceId) {
        PublicServiceProfile profile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, publicServiceId);
        if (profile != null) {
            updatePublicServiceMenu(profile);
        }
    }

    public void updatePublicServiceMenu(PublicServiceProfile profile) {
        extension.setPublicServiceMenu(profile.getMenu());
    }

    // ---- input ----

    /** Send was tapped: sends the text, with the mentions it holds. */
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
        if (mentionedInfo != null) {
            content.setMentionedInfo(mentionedInfo);
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null,
                (IRongCallback.ISendMessageCallback) null);
    }

    /** A group message's read count was tapped. */
    public void onReadReceiptStateClick(Message message) {
    }

    // ---- checking messages ("more") ----

    /** The actions of the bar shown while messages are checked: by default, delete. */
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new IClickActions() {
            @Override
            public Drawable obtainDrawable(Context context) {
                return ContextCompat.getDrawable(context, R.drawable.rc_ic_delete);
            }

            @Override
            public void onClick(Fragment currentFragment) {
                List<Message> checked = getCheckedMessages();
                int[] ids = new int[checked.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = checked.get(i).getMessageId();
                }
                RongIM.getInstance().deleteMessages(ids, null);
                resetMoreActionState();
            }
        });
        return actions;
    }

    /** Whether the long-press menu offers "more". */
    public boolean showMoreClickItem() {
        return true;
    }

    public void setMoreActionStateListener(OnMoreActionStateListener listener) {
        moreActionStateListener = listener;
    }

    private void showMoreActionLayout() {
        extension.collapseExtension();
        extension.setVisibility(View.GONE);
        moreActionBar.removeAllViews();
        for (final IClickActions action : getMoreClickActions()) {
            ImageView button = new ImageView(getActivity());
            button.setImageDrawable(action.obtainDrawable(getActivity()));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick(ConversationFragment.this);
                }
            });
            moreActionBar.addView(button);
        }
        moreActionBar.setVisibility(View.VISIBLE);
        adapter.setShowCheckbox(true);
        if (moreActionStateListener != null) {
            moreActionStateListener.onShownMoreActionLayout();
        }
    }

    /** Leaves checking: marks cleared, the input bar back. */
    public void resetMoreActionState() {
        if (!adapter.isShowCheckbox()) {
            return;
        }
        adapter.setShowCheckbox(false);
        moreActionBar.setVisibility(View.GONE);
        extension.setVisibility(View.VISIBLE);
        if (moreActionStateListener != null) {
            moreActionStateListener.onHiddenMoreActionLayout();
        }
    }

    /** The checked messages, oldest first. */
    public List<Message> getCheckedMessages() {
        List<Message> checked = new ArrayList<>();
        for (UIMessage message : adapter.getMessages()) {
            if (message.isChecked()) {
                checked.add(message.getMessage());
            }
        }
        return checked;
    }

    /** Back: leaves checking or closes the plugin panel first; false when there was neither. */
    public boolean onBackPressed() {
        if (adapter.isShowCheckbox()) {
            resetMoreActionState();
            return true;
        }
        if (extension.isExtensionExpanded()) {
            extension.collapseExtension();
            return true;
        }
        return false;
    }

    // ---- live location ----

    /** Live location sharing needs a map service, which is not here: it never runs. */
    public boolean isLocationSharing() {
        return false;
    }

    /** Asks whether to leave while sharing location; leaving closes the screen. */
    public void showQuitLocationSharingDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.rc_location_sharing_exit)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
