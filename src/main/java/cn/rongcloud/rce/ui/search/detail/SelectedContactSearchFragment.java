/*
 * Searches within the currently selected staff and lists the matches, each row with a delete
 * button that drops that person from the selection. onSearch runs synchronously: it hands the
 * fragment's selectedStaffIds list to the adapter, searches inside those ids, and shows
 * PeopleItemModel rows or the no-result view. Each bound row fetches its organization path
 * asynchronously and ignores the answer if the holder has since been rebound to a different id.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactSearchFragment extends DetailSearchFragment {

    @Override
    protected void onSearch(final String content) {
        // The title is hidden for this selection search.
        titleView.setVisibility(View.GONE);
        ((SelectedContactSearchAdapter)listAdapter).setRemainingIds(selectedStaffIds);
        // This is a synchronous call: the hits are returned directly and are limited to the given
        // selected ids.
        List<SearchStaffInfo> searchStaffInfoList = UserTask.getInstance().searchStaffInList
                (content, selectedStaffIds);
        ArrayList<ItemModel> itemModelList = new ArrayList<>();
        for (SearchStaffInfo item : searchStaffInfoList) {
            ItemModel.PeopleItemModel pim = new ItemModel.PeopleItemModel(item);
            itemModelList.add(pim);
        }

        // Zero hits show the no-result view and leave the previous adapter rows in place.
        if (itemModelList.size() == 0) {
            showNoResult(content);
        } else {
            listAdapter.setModelList(itemModelList, SearchActivity.TYPE_SELECTED_CONTACT_MANAGEMENT);
            showResult(itemModelList.size());
        }

    }

    @Override
    protected ResultListAdapter onCreateAdapter(){
        return new SelectedContactSearchAdapter(getActivity());
    }

    /**
     * A non-static inner adapter that adds a delete button to each row.
     */
    private class SelectedContactSearchAdapter extends ResultListAdapter {
        /**
         * Starts as an empty list, so a delete before setRemainingIds has a list to remove from.
         */
        private ArrayList<String> remainingIds = new ArrayList<String>();
        SelectedContactSearchAdapter(Context context) {
            super(context);
        }

        /**
         * Stores the caller's reference, not a copy.
         */
        void setRemainingIds(ArrayList<String> selectedContactList) {
            this.remainingIds = selectedContactList;
        }

        @Override
        protected void onBindView(final ViewHolder holder, final int position) {
            final ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel)itemModelList.get(position);

            String portraitUrl = model.portraitUrl;
            // A missing portrait URL is replaced by a default avatar generated from the name and
            // the id.
            if (TextUtils.isEmpty(portraitUrl)) {
                portraitUrl = DefaultPortraitGenerate.generateDefaultAvatar(model.name, model.id);
            }
            holder.linearNextLevel.setVisibility(View.GONE);
            holder.portraitView.setAvatar(Uri.parse(portraitUrl));
            holder.deleteView.setVisibility(View.VISIBLE);

            // The alias takes precedence over the name whenever it is not empty.
            if (!TextUtils.isEmpty(model.alias)) {
                holder.titleView.setText(model.alias);
            } else {
                holder.titleView.setText(model.name);
            }
            // The tag is the id rather than the model, and the path callback compares ids with
            // TextUtils.equals.
            holder.detailView.setTag(model.id);
            OrganizationTask.getInstance().getOrganizationChiefPath(model.id, OrganizationType.STAFF, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfoList) {
                    // Skips a late path result when the holder now belongs to a row with a
                    // different id.
                    if (!TextUtils.equals(model.id, (String) holder.detailView.getTag())) {
                        return;
                    }
                    // The detail line is made visible whatever the path string is, including an
                    // empty one.
                    String detailInfo = OrganizationHelper.getPathString(organizationPathInfoList);
                    holder.detailView.setText(detailInfo);
                    holder.detailView.setVisibility(View.VISIBLE);
                }
            });

            holder.checkBox.setVisibility(View.GONE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first matching id from the shared selection list and from
                    // getSelectedList(), then removes the row at the position captured at bind
                    // time.
                    remainingIds.remove(model.id);
                    getSelectedList().remove(model.id);
                    itemModelList.remove(position);
                    // notifyDataSetChanged rebinds the rows, so each delete listener is recreated
                    // with its row's position after the removal.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
