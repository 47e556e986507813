/*
 * Wraps the deletion notice's payload as its decoded text without parsing; encode returns the
 * text's UTF-8 bytes, and the parcel path writes those bytes and feeds them back to the byte-array
 * constructor.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Server notice: a pin was deleted. The payload is kept as its JSON text.
 */
@MessageTag(value = "RCE:PinDeletedNtfy", flag = MessageTag.NONE)
public class PinDeletedMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String json;

    public PinDeletedMessage(byte[] data) {
        // Missing payloads are normalised to "{}" here.
        json = data == null ? "{}" : new String(data, UTF_8);
    }

    @Override
    public byte[] encode() {
        // Builds a new array on each call; byte sequences that were not valid UTF-8 on input were
        // replaced while decoding, so the output can differ from what was received.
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

    public static final Creator<PinDeletedMessage> CREATOR = new Creator<PinDeletedMessage>() {
        @Override
        public PinDeletedMessage createFromParcel(Parcel source) {
            return new PinDeletedMessage(source.createByteArray());
        }

        @Override
        public PinDeletedMessage[] newArray(int size) {
            return new PinDeletedMessage[size];
        }
    };
}
