/*
 * Keeps the new-pin notice's payload as raw JSON text: decoded from UTF-8 on construction,
 * re-encoded by encode, and sent through a parcel as those bytes, which CREATOR hands back to the
 * byte-array constructor.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Server notice: a new pin was sent to the user. The payload is kept as its JSON text.
 */
@MessageTag(value = "RCE:PinNtfy", flag = MessageTag.NONE)
public class PinMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String json;

    public PinMessage(byte[] data) {
        // A null array yields "{}", so every instance holds some JSON text and encode always has a
        // string to convert.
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

    public static final Creator<PinMessage> CREATOR = new Creator<PinMessage>() {
        @Override
        public PinMessage createFromParcel(Parcel source) {
            return new PinMessage(source.createByteArray());
        }

        @Override
        public PinMessage[] newArray(int size) {
            return new PinMessage[size];
        }
    };
}
