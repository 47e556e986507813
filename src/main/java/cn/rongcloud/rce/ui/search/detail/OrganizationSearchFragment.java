/*
 * Searches organizations by name and opens the chosen one in the organization browser. onSearch
 * reads whether contacts are selectable and runs the search. The private showResult overload turns
 * each result into an organization item for the adapter, or shows the no-result view. The public
 * static adapter highlights the matched part of the name and picks a fallback icon by organization
 * type. A tap starts OrganizationActivity with a one-node crumb trail.
 */
package cn.rongcloud.rce.ui.search.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.ui.contact.OrganizationActivity;
import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.ItemModel;
import cn.rongcloud.rce.ui.search.ResultListAdapter;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search of organizations.
 *
 */
public class OrganizationSearchFragment extends DetailSearchFragment {
    /**
     * Read from the arguments on every search and handed to the adapter when results are shown;
     * false when the argument is absent.
     */
    private boolean contactSelectable;

    @Override
    protected void onSearch(final String content) {
        contactSelectable = getArguments().getBoolean(Const.CONTACT_SELECTABLE, false);

        OrganizationTask.getInstance().searchOrganization(content, new SimpleResultCallback<List<SearchOrganizationInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchOrganizationInfo> result) {
                // This calls the private two-argument overload below, not the inherited
                // showResult(int).
                showResult(result, content);
            }
        });
    }

    private void showResult(List<SearchOrganizationInfo> searchOrganizationInfos, String content) {
        final List<ItemModel> itemModels = new ArrayList<>();
        for (SearchOrganizationInfo searchOrganizationInfo : searchOrganizationInfos) {
            itemModels.add(new ItemModel.OrganizationItemModel(searchOrganizationInfo));
        }

        if(itemModels.isEmpty()) {
            showNoResult(content);
        } else {
            // With matches, the adapter gets the list, the search type and the current selectable
            // flag before the count is shown.
            listAdapter.setModelList(itemModels, SearchActivity.TYPE_ORGANIZATION_SEARCH);
            listAdapter.setContactSelectable(contactSelectable);
            showResult(itemModels.size());
        }
    }

    @Override
    protected ResultListAdapter onCreateAdapter() {
        return new OrganizationSearchAdapter(getActivity());
    }

    public static class OrganizationSearchAdapter extends ResultListAdapter {

        public OrganizationSearchAdapter(Context context) {
            super(context);
        }

        /**
         * This constructor lets a caller fix the selectable flag when the adapter is created.
         */
        public OrganizationSearchAdapter(Context context, boolean contactSelectable) {
            super(context, contactSelectable);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        protected void onBindView(final ViewHolder viewHolder, final int position) {
            final ItemModel.OrganizationItemModel data = (ItemModel.OrganizationItemModel) itemModelList.get(position);
            final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context,
                    R.color.rce_search_highlight));

            SpannableStringBuilder ssb = new SpannableStringBuilder(data.name);
            // The match offsets are used without checks, so they must lie within the name with
            // start not after end, or setSpan throws.
            ssb.setSpan(foregroundColorSpan, data.nameMatchStart, data.nameMatchEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.linearNextLevel.setVisibility(View.GONE);
            viewHolder.titleView.setText(ssb);
            // The fallback drawable passed with the portrait URL depends on the type: the organize
            // icon for NORMAL_COMPANY, the team icon for every other type.
            if (data.organizationType == OrganizationType.NORMAL_COMPANY) {
                viewHolder.portraitView.setAvatar(data.portraitUrl, R.drawable.rce_ic_my_organize);
            } else {
                viewHolder.portraitView.setAvatar(data.portraitUrl, R.drawable.rce_ic_tab_team);
            }
            // The check box and detail line are not used for organization rows.
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.detailView.setVisibility(View.GONE);
        }

        @Override
        protected View.OnClickListener onCreateClickListener(View view, final int position) {
            return new View.OnClickListener() {
                @SuppressWarnings("NullableProblems")
                @Override
                public void onClick(View v) {
                    ItemModel.OrganizationItemModel data = (ItemModel.OrganizationItemModel) itemModelList.get(position);

                    // The crumb trail starts at the tapped organization alone, identified by its
                    // name and id.
                    ArrayList<CrumbView.CrumbNode> list = new ArrayList<>();
                    CrumbView.CrumbNode crumbNode = new CrumbView.CrumbNode(data.name, data.id);
                    list.add(crumbNode);
                    Intent intent = new Intent(context, OrganizationActivity.class);
                    intent.putParcelableArrayListExtra(Const.CRUMB_DATA, list);
                    // FROM_MY_ORGANIZE is always set to true for these launches.
                    intent.putExtra(Const.FROM_MY_ORGANIZE, true);
                    context.startActivity(intent);
                    // In selectable mode the search screen is also closed, which needs the context
                    // to be an Activity for the cast.
                    if (isContactSelectable()) {
                        ((Activity) context).finish();
                    }
                }
            };
        }
    }
}
