/*
 * Searches locally stored groups and lists the matches; tapping a row opens that group's
 * conversation. The type argument chooses between the favourite-group search and the plain one and
 * is passed to GroupTask as the discuss flag. The public adapter builds each row from a
 * GroupItemModel: group portrait, a tag for department, company or all-staff groups, a line
 * listing matched members, the highlighted group name and the member count. After layout it also
 * caps the title width, so the count and tag stay visible beside it.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群页面
 */

public class GroupSearchFragment extends DetailSearchFragment {
    @Override
    protected void onSearch(final String str) {
        // A type int argument is required; any value other than TYPE_FAV_GROUP_SEARCH runs the
        // search with discuss set to false.
        int type = getArguments().getInt("type");

        // According to the query type to query.
        boolean discuss = type == SearchActivity.TYPE_FAV_GROUP_SEARCH;

        GroupTask.getInstance().searchGroupFromDb(str, discuss, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchGroupInfo> searchGroupInfoList) {
                List<ItemModel> modelList = new ArrayList<>();
                for (SearchGroupInfo searchGroupInfo : searchGroupInfoList) {
                    modelList.add(new ItemModel.GroupItemModel(searchGroupInfo));
                }

                if (modelList.size() == 0) {
                    showNoResult(str);
                } else {
                    // The models are always tagged TYPE_GROUP_SEARCH, whatever type argument
                    // started the search.
                    listAdapter.setModelList(modelList, SearchActivity.TYPE_GROUP_SEARCH);
                    showResult(modelList.size());
                }
            }
        });
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new GroupSearchAdapter(getActivity());
    }

    /**
     * The two-argument constructor passes a discussion flag on to ResultListAdapter; this fragment
     * itself uses the one-argument form.
     */
    public static class GroupSearchAdapter extends ResultListAdapter {
        public GroupSearchAdapter(Context context, boolean isDiscussionAdapter) {
            super(context, isDiscussionAdapter);
        }

        public GroupSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a group conversation with the row's id as the target and its name as
                    // the title.
                    IMTask.IMKitApi.startConversation(context, Conversation.ConversationType.GROUP, itemModelList
                            .get(position).id, itemModelList.get(position).name);
                }
            };
        }

        @Override
        protected void onBindView(final ViewHolder holder, int position) {
            ForegroundColorSpan highlightTextColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight));
            // The cast assumes every model in this adapter is a GroupItemModel, which onSearch
            // guarantees for its own results.
            ItemModel.GroupItemModel itemModel = (ItemModel.GroupItemModel) itemModelList.get(position);
            List<SearchStaffInfo> matchMemberList = itemModel.matchMemberList;

            // Set portrait
            setGroupPortraitUrl(itemModel.id, itemModel.portraitUrl, holder.portraitView);

            /************************** Set label ***************************/
            //群组类型
            GroupInfo.GroupType groupType = GroupInfo.GroupType.valueOf(itemModel.groupType);
            holder.linearNextLevel.setVisibility(View.GONE);
            // Custom groups get no tag; department, company and all-staff groups each show their
            // own tag string.
            if (groupType != null && !groupType.equals(GroupInfo.GroupType.CUSTOM)) {
                holder.groupTypeView.setVisibility(View.VISIBLE);
                if (groupType.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    holder.groupTypeView.setText(R.string.rce_group_tag_department);
                } else if (groupType.equals(GroupInfo.GroupType.COMPANY)) {
                    holder.groupTypeView.setText(R.string.rce_group_tag_company);
                } else if (groupType.equals(GroupInfo.GroupType.ALL)) {
                    holder.groupTypeView.setText(R.string.rce_group_tag_all);
                }
            } else {
                holder.groupTypeView.setVisibility(View.GONE);
            }

            /************************** Set contains text ***************************/
            if (matchMemberList != null) {
                // The member line starts with the localized "contains" prefix, and each matched
                // member is then appended with a "、" separator.
                SpannableStringBuilder builder = new SpannableStringBuilder(context.getResources().getString(R.string.rce_search_contains));
                // The prefix length is kept so the separator trimming below can tell whether any
                // member was appended.
                int prefixLength = builder.length();
                for (SearchStaffInfo searchStaffInfo : matchMemberList) {
                    if (!TextUtils.isEmpty(searchStaffInfo.getAlias())) {//先显示别名,没有再显示名字
                        // An alias with a valid match range is added highlighted, an alias whose
                        // match start is -2 is added plain, and an alias with any other match
                        // value is left out.
                        if (searchStaffInfo.getAliasMatchStart() >= 0 && searchStaffInfo.getAliasMatchEnd() >= 0) {
                            SpannableStringBuilder span = new SpannableStringBuilder(searchStaffInfo.getAlias());
                            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight)),
                                    searchStaffInfo.getAliasMatchStart(), searchStaffInfo.getAliasMatchEnd(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            builder.append(span).append("、");
                        } else if (searchStaffInfo.getAliasMatchStart() == -2) {
                            //not match search key
                            builder.append(searchStaffInfo.getAlias()).append("、");
                        }
                    } else {
                        // Members without an alias fall back to their name, which is added even
                        // when it has no valid match range.
                        if (!TextUtils.isEmpty(searchStaffInfo.getName())) {
                            if (searchStaffInfo.getNameMatchStart() >= 0 && searchStaffInfo.getNameMatchEnd() >= 0) {
                                SpannableStringBuilder span = new SpannableStringBuilder(searchStaffInfo.getName());
                                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight)),
                                        searchStaffInfo.getNameMatchStart(), searchStaffInfo.getNameMatchEnd(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                builder.append(span).append("、");
                            } else {
                                //not match search key
                                builder.append(searchStaffInfo.getName()).append("、");
                            }
                        }
                    }
                }

                // Removes the last character, which is the trailing "、" when at least one member
                // was added. With no members added, the prefix is left whole.
                if (builder.length() > prefixLength) {
                    builder.delete(builder.length() - 1, builder.length());
                }
                holder.detailView.setText(builder);
                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                holder.detailView.setVisibility(View.GONE);
            }

            /************************** Set title name ***************************/
            SpannableStringBuilder builder2 = new SpannableStringBuilder(itemModel.name);
            // A match on the group name hides the member line set above, so this step must come
            // after that block.
            if (itemModel.groupNameMatchStart >= 0 && itemModel.groupNameMatchEnd >= 0) {
                builder2.setSpan(highlightTextColor, itemModel.groupNameMatchStart, itemModel.groupNameMatchEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //only show the group name if the name match the key
                holder.detailView.setVisibility(View.GONE);
            }
            holder.titleView.setText(builder2);
            /************************** Set group number ***************************/
            holder.groupNumberView.setVisibility(View.VISIBLE);
            // The member count is formatted through the rce_counts string resource.
            holder.groupNumberView.setText(context.getString(R.string.rce_counts, itemModel.memberCnt));
            /******************************** Calculate the title width ***********************************************/
            holder.linearTitle.post(new Runnable() {
                @Override
                public void run() {
                    // This runs after layout, when the widths are known. The title width is capped
                    // at the row width minus the count width, the tag width and the
                    // rce_dimen_size_20 margin. For example, a 600px row with an 80px count, a
                    // 60px tag and a 20px margin caps the title at 440px, ellipsized at the end.
                    int width = holder.linearTitle.getWidth() - calTextViewWidth(holder.groupNumberView) - calTextViewWidth(holder.groupTypeView) -
                            (int) context.getResources().getDimension(R.dimen.rce_dimen_size_20);
                    holder.titleView.setMaxWidth(width);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.titleView.setSingleLine(true);
                }
            });

            // Group rows never show a selection checkbox.
            holder.checkBox.setVisibility(View.GONE);
        }
    }
}
