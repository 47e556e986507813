/*
 * Searches staff by job position for a contact-picking screen, in one of two modes set by the
 * "type" argument. In position-list mode each matching position becomes a row, and a second search
 * per position fills in the staff who hold it. In certain-position mode each row is one staff
 * member of the given position. The adapter adds and removes entries in the shared selection map
 * and calls OnSelectedCountChanged so the fragment can redraw its counter. Confirm returns the
 * newly selected ids to the calling activity and finishes it.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.contact.ContactCheckType;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.group.SelectContactUtils;
import cn.rongcloud.rce.ui.group.SelectedContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.search.SearchFragment;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPositionSearchFragment extends DetailSearchFragment {

    /**
     * Position read from the arguments; onSearch passes it as the second, filtering argument of
     * every staff-position search.
     */
    private String staffPosition;
    /**
     * Mode constant compared with SearchActivity.TYPE_* values in showResult; setModelList also
     * hands it to the adapter, which reads it back as modeType.
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with a bundle; these
        // keys match the extras startNextSelectContacts writes when it opens a nested search.
        staffPosition = getArguments().getString("staff_position");
        type = getArguments().getInt("type");
    }

    @Override
    protected void initView() {
        searchLayout.setVisibility(View.VISIBLE);
        searchCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected-contacts screen opens only when at least one contact is selected;
                // it is started on the host activity, so request code 54 comes back to the
                // activity, not to this fragment.
                if (getSelectedContactList().size() > 0) {
                    Intent intent = new Intent(getActivity(), SelectedContactActivity.class);
                    getActivity().startActivityForResult(intent, 54);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedContacts = new ArrayList<>();
                // Ids in selectedStaffIds were chosen before this screen opened and are skipped,
                // so the caller gets only additions; when selectedStaffIds is null every selected
                // id is returned.
                for (String s : getSelectedContactList().keySet()) {
                    //过滤掉预先选择的成员
                    if (selectedStaffIds != null && selectedStaffIds.contains(s)) {
                        continue;
                    } else {
                        selectedContacts.add(s);
                    }
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", selectedContacts);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void OnSelectedCountChanged() {
        setSelectedShowText();
    }

    @Override
    protected void onSearch(final String content) {
        // The callback runs on the UI thread; content is captured so the no-result message names
        // the query that produced it.
        UserTask.getInstance().searchStaffPosition(content, staffPosition, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfos) {
                showResult(searchStaffInfos, content);
            }
        });
    }

    /**
     * Turns search hits into list models according to type; any other type value leaves the list
     * empty and leads to the no-result view.
     */
    private void showResult(List<SearchStaffInfo> staffInfos, String content) {
        List<ItemModel> itemModelList = new ArrayList<>();
        if (type == SearchActivity.TYPE_ADD_POSITION_SEARCH) {
            for (SearchStaffInfo staffInfo : staffInfos) {
                final ItemModel.PositionItemModel model = new ItemModel.PositionItemModel(staffInfo);
                model.positionIds = new ArrayList<>();
                // Each position is searched again with its own name as both query and filter to
                // collect its holders into positionIds and itemModels; the row is shown before
                // this answer arrives, and notifyDataSetChanged redraws it so its tri-state
                // checkbox counts the members.
                UserTask.getInstance().searchStaffPosition(model.position, model.position, new SimpleResultCallback<List<SearchStaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<SearchStaffInfo> staffInfos) {
                        for (SearchStaffInfo staffInfo : staffInfos) {
                            model.positionIds.add(staffInfo.getId());
                            ItemModel.PositionItemModel positionItemModel = new ItemModel.PositionItemModel(staffInfo);
                            model.itemModels.add(positionItemModel);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
                itemModelList.add(model);
            }
        } else if (type == SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH) {
            for (SearchStaffInfo staffInfo : staffInfos) {
                ItemModel.PositionItemModel model = new ItemModel.PositionItemModel(staffInfo);
                itemModelList.add(model);
            }
        }
        if (itemModelList.isEmpty()) {
            showNoResult(content);
        } else {
            listAdapter.setModelList(itemModelList, type);
            showResult(itemModelList.size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selections can change on SelectedContactActivity or in a nested search while this screen
        // is hidden, so rows and counter are redrawn on every resume.
        listAdapter.notifyDataSetChanged();
        OnSelectedCountChanged();
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        // multiSelect is false; item clicks and clear requests are forwarded to the base
        // fragment's onSearchResultItemClick and clearSearchContent.
        return new AddPositionSearchAdapter(getActivity(), new OnSearchListener() {
            @Override
            public void onResultItemClick(String id) {
                onSearchResultItemClick(id);
            }

            @Override
            public void onClearSearchContent() {
                clearSearchContent();
            }
        }, false, this);
    }

    public interface OnSearchListener {
        void onResultItemClick(String itemId);

        void onClearSearchContent();
    }

    /**
     * Binds position or staff rows depending on modeType and keeps each row's check state in step
     * with the selection map from ResultListAdapter.
     */
    public static class AddPositionSearchAdapter extends ResultListAdapter implements View.OnClickListener {
        private OnSearchListener mListener;
        private SearchFragment currentFragment;

        public AddPositionSearchAdapter(Context context, OnSearchListener listener, boolean multiSelect, SearchFragment currentFragment) {
            super(context, multiSelect);
            mListener = listener;
            this.currentFragment = currentFragment;
        }

        @Override
        protected void onBindView(final ViewHolder holder, final int position) {
            // Every model is cast to PositionItemModel, so the model list handed to setModelList
            // must hold only that type.
            final ItemModel.PositionItemModel itemModel = (ItemModel.PositionItemModel) itemModelList.get(position);
            holder.linearNextLevel.setOnClickListener(this);
            holder.linearNextLevel.setTag(position);
            if (modeType == SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH) {
                holder.linearNextLevel.setVisibility(View.GONE);
                String staffName;
                // The display name falls back from alias to name to id, so a row never shows a
                // blank title while it has an id.
                if (!TextUtils.isEmpty(itemModel.alias)) {
                    staffName = itemModel.alias;
                } else if (!TextUtils.isEmpty(itemModel.name)) {
                    staffName = itemModel.name;
                } else {
                    staffName = itemModel.id;
                }
                holder.titleView.setText(staffName);
                String portraitUrl = itemModel.portraitUrl;

                if (TextUtils.isEmpty(portraitUrl)) {
                    holder.portraitView.setAvatar(itemModel.id, staffName, R.drawable.rc_default_portrait);
                } else {
                    holder.portraitView.setAvatar(Uri.parse(portraitUrl));
                }
                // The chief path loads asynchronously; the names are joined with ">" and the
                // trailing separator is cut, so ["A","B"] gives "A>B>" and then "A>B". An empty
                // path leaves the builder empty and hides the detail line.
                OrganizationTask.getInstance().getOrganizationChiefPath(itemModel.id,
                        OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                                StringBuilder jobTitle = new StringBuilder("");
                                for (OrganizationPathInfo pathInfo : organizationPathInfos) {
                                    jobTitle.append(pathInfo.getName()).append(">");
                                }
                                if (jobTitle.length() > 1) {
                                    jobTitle = jobTitle.delete(jobTitle.length() - 1, jobTitle.length());
                                }
                                if (!TextUtils.isEmpty(jobTitle.toString())) {
                                    holder.detailView.setText(jobTitle.toString());
                                } else {
                                    holder.detailView.setVisibility(View.GONE);
                                }
                            }
                        });
                holder.checkBox.setVisibility(View.VISIBLE);
                //disable灰色显示
                if (!IAM.granted(itemModel.id, itemModel.isExecutive)) {
                    // Before Jelly Bean the int form of setAlpha takes 0 to 255, so 127 gives
                    // about the same half opacity as the 0.5f used for the text views.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        holder.portraitView.setAlpha(127);
                    } else {
                        holder.portraitView.setImageAlpha(127);
                    }
                    holder.titleView.setAlpha(0.5f);
                    holder.detailView.setAlpha(0.5f);
                    holder.checkBox.setImageResource(R.drawable.rce_ic_checkbox_disable);
                }
                holder.rightIcon.setVisibility(View.VISIBLE);
                holder.rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        // The id is read from itemModelList when the tap happens, using the
                        // position captured at bind time.
                        intent.putExtra(Const.USER_ID, itemModelList.get(position).id);
                        intent.putExtra("from_search_select", true);
                        context.startActivity(intent);
                    }
                });
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.rce_search_highlight));
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(itemModel.position);
                // Only positionMatchStart to positionMatchEnd of the position name is highlighted;
                // the count appended afterwards stays outside the span.
                strBuilder.setSpan(colorSpan, itemModel.positionMatchStart,
                        itemModel.positionMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuilder.append(context.getString(R.string.rce_search_result_item, itemModel.count));
                holder.titleView.setText(strBuilder);
                holder.portraitView.setImageResource(R.drawable.rce_search_category_position);
                holder.detailView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // In position-list mode the row's state comes from how many of its members are
                // selected, not from the row's own id.
                updateCheckImageView(itemModel, holder.checkBox);

            }
            // Runs after the branch above; position rows in position-list mode keep the tri-state
            // set by updateCheckImageView, other rows take the state of their own id in the selected map.
            if (modeType != SearchActivity.TYPE_ADD_POSITION_SEARCH) {
                updateCheckImageViewMember(itemModel, holder.checkBox);
            }
        }
        /**
         * Derives the check state from the selection map: an entry that is not checkable gives
         * PART_GRAY, any other entry gives BLUE_CHECKED, and no entry gives NONE. The click
         * handler later reads model.type to decide how to toggle.
         */
        private void updateCheckImageViewMember(ItemModel.PositionItemModel model, ImageView imageView) {
            if (getSelectedList().containsKey(model.id)
                    && !getSelectedList().get(model.id).isCheckable()) {
                model.type = ContactCheckType.PART_GRAY;
            } else if (getSelectedList().containsKey(model.id)) {
                model.type = ContactCheckType.BLUE_CHECKED;
            } else {
                model.type = ContactCheckType.NONE;
            }
            SelectContactUtils
                    .updateCheckBoxDisplay(model.type, imageView);
        }
        private void updateCheckImageView(ItemModel.PositionItemModel model, ImageView imageView) {
            //求model里的位ids已选中List<> 和model设置校验
            ArrayList<String> check = (ArrayList<String>) getContainerIds(new ArrayList(getSelectedList().keySet()), model.positionIds);
            if (check.size() == 0) {
                model.type = ContactCheckType.NONE;
            } else if (check.size() == model.positionIds.size()) {
                model.type = ContactCheckType.BLUE_CHECKED;
            } else if (check.size() < model.positionIds.size()) {
                model.type = ContactCheckType.PART_BLUE;
            }
            SelectContactUtils
                    .updateCheckBoxDisplay(model.type, imageView);
        }
        private List<String> getContainerIds(ArrayList<String> ids, ArrayList<String> subids) {
            // Builds the intersection by counting. The longer list is loaded at count 1, then each
            // id of the shorter list raises the count, so an id counted 2 appears in both lists.
            // For example [a,b,c] and [b,d] give a=1, b=2, c=1, d=1 and the result [b]. The result
            // follows HashMap order, not input order.
            Map<String, Integer> map = new HashMap<String, Integer>(ids.size() + subids.size());
            List<String> result = new ArrayList<String>();
            if (subids.size() > ids.size()) {
                ArrayList<String> tmp = subids;
                subids = ids;
                ids = tmp;
            }
            for (int i = 0; i < ids.size(); i++) {
                map.put(ids.get(i), 1);
            }
            for (String key : subids) {
                Integer v = map.get(key);
                if (v != null) {
                    map.put(key, v + 1);
                } else {
                    map.put(key, 1);
                }
            }
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry.getValue() == 2) {
                    result.add(entry.getKey());
                }
            }
            return result;
        }


        @Override
        protected View.OnClickListener onCreateClickListener(final View convertView, final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.rce_checkbox);
                    final ItemModel.PositionItemModel model = (ItemModel.PositionItemModel) itemModelList.get(position);
                    // Ungranted rows ignore taps entirely, matching the disabled look set in
                    // onBindView.
                    if (!IAM.granted(model.id, model.isExecutive)) {
                        return;
                    }
                    // A tap only toggles between NONE and BLUE_CHECKED, so PART_BLUE and PART_GRAY
                    // rows only redraw. In position-list mode the change applies to each loaded
                    // member in itemModels rather than to the position row itself.
                    if (model.type == ContactCheckType.NONE) {
                        model.type = ContactCheckType.BLUE_CHECKED;
                        if (getModeType() == SearchActivity.TYPE_ADD_POSITION_SEARCH) {
                            if (model.itemModels.size() != 0) {
                                for (final ItemModel.PositionItemModel positionItemModel : model.itemModels) {
                                    checkMembers(positionItemModel);
                                }
                            }
                        } else if (getModeType() == SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH) {
                            checkMembers(model);
                        }
                    } else if (model.type == ContactCheckType.BLUE_CHECKED) {
                        model.type = ContactCheckType.NONE;
                        if (getModeType() == SearchActivity.TYPE_ADD_POSITION_SEARCH) {
                            if (model.itemModels.size() != 0) {
                                for (ItemModel.PositionItemModel positionItemMode : model.itemModels) {
                                    removeMembers(positionItemMode.id);
                                }
                            }
                        } else if (getModeType() == SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH) {
                            removeMembers(model.id);
                        }
                    }
                    // The checkbox updates at once, while members added through checkMembers reach
                    // the selection map later, when their callbacks run.
                    SelectContactUtils.updateCheckBoxDisplay(model.type, imageView);
                }
            };
        }

        @Override
        public void onClick(View view) {
            // Only views with the selected-number id react; the tag set in onBindView supplies the
            // row position.
            int id = view.getId();
            if (id == R.id.rce_phone_contact_selected_number) {
                int position = (int) view.getTag();
                startNextSelectContacts(position);
            }
        }

        /**
         * Removes the entry and tells the fragment to refresh its selected count; currentFragment
         * may be null, so the call is guarded.
         */
        private void removeMembers(String key) {
            getSelectedList().remove(key);
            if (currentFragment != null) {
                currentFragment.OnSelectedCountChanged();
            }
        }

        /**
         * Fetches the member's organization info and adds a SelectedContactInfo only when the list
         * is non-empty; the organization path is taken from the first entry and the path ids from
         * the whole list.
         */
        private void checkMembers(final ItemModel.PositionItemModel model) {
            OrganizationTask.getInstance().getAllOrganizationInfo(model.id, false, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationMemberInfo> organizationMemberInfos) {
                    if (organizationMemberInfos != null && organizationMemberInfos.size() > 0) {
                        SelectedContactInfo info = new SelectedContactInfo();
                        info.setId(model.id);
                        info.setName(model.name);
                        info.setPortraitUrl(model.portraitUrl);
                        info.setPhoneNumber(model.phoneNumber);
                        info.setExecutive(model.isExecutive);
                        info.setPathIds(OrganizationHelper.getPathIdsFromMemberInfo(organizationMemberInfos));
                        info.setOrganizationPath(OrganizationHelper.getPathString(organizationMemberInfos.get(0).getPath()));

                        List<SelectedContactInfo> list = new ArrayList<>();
                        list.add(info);
                        for (SelectedContactInfo selectedContactInfo : list) {
                            getSelectedList().put(selectedContactInfo.getId(), selectedContactInfo);
                        }
                        if (currentFragment != null) {
                            currentFragment.OnSelectedCountChanged();
                        }
                    }
                }
            });
        }


        /**
         * In position-list mode a tap opens a nested search for that position. In
         * TYPE_POSITION_SEARCH mode it toggles the member directly. Other modes do nothing.
         */
        private void startNextSelectContacts(int position) {
            if (getModeType() == SearchActivity.TYPE_ADD_POSITION_SEARCH) {
                //点击跳转
                ItemModel.PositionItemModel model = (ItemModel.PositionItemModel) itemModelList.get(position);
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("type", SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH);
                intent.putExtra("staff_position", model.position);
                // The nested search is started from the host activity with request code 56 and
                // receives the type and staff_position extras that onCreate reads.
                currentFragment.getActivity().startActivityForResult(intent, 56);
            } else if (getModeType() == SearchActivity.TYPE_POSITION_SEARCH) {
                //职位人员添加
                final ItemModel.PositionItemModel model = (ItemModel.PositionItemModel) itemModelList.get(position);

                if (!IAM.granted(model.id, model.isExecutive)) {
                    return;
                }
                // Entries marked as not checkable stay selected and cannot be removed here.
                if (getSelectedList().containsKey(model.id)
                        && !getSelectedList().get(model.id).isCheckable()) {
                    return;
                }
                // An already selected member is removed at once, while adding one first needs its
                // organization info, so adding finishes in the callback.
                if (getSelectedList().containsKey(model.id)) {
                    getSelectedList().remove(model.id);
                    if (mListener != null) {
                        mListener.onResultItemClick(model.id);
                    }
                    notifyDataSetChanged();
                } else {
                    OrganizationTask.getInstance().getAllOrganizationInfo(model.id, false, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<OrganizationMemberInfo> organizationMemberInfos) {
                            OrganizationMemberInfo info = organizationMemberInfos.get(0);
                            SelectedContactInfo selectedContactInfo = new SelectedContactInfo();
                            selectedContactInfo.setId(info.getId());
                            selectedContactInfo.setName(info.getName());
                            selectedContactInfo.setPortraitUrl(info.getPortraitUrl());
                            selectedContactInfo.setPathIds(OrganizationHelper.getPathIdsFromMemberInfo(organizationMemberInfos));
                            selectedContactInfo.setOrganizationPath(OrganizationHelper.getPathString(info.getPath()));

                            getSelectedList().put(model.id, selectedContactInfo);
                            if (mListener != null) {
                                mListener.onResultItemClick(model.id);
                                // After a member is added, the listener is also asked to clear the
                                // search text; removing a member leaves the text as it is.
                                mListener.onClearSearchContent();
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
}
