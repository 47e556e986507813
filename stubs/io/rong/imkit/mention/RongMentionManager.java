/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.mention;

import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mentions in the open conversation's input: typing "@" in a group asks the app's listener to
 * pick a member; a picked member is written into the input as "@name " and, if still there when
 * the text is sent, goes with it as a mention.
 */
public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();
    private IMentionedInputListener listener;
    private EditText input;
    private final Map<String, String> mentioned = new LinkedHashMap<>();

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    /** The input bar of the conversation on screen. */
    public void attach(EditText input) {
        this.input = input;
        mentioned.clear();
    }

    /** Text was typed into the input; an "@" in a group asks for a member. */
    public void onTextChanged(Conversation.ConversationType type, String targetId, CharSequence typed) {
        if (type == Conversation.ConversationType.GROUP && "@".contentEquals(typed) && listener != null) {
            listener.onMentionedInput(type, targetId);
        }
    }

    /** Writes "@name " for the member into the input (after the typed "@", if that is just before). */
    public void mentionMember(UserInfo user) {
        if (input == null || user == null) {
            return;
        }
        int at = input.getSelectionStart() < 0 ? input.length() : input.getSelectionStart();
        String name = user.getName() == null ? user.getUserId() : user.getName();
        boolean afterAt = at > 0 && input.getText().charAt(at - 1) == '@';
        input.getText().insert(at, (afterAt ? "" : "@") + name + " ");
        mentioned.put(user.getUserId(), "@" + name);
    }

    /** The mentions still in the input, as the message's MentionedInfo (null if none); clears them. */
    public MentionedInfo onSendButtonClick() {
        String text = input == null ? "" : input.getText().toString();
        List<String> ids = new ArrayList<>();
        for (Iterator<Map.Entry<String, String>> it = mentioned.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            if (text.contains(entry.getValue())) {
                ids.add(entry.getKey());
            }
            it.remove();
        }
        return ids.isEmpty() ? null : new MentionedInfo(MentionedInfo.MentionedType.PART, ids, null);
    }
}
