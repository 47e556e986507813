/*
 * Wraps a push notification whose body is kept as the raw decoded string, with no fields extracted
 * up front. The bytes are turned into messageStr once at construction, encode() turns the string
 * back into bytes, and the Parcel path carries the same string. Callers who want structure call
 * getMessageJsonObj, which parses the string again on every call.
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
 * Registered under the "AC:PushNtf" tag with the persisted flag, so this content class handles
 * payloads carrying that tag.
 */
@MessageTag(value = ACPushNtfMessage.MESSAGE_TAG, flag = MessageTag.ISPERSISTED)
public class ACPushNtfMessage extends MessageContent {
    public static final String MESSAGE_TAG = "AC:PushNtf";
    private static final String TAG = "ACPushNtfMessage";

    /**
     * The whole payload as text; null if the UTF-8 decode failed, since the catch below leaves
     * jsonStr unset.
     */
    private String messageStr;

    public String getMessageStr() {
        return messageStr;
    }

    /**
     * Builds a new JSONObject from messageStr on each call rather than caching one, and returns
     * null after logging when the text is not valid JSON.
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

    public ACPushNtfMessage(byte[] data) {
        super(data);

        // Stays null if the charset is rejected; the empty catch means messageStr then becomes
        // null.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        messageStr = jsonStr;
    }

    @Override
    public byte[] encode() {
        // A null messageStr encodes to an empty byte array instead of failing.
        return messageStr == null ? "".getBytes() : messageStr.toString().getBytes();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageStr);
    }

    /**
     * Reads back only the single string written by writeToParcel, so the two methods must stay in
     * step if fields are added.
     */
    protected ACPushNtfMessage(Parcel in) {
        messageStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<ACPushNtfMessage> CREATOR = new Parcelable.Creator<ACPushNtfMessage>() {
        @Override
        public ACPushNtfMessage createFromParcel(Parcel source) {
            return new ACPushNtfMessage(source);
        }

        @Override
        public ACPushNtfMessage[] newArray(int size) {
            return new ACPushNtfMessage[size];
        }
    };
}
