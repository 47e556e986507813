/*
 * Derives the checkbox state shown for one contact or for a whole department or company in the
 * contact picker, and applies that state to an ImageView. Every count reads the static maps on
 * SelectContactActivity (selectedContactInfoList and disabledSelectContactInfoList). Results
 * therefore follow those maps directly, and callers must recompute after each selection change.
 * Selected entries whose checkable flag is false count as gray, and those with it true count as
 * blue. Each department query scans every entry of the maps, so its cost grows with the size of
 * the selection.
 */
package cn.rongcloud.rce.ui.group;

import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.ui.contact.ContactCheckType;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectContactUtils {
    /**
     * The signed-in user is always reported as GRAY_CHECKED before the selection map is consulted.
     * Any other id is BLUE_CHECKED only if it is a key of the shared selection map. id must be
     * non-null, since equals is called on it.
     */
    public static ContactCheckType getContactCheckType(String id) {
        if (id.equals(CacheTask.getInstance().getUserId())) {
            return ContactCheckType.GRAY_CHECKED;
        }
        if (SelectContactActivity.selectedContactInfoList != null && SelectContactActivity.selectedContactInfoList.containsKey(id)) {
            return ContactCheckType.BLUE_CHECKED;
        } else {
            return ContactCheckType.NONE;
        }
    }

    /**
     * total is the org's member count supplied by the caller. Example: with total 10, 2 disabled,
     * 8 blue and 0 gray, 8 + 2 is not below 10 and 8 equals 10 - 2 - 0, so the result is
     * BLUE_CHECKED. With 3 blue and 1 gray instead, 4 + 2 < 10 gives PART_BLUE. A fully covered
     * org with both blue and gray members yields BLUE_CHECKED. Counts that add up past total fall
     * through to NONE.
     */
    public static ContactCheckType getDepartmentOrCompanyCheckType(String departmentId, int total) {
        int partBlueCheckCount = getSelectedBlueCheckedCountInOrg(departmentId);
        int partGrayCheckCount = getSelectedGrayCheckedCountInOrg(departmentId);
        int invalidCount = getDisabledStaffCountInOrg(departmentId);
        int checkCount = partBlueCheckCount + partGrayCheckCount;
        if (checkCount == 0) {
            return ContactCheckType.NONE;
        } else if (checkCount + invalidCount < total) {
            if (partBlueCheckCount > 0) {
                return ContactCheckType.PART_BLUE;
            } else if (partGrayCheckCount > 0) {
                return ContactCheckType.PART_GRAY;
            } else {
                return ContactCheckType.NONE;
            }
        } else {
            if (partBlueCheckCount > 0 && partBlueCheckCount == total - invalidCount - partGrayCheckCount) {
                return ContactCheckType.BLUE_CHECKED;
            } else if (partBlueCheckCount == 0 && partGrayCheckCount > 0 && partGrayCheckCount == total - invalidCount) {
                return ContactCheckType.GRAY_CHECKED;
            } else {
                return ContactCheckType.NONE;
            }
        }
    }

    /**
     * An entry belongs to orgId when its pathIds string contains orgId as a substring, so any
     * entry whose path string includes orgId anywhere is counted.
     */
    private static int getSelectedBlueCheckedCountInOrg(String orgId) {
        int count = 0;
        if (SelectContactActivity.selectedContactInfoList == null || SelectContactActivity.selectedContactInfoList.size() == 0) {
            return count;
        }

        for (Map.Entry<String, SelectedContactInfo> item : SelectContactActivity.selectedContactInfoList.entrySet()) {
            SelectedContactInfo info = item.getValue();
            if (info.getPathIds() != null && info.getPathIds().contains(orgId) && info.isCheckable()) {
                count++;
            }
        }
        return count;
    }


    public static int getSelectedGrayCheckedCountInOrg(String orgId) {
        int count = 0;
        if (SelectContactActivity.selectedContactInfoList == null || SelectContactActivity.selectedContactInfoList.size() == 0) {
            return count;
        }

        for (Map.Entry<String, SelectedContactInfo> item : SelectContactActivity.selectedContactInfoList.entrySet()) {
            SelectedContactInfo info = item.getValue();
            if (info.getPathIds() != null && info.getPathIds().contains(orgId) && !info.isCheckable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same substring test over the disabled map; the checkable flag plays no part here.
     */
    private static int getDisabledStaffCountInOrg(String orgId) {
        int count = 0;
        if (SelectContactActivity.disabledSelectContactInfoList == null || SelectContactActivity.disabledSelectContactInfoList.size() == 0) {
            return count;
        }

        for (Map.Entry<String, SelectedContactInfo> item : SelectContactActivity.disabledSelectContactInfoList.entrySet()) {
            SelectedContactInfo info = item.getValue();
            if (info.getPathIds() != null && info.getPathIds().contains(orgId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only GRAY_CHECKED makes the box unclickable. Every other state sets it back to clickable, so
     * a box previously shown gray-checked is re-enabled. An unmatched type leaves the image and
     * clickability unchanged.
     */
    public static void updateCheckBoxDisplay(ContactCheckType checkType, ImageView checkBox) {
        switch (checkType) {
            case NONE:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                checkBox.setClickable(true);
                break;
            case PART_BLUE:
                checkBox.setImageResource(R.drawable.rce_ic_check_partial);
                checkBox.setClickable(true);
                break;
            case BLUE_CHECKED:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                checkBox.setClickable(true);
                break;
            case PART_GRAY:
                checkBox.setClickable(true);
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            case GRAY_CHECKED:
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                checkBox.setClickable(false);
                break;
            default:
                break;
        }
    }
}
