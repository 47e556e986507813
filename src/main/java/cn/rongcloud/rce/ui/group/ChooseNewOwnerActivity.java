/*
 * Lets the group owner pick a new owner from the group's members, leaving out the current user.
 * onCreate loads the member list for the GROUP_ID extra through GroupTask and hands it to the list
 * adapter. Tapping a member opens a confirm dialog, and confirming calls transferGroupManager; on
 * success the screen returns RESULT_OK with "group_owner_transfer_success" set to true. The search
 * option starts SearchActivity with request code 93, and an OK result from it is passed back
 * unchanged as this screen's own result.
 */
package cn.rongcloud.rce.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class ChooseNewOwnerActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and used by row names, the transfer request and the search
     * intent.
     */
    private String gid;
    private ListView listView;
    private GroupMemberListAdapter groupMemberListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_choose_new_owner);
        initView();
        gid = getIntent().getStringExtra(Const.GROUP_ID);
        groupMemberListAdapter = new GroupMemberListAdapter();
        listView.setAdapter(groupMemberListAdapter);

        // The load is asynchronous, so the list stays empty until this callback runs on the UI
        // thread.
        GroupTask.getInstance().getGroupMemberList(gid, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> infos) {
                // Removing inside the for-each is followed at once by break, so the loop never
                // advances over the changed list and no ConcurrentModificationException occurs.
                // Only the first entry that matches is removed.
                for (GroupMemberInfo groupMemberInfo : infos) {
                    if (CacheTask.getInstance().getUserId().equals(groupMemberInfo.getMemberId())) {
                        infos.remove(groupMemberInfo);
                        break;
                    }
                }
                // The adapter keeps this list object itself and redraws.
                groupMemberListAdapter.setData(infos);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GroupMemberInfo memberInfo = (GroupMemberInfo) groupMemberListAdapter.getItem(position);
                // The current user was already filtered out on load, so this check only makes a
                // tap on such a row do nothing.
                if (!CacheTask.getInstance().getUserId().equals(memberInfo.getMemberId())) {
                    // The confirm text uses the same display name lookup as the row title.
                    GeneralDialog dialog = new GeneralDialog(ChooseNewOwnerActivity.this, String.format(getString(R.string.rce_group_owner_transfer_confirm),
                            GroupTask.getInstance().getDisplayName(gid, memberInfo.getMemberId(), memberInfo.getName())));
                    dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            transferGroupOwner(memberInfo.getMemberId());
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_group_choose_new_owner);
    }

    private void transferGroupOwner(final String memberId) {
        // Offline, only a toast is shown and no transfer request is sent.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        GroupTask.getInstance().transferGroupManager(gid, memberId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(ChooseNewOwnerActivity.this, getString(R.string.rce_group_owner_transfer_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The caller reads this boolean extra to learn that ownership moved.
                intent.putExtra("group_owner_transfer_success", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                // On failure the screen stays open so another member can be chosen.
                Toast.makeText(ChooseNewOwnerActivity.this, getString(R.string.rce_group_owner_transfer_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getString(R.string.rce_group_choose_new_owner));
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_search_focused));
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(ChooseNewOwnerActivity.this, SearchActivity.class);
        // Request code 93 must match the check in onActivityResult, which forwards the search
        // result.
        intent.putExtra("type", SearchActivity.TYPE_GROUP_TRANSFER_OWNER);
        intent.putExtra("groupId", gid);
        startActivityForResult(intent, IntentRequestCode.TRANSFER_GROUP_OWNER_SEARCH);
    }

    private class GroupMemberListAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount is 0 until setData runs.
         */
        private List<GroupMemberInfo> groupMemberInfoList = new ArrayList<>();

        public void setData(List<GroupMemberInfo> data) {
            this.groupMemberInfoList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groupMemberInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupMemberInfoList.get(position);
        }

        public long getItemId(int position) {
            // Row ids are just positions; no member id is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupMemberInfo contact = groupMemberInfoList.get(position);
            ViewHolder holder = null;
            View view = null;
            // Hidden views and checkbox focus are set once, when a row is inflated; recycled rows
            // keep those settings, so only the title and avatar are rebound below.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ChooseNewOwnerActivity.this).inflate(R.layout.rce_image_list_item, parent, false);
                holder.portraitImageView = (AsyncImageView) view.findViewById(R.id.rce_portrait);
                holder.checkBox = (CheckBox) view.findViewById(R.id.rce_checkbox);
                holder.checkBox.setVisibility(View.GONE);
                // A focusable child in a ListView row keeps the row from receiving item clicks, so
                // the checkbox is made non-focusable.
                holder.checkBox.setFocusable(false);
                holder.checkBox.setFocusableInTouchMode(false);
                holder.titleTextView = (TextView) view.findViewById(R.id.rce_title);
                holder.detailTextView = (TextView) view.findViewById(R.id.rce_detail);
                holder.deleteImageView = (ImageView) view.findViewById(R.id.rce_delete);
                holder.detailTextView.setVisibility(View.GONE);
                holder.deleteImageView.setVisibility(View.GONE);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.titleTextView.setText(GroupTask.getInstance().getDisplayName(gid, contact.getMemberId(), contact.getName()));
            String portraitUrl = contact.getPortraitUrl();
            // With no portrait URL, an avatar is generated from the member id and name; otherwise
            // the URL is loaded with rce_default_portrait as the default.
            if (TextUtils.isEmpty(portraitUrl)) {
                holder.portraitImageView.setAvatar(contact.getMemberId(), contact.getName(), R.drawable.rc_default_portrait);
            } else {
                holder.portraitImageView.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
            }
            // The corner radius is applied on every bind, converted from a dimension resource to
            // whole pixels.
            holder.portraitImageView.setCornerRadius((int) getResources().getDimension(R.dimen.rce_dimen_size_4));
            return view;
        }

        class ViewHolder {
            AsyncImageView portraitImageView;
            CheckBox checkBox;
            TextView titleTextView;
            ImageView deleteImageView;
            TextView detailTextView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search request is forwarded, together with its data, and then
        // the screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == IntentRequestCode.TRANSFER_GROUP_OWNER_SEARCH) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
