/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Events the kit posts on its bus (io.rong.eventbus.EventBus). */
public class Event {

    /** A message arrived for the connected user; left = how many of its batch follow. */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** Another user took back a message the connected user had received. */
    public static class RemoteMessageRecallEvent {
    }

    /** The stored state of a conversation changed (a null type: any conversation may have). */
    public static class ConversationChangeEvent {
        private final Conversation.ConversationType type;
        private final String targetId;

        public ConversationChangeEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        /** True when the change may concern this conversation. */
        public boolean concerns(Conversation.ConversationType type, String targetId) {
            return this.type == null || (this.type == type && this.targetId != null && this.targetId.equals(targetId));
        }
    }

    /** User, group or member names and portraits changed in the cache. */
    public static class InfoChangeEvent {
    }
}
