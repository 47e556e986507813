/*
 * Carries a feed notification as the raw decoded payload string, with the same flow as the push
 * notice: the bytes are decoded once, encode() turns the string back into bytes, and parcelling
 * writes the single string. getMessageJsonObj parses that string again on each call and returns
 * null when it is not valid JSON. The tag flags mark it as both counted and persisted.
 */
package cn.rongcloud.rce.lib.custom.appcan.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the push notice, the counted flag is added alongside the persisted one.
 */
@MessageTag(value = MomentsNtfMessage.MESSAGE_TAG, flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MomentsNtfMessage extends MessageContent {
    public static final String MESSAGE_TAG = "AC:FeedNtf";
    private static final String TAG = "MomentsNtfMessage";

    /**
     * Null when the UTF-8 decode in the byte constructor fails.
     */
    private String messageStr;

    public String getMessageStr() {
        return messageStr;
    }

    /**
     * Logs and returns null on malformed text; no parsed object is cached between calls.
     */
    public JSONObject getMessageJsonObj(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(messageStr);
        } catch (JSONException e) {
            RceLog.e(TAG,"JSONException",e);
        }
        return jsonObject;
    }

    public MomentsNtfMessage(byte[] data) {
        super(data);

        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        messageStr = jsonStr;
    }

    @Override
    public byte[] encode() {
        // A null messageStr becomes an empty byte array.
        return messageStr == null ? "".getBytes() : messageStr.toString().getBytes();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageStr);
    }

    /**
     * Restores only messageStr, matching the single writeString in writeToParcel.
     */
    protected MomentsNtfMessage(Parcel in) {
        messageStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MomentsNtfMessage> CREATOR = new Parcelable.Creator<MomentsNtfMessage>() {
        @Override
        public MomentsNtfMessage createFromParcel(Parcel source) {
            return new MomentsNtfMessage(source);
        }

        @Override
        public MomentsNtfMessage[] newArray(int size) {
            return new MomentsNtfMessage[size];
        }
    };
}
