/*
 * Lets the user search the members of one group and pick a new group owner. Each search sends the
 * keyword and the groupId from the fragment arguments to UserTask. Every hit is paired with its
 * stored group-member record, so the group nickname is shown and highlighted, and the rows go to
 * the private adapter with the transfer-owner type. Tapping any member other than the current user
 * opens a confirmation dialog whose positive button calls transferGroupOwner. On success the
 * hosting activity finishes with RESULT_OK and a group_owner_transfer_success extra.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.contact.OnContactItemClickListener;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 转让群主人员选择列表页面
 */

public class GroupOwnerTransferSearchFragment extends DetailSearchFragment {
    /**
     * Called by the base search fragment with the typed keyword; all the work is done in
     * handleGroupOwnerTransferSearch.
     */
    @Override
    protected void onSearch(String keyword) {
        handleGroupOwnerTransferSearch(keyword);
    }

    /**
     * The adapter renders member rows and forwards row taps to the contact listener that each
     * non-empty search installs.
     */
    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new GroupOwnerTransferSearchAdapter(getActivity());
    }

    private void handleGroupOwnerTransferSearch(final String key) {
        // The fragment must be created with a groupId string argument; it is read again on every
        // search, so the search is always limited to that group.
        final String groupId = getArguments().getString("groupId");
        UserTask.getInstance().searchStaffFromGroup(key, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfoList) {
                List<ItemModel> list = new ArrayList<>();
                for (SearchStaffInfo searchStaffInfo : searchStaffInfoList) {
                    // The stored member record supplies the nickname this member uses inside the
                    // group.
                    GroupMemberInfo groupMemberFromDb = GroupTask.getInstance().getGroupMemberFromDb(groupId, searchStaffInfo.getId());
                    // When a group nickname exists, the match range is recomputed against the
                    // nickname instead of the staff name. For key "an" and nickname "Dan", indexOf
                    // gives 1, so the range is 1 to 1 + 2 = 3.
                    if (!TextUtils.isEmpty(groupMemberFromDb.getNickName())) {
                        searchStaffInfo.setNameMatchStart(groupMemberFromDb.getNickName().indexOf(key));
                        searchStaffInfo.setNameMatchEnd(groupMemberFromDb.getNickName().indexOf(key) + key.length());
                    }
                    // The nickname becomes the row's alias, which onBindView shows in preference
                    // to the name.
                    list.add(new ItemModel.GroupPeopleItemModel(groupMemberFromDb.getNickName(), searchStaffInfo));
                }
                // An empty result shows the no-result view for the keyword and leaves the
                // adapter's previous list and listener untouched.
                if (list.size() == 0) {
                    showNoResult(key);
                } else {
                    listAdapter.setModelList(list, SearchActivity.TYPE_GROUP_TRANSFER_OWNER);
                    showResult(list.size());
                    // The listener is set again after every non-empty search, and each one
                    // captures the groupId of that search.
                    listAdapter.setOnContactItemClickListener(new OnContactItemClickListener() {
                        @Override
                        public void onClick(final String id, String name, String protraitUrl) {
                            // Tapping your own row does nothing, so the current owner cannot pick
                            // themselves.
                            if (!CacheTask.getInstance().getUserId().equals(id)) {
                                // The prompt is the confirmation string formatted with the
                                // member's display name in this group, which GroupTask works out
                                // from the group id, the member id and the row name.
                                GeneralDialog generalDialog = new GeneralDialog(getActivity(), String.format(getString(R.string.rce_group_owner_transfer_confirm), GroupTask.getInstance().getDisplayName(groupId, id, name)));
                                generalDialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        transferGroupOwner(groupId, id);
                                    }
                                });
                                generalDialog.show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Connectivity is checked first; when offline no request is sent and the toast is the only
     * feedback.
     */
    private void transferGroupOwner(String groupId, final String newOwnerId) {
        if (!Utils.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }

        GroupTask.getInstance().transferGroupManager(groupId, newOwnerId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // The callback can arrive after the fragment has left its activity; with no
                // activity there is nothing to toast or finish, so it returns.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.rce_group_owner_transfer_success), Toast.LENGTH_SHORT).show();
                // The boolean extra is returned with RESULT_OK to whichever activity started this
                // screen for a result, and then this screen closes.
                Intent intent = new Intent();
                intent.putExtra("group_owner_transfer_success", true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // The base callback still gets the error code before the failure toast is shown.
                super.onFalseOnUiThread(errorCode);
                Toast.makeText(getActivity(), getString(R.string.rce_group_owner_transfer_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Row adapter for group members: it hides the controls used by other search lists and adds the
     * department path when modeType is 1.
     */
    private class GroupOwnerTransferSearchAdapter extends ResultListAdapter {

        GroupOwnerTransferSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemModel itemModel = itemModelList.get(position);
                    if (onContactItemClickListener != null) {
                        onContactItemClickListener.onClick(itemModel.id, itemModel.name, itemModel.portraitUrl);
                    }
                }
            };
        }

        @Override
        protected void onBindView(final ViewHolder holder, int position) {
            // Colour span used to highlight the matched part of the title.
            ForegroundColorSpan highlightTextColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));
            holder.linearNextLevel.setVisibility(View.GONE);
            // The cast assumes every model in this adapter is a PeopleItemModel; the fragment
            // fills it with GroupPeopleItemModel instances.
            ItemModel.PeopleItemModel itemModel = (ItemModel.PeopleItemModel) itemModelList.get(position);

            String portraitUrl = itemModel.portraitUrl;
            // Set avatar
            if (TextUtils.isEmpty(portraitUrl)) {
                // With no portrait URL, the avatar is generated from the id and name, with the
                // default portrait drawable as a fallback.
                holder.portraitView.setAvatar(itemModel.id, itemModel.name, R.drawable.rc_default_portrait);
            } else {
                holder.portraitView.setAvatar(Uri.parse(portraitUrl));
            }

            // Set title
            if (!TextUtils.isEmpty(itemModel.alias)) {
                // With modeType 1 the title is one of three forms: the alias with its match
                // highlighted, the alias followed by the name in brackets with the name match
                // highlighted, or the plain alias when either match start is -2.
                if (modeType == 1) {
                    if (itemModel.aliasMatchStart >= 0 && itemModel.aliasMatchEnd >= 0) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(itemModel.alias);
                        builder.setSpan(highlightTextColor, itemModel.aliasMatchStart, itemModel.aliasMatchEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(builder);
                    } else if (!TextUtils.isEmpty(itemModel.name) && itemModel.nameMatchStart >= 0 && itemModel.nameMatchEnd >= 0) {
                        // The name's match offsets are shifted by the length of the alias and the
                        // opening bracket. For alias "Dan", name "Daniel" and a name match of 0 to
                        // 3, the prefix "Dan(" has length 4, so "Dan(Daniel)" is highlighted from
                        // 4 to 7.
                        StringBuilder builder = new StringBuilder(itemModel.alias + "(");
                        int start = builder.length() + itemModel.nameMatchStart; // Handle search content match the names, need to highlight them
                        int end = builder.length() + itemModel.nameMatchEnd;
                        builder.append(itemModel.name + ")");
                        SpannableStringBuilder builders = new SpannableStringBuilder(builder);
                        builders.setSpan(highlightTextColor, start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(builders);
                    } else if (itemModel.nameMatchStart == -2 || itemModel.aliasMatchStart == -2) {
                        // If not matched, indicate that should show the full name
                        holder.titleView.setText(itemModel.alias);
                    }
                } else {
                    // Outside modeType 1 the alias is always the title, highlighted only when both
                    // of its match bounds are non-negative.
                    SpannableStringBuilder builder = new SpannableStringBuilder(itemModel.alias);
                    if (itemModel.aliasMatchStart >= 0 && itemModel.aliasMatchEnd >= 0) {
                        builder.setSpan(highlightTextColor, itemModel.aliasMatchStart, itemModel.aliasMatchEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.titleView.setText(builder);
                }
            } else if (!TextUtils.isEmpty(itemModel.name)) {
                // With no alias the name is the title, highlighted when both of its match bounds
                // are non-negative and shown plain otherwise.
                if (itemModel.nameMatchStart >= 0 && itemModel.nameMatchEnd >= 0) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(itemModel.name);
                    builder.setSpan(highlightTextColor, itemModel.nameMatchStart, itemModel.nameMatchEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(builder);
                } else {
                    holder.titleView.setText(itemModel.name);
                }
            }


            // The department path is shown only in modeType 1 for members with a department name.
            // The view is made visible at once, and its text arrives later from OrganizationTask.
            if (!TextUtils.isEmpty(itemModel.deptName) && modeType == 1) {//群成员转让
                OrganizationTask.getInstance().getOrganizationChiefPath(itemModel.id, OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                        // The path names are joined with ">" and the trailing separator is cut
                        // off, so A and B become "A>B". An empty path leaves the text empty and
                        // nothing is deleted.
                        StringBuilder organizationsBuilder = new StringBuilder("");
                        for (OrganizationPathInfo organizationPathInfo : organizationPathInfos) {
                            organizationsBuilder.append(organizationPathInfo.getName());
                            organizationsBuilder.append(">");
                        }
                        if (organizationsBuilder.length() > 1) {
                            organizationsBuilder.delete(organizationsBuilder.length() - 1, organizationsBuilder.length());
                        }
                        holder.detailView.setText(organizationsBuilder.toString());
                    }
                });

                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                holder.detailView.setVisibility(View.GONE);
            }

            // Member rows never show a selection checkbox.
            holder.checkBox.setVisibility(View.GONE);
        }
    }
}
