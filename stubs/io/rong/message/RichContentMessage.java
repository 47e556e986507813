/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A link card: title, text, picture url and target url. */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imgUrl;
    private String url;

    protected RichContentMessage() {
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        title = JsonCodec.string(json, "title");
        content = JsonCodec.string(json, "content");
        imgUrl = JsonCodec.string(json, "imageUri");
        url = JsonCodec.string(json, "url");
        readMentionedInfo(json);
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl, String url) {
        RichContentMessage message = new RichContentMessage();
        message.title = title;
        message.content = content;
        message.imgUrl = imgUrl;
        message.url = url;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        if (title != null) {
            words.add(title);
        }
        if (content != null) {
            words.add(content);
        }
        return words;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "title", title);
        JsonCodec.put(json, "content", content);
        JsonCodec.put(json, "imageUri", imgUrl);
        JsonCodec.put(json, "url", url);
        putMentionedInfo(json);
        return JsonCodec.bytes(json);
    }

    public static final Creator<RichContentMessage> CREATOR = new BytesCreator<>(RichContentMessage.class);
}
