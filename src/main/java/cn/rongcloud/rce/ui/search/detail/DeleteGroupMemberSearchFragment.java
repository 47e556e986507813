/*
 * Lets the user search one group's members, tick the ones to remove, and remove them after
 * confirming. Each search result becomes a people item, and the inner adapter shows a checkbox
 * that reflects whether that id is in selectedDeleteGroupMemberList, a list inherited from the
 * base fragment and shared with the adapter. Every tick or untick changes that list and then calls
 * onSearchResultItemClick, which fetches staff info for the whole list again and rebuilds a
 * horizontal bar of chosen members, hiding the bar when nothing is chosen. Confirming sends the
 * entire list to GroupTask, and on success the activity finishes with RESULT_OK.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupMemberSearchFragment extends DetailSearchFragment {

    private String groupId;

    @Override
    protected void initData() {
        // Read from the "groupId" argument, so the fragment must be created with arguments that
        // carry it. Both the member search and the removal call use it.
        groupId = getArguments().getString("groupId");
    }

    @Override
    protected void initView() {
        titleView.setVisibility(View.GONE);

        // A null list and an empty list both hide the bar, so the screen opens with the bar
        // visible only when members were chosen before.
        if (selectedDeleteGroupMemberList == null || selectedDeleteGroupMemberList.size() == 0) {
            deleteGroupMemberLayout.setVisibility(View.GONE);
        } else {
            deleteGroupMemberLayout.setVisibility(View.VISIBLE);
        }

        // The chosen-members bar is a horizontal RecyclerView built in code and placed inside
        // removeMembersFrameLayout. Its adapter is kept in a field so later selection changes can
        // give it new data.
        RecyclerView recyclerView = new RecyclerView(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        removeMembersFrameLayout.addView(recyclerView);
        removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter();
        recyclerView.setAdapter(removeMembersRecyclerAdapter);
        // Fills the bar once for any ids already selected. The visibility set above is based on
        // the id list, not on this reply.
        UserTask.getInstance().getStaffInfoList(selectedDeleteGroupMemberList, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                removeMembersRecyclerAdapter.setData(result);
            }
        });

        groupMemberDeleteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is removed until the user confirms in a dialog that has an empty title.
                PromptDialog.newInstance(getActivity(), "", getString(R.string.rce_remove_selected_member))
                        .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                // The loading dialog is shown before the asynchronous call, and
                                // each of the two callbacks dismisses it.
                                final LoadingDialog dialog = LoadingDialog.create(getActivity()).show();
                                GroupTask.getInstance().removeMemberFromGroup(groupId, selectedDeleteGroupMemberList, new BooleanResultCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        // An empty intent with RESULT_OK tells the launching
                                        // screen that removal succeeded, and the activity then
                                        // closes.
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                                        // On failure the screen stays open with the selection
                                        // unchanged, so the user can confirm again after reading
                                        // the error toast.
                                        super.onFalseOnUiThread(errorCode);
                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                // do nothing
                            }
                        }).show();
            }
        });
    }

    /**
     * Runs after each check or uncheck to rebuild the chosen-members bar; the id argument is
     * not used.
     */
    @Override
    public void onSearchResultItemClick(String id) {
        // The adapter calls this after toggling. The guard skips the refresh when the fragment is
        // no longer attached to an activity.
        if (!isAdded()) {
            return;
        }
        // Rather than adding or removing one entry, the bar is rebuilt from staff info for every
        // selected id. Visibility follows the returned list, so an empty reply hides the bar.
        UserTask.getInstance().getStaffInfoList(selectedDeleteGroupMemberList, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                removeMembersRecyclerAdapter.setData(result);
                if (result == null || result.size() == 0) {
                    deleteGroupMemberLayout.setVisibility(View.GONE);
                } else {
                    deleteGroupMemberLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onSearch(final String keyword) {
        // The adapter receives the selection list before the results arrive, so the checkboxes it
        // binds reflect the current choices.
        listAdapter.setSelectedDeleteGroupMemberList(selectedDeleteGroupMemberList);
        UserTask.getInstance().searchStaffFromGroup(keyword, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                List<ItemModel> itemModels = new ArrayList<>();
                // Each SearchStaffInfo is wrapped as a PeopleItemModel, which is why the adapter's
                // casts hold.
                for (SearchStaffInfo staffInfo : result) {
                    ItemModel model = new ItemModel.PeopleItemModel(staffInfo);
                    itemModels.add(model);
                }
                // With no matches, the no-result view names the keyword. Otherwise the models are
                // passed on with the TYPE_GROUP_MEMBER_DELETE type.
                if (itemModels.size() == 0) {
                    showNoResult(keyword);
                } else {
                    listAdapter.setModelList(itemModels, SearchActivity.TYPE_GROUP_MEMBER_DELETE);
                    showResult(itemModels.size());
                }
            }
        });
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        // The base fragment calls this to get its list adapter, so result rows use the checkbox
        // binding below.
        return new DeleteGroupMemberSearchAdapter(getActivity());
    }

    /**
     * Binds group members as selectable rows and toggles their ids in the shared selection list
     * when a row is clicked.
     */
    private class DeleteGroupMemberSearchAdapter extends ResultListAdapter {

        DeleteGroupMemberSearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(ViewHolder holder, int position) {
            int highlightColor = ContextCompat.getColor(context, R.color.rce_search_highlight);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);

            // The cast holds because onSearch only ever adds PeopleItemModel entries.
            ItemModel.PeopleItemModel itemModel = (ItemModel.PeopleItemModel) itemModelList.get(position);
            String portraitUrl = itemModel.portraitUrl;
            holder.linearNextLevel.setVisibility(View.GONE);
            // Without a portrait URL, an avatar is generated from the id and name, with the
            // default portrait as the placeholder.
            if (TextUtils.isEmpty(portraitUrl)) {
                holder.portraitView.setAvatar(itemModel.id, itemModel.name, R.drawable.rc_default_portrait);
            } else {
                holder.portraitView.setAvatar(Uri.parse(portraitUrl));
            }
            // The alias takes precedence over the name. A span is set only when both bounds are
            // non-negative. For example, alias "Tom Lee" with start 0 and end 3 colours "Tom".
            if (!TextUtils.isEmpty(itemModel.alias)) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemModel.alias);
                if (itemModel.aliasMatchStart >= 0 && itemModel.aliasMatchEnd >= 0) {
                    spannableStringBuilder.setSpan(foregroundColorSpan, itemModel.aliasMatchStart, itemModel.aliasMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.titleView.setText(spannableStringBuilder);
            } else if (!TextUtils.isEmpty(itemModel.name)) {
                // A name with no match is shown with no highlight.
                if (itemModel.nameMatchStart >= 0 && itemModel.nameMatchEnd >= 0) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemModel.name);
                    spannableStringBuilder.setSpan(foregroundColorSpan, itemModel.nameMatchStart, itemModel.nameMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleView.setText(spannableStringBuilder);
                } else {
                    holder.titleView.setText(itemModel.name);
                }
            }
            // Member rows in this mode show no detail line and no next-level arrow.
            holder.detailView.setVisibility(View.GONE);

            // The checkbox state is recomputed on each bind from the selection list, so
            // notifyDataSetChanged is enough to redraw it.
            if (getSelectedDeleteGroupMemberList().contains(itemModel.id)) {
                holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
            } else {
                holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The signed-in user cannot pick themselves. A toast appears and the selection
                    // stays unchanged.
                    ItemModel.PeopleItemModel itemModel = (ItemModel.PeopleItemModel) itemModelList.get(position);
                    String userId = CacheTask.getInstance().getUserId();
                    if (userId != null && userId.equals(itemModel.id)) {
                        Toast.makeText(context,
                                context.getString(R.string.rce_tips_cannot_choose_yourself),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Toggles the id. The selection list is changed first, then the chosen-members
                    // bar is refreshed from it, then the rows are redrawn so the checkbox matches.
                    if (getSelectedDeleteGroupMemberList().contains(itemModel.id)) {
                        getSelectedDeleteGroupMemberList().remove(itemModel.id);
                        DeleteGroupMemberSearchFragment.this.onSearchResultItemClick(itemModel.id);
                        notifyDataSetChanged();
                    } else {
                        getSelectedDeleteGroupMemberList().add(itemModel.id);
                        DeleteGroupMemberSearchFragment.this.onSearchResultItemClick(itemModel.id);
                        notifyDataSetChanged();
                    }
                }
            };
        }
    }

}
