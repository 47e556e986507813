/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.userInfoCache;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.RongCache;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

/**
 * What the kit shows of users, groups, group members and public services: kept in caches, asked
 * of the app's providers (set on RongIM) when missing. A refresh puts fresh values in and tells
 * the screens (Event.InfoChangeEvent).
 */
public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final RongCache<String, UserInfo> users = new RongCache<>(512);
    private final RongCache<String, Group> groups = new RongCache<>(256);
    private final RongCache<String, GroupUserInfo> groupUsers = new RongCache<>(512);
    private final RongCache<String, PublicServiceProfile> publicServices = new RongCache<>(64);
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private RongIM.GroupUserInfoProvider groupUserInfoProvider;
    private RongIM.PublicServiceProfileProvider publicServiceProfileProvider;
    private boolean cacheUserInfo = true;
    private boolean cacheGroupInfo = true;
    private boolean cacheGroupUserInfo = true;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUserInfo = cache;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroupInfo = cache;
    }

    public void setGroupUserInfoProvider(RongIM.GroupUserInfoProvider provider, boolean cache) {
        groupUserInfoProvider = provider;
        cacheGroupUserInfo = cache;
    }

    public void setPublicServiceProfileProvider(RongIM.PublicServiceProfileProvider provider) {
        publicServiceProfileProvider = provider;
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo user = userId == null ? null : users.get(userId);
        if (user == null && userId != null && userInfoProvider != null) {
            user = userInfoProvider.getUserInfo(userId);
            if (user != null && cacheUserInfo) {
                users.put(userId, user);
            }
        }
        return user;
    }

    public Group getGroupInfo(String groupId) {
        Group group = groupId == null ? null : groups.get(groupId);
        if (group == null && groupId != null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
        if (groupId == null || userId == null) {
            return null;
        }
        GroupUserInfo member = groupUsers.get(groupId + "/" + userId);
        if (member == null && groupUserInfoProvider != null) {
            member = groupUserInfoProvider.getGroupUserInfo(groupId, userId);
            if (member != null && cacheGroupUserInfo) {
                groupUsers.put(groupId + "/" + userId, member);
            }
        }
        return member;
    }

    public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String id) {
        PublicServiceProfile profile = id == null ? null : publicServices.get(id);
        if (profile == null && id != null && publicServiceProfileProvider != null) {
            profile = publicServiceProfileProvider.getPublicServiceProfile(type, id);
            if (profile != null) {
                publicServices.put(id, profile);
            }
        }
        return profile;
    }

    public void setUserInfo(UserInfo user) {
        users.put(user.getUserId(), user);
        changed();
    }

    public void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
        changed();
    }

    public void setGroupUserInfo(GroupUserInfo member) {
        groupUsers.put(member.getGroupId() + "/" + member.getUserId(), member);
        changed();
    }

    public void setPublicServiceProfile(PublicServiceProfile profile) {
        publicServices.put(profile.getTargetId(), profile);
        changed();
    }

    private void changed() {
        EventBus.getDefault().post(new Event.InfoChangeEvent());
    }
}
