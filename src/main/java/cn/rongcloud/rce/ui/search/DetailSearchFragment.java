/*
 * Abstract base for a detail search screen. It reads its setup from the host activity's intent
 * (titleType, search text) and from its arguments (selected-id lists, "from", tags, type).
 * onCreateView gets its adapter from onCreateAdapter and, when a search_text argument exists, runs
 * the first search through doSearch, which calls the subclass's onSearch. Subclasses report back
 * through showResult or showNoResult, which switch between the result panel and the info panel.
 * The selection footer is recounted on resume and after item clicks, from a selection map kept by
 * either GroupMemberMuteSelectActivity or SelectContactActivity depending on "from".
 */
package cn.rongcloud.rce.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.contact.OnContactItemClickListener;
import cn.rongcloud.rce.ui.group.GroupMemberMuteSelectActivity;
import cn.rongcloud.rce.ui.group.GroupResultListAdapter;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Function:
 * 1. 布局采用 panelInfo 和 panelResult 方式
 * 2. 显示的布局中 除去 Result 结果显示外，保留 titleView 文字显示
 *
 */
public abstract class DetailSearchFragment extends SearchFragment {
    /**
     * Starts at 25 and changes only through setContactSearchFragmentType.
     */
    public int mType = SearchActivity.TYPE_ADD_POSITION_SEARCH;
    public int[] selectTag;//选中标签
    protected TextView titleView;
    private TextView infoText;
    private ViewGroup panelInfo;
    private ViewGroup panelResult;
    public ResultListAdapter listAdapter;

    /**
     * Read from the activity intent in onCreate. In showResult, 10 and 11 take priority over the
     * "type" argument when choosing the title.
     */
    private int titleType;  // 如果是10/11 表示不同的类型
    /**
     * Comes from the activity intent, not from the arguments, and is used only in the titleType 11
     * title.
     */
    private String searchText;

    /**
     * These lists come from arguments and are null when the key was not supplied.
     */
    public ArrayList<String> selectedStaffIds;//存储的是选中的联系人的id

    public ArrayList<String> selectedDeleteGroupMemberList;
    public ArrayList<String> selectedGroupMuteList;

    protected TextView searchCount,confirm;
    protected LinearLayout searchLayout,deleteGroupMemberLayout;
    protected RelativeLayout searchLoadingPanel;
    protected RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;
    /**
     * 5 or 6 selects the mute-selection state in getSelectedContactList and in the removal
     * adapter. Any other value selects contact selection and member deletion.
     */
    private int from;

