package cn.rongcloud.rce.lib.utils;

import android.text.TextUtils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Who may see and pick whom: an executive's contact details and selection are kept from users
 * who are neither executives themselves nor the executive's friends.
 */
public class IAM {

    /** Whether the current user may reach staff member id (executive says if it is one). */
    public static boolean granted(String id, boolean executive) {
        if (!executive) {
            return true;
        }
        return !TextUtils.isEmpty(id) && (id.equals(CacheTask.getInstance().getUserId())
                || FriendTask.getInstance().isFriend(id)) || isExecutive();
    }

    /** Whether the current user may reach a staff member given its executive flag and friendship. */
    public static boolean granted(boolean executive, boolean friend) {
        return !executive || friend || isExecutive();
    }

    private static boolean isExecutive() {
        StaffInfo myself = CacheTask.getInstance().getMyStaffInfo();
        return myself != null && myself.isExecutive();
    }
}
