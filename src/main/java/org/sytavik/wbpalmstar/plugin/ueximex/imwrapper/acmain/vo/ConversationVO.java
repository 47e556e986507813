package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo;

/**
 * A conversation as a page names it: its type as the JS call gives it ("private", "group", ...),
 * the target id and the title to show.
 */
public class ConversationVO {
    private String conversationType;
    private String targetId;
    private String conversationTitle;

    public ConversationVO(String conversationType, String targetId, String conversationTitle) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
    }

    public String getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }
}
