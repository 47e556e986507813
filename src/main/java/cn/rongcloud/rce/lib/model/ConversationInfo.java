package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's settings of one conversation (top, do not disturb, background), as the app server
 * keeps them (GET /conversation/{userId}); flags travel as 0/1 like in the requests that set them.
 */
public class ConversationInfo {
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("conversation_type")
    private int conversationType;
    @SerializedName("top")
    private int top;
    @SerializedName("not_disturb")
    private int mute;
    @SerializedName("background_url")
    private String background;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public boolean isTop() {
        return top == 1;
    }

    public void setTop(boolean top) {
        this.top = top ? 1 : 0;
    }

    public boolean isMute() {
        return mute == 1;
    }

    public void setMute(boolean mute) {
        this.mute = mute ? 1 : 0;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
