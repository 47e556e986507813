/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.typingmessage;

/** One user typing in a conversation: what kind of message (object name) they compose. */
public class TypingStatus {
    private final String typingContentType;

    public TypingStatus(String typingContentType) {
        this.typingContentType = typingContentType;
    }

    public String getTypingContentType() {
        return typingContentType;
    }
}
