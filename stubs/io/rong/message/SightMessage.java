/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

import java.io.File;

/** A short video: the video file, its thumbnail and its length in seconds. */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SightMessage extends MediaMessageContent {
    private Uri thumbUri;
    private int duration;
    private String name;
    private long size;

    protected SightMessage() {
    }

    public SightMessage(byte[] data) {
        this(JsonCodec.parse(data));
    }

    private SightMessage(JSONObject json) {
        super(json);
        thumbUri = JsonCodec.uri(json, "thumbUri");
        duration = json.optInt("duration");
        name = JsonCodec.string(json, "name");
        size = json.optLong("size");
    }

    public static SightMessage obtain(Uri localPath, int duration) {
        SightMessage message = new SightMessage();
        File file = new File(localPath.getPath());
        message.setLocalPath(localPath);
        message.duration = duration;
        message.name = file.getName();
        message.size = file.length();
        return message;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    @Override
    protected void putFields(JSONObject json) {
        JsonCodec.put(json, "thumbUri", thumbUri);
        JsonCodec.put(json, "duration", duration);
        JsonCodec.put(json, "name", name);
        JsonCodec.put(json, "size", size);
    }

    public static final Creator<SightMessage> CREATOR = new BytesCreator<>(SightMessage.class);
}
