/*
 * Holds the account-disabled command as its raw JSON text without reading any field. encode gives
 * back that text as UTF-8 bytes, and parcelling goes through encode and the byte constructor. Its
 * NONE tag flag leaves it neither counted as unread nor stored.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Server command: the account was disabled; the user is logged out. The payload is kept as its JSON text.
 */
@MessageTag(value = "RCE:InactiveCmd", flag = MessageTag.NONE)
public class InactiveCommandMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String json;

    public InactiveCommandMessage(byte[] data) {
        // Null bytes, which createByteArray can return, become an empty JSON object, so encode
        // never works on null.
        json = data == null ? "{}" : new String(data, UTF_8);
    }

    @Override
    public byte[] encode() {
        // Bytes that were not valid UTF-8 were replaced during decoding in the constructor, so the
        // result can differ from the bytes received.
        return json.getBytes(UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InactiveCommandMessage> CREATOR = new Creator<InactiveCommandMessage>() {
        @Override
        public InactiveCommandMessage createFromParcel(Parcel source) {
            return new InactiveCommandMessage(source.createByteArray());
        }

        @Override
        public InactiveCommandMessage[] newArray(int size) {
            return new InactiveCommandMessage[size];
        }
    };
}
