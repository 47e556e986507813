/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Says which content type a message provider draws and how its item is laid out. */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Sent messages show who has read them. */
    boolean showReadState() default false;

    boolean showPortrait() default true;

    /** Drawn across the middle, without portrait or name (notices). */
    boolean centerInHorizontal() default false;

    /** The conversation list puts the sender's name before the summary. */
    boolean showSummaryWithName() default true;

    boolean showProgress() default true;
}
