/*
 * Extends SelectedContactInfo with its own storage for conversation type and default icon: each
 * override reads or writes a field of this class and never calls the superclass version, so values
 * set here live only in this subclass.
 */
package cn.rongcloud.rce.ui.forward;

import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.imlib.model.Conversation;

public class ForwardContactInfo extends SelectedContactInfo{
    private int defaultIcon;
    private Conversation.ConversationType conversationType;

    @Override
    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public int getDefaultIcon() {
        return defaultIcon;
    }

    @Override
    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}
