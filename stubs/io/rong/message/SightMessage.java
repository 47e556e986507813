/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

/** A short video: the video file and its thumbnail. */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SightMessage extends MediaMessageContent {
    private Uri thumbUri;

    public SightMessage(byte[] data) {
        this(JsonCodec.parse(data));
    }

    private SightMessage(JSONObject json) {
        super(json);
        thumbUri = JsonCodec.uri(json, "thumbUri");
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    @Override
    protected void putFields(JSONObject json) {
        JsonCodec.put(json, "thumbUri", thumbUri);
    }

    public static final Creator<SightMessage> CREATOR = new BytesCreator<>(SightMessage.class);
}
