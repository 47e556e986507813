/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    /** "@" was typed in a group's input; true = the app picks the member itself. */
    boolean onMentionedInput(Conversation.ConversationType type, String targetId);
}
