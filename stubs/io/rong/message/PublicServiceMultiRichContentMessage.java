/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A public service account's list of articles. */
@MessageTag(value = "RC:PSMultiImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceMultiRichContentMessage extends MessageContent {
    private final ArrayList<RichContentItem> messages = new ArrayList<>();

    public PublicServiceMultiRichContentMessage(List<RichContentItem> items) {
        messages.addAll(items);
    }

    public PublicServiceMultiRichContentMessage(byte[] data) {
        JSONArray articles = JsonCodec.parse(data).optJSONArray("articles");
        for (int i = 0; articles != null && i < articles.length(); i++) {
            JSONObject item = articles.optJSONObject(i);
            if (item != null) {
                messages.add(RichContentItem.fromJson(item));
            }
        }
    }

    public ArrayList<RichContentItem> getMessages() {
        return messages;
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        for (RichContentItem item : messages) {
            if (item.getTitle() != null) {
                words.add(item.getTitle());
            }
        }
        return words;
    }

    @Override
    public byte[] encode() {
        JSONArray articles = new JSONArray();
        for (RichContentItem item : messages) {
            articles.put(item.toJson());
        }
        return JsonCodec.bytes(JsonCodec.put(new JSONObject(), "articles", articles));
    }

    public static final Creator<PublicServiceMultiRichContentMessage> CREATOR =
            new BytesCreator<>(PublicServiceMultiRichContentMessage.class);
}
