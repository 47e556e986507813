package cn.rongcloud.rce.ui.contact;

/**
 * Hears a tap on a person row of a contact list: the user's id, display name and portrait url.
 */
public interface OnContactItemClickListener {
    void onClick(String userId, String userName, String portrait);
}
