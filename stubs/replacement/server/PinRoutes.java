/*
 * Part of the replacement servers (ReplacementServer), the stand-in for the RCE app server: the
 * PIN messages (/pins, as lib.PinTask calls them) over the ServerStore.
 */
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.UnknownMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A PIN goes from its creator to receivers, each of whom confirms it; everyone on it may comment.
 * A delayed PIN reaches the receivers at its send time and may be cancelled until then. Each
 * user's unread comments are the others' comments on a PIN since the user last read its comments.
 * Receivers hear of a new PIN, the creator of a confirmation and the others of a comment through
 * IM notifications (RCE:PinNtfy, RCE:PinConfirmNtfy, RCE:PinCommentNtfy).
 */
final class PinRoutes {
    private static final int OUTGOING = 0;
    private static final int INCOMING = 1;
    private final ServerStore store;

    static final class Pin {
        String uid;
        String creatorId;
        String title;
        String content;
        boolean sendSms;
        boolean delayed;
        long created = System.currentTimeMillis();
        long sent;
        /** Receiver id to the time they confirmed, 0 while not. */
        final Map<String, Long> receivers = new LinkedHashMap<>();
        final List<JsonObject> comments = new ArrayList<>();
        final JsonArray attachments = new JsonArray();
        /** User id to how many comments they have read. */
        final Map<String, Integer> read = new HashMap<>();
    }

    PinRoutes(ServerStore store) {
        this.store = store;
    }

