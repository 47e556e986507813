/*
 * Carries one comment on a pin: its own uid, the pin it belongs to, who wrote it, an optional
 * parent comment, the text and the time. Gson maps the snake_case keys onto these fields, and
 * setters let the same fields be filled by hand.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a pin (POST/GET /pins/{uid}/comments, t_pin_comment).
 */
public class PinCommentInfo {
    private String uid;
    @SerializedName("pin_uid")
    private String pinUid;
    /**
     * The JSON key user_id lands in publisherUid, so the key and the field name differ.
     */
    @SerializedName("user_id")
    private String publisherUid;
    /**
     * parentUid starts as an empty string, so a comment whose JSON has no parent_comment_id reads
     * as "" rather than null.
     */
    @SerializedName("parent_comment_id")
    private String parentUid = "";
    private String content;
    /**
     * The JSON key create_dt becomes commentTime; it is a primitive long, so it stays 0 when
     * absent.
     */
    @SerializedName("create_dt")
    private long commentTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPinUid() {
        return pinUid;
    }

    public void setPinUid(String pinUid) {
        this.pinUid = pinUid;
    }

    public String getPublisherUid() {
        return publisherUid;
    }

    public void setPublisherUid(String publisherUid) {
        this.publisherUid = publisherUid;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }
}
