/*
 * Lets the user pick whom to mention in a group and returns the choice through setResult. A result
 * is either the ALL_MEMBER flag set to true, or the flag set to false with a UserInfo for one
 * member. The member list and group info load independently. The list leaves out the current user,
 * and the group info marks the manager with an admin tag. The search option opens SearchActivity
 * and relays its result unchanged in shape.
 */
package cn.rongcloud.rce.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatMentionActivity extends BaseActivity {
    private String targetId;
    private GroupInfo groupInfo;
    private TextView allMembersTitle;
    private List<GroupMemberInfo> memberInfoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // targetId is read before super.onCreate, so anything the base class's setup triggers
        // already sees it.
        targetId = getIntent().getStringExtra(Const.TARGET_ID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_mention_list);
        RelativeLayout allMembersLayout = (RelativeLayout)findViewById(R.id.rce_rl_allMembers);
        AsyncImageView iconAllMembers = (AsyncImageView)allMembersLayout.findViewById(R.id.rce_portrait);
        allMembersTitle = (TextView)allMembersLayout.findViewById(R.id.rce_title);
        iconAllMembers.setImageResource(R.drawable.rce_ic_tab_team);
        allMembersTitle.setText(getResources().getString(R.string.rce_mention_all_member));
        allMembersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // Choosing all members returns only the flag, with no UserInfo.
                resultIntent.putExtra(Const.ALL_MEMBER, true);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        ListView listView = (ListView)findViewById(R.id.rce_mention_list);
        final ListAdapter adapter = new ListAdapter();
        listView.setAdapter(adapter);

        // This stores the group info and refreshes the list so rows show the admin tag.
        GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                ChatMentionActivity.this.groupInfo = groupInfo;
                adapter.notifyDataSetChanged();
            }
        });

        GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                // The current user is filtered out, so a user cannot mention themselves. The
                // filtered rows are appended to memberInfoList, which the adapter reads directly.
                for (GroupMemberInfo member : groupMemberInfos) {
                    if (!member.getMemberId().equals(CacheTask.getInstance().getUserId())) {
                        memberInfoList.add(member);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position indexes memberInfoList directly.
                GroupMemberInfo memberInfo = memberInfoList.get(position);
                String portraitUrl = memberInfo.getPortraitUrl();
                // An empty portrait URL becomes a null Uri rather than being parsed.
                UserInfo userInfo = new UserInfo(memberInfo.getMemberId(), memberInfo.getName(), TextUtils.isEmpty(portraitUrl) ? null : Uri.parse(portraitUrl));
                Intent resultIntent = new Intent();
                resultIntent.putExtra(Const.ALL_MEMBER, false);
                resultIntent.putExtra(Const.USER_INFO, userInfo);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
        actionBar.setTitle(R.string.rce_mention_title);
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", SearchActivity.TYPE_MENTION_GROUP_MEMBER_SEARCH);
        intent.putExtra("groupId", targetId);
        // The request code 51 must match the check in onActivityResult.
        startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is relayed only for an OK result with data and this request code. Otherwise
        // the screen stays open. A missing flag defaults to false.
        if(resultCode== Activity.RESULT_OK && requestCode==IntentRequestCode.SELECT_CONTACT && data!= null){
            UserInfo userInfo = data.getParcelableExtra(Const.USER_INFO);
            boolean isAllMember = data.getBooleanExtra(Const.ALL_MEMBER, false);
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Const.ALL_MEMBER, isAllMember);
            resultIntent.putExtra(Const.USER_INFO, userInfo);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    private static class ViewHolder {
        AsyncImageView itemIcon;
        TextView itemTitle;
        TextView adminTag;
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return memberInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and nothing here reads it.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_normal_list_item, null);
                holder = new ViewHolder();
                holder.itemIcon = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.rce_title);
                holder.adminTag = (TextView) convertView.findViewById(R.id.rce_group_mentionlist_admin_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupMemberInfo memberInfo = memberInfoList.get(position);
            // Without a portrait URL the avatar is generated from the member id and name, falling
            // back to the default portrait.
            if (TextUtils.isEmpty(memberInfo.getPortraitUrl())) {
                holder.itemIcon.setAvatar(memberInfo.getMemberId(), memberInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                holder.itemIcon.setAvatar(Uri.parse(memberInfo.getPortraitUrl()));
            }
            // The tag is hidden explicitly in the else branch because recycled views may still
            // show it from an earlier row.
            if (groupInfo!= null && groupInfo.getManagerId().equals(memberInfo.getMemberId())) {
                holder.adminTag.setVisibility(View.VISIBLE);
            } else {
                holder.adminTag.setVisibility(View.GONE);
            }
            // The shown name comes from GroupTask for this group, with the member's own name
            // passed as the fallback.
            holder.itemTitle.setText(GroupTask.getInstance().getDisplayName(targetId, memberInfo.getMemberId(), memberInfo.getName()));
            return convertView;
        }
    }
}
