/*
 * Builds strings from organization paths: a readable name path joined by '>', and id strings in
 * which every id is followed by ';;;'. The member variant concatenates the id strings of several
 * members' paths.
 */
package cn.rongcloud.rce.ui.contact;

import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;

import java.util.List;

public class OrganizationHelper {
    private static final String ID_SPLIT = ";;;";

    public static String getPathString(List<OrganizationPathInfo> pathInfoList) {
        StringBuilder builder = new StringBuilder();
        for (OrganizationPathInfo pathInfo : pathInfoList) {
            builder.append(pathInfo.getName()).append(">");
        }

        // Drops the trailing '>'. For example, names A and B give 'A>B>' and then 'A>B'; an empty
        // list gives an empty string.
        if (builder.length() > 1) {
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder.toString();
    }

    public static String getPathIdsFromPathInfo(List<OrganizationPathInfo> pathInfoList) {
        StringBuilder builder = new StringBuilder();
        for (OrganizationPathInfo pathInfo : pathInfoList) {
            // The separator follows every id, including the last, so ids 1 and 2 give '1;;;2;;;'.
            builder.append(pathInfo.getId()).append(ID_SPLIT);
        }
        return builder.toString();
    }

    public static String getPathIdsFromMemberInfo(List<OrganizationMemberInfo> memberInfoList) {
        StringBuilder builder = new StringBuilder();
        for (OrganizationMemberInfo memberInfo : memberInfoList) {
            // Each member's path ids are appended in order, with no extra separator between
            // members.
            builder.append(getPathIdsFromPathInfo(memberInfo.getPath()));
        }
        return builder.toString();
    }
}