    JsonElement app(Request r, String me) {
        if (r.is("POST", "/pins")) {
            return info(create(r, me), me);
        }
        if (r.is("GET", "/pins") || r.is("GET", "/pins/inbox") || r.is("GET", "/pins/outbox")) {
            return page(box(r.path, me), r, me);
        }
        if (r.is("GET", "/pins/unconfirmedcount")) {
            int count = 0;
            for (Pin pin : box("/pins/inbox", me)) {
                count += pin.receivers.get(me) == 0 ? 1 : 0;
            }
            return AppServerApi.object("count", count);
        }
        if (r.is("GET", "/pins/unreadcommentcount") || r.is("GET", "/pins/*/unreadcommentcount")) {
            int count = 0;
            for (Pin pin : box(r.path.replace("/unreadcommentcount", ""), me)) {
                count += unread(pin, me);
            }
            return AppServerApi.object("count", count);
        }
        if (r.is("GET", "/pins/unread") || r.is("GET", "/pins/*/unread") || r.is("GET", "/pins/inbox/unconfirm")) {
            JsonArray list = new JsonArray();
            for (Pin pin : box(r.path.replaceAll("/unread$|/unconfirm$", ""), me)) {
                if (r.path.endsWith("unconfirm") ? pin.receivers.get(me) == 0 : unread(pin, me) > 0) {
                    list.add(info(pin, me));
                }
            }
            return list;
        }
        if (r.is("POST", "/pins/confirm")) {
            for (String uid : r.ids("ids")) {
                confirm(pin(uid, me), me);
            }
            return null;
        }
        Pin pin = pin(r.segment(2), me);
        if (r.is("GET", "/pins/*")) {
            return info(pin, me);
        }
        if (r.is("POST", "/pins/*/confirm")) {
            confirm(pin, me);
            return null;
        }
        if (r.is("POST", "/pins/*/comments")) {
            JsonObject comment = AppServerApi.object("uid", UUID.randomUUID().toString());
            comment.addProperty("pin_uid", pin.uid);
            comment.addProperty("user_id", me);
            comment.addProperty("parent_comment_id", "");
            comment.addProperty("content", r.required("comment"));
            comment.addProperty("create_dt", System.currentTimeMillis());
            pin.comments.add(comment);
            pin.read.put(me, pin.comments.size());
            List<String> others = new ArrayList<>(pin.receivers.keySet());
            others.add(pin.creatorId);
            others.remove(me);
            notify(pin, me, "RCE:PinCommentNtfy", others);
            return comment;
        }
        if (r.is("GET", "/pins/*/comments")) {
            JsonArray list = new JsonArray();
            for (JsonObject comment : pin.comments) {
                long time = comment.get("create_dt").getAsLong();
                if (time >= r.number("start", 0) && time <= r.number("end", Long.MAX_VALUE)) {
                    list.add(comment);
                }
            }
            pin.read.put(me, pin.comments.size());
            return list;
        }
        if (r.is("GET", "/pins/*/receivers")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Long> receiver : pin.receivers.entrySet()) {
                JsonObject item = AppServerApi.object("pin_uid", pin.uid);
                item.addProperty("user_id", receiver.getKey());
                item.addProperty("confirmed", receiver.getValue() > 0);
                item.addProperty("confirm_dt", receiver.getValue());
                list.add(item);
            }
            return list;
        }
        if (r.is("GET", "/pins/*/attachments")) {
            return pin.attachments;
        }
        if (!pin.creatorId.equals(me)) {
            throw new Request.Failure(10001, "not permitted");
        }
        if (r.is("POST", "/pins/*/receivers")) {
            List<String> added = new ArrayList<>();
            for (String id : staff(r.ids("ids"))) {
                if (!id.equals(me) && !pin.receivers.containsKey(id)) {
                    pin.receivers.put(id, 0L);
                    added.add(id);
                }
            }
            notify(pin, me, "RCE:PinNewReceiverNtfy", added);
            return null;
        }
        if (r.is("DELETE", "/pins/*/cancel")) {
            if (pin.sent <= System.currentTimeMillis()) {
                throw new Request.Failure(10001, "pin already sent");
            }
            store.pins.remove(pin.uid);
            return null;
        }
        if (r.is("DELETE", "/pins/*")) {
            store.pins.remove(pin.uid);
            notify(pin, me, "RCE:PinDeletedNtfy", pin.receivers.keySet());
            return null;
        }
        throw new Request.Failure(Request.NO_ROUTE, "not found");
    }

    private Pin create(Request r, String me) {
        Pin pin = new Pin();
        pin.uid = UUID.randomUUID().toString();
        pin.creatorId = me;
        pin.title = r.param("title");
        pin.content = r.required("content");
        pin.sendSms = Boolean.parseBoolean(r.param("send_sms"));
        pin.delayed = Boolean.parseBoolean(r.param("delayed"));
        pin.sent = pin.delayed ? r.number("delayed_send_time", 0) : pin.created;
        List<String> receivers = staff(r.ids("receiver_ids"));
        receivers.remove(me);
        if (receivers.isEmpty()) {
            throw new Request.Failure(10006, "invalid parameter: receiver_ids");
        }
        for (String id : receivers) {
            pin.receivers.put(id, 0L);
        }
        String attachments = r.param("attachments");
        for (JsonElement e : attachments == null ? new JsonArray() : new JsonParser().parse(attachments).getAsJsonArray()) {
            JsonObject attachment = e.getAsJsonObject().deepCopy();
            attachment.addProperty("pin_uid", pin.uid);
            attachment.addProperty("uid", UUID.randomUUID().toString());
            attachment.addProperty("create_dt", pin.created);
            pin.attachments.add(attachment);
        }
        store.pins.put(pin.uid, pin);
        if (!pin.delayed) {
            notify(pin, me, "RCE:PinNtfy", receivers);
        }
        return pin;
    }

    /** The pins of a box (/pins all, /pins/inbox, /pins/outbox) newest first; an inbox holds only pins sent by now. */
    private List<Pin> box(String path, String me) {
        List<Pin> list = new ArrayList<>();
        for (Pin pin : store.pins.values()) {
            boolean in = pin.receivers.containsKey(me) && pin.sent <= System.currentTimeMillis();
            boolean out = pin.creatorId.equals(me);
            if (path.endsWith("inbox") ? in : path.endsWith("outbox") ? out : in || out) {
                list.add(pin);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** {data, count, totalCount, offset}: the pins sent between start and end, limit of them from offset. */
    private JsonObject page(List<Pin> pins, Request r, String me) {
        List<Pin> matching = new ArrayList<>();
        for (Pin pin : pins) {
            if (pin.sent >= r.number("start", 0) && pin.sent <= r.number("end", Long.MAX_VALUE)) {
                matching.add(pin);
            }
        }
        int offset = (int) r.number("offset", 0);
        long limit = r.number("limit", matching.size());
        JsonArray data = new JsonArray();
        for (int i = offset; i < matching.size() && data.size() < limit; i++) {
            data.add(info(matching.get(i), me));
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("count", data.size());
        result.addProperty("totalCount", matching.size());
        result.addProperty("offset", offset);
        return result;
    }

    /** A pin as PinMessageInfo reads it, seen by the viewer. */
    private JsonObject info(Pin pin, String viewer) {
        boolean mine = pin.creatorId.equals(viewer);
        Long confirmed = mine ? Long.valueOf(0) : pin.receivers.get(viewer);
        int unconfirmed = 0;
        for (long time : pin.receivers.values()) {
            unconfirmed += time == 0 ? 1 : 0;
        }
        JsonObject info = AppServerApi.object("uid", pin.uid);
        info.addProperty("creator_uid", pin.creatorId);
        info.addProperty("title", pin.title);
        info.addProperty("type", mine ? OUTGOING : INCOMING);
        info.addProperty("content", pin.content);
        info.addProperty("create_dt", pin.created);
        info.addProperty("send_dt", pin.sent);
        info.addProperty("sort_dt", pin.sent);
        info.addProperty("confirm_dt", confirmed);
        info.addProperty("confirmed", mine ? unconfirmed == 0 : confirmed > 0);
        info.addProperty("delayed", pin.delayed);
        info.addProperty("delayed_send_dt", pin.delayed ? pin.sent : 0);
        info.addProperty("send_sms", pin.sendSms);
        info.addProperty("un_read_comment_count", unread(pin, viewer));
        info.addProperty("comment_count", pin.comments.size());
        info.addProperty("attachment_count", pin.attachments.size());
        info.addProperty("un_confirm_count", unconfirmed);
        JsonArray receivers = new JsonArray();
        for (String id : pin.receivers.keySet()) {
            receivers.add(id);
        }
        info.add("receiver_ids", receivers);
        return info;
    }

    private static int unread(Pin pin, String user) {
        int read = pin.read.containsKey(user) ? pin.read.get(user) : 0;
        int count = 0;
        for (int i = read; i < pin.comments.size(); i++) {
            count += pin.comments.get(i).get("user_id").getAsString().equals(user) ? 0 : 1;
        }
        return count;
    }

    /** The pin, which the user must have created or received. */
    private Pin pin(String uid, String me) {
        Pin pin = store.pins.get(uid);
        if (pin == null || !pin.creatorId.equals(me) && !box("/pins/inbox", me).contains(pin)) {
            throw new Request.Failure(10001, "pin not found");
        }
        return pin;
    }

    private void confirm(Pin pin, String me) {
        if (!pin.receivers.containsKey(me)) {
            throw new Request.Failure(10001, "not a receiver");
        }
        if (pin.receivers.get(me) == 0) {
            pin.receivers.put(me, System.currentTimeMillis());
            notify(pin, me, "RCE:PinConfirmNtfy", Collections.singletonList(pin.creatorId));
        }
    }

    private List<String> staff(List<String> ids) {
        for (String id : ids) {
            if (!store.staffs.containsKey(id)) {
                throw new Request.Failure(10500, "staff not found: " + id);
            }
        }
        return ids;
    }

    /** An IM notification {pinUid, operatorId} from the operator to each receiver. */
    private static void notify(Pin pin, String operator, String objectName, Collection<String> receivers) {
        JsonObject payload = AppServerApi.object("pinUid", pin.uid);
        payload.addProperty("operatorId", operator);
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        for (String receiver : new ArrayList<>(receivers)) {
            IMServer.deliver(operator, receiver, Conversation.ConversationType.SYSTEM, operator,
                    new UnknownMessage(objectName, bytes));
        }
    }
}
