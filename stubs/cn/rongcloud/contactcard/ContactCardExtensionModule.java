/* Stand-in for the IM SDK's contact-card module (in-process replacement written from this tree's callers). */
package cn.rongcloud.contactcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact cards: a plugin lets the app pick a contact (its picker returns the UserInfo in the
 * extra "contact"), the app's info provider names it, and the card is sent to the conversation.
 */
public class ContactCardExtensionModule implements IExtensionModule {
    private final IContactCardSelectListProvider selectListProvider;
    private final IContactCardInfoProvider infoProvider;
    private final IContactCardClickListener clickListener;

    public ContactCardExtensionModule(IContactCardSelectListProvider selectListProvider,
                                      IContactCardInfoProvider infoProvider, IContactCardClickListener clickListener) {
        this.selectListProvider = selectListProvider;
        this.infoProvider = infoProvider;
        this.clickListener = clickListener;
    }

    @Override
    public void onInit(String appKey) {
        RongIM.registerMessageType(ContactMessage.class);
        RongContext.getInstance().registerMessageTemplate(new ContactMessageItemProvider(clickListener));
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE || conversationType == Conversation.ConversationType.GROUP) {
            plugins.add(new ContactCardPlugin());
        }
        return plugins;
    }

    class ContactCardPlugin implements IPluginModule {
        private static final int REQUEST_CONTACT = 55;
        private RongExtension extension;

        @Override
        public Drawable obtainDrawable(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.rc_ic_plugin_contact);
        }

        @Override
        public String obtainTitle(Context context) {
            return context.getString(R.string.rc_plugin_contact);
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
            this.extension = extension;
            if (selectListProvider != null) {
                selectListProvider.onContactPluginClick(REQUEST_CONTACT, currentFragment, extension, this);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null || extension == null || infoProvider == null) {
                return;
            }
            UserInfo picked = data.getParcelableExtra("contact");
            if (picked == null) {
                return;
            }
            final Conversation.ConversationType type = extension.getConversationType();
            final String targetId = extension.getTargetId();
            String portrait = picked.getPortraitUri() == null ? null : picked.getPortraitUri().toString();
            infoProvider.getContactAppointedInfoProvider(picked.getUserId(), picked.getName(), portrait,
                    new IContactCardInfoProvider.IContactCardInfoCallback() {
                        @Override
                        public void getContactCardInfoCallback(List<? extends UserInfo> list) {
                            if (list == null || list.isEmpty()) {
                                return;
                            }
                            UserInfo contact = list.get(0);
                            String me = RongIM.getInstance().getCurrentUserId();
                            UserInfo myInfo = RongUserInfoManager.getInstance().getUserInfo(me);
                            ContactMessage card = ContactMessage.obtain(contact.getUserId(), contact.getName(),
                                    contact.getPortraitUri() == null ? null : contact.getPortraitUri().toString(),
                                    me, myInfo == null ? null : myInfo.getName(), null);
                            RongIM.getInstance().sendMessage(Message.obtain(targetId, type, card), null, null,
                                    (io.rong.imlib.IRongCallback.ISendMessageCallback) null);
                        }
                    });
        }
    }
}
