/*
 * Holds one pin as Gson reads it from JSON: ids, title, type and content, several timestamps,
 * delivery flags, and counts of comments, attachments and unconfirmed receivers. Each annotated
 * field maps a snake_case key onto a camelCase field, so field names can change freely but the
 * annotation values cannot. The four attachment fields are transient: Gson skips them in both
 * directions, and the class exposes only getters for them. Accessors copy values in and out with
 * no checks or conversions.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A pin (a message that receivers confirm), from the /pins calls and the t_pin_* tables. The attachment fields and receiver ids describe a pin to create.
 */
public class PinMessageInfo {
    /**
     * uid has no SerializedName, so its JSON key is uid. Its setter is named setId.
     */
    private String uid;
    @SerializedName("creator_uid")
    private String creatorId;
    private String title;
    /**
     * type is kept as a raw int; this class does not map it to named kinds.
     */
    private int type;
    private String content;
    /**
     * All timestamps are primitive longs, so any key missing from the JSON leaves its field at 0.
     */
    @SerializedName("create_dt")
    private long createTime;
    @SerializedName("send_dt")
    private long sendTime;
    @SerializedName("confirm_dt")
    private long confirmTime;
    /**
     * sort_dt has a getter but no setter, so within this class it is filled only by
     * deserialization.
     */
    @SerializedName("sort_dt")
    private long sortTime;
    /**
     * delayed and delaySendTime are stored separately; nothing here ties a true delayed flag to a
     * non-zero delayed_send_dt.
     */
    private boolean delayed;
    private boolean confirmed;
    @SerializedName("delayed_send_dt")
    private long delaySendTime;
    @SerializedName("send_sms")
    private boolean needSendSms;
    /**
     * The counts are plain ints taken as sent. Nothing here keeps unreadCommentCount at or below
     * commentCount.
     */
    @SerializedName("un_read_comment_count")
    private int unreadCommentCount;
    @SerializedName("comment_count")
    private int commentCount;
    @SerializedName("attachment_count")
    private int attachmentCount;
    @SerializedName("un_confirm_count")
    private int unconfirmCount;
    /**
     * receiver_ids maps to receiptIdList. The setter stores the given list itself, so later
     * changes to that list show through the getter and in any serialized output.
     */
    @SerializedName("receiver_ids")
    private List<String> receiptIdList;
    /**
     * Gson excludes transient fields, so these stay null or 0 after deserialization. With no
     * setters here, they change only if assigned from inside this class.
     */
    private transient String attachmentName;
    private transient String attachmentType;
    private transient String attachmentUrl;
    private transient long attachmentSize;

    public String getUid() {
        return uid;
    }

    public void setId(String uid) {
        this.uid = uid;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(long confirmTime) {
        this.confirmTime = confirmTime;
    }

    public long getSortTime() {
        return sortTime;
    }

    public boolean getDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public long getDelaySendTime() {
        return delaySendTime;
    }

    public void setDelaySendTime(long delaySendTime) {
        this.delaySendTime = delaySendTime;
    }

    public boolean getNeedSendSms() {
        return needSendSms;
    }

    public void setNeedSendSms(boolean needSendSms) {
        this.needSendSms = needSendSms;
    }

    public int getUnreadCommentCount() {
        return unreadCommentCount;
    }

    public void setUnreadCommentCount(int unreadCommentCount) {
        this.unreadCommentCount = unreadCommentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public int getUnconfirmCount() {
        return unconfirmCount;
    }

    public void setUnconfirmCount(int unconfirmCount) {
        this.unconfirmCount = unconfirmCount;
    }

    public List<String> getReceiptIdList() {
        return receiptIdList;
    }

    public void setReceiptIdList(List<String> receiptIdList) {
        this.receiptIdList = receiptIdList;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public long getAttachmentSize() {
        return attachmentSize;
    }
}
