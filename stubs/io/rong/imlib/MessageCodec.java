/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.UnknownMessage;
import io.rong.message.VoiceMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of message types by object name ({@link MessageTag#value()}): a content goes out
 * as its object name and its {@link MessageContent#encode()} bytes and comes back through the
 * registered class's (byte[]) constructor.
 */
public final class MessageCodec {
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();

    static {
        register(TextMessage.class);
        register(ImageMessage.class);
        register(FileMessage.class);
        register(VoiceMessage.class);
        register(LocationMessage.class);
        register(SightMessage.class);
        register(RichContentMessage.class);
        register(PublicServiceRichContentMessage.class);
        register(PublicServiceMultiRichContentMessage.class);
        register(RecallNotificationMessage.class);
        register(InformationNotificationMessage.class);
    }

    private MessageCodec() {
    }

    public static void register(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        TYPES.put(tag.value(), type);
    }

    public static String objectNameOf(MessageContent content) {
        if (content instanceof UnknownMessage) {
            return ((UnknownMessage) content).getObjectName();
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    /** The tag's flag of a registered type; unknown types are kept but not counted. */
    public static int flagOf(String objectName) {
        Class<? extends MessageContent> type = objectName == null ? null : TYPES.get(objectName);
        return type == null ? MessageTag.ISPERSISTED : type.getAnnotation(MessageTag.class).flag();
    }

    public static boolean isPersisted(String objectName) {
        return (flagOf(objectName) & (MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)) != 0;
    }

    public static boolean isCounted(String objectName) {
        return (flagOf(objectName) & MessageTag.ISCOUNTED) != 0;
    }

    /** Rebuilds a content from its bytes; a type nobody registered stays an UnknownMessage. */
    public static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : TYPES.get(objectName);
        if (type == null) {
            return new UnknownMessage(objectName, data);
        }
        try {
            java.lang.reflect.Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (Exception e) {
            throw new IllegalStateException("cannot decode " + objectName, e);
        }
    }
}
