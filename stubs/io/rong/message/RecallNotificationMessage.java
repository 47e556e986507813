/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

/** Says that a message (named by its uid) was taken back by its sender. */
@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends NotificationMessage {
    private final String operatorId;
    private final long recallTime;
    private final String originalObjectName;
    private final String originalMessageUId;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName,
                                     String originalMessageUId) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.originalMessageUId = originalMessageUId;
    }

    public RecallNotificationMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        operatorId = JsonCodec.string(json, "operatorId");
        recallTime = json.optLong("recallTime");
        originalObjectName = JsonCodec.string(json, "originalObjectName");
        originalMessageUId = JsonCodec.string(json, "messageUId");
    }

    public String getOperatorId() {
        return operatorId;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    public String getOriginalMessageUId() {
        return originalMessageUId;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "operatorId", operatorId);
        JsonCodec.put(json, "recallTime", recallTime);
        JsonCodec.put(json, "originalObjectName", originalObjectName);
        JsonCodec.put(json, "messageUId", originalMessageUId);
        return JsonCodec.bytes(json);
    }

    public static final Creator<RecallNotificationMessage> CREATOR =
            new BytesCreator<>(RecallNotificationMessage.class);
}
