/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** A file: name, size, type (its extension) and where it lies. */
@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class FileMessage extends MediaMessageContent {
    private String name;
    private long size;
    private String type;
    /** Download or upload progress in percent, kept by the screens. */
    public int progress;

    protected FileMessage() {
    }

    public FileMessage(byte[] data) {
        this(JsonCodec.parse(data));
    }

    private FileMessage(JSONObject json) {
        super(json);
        name = JsonCodec.string(json, "name");
        size = json.optLong("size");
        type = JsonCodec.string(json, "type");
    }

    /** A file message for a local file, named and sized after it. */
    public static FileMessage obtain(Uri localPath) {
        FileMessage message = new FileMessage();
        File file = new File(localPath.getPath());
        message.setLocalPath(localPath);
        message.name = file.getName();
        message.size = file.length();
        int dot = message.name.lastIndexOf('.');
        message.type = dot < 0 ? "" : message.name.substring(dot + 1);
        return message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    public void setFileUrl(Uri fileUrl) {
        setMediaUrl(fileUrl);
    }

    @Override
    public List<String> getSearchableWord() {
        return name == null ? Collections.<String>emptyList() : Collections.singletonList(name);
    }

    @Override
    protected void putFields(JSONObject json) {
        JsonCodec.put(json, "name", name);
        JsonCodec.put(json, "size", size);
        JsonCodec.put(json, "type", type);
    }

    public static final Creator<FileMessage> CREATOR = new BytesCreator<>(FileMessage.class);
}
