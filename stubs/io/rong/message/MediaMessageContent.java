/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * A message whose body is a file: the sender's local file and the uri it was sent under.
 * Sending sets the media url, downloading sets the local path.
 */
public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;

    protected MediaMessageContent() {
    }

    protected MediaMessageContent(JSONObject json) {
        localPath = JsonCodec.uri(json, "localPath");
        mediaUrl = JsonCodec.uri(json, "remoteUrl");
        readMentionedInfo(json);
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /** The type's own fields. */
    protected abstract void putFields(JSONObject json);

    @Override
    public byte[] encode() {
        return JsonCodec.bytes(toJson(false));
    }

    @Override
    public byte[] encodeForParcel() {
        return JsonCodec.bytes(toJson(true));
    }

    private JSONObject toJson(boolean withLocal) {
        JSONObject json = new JSONObject();
        putFields(json);
        JsonCodec.put(json, "remoteUrl", mediaUrl);
        JsonCodec.put(json, "localPath", withLocal ? localPath : null);
        putMentionedInfo(json);
        return json;
    }
}
