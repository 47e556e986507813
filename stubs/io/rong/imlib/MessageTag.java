/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a message content type on the wire (its object name) and says how a receiver keeps it:
 * flags are bits, {@link #ISPERSISTED} stores it in the conversation, {@link #ISCOUNTED} also
 * counts it as unread, {@link #STATUS} and {@link #NONE} only hand it to the listeners.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 2;
    int STATUS = 16;

    String value();

    int flag() default ISPERSISTED;
}
