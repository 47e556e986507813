/*
 * Searches the members of one group so the user can pick someone to mention, then returns the
 * chosen member to the calling screen. onSearch sends the query and the "groupId" argument to
 * UserTask. It turns each returned staff record into a people item and hands the list to the
 * adapter made by onCreateAdapter, or shows the no-result view when nothing matched. The adapter
 * draws each row with the matched part of the alias or name highlighted and, in mode 1, loads the
 * department path asynchronously. Tapping a row puts the member's UserInfo into the result intent
 * and finishes the hosting activity.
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

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of group member used for @
 *
 */
public class MentionGroupMemberSearchFragment extends DetailSearchFragment {

    @Override
    protected void onSearch(final String content) {
        // The title header is hidden for this search before the request is sent.
        titleView.setVisibility(View.GONE);

        // The group id comes from the fragment arguments, so the fragment must be created with a
        // "groupId" entry.
        String groupId = getArguments().getString("groupId");
        UserTask.getInstance().searchStaffFromGroup(content, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                List<ItemModel> itemModels = new ArrayList<>();
                for (SearchStaffInfo staff : result) {
                    itemModels.add(new ItemModel.PeopleItemModel(staff));
                }
                // An empty member list switches to the no-result view for the query instead of
                // installing an empty list in the adapter.
                if (itemModels.size() == 0) {
                    showNoResult(content);
                } else {
                    // Each search replaces the adapter's whole model list, and the count passed to
                    // showResult is the number of matched members.
                    listAdapter.setModelList(itemModels, SearchActivity.TYPE_MENTION_GROUP_MEMBER_SEARCH);
                    showResult(itemModels.size());
                }
            }
        });
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new MentionGroupMemberSearchAdapter(getActivity());
    }

    private class MentionGroupMemberSearchAdapter extends ResultListAdapter {

        MentionGroupMemberSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(final ViewHolder viewHolder, int position) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color
                    .rce_search_highlight));
            ItemModel.PeopleItemModel data = (ItemModel.PeopleItemModel) itemModelList.get(position);
            String portraitUrl = data.portraitUrl;
            // With no portrait URL, the avatar is drawn from the member's id and name over the
            // default portrait; otherwise the URL is parsed and loaded.
            if (TextUtils.isEmpty(portraitUrl)) {
                viewHolder.portraitView.setAvatar(data.id, data.name, R.drawable.rc_default_portrait);
            } else {
                viewHolder.portraitView.setAvatar(Uri.parse(data.portraitUrl));
            }

            if (!TextUtils.isEmpty(data.alias)) {
                // In mode 1 the alias comes first: a match in the alias highlights the alias, a
                // match only in the name shows "alias(name)", and a start of -2 shows the plain
                // alias.
                if (modeType == 1) {
                    if (data.aliasMatchStart >= 0 && data.aliasMatchEnd >=0 ) {
                        SpannableStringBuilder ssb;
                        ssb = new SpannableStringBuilder(data.alias);
                        ssb.setSpan(foregroundColorSpan, data.aliasMatchStart, data.aliasMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.titleView.setText(ssb);
                    } else if (!TextUtils.isEmpty(data.name) && data.nameMatchStart >= 0 && data.nameMatchEnd >= 0) {
                        // The name offsets are shifted by the length of "alias(" so they land
                        // inside the appended name. For alias "Bob", name "Robert" and a name
                        // match 0..3, the prefix "Bob(" has length 4, so the span covers 4..7, the
                        // "Rob" of "Bob(Robert)".
                        StringBuilder sb = new StringBuilder(data.alias + "(");
                        int nameMatchStart = sb.length() + data.nameMatchStart;
                        int nameMatchEnd = sb.length() + data.nameMatchEnd;
                        sb.append(data.name + ")");
                        SpannableStringBuilder ssb;
                        ssb = new SpannableStringBuilder(sb);
                        ssb.setSpan(foregroundColorSpan, nameMatchStart, nameMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.titleView.setText(ssb);
                    } else if (data.nameMatchStart == -2 || data.aliasMatchStart == -2) {
                        viewHolder.titleView.setText(data.alias);
                    }
                } else {
                    // Outside mode 1 the alias is always shown, highlighted only when both alias
                    // match offsets are non-negative.
                    SpannableStringBuilder ssb;
                    ssb = new SpannableStringBuilder(data.alias);
                    if (data.aliasMatchStart >= 0 && data.aliasMatchEnd >= 0) {
                        ssb.setSpan(foregroundColorSpan, data.aliasMatchStart,
                                data.aliasMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    viewHolder.titleView.setText(ssb);
                }
            } else if (!TextUtils.isEmpty(data.name)) {
                // Without an alias the name is shown: highlighted when its match offsets are
                // non-negative, plain when the start is -2.
                if (data.nameMatchStart >= 0 && data.nameMatchEnd >= 0) {
                    SpannableStringBuilder ssb;
                    ssb = new SpannableStringBuilder(data.name);
                    ssb.setSpan(foregroundColorSpan, data.nameMatchStart,
                            data.nameMatchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.titleView.setText(ssb);
                } else if (data.nameMatchStart == -2) {
                    viewHolder.titleView.setText(data.name);
                }
            }
            // The department path is shown only in mode 1. It is fetched on each bind and written
            // into this holder when the path arrives, while the holder is still bound to that row.
            if (!TextUtils.isEmpty(data.deptName) && modeType == 1) {
                // The row's model is stored as the tag so the callback below can tell whether this
                // holder still shows the same row.
                final ItemModel boundModel = data;
                viewHolder.detailView.setTag(boundModel);
                // The old text is cleared so a recycled holder shows no path from a previous row
                // before the new one arrives.
                viewHolder.detailView.setText("");
                OrganizationTask.getInstance().getOrganizationChiefPath(data.id, OrganizationType.STAFF,
                        new SimpleResultCallback<List<OrganizationPathInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                // The tag is compared by identity; if it is no longer this model,
                                // the holder was rebound or its path hidden, and the late result
                                // is dropped.
                                if (viewHolder.detailView.getTag() != boundModel) {
                                    return;
                                }
                                StringBuilder result = new StringBuilder("");
                                // Path names are joined with ">" in the order returned, so "Sales"
                                // and "East" give "Sales>East>".
                                for (OrganizationPathInfo organizationPathInfo : organizationPathInfos) {
                                    result.append(organizationPathInfo.getName() + ">");
                                }
                                // Removes the trailing ">" left by the loop, turning "Sales>East>"
                                // into "Sales>East"; an empty builder stays empty.
                                result = result.length() > 1 ? result.delete(result.length() - 1, result.length()) : result;
                                viewHolder.detailView.setText(result.toString());
                            }
                        });
                viewHolder.detailView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the tag makes any pending path callback from a previous row in this
                // holder fail the identity check.
                viewHolder.detailView.setTag(null);
                viewHolder.detailView.setVisibility(View.GONE);
            }

            // The selection check box and next-level arrow are not used in this picker.
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.linearNextLevel.setVisibility(View.GONE);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(final View convertView, final int position) {
            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only an Activity context can receive the result; with any other context the
                    // tap builds the intent and does nothing more.
                    Activity activity = context instanceof Activity ? (Activity) context : null;
                    ItemModel itemModel = itemModelList.get(position);
                    if (itemModel instanceof ItemModel.PeopleItemModel) {
                        ItemModel.PeopleItemModel item = (ItemModel.PeopleItemModel) itemModel;

                        // The portrait Uri is null when the item has no portrait URL.
                        UserInfo userInfo = new UserInfo(item.id, item.name,
                                TextUtils.isEmpty(item.portraitUrl) ? null : Uri.parse(item.portraitUrl));
                        Intent intent = new Intent();
                        // The result carries ALL_MEMBER as false together with the single chosen
                        // member.
                        intent.putExtra(Const.ALL_MEMBER, false);

                        intent.putExtra(Const.USER_INFO, userInfo);

                        if (activity != null) {
                            // RESULT_OK and finish hand the intent back to the activity that
                            // started this screen for a result.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                }
            };
        }
    }
}
