/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

/** A voice clip: the audio file and its length in seconds. */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MediaMessageContent {
    private int duration;

    public VoiceMessage(byte[] data) {
        this(JsonCodec.parse(data));
    }

    private VoiceMessage(JSONObject json) {
        super(json);
        duration = json.optInt("duration");
    }

    public Uri getUri() {
        return getLocalPath() != null ? getLocalPath() : getMediaUrl();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    protected void putFields(JSONObject json) {
        JsonCodec.put(json, "duration", duration);
    }

    public static final Creator<VoiceMessage> CREATOR = new BytesCreator<>(VoiceMessage.class);
}
