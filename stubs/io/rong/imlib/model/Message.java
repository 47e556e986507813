/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageCodec;

/** One message of a conversation: its content plus id, direction, sender, times and states. */
public class Message implements Parcelable {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ, CANCELED
    }

    /** Receiver-side flags of a message, as bits: read (1), listened (2), downloaded (4). */
    public static class ReceivedStatus {
        /**
         * Only the read bit has a getter in this stub: setListened sets bit 2, but nothing here
         * reads it back. The SDK's ReceivedStatus also reports listened, downloaded and other
         * bits.
         */
        private static final int READ = 1;
        private static final int LISTENED = 2;
        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        public boolean isRead() {
            return (flag & READ) != 0;
        }

        public void setRead() {
            flag |= READ;
        }

        public void setListened() {
            flag |= LISTENED;
        }
    }

    private int messageId;
    private String uId;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageDirection messageDirection;
    private SentStatus sentStatus;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private long sentTime;
    private long receivedTime;
    private String objectName;
    private MessageContent content;
    private ReadReceiptInfo readReceiptInfo;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /** Id shared by the sender's and the receivers' copies of one message. */
    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getObjectName() {
        if (objectName == null && content != null) {
            return MessageCodec.objectNameOf(content);
        }
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public ReadReceiptInfo getReadReceiptInfo() {
        return readReceiptInfo;
    }

    public void setReadReceiptInfo(ReadReceiptInfo readReceiptInfo) {
        this.readReceiptInfo = readReceiptInfo;
    }

    /** A copy with the same fields (the content object is shared), as a store hands out. */
    public Message copy() {
        Message copy = new Message();
        copy.messageId = messageId;
        copy.uId = uId;
        copy.conversationType = conversationType;
        copy.targetId = targetId;
        copy.senderUserId = senderUserId;
        copy.messageDirection = messageDirection;
        copy.sentStatus = sentStatus;
        copy.receivedStatus = new ReceivedStatus(receivedStatus.getFlag());
        copy.sentTime = sentTime;
        copy.receivedTime = receivedTime;
        copy.objectName = objectName;
        copy.content = content;
        copy.readReceiptInfo = readReceiptInfo;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(messageId);
        dest.writeString(uId);
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeString(messageDirection == null ? null : messageDirection.name());
        dest.writeString(sentStatus == null ? null : sentStatus.name());
        dest.writeInt(receivedStatus.getFlag());
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeString(getObjectName());
        dest.writeByteArray(content == null ? null : content.encodeForParcel());
        dest.writeSerializable(readReceiptInfo == null ? null : readReceiptInfo.getRespondUserIdList());
    }

    @SuppressWarnings("unchecked")
    protected Message(Parcel in) {
        messageId = in.readInt();
        uId = in.readString();
        String type = in.readString();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
        targetId = in.readString();
        senderUserId = in.readString();
        String direction = in.readString();
        messageDirection = direction == null ? null : MessageDirection.valueOf(direction);
        String status = in.readString();
        sentStatus = status == null ? null : SentStatus.valueOf(status);
        receivedStatus = new ReceivedStatus(in.readInt());
        sentTime = in.readLong();
        receivedTime = in.readLong();
        objectName = in.readString();
        byte[] data = in.createByteArray();
        content = data == null ? null : MessageCodec.decode(objectName, data);
        java.util.HashMap<String, Long> readers = (java.util.HashMap<String, Long>) in.readSerializable();
        if (readers != null) {
            readReceiptInfo = new ReadReceiptInfo();
            readReceiptInfo.getRespondUserIdList().putAll(readers);
        }
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
