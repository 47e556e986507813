/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

/** A line of information shown in the middle of a conversation. */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends NotificationMessage {
    private String message;
    private String extra;

    public InformationNotificationMessage(String message) {
        this.message = message;
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        message = JsonCodec.string(json, "message");
        extra = JsonCodec.string(json, "extra");
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "message", message);
        JsonCodec.put(json, "extra", extra);
        return JsonCodec.bytes(json);
    }

    public static final Creator<InformationNotificationMessage> CREATOR =
            new BytesCreator<>(InformationNotificationMessage.class);
}
