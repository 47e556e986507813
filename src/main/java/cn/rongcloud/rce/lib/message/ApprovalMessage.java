/*
 * Carries an approval card as message content. The byte constructor parses the JSON payload into
 * fields, and encode writes the same keys back. Parcelling goes through encode and the byte
 * constructor, so received and parcelled messages share one format. The tag flags make it counted
 * as unread and stored.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * An approval card sent by the approval robot: what is asked, the period it covers, its status
 * (1 waiting, 2 approved, 3 denied) and, in extra, the address of its page.
 * Payload: {"title", "content", "startTime", "endTime", "status", "extra"}.
 */
@MessageTag(value = "RCE:ApprovalMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ApprovalMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String title;
    private String content;
    private long startTime;
    private long endTime;
    private int status;
    private String extra;

    /**
     * Missing keys fall back to an empty string for the text fields and 0 for the numbers, so a
     * partial payload still builds a message.
     */
    public ApprovalMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF_8));
            title = json.optString("title");
            content = json.optString("content");
            startTime = json.optLong("startTime");
            endTime = json.optLong("endTime");
            status = json.optInt("status");
            extra = json.optString("extra");
        } catch (JSONException e) {
            // A payload that is not a JSON object leaves title and extra null and the numbers at
            // 0; only content is set, to an empty string.
            content = "";
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so text fields left null by a failed parse are left out of
            // the payload instead of being written as null.
            json.putOpt("title", title);
            json.putOpt("content", content);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("status", status);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked so encode keeps the signature of the
            // overridden method.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the encoded payload, so createFromParcel rebuilds the object
        // through the same constructor as a received message.
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApprovalMessage> CREATOR = new Creator<ApprovalMessage>() {
        @Override
        public ApprovalMessage createFromParcel(Parcel source) {
            return new ApprovalMessage(source.createByteArray());
        }

        @Override
        public ApprovalMessage[] newArray(int size) {
            return new ApprovalMessage[size];
        }
    };
}
