/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/** Base of the notices shown in a conversation (not said by anyone). */
public abstract class NotificationMessage extends MessageContent {
    protected NotificationMessage() {
    }
}
