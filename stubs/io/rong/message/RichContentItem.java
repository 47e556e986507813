/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import org.json.JSONObject;

/** One article of a public service message: title, digest, picture and link. */
public class RichContentItem {
    private final String title;
    private final String digest;
    private final String imageUrl;
    private final String url;

    public RichContentItem(String title, String digest, String imageUrl, String url) {
        this.title = title;
        this.digest = digest;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    static RichContentItem fromJson(JSONObject json) {
        return new RichContentItem(JsonCodec.string(json, "title"), JsonCodec.string(json, "digest"),
                JsonCodec.string(json, "picurl"), JsonCodec.string(json, "url"));
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "title", title);
        JsonCodec.put(json, "digest", digest);
        JsonCodec.put(json, "picurl", imageUrl);
        JsonCodec.put(json, "url", url);
        return json;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
