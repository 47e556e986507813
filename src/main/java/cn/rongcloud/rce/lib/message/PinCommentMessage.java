/*
 * Carries the pin-comment notice's payload as text without parsing it: the constructor decodes the
 * bytes as UTF-8, encode turns that text back into UTF-8 bytes, and the parcel path writes those
 * bytes and rebuilds the message through the byte-array constructor.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Server notice: a pin got a comment. The payload is kept as its JSON text.
 */
@MessageTag(value = "RCE:PinCommentNtfy", flag = MessageTag.NONE)
public class PinCommentMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String json;

    public PinCommentMessage(byte[] data) {
        // A null payload becomes the empty JSON object, so encode never meets a null string and
        // returns the two bytes of "{}".
        json = data == null ? "{}" : new String(data, UTF_8);
    }

    @Override
    public byte[] encode() {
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

    public static final Creator<PinCommentMessage> CREATOR = new Creator<PinCommentMessage>() {
        @Override
        public PinCommentMessage createFromParcel(Parcel source) {
            return new PinCommentMessage(source.createByteArray());
        }

        @Override
        public PinCommentMessage[] newArray(int size) {
            return new PinCommentMessage[size];
        }
    };
}
