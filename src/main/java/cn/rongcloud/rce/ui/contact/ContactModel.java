/*
 * Plain row data for a contact: display name, portrait, path, department name, and a check state
 * that starts at ContactCheckType.NONE.
 */
package cn.rongcloud.rce.ui.contact;

import cn.rongcloud.rce.ui.group.ListItemModel;

class ContactModel extends ListItemModel {
    public String name;
    public String portrait;
    public String path;
    public String departName;
    public ContactCheckType checkType = ContactCheckType.NONE;
}
