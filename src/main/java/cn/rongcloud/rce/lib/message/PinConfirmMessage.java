/*
 * Stores the confirmation notice's payload as the decoded JSON text, encodes it back to UTF-8
 * bytes on demand, and moves it through a parcel as that byte array.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Server notice: a receiver confirmed a pin. The payload is kept as its JSON text.
 */
@MessageTag(value = "RCE:PinConfirmNtfy", flag = MessageTag.NONE)
public class PinConfirmMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String json;

    public PinConfirmMessage(byte[] data) {
        // Null input is replaced by "{}", so the field is never null and encode cannot fail on it.
        json = data == null ? "{}" : new String(data, UTF_8);
    }

    @Override
    public byte[] encode() {
        return json.getBytes(UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the UTF-8 bytes of the text, which createFromParcel reads back with
        // createByteArray; the write and the read must stay paired.
        dest.writeByteArray(encode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PinConfirmMessage> CREATOR = new Creator<PinConfirmMessage>() {
        @Override
        public PinConfirmMessage createFromParcel(Parcel source) {
            return new PinConfirmMessage(source.createByteArray());
        }

        @Override
        public PinConfirmMessage[] newArray(int size) {
            return new PinConfirmMessage[size];
        }
    };
}
