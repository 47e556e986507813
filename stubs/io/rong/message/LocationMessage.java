/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A place: latitude, longitude, its name and a map picture. */
@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    protected LocationMessage() {
    }

    public LocationMessage(byte[] data) {
        JSONObject json = JsonCodec.parse(data);
        lat = json.optDouble("latitude");
        lng = json.optDouble("longitude");
        poi = JsonCodec.string(json, "poi");
        imgUri = JsonCodec.uri(json, "imgUri");
        readMentionedInfo(json);
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public List<String> getSearchableWord() {
        return poi == null ? Collections.<String>emptyList() : Collections.singletonList(poi);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        JsonCodec.put(json, "latitude", lat);
        JsonCodec.put(json, "longitude", lng);
        JsonCodec.put(json, "poi", poi);
        // The map picture is sent as its uri text under "imgUri", unlike the library, which sends
        // the picture itself, Base64-encoded, under "content".
        JsonCodec.put(json, "imgUri", imgUri);
        putMentionedInfo(json);
        return JsonCodec.bytes(json);
    }

    public static final Creator<LocationMessage> CREATOR = new BytesCreator<>(LocationMessage.class);
}
