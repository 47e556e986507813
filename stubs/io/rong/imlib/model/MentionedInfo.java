/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Who a message mentions: everybody (ALL) or the listed users (PART). */
public class MentionedInfo {
    public enum MentionedType {
        NONE, ALL, PART
    }

    private MentionedType type;
    private List<String> mentionedUserIdList;
    private String mentionedContent;

    public MentionedInfo() {
        this(MentionedType.NONE, new ArrayList<String>(), null);
    }

    public MentionedInfo(MentionedType type, List<String> userIdList, String mentionedContent) {
        this.type = type;
        this.mentionedUserIdList = userIdList;
        this.mentionedContent = mentionedContent;
    }

    public MentionedType getType() {
        return type;
    }

    public void setType(MentionedType type) {
        this.type = type;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    /** True when a receiver with this id is mentioned. */
    public boolean mentions(String userId) {
        return type == MentionedType.ALL
                || (type == MentionedType.PART && mentionedUserIdList != null && mentionedUserIdList.contains(userId));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        json.put("userIdList", new JSONArray(mentionedUserIdList == null ? new ArrayList<String>() : mentionedUserIdList));
        json.putOpt("mentionedContent", mentionedContent);
        return json;
    }

    static MentionedInfo fromJson(JSONObject json) {
        List<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("userIdList");
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return new MentionedInfo(MentionedType.valueOf(json.optString("type", "NONE")), ids,
                json.optString("mentionedContent", null));
    }
}
