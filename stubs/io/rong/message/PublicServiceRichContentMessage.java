/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A public service account's single article. */
@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceRichContentMessage extends MessageContent {
    private final RichContentItem message;

    public PublicServiceRichContentMessage(RichContentItem message) {
        this.message = message;
    }

    public PublicServiceRichContentMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        JSONObject item = json.optJSONObject("article");
        message = RichContentItem.fromJson(item == null ? new JSONObject() : item);
    }

    public RichContentItem getMessage() {
        return message;
    }

    @Override
    public List<String> getSearchableWord() {
        return message.getTitle() == null ? Collections.<String>emptyList() : Collections.singletonList(message.getTitle());
    }

    @Override
    public byte[] encode() {
        return JsonCodec.bytes(JsonCodec.put(new JSONObject(), "article", message.toJson()));
    }

    public static final Creator<PublicServiceRichContentMessage> CREATOR =
            new BytesCreator<>(PublicServiceRichContentMessage.class);
}
