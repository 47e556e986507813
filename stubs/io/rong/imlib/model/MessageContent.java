/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Body of a message. Every type carries a {@link io.rong.imlib.MessageTag}, turns itself into
 * bytes with {@link #encode()} and is rebuilt from them by its (byte[]) constructor: that is how
 * a message travels from sender to receiver. A Parcel carries the same bytes.
 */
public abstract class MessageContent implements Parcelable {
    private MentionedInfo mentionedInfo;
    private UserInfo userInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** Words a keyword search looks in; types without text have none. */
    public List<String> getSearchableWord() {
        return Collections.emptyList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encodeForParcel());
    }

    /** Bytes a Parcel carries: what {@link #encode()} sends, plus local state (files) if any. */
    public byte[] encodeForParcel() {
        return encode();
    }

    /** Writes the mention part of a built-in type's JSON. */
    protected void putMentionedInfo(JSONObject json) {
        try {
            json.putOpt("mentionedInfo", mentionedInfo == null ? null : mentionedInfo.toJson());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads back what {@link #putMentionedInfo} wrote. */
    protected void readMentionedInfo(JSONObject json) {
        JSONObject mentioned = json.optJSONObject("mentionedInfo");
        if (mentioned != null) {
            mentionedInfo = MentionedInfo.fromJson(mentioned);
        }
    }

    /** Parcel creator of the built-in types: they come back from their encoded bytes. */
    public static class BytesCreator<T extends MessageContent> implements Creator<T> {
        private final Class<T> type;

        public BytesCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                return type.getConstructor(byte[].class).newInstance((Object) source.createByteArray());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
