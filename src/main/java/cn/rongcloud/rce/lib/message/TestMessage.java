/*
 * Holds one text field read from the JSON key "content"; encode writes it back under the same key
 * and the parcel path round-trips through those bytes. Its tag flag is ISPERSISTED rather than
 * NONE, so the library keeps it in local message storage.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * A test notice the server can send to a conversation; shown as plain centred text.
 * Payload: {"content"}.
 */
@MessageTag(value = "RCE:TestMsg", flag = MessageTag.ISPERSISTED)
public class TestMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String content;

    public TestMessage(byte[] data) {
        try {
            // optString yields "" for a missing key, so content is never null after construction
            // and encode always writes the key.
            content = new JSONObject(new String(data, UTF_8)).optString("content");
        } catch (JSONException e) {
            content = "";
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            // Rethrown unchecked since encode cannot declare JSONException.
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestMessage> CREATOR = new Creator<TestMessage>() {
        @Override
        public TestMessage createFromParcel(Parcel source) {
            return new TestMessage(source.createByteArray());
        }

        @Override
        public TestMessage[] newArray(int size) {
            return new TestMessage[size];
        }
    };
}
