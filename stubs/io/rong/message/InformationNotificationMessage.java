/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

/** A line of information shown in the middle of a conversation. */
@MessageTag(value = "RC:InfoNtf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends NotificationMessage {
    private String message;

    public InformationNotificationMessage(String message) {
        this.message = message;
    }

    public InformationNotificationMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        message = JsonCodec.string(json, "message");
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "message", message);
        return JsonCodec.bytes(json);
    }

    public static final Creator<InformationNotificationMessage> CREATOR =
            new BytesCreator<>(InformationNotificationMessage.class);
}