    protected FrameLayout removeMembersFrameLayout;
    protected TextView groupMemberDeleteTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        titleType = intent.getIntExtra("titleType", 0);
        searchText = intent.getStringExtra("search_text");
        // Calls getArguments() without a null check, so the fragment must always be created with
        // an arguments Bundle.
        selectedStaffIds = getArguments().getStringArrayList("selectedContact");
        selectedDeleteGroupMemberList = getArguments().getStringArrayList("selectedDeleteGroupMember");
        selectedGroupMuteList = getArguments().getStringArrayList("selectedMuteGroupMember");
        from = getArguments().getInt("from");
        selectTag = getArguments().getIntArray("selectTag");
        // Subclass hook. It runs after every field above is read but before any view exists.
        initData();
    }

    public void setContactSearchFragmentType(int type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rce_fragment_search_detail, container, false);

        panelResult = (ViewGroup) rootView.findViewById(R.id.search_result_panel);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        ListView resultList = (ListView) rootView.findViewById(R.id.lv_search_result);

        // 无数据页面
        panelInfo = (ViewGroup) rootView.findViewById(R.id.search_info_panel);

        //搜索加载页面
        searchLoadingPanel = (RelativeLayout) rootView.findViewById(R.id.search_loading_panel);

        infoText = (TextView) rootView.findViewById(R.id.search_info_text);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_bottom);
        searchCount = (TextView) rootView.findViewById(R.id.tv_search_count);
        confirm = (TextView) rootView.findViewById(R.id.tv_search_confirm);
        deleteGroupMemberLayout = (LinearLayout) rootView.findViewById(R.id.tag_relative_layout_container);
        removeMembersFrameLayout = (FrameLayout) rootView.findViewById(R.id.tag_recycler_view_container);
        groupMemberDeleteTextView = (TextView) rootView.findViewById(R.id.tag_delete_container);

        // The adapter is created before the click listener is attached and before the first
        // search, so results from doSearch always have an adapter to fill.
        listAdapter = onCreateAdapter();

        // In selectable mode, tapping a contact sends its id, name and portrait back as RESULT_OK
        // and closes the host activity.
        if (getArguments().getBoolean(Const.CONTACT_SELECTABLE)){
            listAdapter.setOnContactItemClickListener(new OnContactItemClickListener() {
                @Override
                public void onClick(String userId, String name, String portrait) {
                    Intent intent = new Intent();
                    intent.putExtra(Const.USER_ID, userId);
                    intent.putExtra(Const.USER_NAME, name);
                    intent.putExtra(Const.PORTRAIT, portrait);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }

        resultList.setAdapter(listAdapter);

        //设置搜索Result
        String query = getArguments().getString("search_text");
        // An empty or missing argument skips the first search and leaves the panels as the layout
        // defines them.
        if (!TextUtils.isEmpty(query)) {
            doSearch(query);
        }

        // The bottom selection bar starts hidden. setSelectedShowText still updates its text and
        // colours so they are current if a subclass shows it.
        searchLayout.setVisibility(View.GONE);
        setSelectedShowText();
        // Subclass hook, run last, after every view is found and the first search has started.
        initView();
        return rootView;
    }

    protected void initView() {

    }
    
    protected void initData() {

    }

    protected ResultListAdapter onCreateAdapter() {
        return new GroupResultListAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        setSelectedShowText();
    }

    @Override
    void doSearch(String key) {
        onSearch(key);
    }

    protected abstract void onSearch(String key);

    @Override
    void onClearButtonClick() {
        // 清除所有的 UI
        panelResult.setVisibility(View.GONE);
        panelInfo.setVisibility(View.GONE);
        searchLoadingPanel.setVisibility(View.GONE);
    }

    /**
     * 没有数据显示
     * @param keys
     */
    protected void showNoResult(String keys) {
        // Builds the message in three parts: a prefix string, the formatted keyword text in the
        // primary colour, and an end string. The span covers only the middle part. It then shows
        // the info panel in place of the results.
        String keywordText = String.format(getResources().getString(R.string.rce_search_no_result), keys);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getResources().getString(R.string.rce_search_no_result_previous));
        SpannableStringBuilder foregroundSpan = new SpannableStringBuilder(keywordText);
        foregroundSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)),
                0, keywordText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(foregroundSpan);
        builder.append(getResources().getString(R.string.rce_search_no_result_end));
        infoText.setText(builder);
        panelInfo.setVisibility(View.VISIBLE);
        panelResult.setVisibility(View.GONE);
    }

    protected void showResult(int count) {
        if (titleType == SearchActivity.TITLE_TYPE_MORE_CONVERSATIONS) {
            titleView.setText(getResources().getString(R.string.rce_search_chat));
        } else if (titleType == SearchActivity.TITLE_TYPE_CONVERSATION_DETAILS) {
            titleView.setText(getResources().getString(R.string.rce_search_message_details, count, searchText));
        } else {
            // This switch is reached only when titleType is neither 10 nor 11. Types 8, 9 and
            // 16–21 hide the title. Types 22, 23, 25 and 27 use the position title, 24 and 26 the
            // organization title, and every other value uses message_details_2. Each title takes
            // count as its argument.
            switch (getArguments().getInt("type")) {
                case SearchActivity.TYPE_GROUP_MEMBER_SEARCH:
                case SearchActivity.TYPE_MENTION_GROUP_MEMBER_SEARCH:
                case SearchActivity.TYPE_GROUP_MEMBER_DELETE:
                case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST:
                case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST:
                case SearchActivity.TYPE_GROUP_TRANSFER_OWNER:
                case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST_MEMBER:
                case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST_MEMBER:
                    titleView.setVisibility(View.GONE);
                    break;
                case SearchActivity.TYPE_POSITION_SEARCH:
                case SearchActivity.TYPE_CERTAIN_POSITION_SEARCH:
                case SearchActivity.TYPE_ADD_POSITION_SEARCH:
                case SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH:
                    titleView.setText(getResources().getString(R.string.rce_search_position_title, count));
                    break;
                case SearchActivity.TYPE_ORGANIZATION_SEARCH:
                case SearchActivity.TYPE_ADD_ORGANIZATION_SEARCH:
                    titleView.setText(getResources().getString(R.string.rce_search_organization_title, count));
                    break;
                default:
                    titleView.setText(getResources().getString(R.string.rce_search_message_details_2, count));
                    break;
            }
        }
        panelResult.setVisibility(View.VISIBLE);
        panelInfo.setVisibility(View.GONE);
    }

    /**
     * Counts only checkable entries, and counts as groups those whose conversation type is GROUP.
     * For example, 3 checkable entries with 1 group give contactsCount 2, so the text shows the
     * contacts string with 2 followed by the groups string with 1. With only groups, only the
     * group string is shown. A null map leaves the text unchanged and count at 0.
     */
    public void setSelectedShowText() {
        List<SelectedContactInfo> discussionOrGroups = new ArrayList<>();
        Iterator<SelectedContactInfo> iterator;
        int count = 0;
        if (getSelectedContactList() != null) {
            iterator = getSelectedContactList().values().iterator();

            while (iterator.hasNext()) {
                SelectedContactInfo selectedContact = iterator.next();
                if (selectedContact.isCheckable()) {
                    count++;
                    if(selectedContact.getConversationType()!=null){
                        if(selectedContact.getConversationType().equals(Conversation.ConversationType.GROUP)){
                            discussionOrGroups.add(selectedContact);
                        }
                    }
                }
            }
            int groupsCount = discussionOrGroups.size();
            int contactsCount = count - groupsCount;
            if(groupsCount==0){
                searchCount.setText(getString(R.string.rce_selected_contacts_count, count));
            }else if(contactsCount==0){
                searchCount.setText(getString(R.string.rce_selected_only_group, discussionOrGroups.size()));
            }else{
                searchCount.setText(getString(R.string.rce_selected_contacts_count, contactsCount) + getString(R.string.rce_selected_groups_count, discussionOrGroups.size()));
            }
        }
        // With nothing selected, the confirm and count views turn gray and stop taking clicks. One
        // or more selections make them primary-coloured and clickable.
        confirm.setTextColor(count > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        searchCount.setTextColor(count > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        searchCount.setClickable(count > 0 ? true : false);
        confirm.setClickable(count > 0 ? true : false);
    }

    @Override
    public void onSearchResultItemClick(String id) {
        // The recount reads resources, so it runs only while the fragment is attached to an
        // activity.
        if (isAdded()) {
            setSelectedShowText();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is redrawn on return from another screen, so row states follow any selection
        // changes made there.
        listAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both sources are static accessors on the activities, so this fragment and those activities
     * share one selection map rather than separate copies.
     */
    protected LinkedHashMap<String, SelectedContactInfo> getSelectedContactList() {
        if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST || from == SearchActivity.FROM_GROUP_MUTE_BLACK_LIST){
            return GroupMemberMuteSelectActivity.getSelectedContactInfoList();
        } else {
            return SelectContactActivity.getSelectedList();
        }
    }

    /**
     * Returns the adapter's own list, not the selectedDeleteGroupMemberList field read from
     * arguments.
     */
    public ArrayList<String> getSelectedList() {
        return listAdapter.getSelectedDeleteGroupMemberList();
    }


    /**
     * Shows the portraits of members marked for removal. Tapping one takes it off this list and
     * off the id list for the current mode.
     */
    public class RemovedMembersRecyclerAdapter extends RecyclerView.Adapter<RemovedMembersRecyclerAdapter.ViewHolder>{
        private List<StaffInfo> removeMemberList = new ArrayList<>();
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(parent.getContext(), R.layout.rce_group_member_portrait_list_item, null));
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            final StaffInfo staffInfo = removeMemberList.get(i);
            String uri = staffInfo.getPortraitUrl();
            if (TextUtils.isEmpty(uri) || !(uri.startsWith("file://") || uri.startsWith("http"))) {
                viewHolder.portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                viewHolder.portraitImageView.setAvatar(uri, R.drawable.rce_default_portrait);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by index from both this list and the id list, so the two must hold
                    // the same members in the same order.
                    removeMemberList.remove(viewHolder.getAdapterPosition());
                    if (from == SearchActivity.FROM_GROUP_MUTE_WHITE_LIST || from == SearchActivity.FROM_GROUP_MUTE_BLACK_LIST) {
                        selectedGroupMuteList.remove(viewHolder.getAdapterPosition());
                        if (selectedGroupMuteList == null || selectedGroupMuteList.size() == 0){
                            // When no ids are left, the whole removal strip is hidden.
                            deleteGroupMemberLayout.setVisibility(View.GONE);
                        }
                    } else {
                        selectedDeleteGroupMemberList.remove(viewHolder.getAdapterPosition());
                        if (selectedDeleteGroupMemberList == null || selectedDeleteGroupMemberList.size() == 0){
                            deleteGroupMemberLayout.setVisibility(View.GONE);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return removeMemberList.size();
        }
        /**
         * Keeps the given list itself, so later removals in the click handler also change the
         * caller's list.
         */
        public void setData(List<StaffInfo> data) {
            removeMemberList = data;
            notifyDataSetChanged();
        }

        public StaffInfo getItemAtPosition(int position){
            return removeMemberList.get(position);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            AsyncImageView portraitImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                portraitImageView = (AsyncImageView) itemView.findViewById(R.id.img_user_portrait);
            }
        }
    }

}
