/*
 * Customizes the kit's conversation fragment. It keeps the root layout and the input extension,
 * installs a custom message adapter and paints a watermark background for private and group chats
 * when the feature is on. Callers can hide the extension, drop or swap input plugins and adjust
 * the adapter's member count. Sending is overridden so that pending mentions are attached to text
 * messages. The fragment registers as a group action observer when its view is created and
 * unregisters in onDestroy. A dismissal of the open group either blocks the user with a dialog or
 * refreshes or closes the screen, depending on the group type.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.ui.chat.provider.RceMessageListAdapter;
import cn.rongcloud.rce.ui.forward.ForwardClickActions;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.PromptDialog;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.TextMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChatFragment extends ConversationFragment implements GroupTask.GroupActionObserver {

    /**
     * This is the root view returned by the superclass, cast to RelativeLayout. Background changes
     * and the watermark are applied to it.
     */
    private RelativeLayout containerView;

    /**
     * This is looked up inside containerView, so it is null until onCreateView has run. Most
     * methods below depend on it.
     */
    private RongExtension extension;

    private RceMessageListAdapter rceAdapter;

    private Conversation.ConversationType conversationType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        containerView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        extension = (RongExtension) containerView.findViewById(R.id.rc_extension);
        // The observer stays registered until onDestroy, so onDismissed can still arrive after the
        // view is gone.
        GroupTask.getInstance().addGroupActionObserver(this);
        setMessageListWaterMark();
        return containerView;
    }

    private void setMessageListWaterMark() {
        //水印
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            // The type comes from the last path segment of the fragment's uri, upper-cased with
            // Locale.US so valueOf matches the constant names on any device locale, e.g. "group"
            // becomes GROUP. A segment with no matching constant makes valueOf throw. This field
            // is assigned only when the watermark feature is enabled.
            conversationType = Conversation.ConversationType.valueOf(getUri().getLastPathSegment().toUpperCase(Locale.US));
            if (conversationType.equals(Conversation.ConversationType.PRIVATE) || conversationType.equals(Conversation.ConversationType.GROUP)) {
                WaterMark waterMark = new WaterMark.Builder(getActivity())
                        .setContentColor(getActivity().getResources().getColor(cn.rongcloud.rce.R.color.rce_conversation_water_mark_content))
                        .setBackGroudColor(getActivity().getResources().getColor(cn.rongcloud.rce.R.color.rce_conversation_water_mark_bg)).build();

                containerView.setBackground(waterMark.getBitmapDrawable());
            }
        }
    }

    public void hideExtension() {
        extension.setVisibility(View.GONE);
    }

    /**
     * A plugin is removed when its class's canonical name equals that of one of the given classes.
     * The match is exact, so subclasses are not removed. The iterator's remove is used so the list
     * can be edited while it is walked.
     */
    public void removePlugins(Class<? extends IPluginModule>... pluginClasses) {
        List<IPluginModule> pluginModules = extension.getPluginModules();
        Iterator<IPluginModule> iterator = pluginModules.iterator();
        while (iterator.hasNext()) {
            IPluginModule module = iterator.next();
            for (Class<? extends IPluginModule> pluginClass : pluginClasses) {
                if (module.getClass().getCanonicalName().equals(pluginClass.getCanonicalName())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Only the first CombineLocationPlugin is replaced, at the same index, so the plugin order is
     * kept. Nothing changes if none is present.
     */
    public void addDefautLocationPlugin() {
        List<IPluginModule> pluginModules = extension.getPluginModules();
        for (int i = 0; i < pluginModules.size(); i++) {
            if (pluginModules.get(i) instanceof CombineLocationPlugin) {
                pluginModules.remove(i);
                pluginModules.add(i, new DefaultLocationPlugin());
                break;
            }
        }
    }

    /**
     * 创建消息列表所用的 adapter
     *
     * @param context 當前 Context.
     * @return 傳回自定義的 adapter
     */
    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // The adapter is kept in rceAdapter so that setMemberCount can reach it later.
        rceAdapter = new RceMessageListAdapter(context);
        return rceAdapter;
    }

    @Override
    public void getPublicServiceProfile(final Conversation.PublicServiceType publicServiceType, final String publicServiceId) {
        // On success the menu is updated only for a non-null profile. The extension is hidden
        // whenever the service reports it as disabled, even if the profile was null.
        PublicServiceTask.getInstance().getPublicServiceProfile(publicServiceType, publicServiceId, new SimpleResultCallback<PublicServiceProfile>() {

            @Override
            public void onSuccessOnUiThread(PublicServiceProfile publicServiceProfile) {
                if (publicServiceProfile != null) {
                    updatePublicServiceMenu(publicServiceProfile);
                }
                if (!PublicServiceTask.getInstance().isExtensionEnable(publicServiceId)) {
                    hideExtension();
                }
            }
        });
    }

    public void setMemberCount(int memberCount) {
        // This requires onResolveAdapter to have run first, because rceAdapter is null until then.
        rceAdapter.setMemberCount(memberCount);
    }

    @SuppressWarnings("deprecation")
    public void setBackground(Drawable drawable) {
        // Before API 16 only the deprecated setBackgroundDrawable exists, hence the version split.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            containerView.setBackground(drawable);
        } else {
            containerView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = super.getMoreClickActions();
        // The forward action is inserted at index 0, so it appears before the default actions.
        actions.add(0, new ForwardClickActions());
        return actions;
    }

    @Override
    public boolean showMoreClickItem() {
        // Both public service types get no extra long-press items, and every other type does.
        if (getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) ||
                getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onReadReceiptStateClick(Message message) {
        // Only group messages open the read receipt detail screen. Taps on other conversation
        // types are ignored.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent(getActivity(), ReadReceiptDetailActivity.class);
            intent.putExtra(Const.MESSAGE, message);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSendToggleClick(View v, String text) {

        // Null, empty and whitespace-only input is rejected, but the untrimmed original text is
        // what gets sent.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            TextMessage textMessage = TextMessage.obtain(text);
            // A user id list containing "ALL" marks the whole group as mentioned, e.g. ["ALL",
            // "u1"] gives ALL. Any other non-null list gives PART.
            MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
            if (mentionedInfo != null) {
                if (mentionedInfo.getMentionedUserIdList().contains("ALL")) {
                    mentionedInfo.setType(MentionedInfo.MentionedType.ALL);
                } else {
                    mentionedInfo.setType(MentionedInfo.MentionedType.PART);
                }
                textMessage.setMentionedInfo(mentionedInfo);
            }
            Message message = Message.obtain(getTargetId(), getConversationType(), textMessage);
            // The message is sent with null push content, null push data and a null callback, so
            // no send result is handled here.
            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        }else{
            RceLog.w("ChatFragment", "text is null");
        }
    }

    public void collapseExtension(){
        if(extension != null){
            extension.collapseExtension();
        }
    }

    @Override
    public void onDismissed(final GroupNotifyMessage message) {
        // Work is skipped if the fragment is detached. Otherwise the UI work is posted to the
        // fragment's handler, and it proceeds only when the dismissed group is the one this
        // fragment's extension is showing.
        if (!isDetached()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    String targetId = extension.getTargetId();
                    if (targetId!= null && targetId.equals(message.getGroupId())) {

                        // For a non-custom group, a dialog that cannot be cancelled or dismissed
                        // tells the user the group is gone, and its positive button closes the
                        // activity. The input text is also cleared.
                        if(message.getGroupType()!= GroupInfo.GroupType.CUSTOM) {
                            PromptDialog promptDialog = PromptDialog.newInstance(getActivity(), getString(cn.rongcloud.rce.R.string.rce_group_dismissed_dialog));
                            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {

                                @Override
                                public void onPositiveButtonClicked() {
                                    getActivity().finish();
                                }

                                @Override
                                public void onNegativeButtonClicked() {
                                }
                            });
                            promptDialog.disableCancel();
                            promptDialog.setCancelable(false);
                            promptDialog.show();
                            if (getActivity() instanceof ChatActivity) {
                                ((ChatActivity) getActivity()).clearEditText();
                            }
                        }else{
                            if(getActivity() instanceof ChatActivity){
                                ((ChatActivity) getActivity()).clearEditText();
                                // For a custom group, fresh group info decides the outcome. If
                                // someone other than the current user manages it, an update event
                                // is posted. If the info is null or the current user is the
                                // manager, the activity closes.
                                GroupTask.getInstance().getGroupInfo(message.getGroupId(), new SimpleResultCallback<GroupInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                        if(groupInfo != null && !groupInfo.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId())){
                                            EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(groupInfo));
                                        }else if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This balances the registration in onCreateView, so the task stops calling back into this
        // fragment.
        GroupTask.getInstance().removeGroupActionObserver(this);
    }

    public EditText getInputEditText(){
        // This depends on the extension, so it is valid only after onCreateView.
        return extension.getInputEditText();
    }
}
