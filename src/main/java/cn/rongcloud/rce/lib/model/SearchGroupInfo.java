/*
 * Describes one group in search results: its id, name, portrait, type and member count, the range
 * of the query inside the group name, and the members whose name or alias matched. The
 * first-member getters read from the first entry of that list through firstMatchMember and return
 * null or -1 when there is none. equals and hashCode use only the id, so results for the same
 * group collapse in sets and maps whatever their match data.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A group found by a search: by its name (with the matched range) or by the members whose name
 * or alias matched. Two results of the same group are equal.
 */
public class SearchGroupInfo {
    private String id;
    private String groupName;
    private String groupPortraitUrl;
    private int type;
    private int memberCnt;
    /**
     * Both bounds start at -1, the value meaning no match inside the group name. The first-member
     * getters below return the same -1 when no member matched.
     */
    private int groupNameMatchStart = -1;
    private int groupNameMatchEnd = -1;
    /**
     * Stays null until set. A null list and an empty one are both read as having no matched
     * member.
     */
    private List<SearchStaffInfo> matchMemberList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPortraitUrl() {
        return groupPortraitUrl;
    }

    public void setGroupPortraitUrl(String groupPortraitUrl) {
        this.groupPortraitUrl = groupPortraitUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    public int getGroupNameMatchStart() {
        return groupNameMatchStart;
    }

    public void setGroupNameMatchStart(int groupNameMatchStart) {
        this.groupNameMatchStart = groupNameMatchStart;
    }

    public int getGroupNameMatchEnd() {
        return groupNameMatchEnd;
    }

    public void setGroupNameMatchEnd(int groupNameMatchEnd) {
        this.groupNameMatchEnd = groupNameMatchEnd;
    }

    public List<SearchStaffInfo> getMatchMemberList() {
        return matchMemberList;
    }

    public void setMatchMemberList(List<SearchStaffInfo> matchMemberList) {
        this.matchMemberList = matchMemberList;
    }

    /**
     * Each first-member getter calls firstMatchMember anew, so a change to the list between calls
     * is seen at once.
     */
    public String getFirstMatchMemberName() {
        SearchStaffInfo first = firstMatchMember();
        return first == null ? null : first.getName();
    }

    public int getFirstMatchMemberNameMatchStart() {
        SearchStaffInfo first = firstMatchMember();
        // With no matched member, the bounds come back as -1, the same as for an unmatched group
        // name.
        return first == null ? -1 : first.getNameMatchStart();
    }

    public int getFirstMatchMemberNameMatchEnd() {
        SearchStaffInfo first = firstMatchMember();
        return first == null ? -1 : first.getNameMatchEnd();
    }

    public String getFirstMatchMemberAlias() {
        SearchStaffInfo first = firstMatchMember();
        return first == null ? null : first.getAlias();
    }

    public int getFirstMatchMemberAliasMatchStart() {
        SearchStaffInfo first = firstMatchMember();
        return first == null ? -1 : first.getAliasMatchStart();
    }

    public int getFirstMatchMemberAliasMatchEnd() {
        SearchStaffInfo first = firstMatchMember();
        return first == null ? -1 : first.getAliasMatchEnd();
    }

    private SearchStaffInfo firstMatchMember() {
        // A null list and an empty list are treated alike. Only index 0 is ever read, so later
        // matched members are not reached by these getters.
        return matchMemberList == null || matchMemberList.isEmpty() ? null : matchMemberList.get(0);
    }

    @Override
    public boolean equals(Object o) {
        // A result whose id is null equals nothing, not even itself. Otherwise, two results with
        // the same id are equal whatever their names or ranges: a and b, both with id g1, one
        // matched by name and one by member, are equal.
        return o instanceof SearchGroupInfo && id != null && id.equals(((SearchGroupInfo) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. Equal results share an id and so share this hash, as the equals
        // contract requires.
        return id == null ? 0 : id.hashCode();
    }
}
