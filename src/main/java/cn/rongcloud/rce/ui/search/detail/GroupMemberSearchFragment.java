/*
 * Searches one group's members and opens the tapped member, either through a listener set on the
 * adapter or in UserDetailActivity. onCreate reads the group id and asynchronously fetches the
 * group's manager id, which the adapter uses to show an admin tag on that member's row. Rows show
 * the alias or name with the matched part highlighted. When modeType is 1, a row whose item has a
 * department name also loads that member's organization path in the background.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSearchFragment extends DetailSearchFragment {

    private String groupId;
    private String groupAdminId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "groupId" argument. onSearch uses it for every search.
        groupId = getArguments().getString("groupId");
        // The manager id arrives asynchronously. Rows bound before it arrives show no admin tag
        // until they are bound again.
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo result) {
                groupAdminId = result.getManagerId();
            }
        });
    }

    @Override
    protected void onSearch(final String keyword) {
        // Results become PeopleItemModel entries. The adapter's casts rely on this.
        UserTask.getInstance().searchStaffFromGroup(keyword, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                List<ItemModel> itemModels = new ArrayList<>();
                for (SearchStaffInfo staffInfo : result) {
                    ItemModel model = new ItemModel.PeopleItemModel(staffInfo);
                    itemModels.add(model);
                }
                // An empty result shows the no-result view for the keyword. Otherwise the list is
                // passed on with the TYPE_GROUP_MEMBER_SEARCH type.
                if (itemModels.size() == 0) {
                    showNoResult(keyword);
                } else {
                    listAdapter.setModelList(itemModels, SearchActivity.TYPE_GROUP_MEMBER_SEARCH);
                    showResult(itemModels.size());
                }
            }
        });
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        // The base fragment uses this adapter for result rows.
        return new GroupMemberSearchAdapter(getActivity());
    }

    /**
     * Binds member rows with highlighting, an optional organization path and an admin tag. Clicks
     * are routed to the listener or to the profile screen.
     */
    private class GroupMemberSearchAdapter extends ResultListAdapter {

        GroupMemberSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(ViewHolder holder, int position) {
            int highlightColor = ContextCompat.getColor(context, R.color.rce_search_highlight);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);

            // The cast holds because onSearch only adds PeopleItemModel entries.
            ItemModel.PeopleItemModel itemModel = (ItemModel.PeopleItemModel) itemModelList.get(position);
            String portraitUrl = itemModel.portraitUrl;
            holder.linearNextLevel.setVisibility(View.GONE);
            if (TextUtils.isEmpty(portraitUrl)) {
                holder.portraitView.setAvatar(itemModel.id, itemModel.name, R.drawable.rc_default_portrait);
            } else {
                holder.portraitView.setAvatar(Uri.parse(portraitUrl));
            }
            if (!TextUtils.isEmpty(itemModel.alias)) {
                // When modeType is 1, an alias match is highlighted in the alias. A name match is
                // instead shown as "alias(name)", with the name's bounds shifted past "alias(".
                if (modeType == 1) {
                    if(itemModel.aliasMatchStart >= 0 && itemModel.aliasMatchEnd >= 0 ) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemModel.alias);
                        spannableStringBuilder.setSpan(foregroundColorSpan, itemModel.aliasMatchStart, itemModel.aliasMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannableStringBuilder);
                    } else if(!TextUtils.isEmpty(itemModel.name) && itemModel.nameMatchStart >= 0 && itemModel.nameMatchEnd >= 0) {
                        // The offsets are measured before the name is appended. With alias "Boss",
                        // name "Anna", and name match 0 to 2, "Boss(" has length 5, so the span
                        // covers 5 to 7, which is "An" in "Boss(Anna)".
                        StringBuilder stringBuilder = new StringBuilder(itemModel.alias+"(");
                        int nameMatchStart = stringBuilder.length() + itemModel.nameMatchStart;
                        int nameMatchEnd = stringBuilder.length() + itemModel.nameMatchEnd;
                        stringBuilder.append(itemModel.name+")");
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
                        spannableStringBuilder.setSpan(foregroundColorSpan, nameMatchStart, nameMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannableStringBuilder);
                    } else if(itemModel.nameMatchStart == -2 || itemModel.aliasMatchStart == -2) {
                        holder.titleView.setText(itemModel.alias);
                    }
                } else {
                    // In any other modeType, the alias is always shown, with a highlight only when
                    // both alias bounds are non-negative.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemModel.alias);
                    if(itemModel.aliasMatchStart >= 0 && itemModel.aliasMatchEnd >= 0) {
                        spannableStringBuilder.setSpan(foregroundColorSpan, itemModel.aliasMatchStart, itemModel.aliasMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.titleView.setText(spannableStringBuilder);
                }
            } else if (!TextUtils.isEmpty(itemModel.name)) {
                // A name with a match gets a span. A nameMatchStart of -2 shows the plain name.
                if (itemModel.nameMatchStart >= 0 && itemModel.nameMatchEnd >= 0) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemModel.name);
                    spannableStringBuilder.setSpan(foregroundColorSpan, itemModel.nameMatchStart, itemModel.nameMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannableStringBuilder);
                } else if(itemModel.nameMatchStart == -2) {
                    holder.titleView.setText(itemModel.name);
                }
            }


            // The organization path is only loaded when modeType is 1 and the item has a
            // department name. The row is tagged with its model so the asynchronous reply can
            // check that it still belongs here, and the text is cleared so a recycled row does not
            // show the previous member's path.
            if (!TextUtils.isEmpty(itemModel.deptName) && modeType == 1) {
                final ItemModel boundModel = itemModel;
                holder.detailView.setTag(boundModel);
                holder.detailView.setText("");
                OrganizationTask.getInstance().getOrganizationChiefPath(itemModel.id, OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationPathInfo> result) {
                        // Level names are joined with ">" and the trailing ">" is removed. ["HQ",
                        // "Sales"] gives "HQ>Sales>" and then "HQ>Sales". An empty result leaves
                        // an empty string.
                        StringBuilder stringBuilder = new StringBuilder("");
                        for (OrganizationPathInfo oneLevel : result) {
                            stringBuilder.append(oneLevel.getName());
                            stringBuilder.append(">");
                        }
                        if (stringBuilder.length() > 1) {
                            stringBuilder = stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                        }
                        // This callback writes to the holder it captured only while the row is
                        // still bound to the same item.
                        if (holder.detailView.getTag() != boundModel) {
                            return;
                        }
                        holder.detailView.setText(stringBuilder.toString());
                    }
                });
                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the tag makes any reply still pending from an earlier bind of this row
                // fail the check above, so it writes nothing.
                holder.detailView.setTag(null);
                holder.detailView.setVisibility(View.GONE);
            }

            // This screen has no selection, so the checkbox is always hidden.
            holder.checkBox.setVisibility(View.GONE);

            // The admin tag is shown only once the manager id has loaded and matches this row's
            // id.
            if (!TextUtils.isEmpty(groupAdminId) && groupAdminId.equals(itemModel.id)) {
                holder.adminTagView.setVisibility(View.VISIBLE);
            } else {
                holder.adminTagView.setVisibility(View.GONE);
            }

        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A listener set on the adapter receives the id, name and portrait URL.
                    // Without one, the click opens UserDetailActivity with the id under
                    // Const.USER_ID.
                    if (onContactItemClickListener != null) {
                        String staffId = itemModelList.get(position).id;
                        String staffName = itemModelList.get(position).name;
                        String staffPortraitUrl = itemModelList.get(position).portraitUrl;
                        onContactItemClickListener.onClick(staffId, staffName, staffPortraitUrl);
                    } else {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                        context.startActivity(intent);
                    }
                }
            };
        }
    }

}
