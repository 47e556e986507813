/*
 * Keeps the comment-read notice's payload as an unparsed string; encode gives back its UTF-8
 * bytes, and writeToParcel and CREATOR pass those bytes through a parcel and into the byte-array
 * constructor again.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Server notice: the comments of a pin were read. The payload is kept as its JSON text.
 */
@MessageTag(value = "RCE:PinCommentReadNtfy", flag = MessageTag.NONE)
public class PinCommentReadMessage extends MessageContent {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Held as text rather than parsed fields, so keys this class does not know are kept and
     * written back unchanged.
     */
    private final String json;

    public PinCommentReadMessage(byte[] data) {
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

    public static final Creator<PinCommentReadMessage> CREATOR = new Creator<PinCommentReadMessage>() {
        @Override
        public PinCommentReadMessage createFromParcel(Parcel source) {
            // Rebuilds through the public constructor, so a null array read from the parcel also
            // ends up as "{}".
            return new PinCommentReadMessage(source.createByteArray());
        }

        @Override
        public PinCommentReadMessage[] newArray(int size) {
            return new PinCommentReadMessage[size];
        }
    };
}
