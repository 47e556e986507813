/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/** A picture: its thumbnail, the sender's local file and, once sent, the remote uri. */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private boolean full;

    protected ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        thumUri = JsonCodec.uri(json, "thumUri");
        remoteUri = JsonCodec.uri(json, "imageUri");
        localUri = JsonCodec.uri(json, "localUri");
        full = json.optBoolean("isFull");
        readMentionedInfo(json);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        message.full = isFull;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    /** The uri to show: the local file when there is one, else the remote one. */
    public Uri getMediaUrl() {
        return localUri != null ? localUri : remoteUri;
    }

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
        // The thumbnail is sent as its uri text under "thumUri", unlike the library, which sends
        // the thumbnail picture itself, Base64-encoded, under "content"; bytes from this stub do
        // not match the library's.
        JsonCodec.put(json, "thumUri", thumUri);
        JsonCodec.put(json, "imageUri", remoteUri);
        JsonCodec.put(json, "isFull", full);
        JsonCodec.put(json, "localUri", withLocal ? localUri : null);
        putMentionedInfo(json);
        return json;
    }

    public static final Creator<ImageMessage> CREATOR = new BytesCreator<>(ImageMessage.class);
}
