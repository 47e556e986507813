/*
 * Lets the user pick where to forward one message or a list of messages, then sends copies to the
 * chosen group or private conversations. On creation it reads the messages from the intent and
 * shows two action rows and a divider at once, then fills in recent conversations asynchronously
 * (groups first, then staff) sorted newest first. In single mode tapping a row opens a confirm
 * dialog and forwards at once. In multi mode rows toggle into a static selection map capped at
 * ten, summarised in a bottom bar and sent through one dialog. Sub-screens return through
 * onActivityResult, and sends are staggered by fixed delays on a background handler.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.RobotUserInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.SelectConfig;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择转发列表
 */
@SuppressWarnings(value = {"unused"})
public class ForwardActivity extends BaseActivity {
    // Bottom bar holding the selection summary and the confirm button; the action-bar toggle makes
    // it visible only while multi-select mode is on.
    private LinearLayout summaryLinearLayout;
    // Shows how many contacts and groups are selected; tapping it opens
    // ForwardSelectedDetailActivity with request code 60. setSelectedContactViewProperty enables
    // it only when at least one checkable entry is selected.
    private TextView selectedShowTextView;
    // Confirm button for multi mode that opens showMultiForwardMessageDialog; it is enabled and
    // coloured by the same count as the summary text.
    private TextView selectedConfirmTextView;
    // Current multi-mode selection, keyed by target id, in the order entries were added. It is
    // static and exposed through getSelectedContactInfoList, so it outlives this instance until
    // onDestroy clears and nulls it, and initData replaces it on every creation.
    private static LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList;
    // Static set of selected target ids kept beside the map; the merge in onActivityResult checks
    // it to decide which returned contacts are new.
    private static HashSet<String> selectedItemIds;
    // Row models the user has checked in multi mode, kept so onActivityResult can find a row by id
    // and flip its checked flag.
    private HashSet<ForwardAdapter.ListItemModel> selectedItems;
    // Mode flag read when rows are built in handleConversations and flipped by the action-bar
    // toggle; it picks which click listener each row gets.
    private boolean isMulti = false;
    // Accumulates group models in the first callback and private models in the second, then the
    // whole list is sorted and turned into rows.
    private List<ConversationModel> recentConversations;
    private EditText searchEditText;
    private ForwardAdapter adapter;
    // True (the default when the extra is absent) means forwardMessage is sent; false means every
    // entry of forwardMessages is sent in turn.
    private boolean isSingleForward;
    private RelativeLayout containerView;
    // The single message to forward, taken from the intent and passed on to every sub-screen so
    // they can forward it too.
    private Message forwardMessage;
    // When set, startForwardMessage treats the content as an ImageMessage and resends its local
    // image instead of copying the message.
    private boolean isFromMoment;
    // The unfiltered list (action rows, divider and recent conversations); the search box restores
    // it when its text becomes empty.
    private List<ForwardAdapter.ListItemModel> defaultModelList;
    // Starts empty but initData replaces it with the intent's list; it is read by index in the
    // staggered multi-message sends.
    private ArrayList<Message> forwardMessages = new ArrayList<>();
    // Gap in milliseconds between queued sends; each later send is posted this much later than the
    // one before it.
    private static final int TIME_DELAY = 300;
    // Selection cap: both toggle handlers add only while the map holds fewer than ten entries, so
    // the eleventh tap shows a toast instead.
    private static final int DEFAULT_MAX_FORWARD_COUNT = 10;

    // Gives other screens access to the static selection map; it returns null after onDestroy has
    // run.
    public static LinkedHashMap<String, SelectedContactInfo> getSelectedContactInfoList() {
        return selectedContactInfoList;
    }

    public boolean isMulti() {
        return isMulti;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_select_forward_contact);
        // Must run before initRecyclerView, because it creates the adapter and the selection
        // collections that the list building uses.
        initData();      //数据初始化
        initRecyclerView();  //初始化展示的会话列列表
        // Paired with the unregister in onDestroy; registration lets onEventMainThread receive
        // recall events.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // All selection collections are recreated here, so any selection left in the static fields
        // by an earlier instance is discarded.
        selectedItems = new HashSet<>();
        selectedItemIds = new HashSet<>();
        selectedContactInfoList = new LinkedHashMap<>();
        recentConversations = new ArrayList<>();
        containerView = findViewById(R.id.layout_select_forward_contact);
        RecyclerView view = findViewById(R.id.rv_select_forward_contact);
        summaryLinearLayout = findViewById(R.id.ll_selected_show_view);
        selectedShowTextView = findViewById(R.id.tv_selected_show_view);
        selectedConfirmTextView = findViewById(R.id.tv_selected_confirm);
        // The adapter takes this activity, and its rows call back into the listeners built in
        // handleConversations and refreshSelectRecyclerView.
        adapter = new ForwardAdapter(this);
        view.setLayoutManager( new LinearLayoutManager(this));
        view.setAdapter(adapter);
        // Runs only after the map and both text views exist, because it iterates the map and
        // styles those views; with an empty map both start gray and unclickable.
        setSelectedContactViewProperty();               //设置选择转发栏的属性
        selectedShowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ForwardActivity.this, ForwardSelectedDetailActivity.class);
                // Request code 60 is matched in onActivityResult, where the REMOVED id list is
                // read on RESULT_OK.
                startActivityForResult(intent, 60);
            }
        });
        selectedConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMultiForwardMessageDialog();
            }
        });
        // Any exception while reading the extras ends the screen, since there would be nothing
        // reliable to forward.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                isFromMoment = intent.getBooleanExtra(ForwardConst.IS_FROM_MOMENT, false);
                isSingleForward = intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD, true);
                forwardMessage = intent.getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
                // Returns null when the list extra is missing, replacing the empty list set in the
                // field declaration.
                forwardMessages = intent.getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Runs last so containerView has already been found.
        setForwardWaterMark();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View titleView = actionBar.setActionBar(R.layout.rce_activity_select_forward_contact_title_bar);
        TextView textView = titleView.findViewById(R.id.tv_select_forward_contact_cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard tied to the search box before closing, so it does not stay
                // open over the previous screen.
                hideSoftInput();
                finish();
            }
        });
        TextView multiSelect = titleView.findViewById(R.id.tv_select_forward_contact_multi);
        multiSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label always names the mode a tap will switch to, so leaving multi
                // mode shows the multi label again and entering it shows the single label.
                if (isMulti) {
                    multiSelect.setText(getString(R.string.rce_select_forward_contact_multi));
                    isMulti = false;
                    // Rebuilds row listeners and action rows for single mode before the bottom bar
                    // is hidden.
                    refreshSelectRecyclerView(false);
                    summaryLinearLayout.setVisibility(View.GONE);
                }else {
                    multiSelect.setText(getString(R.string.rce_select_forward_contact_single));
                    isMulti = true;
                    // Clears the current selection and switches every row to toggle behaviour; see
                    // refreshSelectRecyclerView.
                    refreshSelectRecyclerView(true);
                    summaryLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditText = titleView.findViewById(R.id.ac_et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit either restores the default list or starts a fresh two-stage search;
                // earlier searches are not cancelled, but their callbacks are ignored once the
                // search text has changed.
                String searchedContent = searchEditText.getText().toString();
                if (TextUtils.isEmpty(searchedContent)) {
                    // Empty text brings back the full list, including the action rows that search
                    // results never contain.
                    adapter.setModelList(defaultModelList);
                    if (defaultListMulti != isMulti) {
                        LinkedHashMap<String, SelectedContactInfo> kept = new LinkedHashMap<>(selectedContactInfoList);
                        refreshSelectRecyclerView(isMulti);
                        selectedContactInfoList.putAll(kept);
                        selectedItemIds.addAll(kept.keySet());
                        setSelectedContactViewProperty();
                    }
                    for (ForwardAdapter.ListItemModel model : defaultModelList) {
                        if (model instanceof ForwardAdapter.RecentContactModel) {
                            ((ForwardAdapter.RecentContactModel) model).setChecked(selectedContactInfoList.containsKey(model.getId()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    searchConversation(searchedContent);
                }
            }
        });
    }

    private void searchConversation(String searchedContent) {
        // Shared by both callbacks: group hits are added first and shown, then staff hits are
        // appended to the same list and the combined list is shown.
        final List<ConversationModel> searchResultConversations = new ArrayList<>();
        GroupTask.getInstance().searchGroupFromDb(searchedContent, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchGroupInfo> groupInfos) {
                if (!searchedContent.equals(searchEditText.getText().toString())) {
                    return;
                }
                // A null group result skips the first display, but the staff search below still
                // runs.
                if (groupInfos != null) {
                    for (SearchGroupInfo groupInfo : groupInfos) {
                        ConversationModel model = new ConversationModel();
                        model.setName(groupInfo.getGroupName());
                        model.setPortraitUrl(groupInfo.getGroupPortraitUrl());
                        model.setMemberCnt(groupInfo.getMemberCnt());
                        // Search models never get a sent time, so it stays 0 for every entry.
                        model.setGroupType(GroupInfo.GroupType.valueOf(groupInfo.getType()));
                        model.setConversationType(Conversation.ConversationType.GROUP);
                        model.setTargetId(groupInfo.getId());
                        searchResultConversations.add(model);
                    }
                    // handleConversations sorts this shared list in place. With every sentTime at
                    // 0, each partition finds all entries <= the pivot and moves nothing, so the
                    // search order is kept.
                    List<ForwardAdapter.ListItemModel> list = handleConversations(searchResultConversations);
                    // Marks rows already in the selection map; the cast holds because
                    // handleConversations only produces RecentContactModel rows.
                    if (selectedContactInfoList != null && selectedContactInfoList.size() > 0 && list != null && list.size() > 0) {
                        for (SelectedContactInfo info : selectedContactInfoList.values()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getId().equals(info.getId())) {
                                    ((ForwardAdapter.RecentContactModel) list.get(i)).setChecked(true);
                                }
                            }
                        }
                    }
                    adapter.setModelList(list);
                    adapter.notifyDataSetChanged();
                }
                // Nested inside the group callback so staff hits are always appended after the
                // group hits and the second display shows both.
                UserTask.getInstance().searchStaff(searchedContent, new SimpleResultCallback<List<SearchStaffInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<SearchStaffInfo> result) {
                        if (!searchedContent.equals(searchEditText.getText().toString())) {
                            return;
                        }
                        if (result != null) {
                            for (SearchStaffInfo searchStaffInfo : result) {
                                ConversationModel model = new ConversationModel();
                                model.setName(searchStaffInfo.getName());
                                // Staff without a portrait get a generated default avatar built
                                // from name and id.
                                String portraitUrl = !TextUtils.isEmpty(searchStaffInfo.getPortraitUrl()) ? searchStaffInfo.getPortraitUrl() :
                                        DefaultPortraitGenerate.generateDefaultAvatar(searchStaffInfo.getName(), searchStaffInfo.getId());
                                model.setPortraitUrl(portraitUrl);
                                model.setConversationType(Conversation.ConversationType.PRIVATE);
                                model.setTargetId(searchStaffInfo.getId());
                                searchResultConversations.add(model);
                            }
                            // Rebuilds rows for the whole combined list, creating new row models,
                            // so checked state is reapplied below from the selection map.
                            List<ForwardAdapter.ListItemModel> list = handleConversations(searchResultConversations);
                            if (selectedContactInfoList != null && selectedContactInfoList.size() > 0 && list != null && list.size() > 0) {
                                for (SelectedContactInfo info : selectedContactInfoList.values()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getId().equals(info.getId())) {
                                            ((ForwardAdapter.RecentContactModel) list.get(i)).setChecked(true);
                                        }
                                    }
                                }
                            }
                            adapter.setModelList(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings(value = {"unchecked"})
    private void initRecyclerView() {
        // Kept as the adapter list and as defaultModelList; the async callbacks below add the
        // recent conversations to this same list object.
        final List<ForwardAdapter.ListItemModel> modelList = new ArrayList<>();
        final ForwardAdapter.DividerModel model = new ForwardAdapter.DividerModel();
        ForwardAdapter.SelectModel createNewModel = new ForwardAdapter.SelectModel(getString(R.string.rce_select_forward_create_new_chat), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact picker to start a new chat, passing the forward mode and the
                // message(s) so that screen can forward them itself.
                Intent intent = new Intent(ForwardActivity.this, ForwardSelectContactActivity.class);
                intent.putExtra(ForwardConst.IS_FORWARD, true);
                intent.putExtra(ForwardConst.SINGLE_FORWARD, isSingleForward);
                intent.putExtra(ForwardConst.CREATE_NEW_CHAT, true);
                intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                intent.putExtra(ForwardConst.FORWARD_MESSAGE_LIST, forwardMessages);
                // Request code 74 has no dedicated branch in onActivityResult; only the shared
                // result codes 5555 and 5557 act on it.
                startActivityForResult(intent, IntentRequestCode.FORWARD_NEW_CONTACT);
            }
        });
        ForwardAdapter.SelectModel selectGroupModel = new ForwardAdapter.SelectModel(getString(R.string.rce_select_forward_select_group), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the map values into an ArrayList because putParcelableArrayListExtra
                // needs that type.
                ArrayList<SelectedContactInfo> list = new ArrayList<SelectedContactInfo>();
                for (SelectedContactInfo info : selectedContactInfoList.values()) {
                    list.add(info);
                }
                Intent intent = new Intent(ForwardActivity.this, ForwardSelectGroupActivity.class);
                intent.putExtra(ForwardConst.IS_FORWARD, true);
                intent.putExtra(ForwardConst.SINGLE_FORWARD, isSingleForward);
                intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                intent.putExtra(ForwardConst.FORWARD_MESSAGE_LIST, forwardMessages);
                intent.putParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS, list);
                // Request code 70; as with 74, only the shared result codes are handled on return.
                startActivityForResult(intent, IntentRequestCode.FORWARD_GROUP);
            }
        });
        // Order matters: create-new must stay at index 0, because refreshSelectRecyclerView
        // removes index 0 when entering multi mode.
        modelList.add(createNewModel);
        modelList.add(selectGroupModel);
        modelList.add(model);
        // Asynchronous: this method returns and shows the three header rows before any
        // conversation arrives.
        IMTask.IMKitApi.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(final List<Conversation> conversations) {
                final List<String> groupIds = new ArrayList<>();
                final List<String> userIds = new ArrayList<>();
                // Splits targets into group ids and user ids. Private chats with the approval
                // robot are skipped, and any other conversation type is also counted as a user id.
                for (Conversation conversation : conversations) {
                    if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                        groupIds.add(conversation.getTargetId());
                    } else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        if (conversation.getTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                            continue;
                        } else {
                            userIds.add(conversation.getTargetId());
                        }

                    } else {
                        userIds.add(conversation.getTargetId());
                    }
                }

                // Group info is loaded from the local database in one batch; the staff query
                // starts only after it returns, so group models always enter recentConversations
                // first.
                GroupTask.getInstance().getGroupInfosFromDb(groupIds, new SimpleResultCallback<List<GroupInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(final List<GroupInfo> groupInfos) {
                        // Only GROUP conversations become models here; the other types are handled
                        // in the staff callback.
                        for (Conversation conversation : conversations) {
                            ConversationModel model = new ConversationModel();
                            model.setConversation(conversation);
                            if (conversation.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                                model.setSentTime(conversation.getSentTime());
                                // Each lookup scans groupInfos linearly; a group missing from the
                                // database gets member count 0 and a null name and portrait.
                                model.setMemberCnt(getMemberCount(conversation.getTargetId(), groupInfos));
                                model.setName(getGroupName(conversation.getTargetId(), groupInfos));
                                String groupPortraitUrl = getGroupPortraitUrl(conversation.getTargetId(), groupInfos);
                                model.setPortraitUrl(groupPortraitUrl);
                                model.setConversationType(Conversation.ConversationType.GROUP);
                                model.setTargetId(conversation.getTargetId());
                                // Group type is set only when the group was found, otherwise it
                                // stays null.
                                if (getGroupInfoById(conversation.getTargetId(), groupInfos) != null) {
                                    model.setGroupType(getGroupInfoById(conversation.getTargetId(), groupInfos).getType());
                                }
                                recentConversations.add(model);
                            }
                        }

                        // Loads staff records for every non-group target in one call.
                        UserTask.getInstance().getStaffInfoList(userIds, new SimpleResultCallback<List<StaffInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(final List<StaffInfo> staffInfos) {
                                for (Conversation conversation : conversations) {
                                    // Looked up for every conversation, but only used to drop
                                    // private chats with robots.
                                    RobotUserInfo robotUserInfoFromDb = UserTask.getInstance().getRobotUserInfoFromDb(conversation.getTargetId());
                                    // Private chats with the approval robot or with any user whose
                                    // stored type is ROBOT are left out of the forward targets.
                                    if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE &&
                                            (conversation.getTargetId().equals(FeatureConfigManager.getInstance().getApprovalRobotId())
                                                    || (robotUserInfoFromDb != null && robotUserInfoFromDb.getUserType() == UserType.ROBOT))) {
                                        continue;
                                    }
                                    ConversationModel model = new ConversationModel();
                                    model.setConversation(conversation);
                                    // Only PRIVATE conversations become models here, so other
                                    // conversation types appear in neither callback.
                                    if (conversation.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                                        model.setSentTime(conversation.getSentTime());
                                        model.setName(getUserName(conversation.getTargetId(), staffInfos));
                                        model.setConversationType(Conversation.ConversationType.PRIVATE);
                                        model.setTargetId(conversation.getTargetId());
                                        String userPortraitUrl = getUserPortraitUrl(conversation.getTargetId(), staffInfos);
                                        // An empty or missing portrait falls back to a generated
                                        // avatar built from the staff name (null if no staff
                                        // record) and the target id.
                                        String portraitUrl = TextUtils.isEmpty(userPortraitUrl) ?
                                                DefaultPortraitGenerate.generateDefaultAvatar(getUserName(conversation.getTargetId(), staffInfos), conversation.getTargetId()) :
                                                userPortraitUrl;
                                        model.setPortraitUrl(portraitUrl);
                                        recentConversations.add(model);
                                    }
                                }
                                // Sorts groups and privates together by sentTime, newest first,
                                // before turning them into rows.
                                List<ForwardAdapter.ListItemModel> handleModelList = handleConversations(recentConversations);
                                if (handleModelList != null) {
                                    // Appends after the two action rows and the divider already in
                                    // modelList.
                                    modelList.addAll(handleModelList);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }
                });
            }

            // On error nothing is added, so the list keeps only the two action rows and the
            // divider.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        // Set synchronously so the header rows show at once and search can restore this list
        // later.
        defaultModelList = modelList;
        adapter.setModelList(modelList);
        adapter.notifyDataSetChanged();
    }

    // Orders by sentTime descending; for an empty list last is -1 and quickSort does nothing.
    private void sortConversationList(List<ConversationModel> list) {
        quickSort(list, 0, list.size() - 1);
    }

    /**
     * 快速排序（非递归）for list
     */
    private void quickSort(List<ConversationModel> list, int first, int last) {
        // Works with an explicit stack of (low, high) pairs instead of recursion, so deep ranges
        // cannot overflow the call stack.
        LinkedList<Integer> linkedList = new LinkedList<Integer>();
        // Ranges with fewer than two elements are already sorted.
        if (first < last) {
            // High is pushed before low so the matching pops return low first.
            linkedList.push(last); //将最后值压入栈
            linkedList.push(first); //将第一值压入栈
            while (!linkedList.isEmpty()) {
                int low = linkedList.pop();
                int high = linkedList.pop();
                // After partition the pivot sits at index i, with newer items before it and older
                // or equal ones after it.
                int i = partition(list, low, high);
                // Only sub-ranges with at least two elements are pushed; for example with i = low
                // + 1 the left side holds one element and is skipped.
                if (low < i - 1) {
                    linkedList.push(i - 1);
                    linkedList.push(low);
                }
                if (high > i + 1) {
                    linkedList.push(high);
                    linkedList.push(i + 1);
                }
            }
        }
    }

    private void setForwardWaterMark() {
        // The watermark is drawn only when the feature flag is on; it becomes the background of
        // the whole layout.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(this).build();
            containerView.setBackground(waterMark.getBitmapDrawable());
        }
    }

    /**
     * 排序算法中挖坑填数部分
     */
    private int partition(List<ConversationModel> list, int first, int last) {
        // Hole-filling partition that sorts newest first. Example sentTimes [2,5,1,4]: pivot 2; 4
        // fills slot 0, 1 fills slot 3, the indexes meet at 2 and the pivot lands there, giving
        // [4,5,2,1] and returning 2.
        ConversationModel conversationModel = list.get(first);
        while (first < last) {
            // Scans from the right past items not newer than the pivot, so older or equal items
            // stay on the right.
            while (first < last && list.get(last).getSentTime() <= conversationModel.getSentTime()) {
                --last;
            }
            // Moves the first newer item found on the right into the hole on the left; the right
            // slot becomes the new hole.
            list.set(first, list.get(last));
            // Scans from the left past items at least as new as the pivot, which keeps equal items
            // on the left side too.
            while (first < last && list.get(first).getSentTime() >= conversationModel.getSentTime()) {
                ++first;
            }
            list.set(last, list.get(first));
        }
        // The indexes have met; the saved pivot fills the last hole, which is its final position.
        list.set(first, conversationModel);
        return first;
    }

    // Returns 0 when no group matches, the same value ConversationModel uses by default.
    private int getMemberCount(String targetId, List<GroupInfo> groupInfos) {
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo.getId().equals(targetId)) {
                return groupInfo.getMemberCnt();
            }
        }
        return 0;
    }

    // Returns null when the group is not in the list.
    private String getGroupName(String targetId, List<GroupInfo> groupInfos) {
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo.getId().equals(targetId)) {
                return groupInfo.getName();
            }
        }
        return null;
    }

    // Linear search by id; returns null when absent, which the caller checks before reading the
    // type.
    private GroupInfo getGroupInfoById(String targetId, List<GroupInfo> groupInfos) {
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo.getId().equals(targetId)) {
                return groupInfo;
            }
        }
        return null;
    }

    // Returns null when the group is not found; the caller stores it unchanged.
    private String getGroupPortraitUrl(String targetId, List<GroupInfo> groupInfos) {
        for (GroupInfo groupInfo : groupInfos) {
            if (groupInfo.getId().equals(targetId)) {
                return groupInfo.getPortraitUrl();
            }
        }
        return null;
    }


    // Intermediate record built from a conversation or a search hit, later turned into a
    // RecentContactModel by handleConversations.
    private class ConversationModel {
        private Conversation.ConversationType conversationType;
        private String name;
        private String portraitUrl;
        private Conversation conversation;
        private String targetId;
        /**
         * Stays 0 for search hits, which the sort then treats as oldest.
         */
        private long sentTime;
        private int memberCnt = 0;
        private GroupInfo.GroupType groupType;

        public ConversationModel() {
        }

        public long getSentTime() {
            return sentTime;
        }

        public void setSentTime(long sentTime) {
            this.sentTime = sentTime;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public Conversation getConversation() {
            return conversation;
        }

        public void setConversation(Conversation conversation) {
            this.conversation = conversation;
        }

        public String getTargetId() {
            return targetId;
        }

        public int getMemberCnt() {
            return memberCnt;
        }

        public void setMemberCnt(int memberCnt) {
            this.memberCnt = memberCnt;
        }

        public GroupInfo.GroupType getGroupType() {
            return groupType;
        }

        public void setGroupType(GroupInfo.GroupType groupType) {
            this.groupType = groupType;
        }
    }

    // Sorts the given list in place, then builds one row per model. Each row gets either a toggle
    // listener (multi mode) or a confirm-and-forward listener (single mode), chosen by isMulti at
    // build time. Always returns a list, empty when the input is null or empty.
    private List<ForwardAdapter.ListItemModel> handleConversations(List<ConversationModel> list) {
        List<ForwardAdapter.ListItemModel> conversationList = new ArrayList<>();
        if (list != null && list.size() != 0) {
            // Sorting mutates the caller's list, which is why both search callbacks and the recent
            // list see the new order.
            sortConversationList(list);
            for (final ConversationModel model : list) {
                final String name = model.getName();
                final String portraitUrl = model.getPortraitUrl();
                final ForwardAdapter.RecentContactModel recentContactModel = new ForwardAdapter.RecentContactModel();
                GroupInfo.GroupType groupType = model.getGroupType();
                recentContactModel.setConversationType(model.getConversationType());
                recentContactModel.setName(name);
                recentContactModel.setId(model.getTargetId());
                recentContactModel.setPortraitUri(portraitUrl);
                recentContactModel.setGroupType(groupType);
                // Listeners are fixed when rows are built; refreshSelectRecyclerView replaces them
                // when the mode changes later.
                if (isMulti) {
                    recentContactModel.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on a selected row removes it from all three collections and
                            // unchecks it; the bar is refreshed before the redraw.
                            if (selectedContactInfoList.keySet().contains(recentContactModel.getId())) {     //移除动作
                                selectedItemIds.remove(recentContactModel.getId());
                                selectedItems.remove(recentContactModel);
                                selectedContactInfoList.remove(recentContactModel.getId());
                                setSelectedContactViewProperty();
                                recentContactModel.setChecked(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Adds only while fewer than DEFAULT_MAX_FORWARD_COUNT are
                                // selected, so with 10 already chosen a new row shows the limit
                                // toast.
                                if (selectedContactInfoList.size() < DEFAULT_MAX_FORWARD_COUNT) {
                                    selectedItemIds.add(recentContactModel.getId());
                                    selectedItems.add(recentContactModel);
                                    recentContactModel.setChecked(true);
                                    // Copies the row's display data into a ForwardContactInfo so
                                    // the summary, detail screen and multi dialog can work from
                                    // the map alone.
                                    ForwardContactInfo info = new ForwardContactInfo();
                                    info.setId(recentContactModel.getId());
                                    info.setPortraitUrl(recentContactModel.getPortraitUri());
                                    info.setName(recentContactModel.getName());
                                    info.setConversationType(recentContactModel.getConversationType());
                                    info.setDefaultIcon(recentContactModel.getDefaultIcon());
                                    info.setGroupType(recentContactModel.getGroupType());
                                    selectedContactInfoList.put(recentContactModel.getId(), info);
                                    setSelectedContactViewProperty();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(ForwardActivity.this, getString(R.string.rce_forward_message_exceed_max_limit, DEFAULT_MAX_FORWARD_COUNT), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    recentContactModel.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hides the keyboard so the confirm dialog is not covered while a
                            // search is active.
                            hideSoftInput();
                            final ForwardMessageDialog dialog = new ForwardMessageDialog(ForwardActivity.this);
                            dialog.setTitle(getString(R.string.rce_selected_contact_title));
                            dialog.setName(name);
                            dialog.setPortraitUri(portraitUrl);
                            dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
                            dialog.setDefaultPortraitIcon(recentContactModel.getDefaultIcon());
                            dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    // One message goes out at once; a list is posted with growing
                                    // delays, for example three messages at 0, 300 and 600 ms.
                                    if (isSingleForward) {
                                        startForwardMessage(model.getTargetId(), model.getConversationType(), forwardMessage);
                                    } else {
                                        for (int i = 0; i < forwardMessages.size(); i++) {
                                            final int finalI = i;
                                            TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startForwardMessage(model.getTargetId(), model.getConversationType(), forwardMessages.get(finalI));
                                                }
                                            }, i * TIME_DELAY);
                                        }
                                    }

                                    // The screen finishes right after the sends are queued; the
                                    // posted runnables still run later on the background handler.
                                    Toast.makeText(ForwardActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                                    // Result code 5556 is also what this screen sets when a
                                    // sub-screen returns 5555.
                                    setResult(IntentRequestCode.FORWARD_SUCCESS);
                                    finish();
                                }

                                @Override
                                public void onNegativeButtonClicked() {
                                }
                            });
                            dialog.show();
                        }
                    });
                }

                conversationList.add(recentContactModel);
            }
            return conversationList;
        }
        return conversationList;
    }

    // Set by refreshSelectRecyclerView when the current adapter list contains an action row;
    // search results have none, so no row is removed or added then.
    boolean isExistSelectModel = false;

    // Mode the default list's rows and action rows were last set up for.
    private boolean defaultListMulti = false;

    // Switches every visible row between toggle and confirm behaviour without reloading data, and
    // adds or removes the create-new row. It works on the adapter's current list, which is either
    // the default list or a search result.
    private void refreshSelectRecyclerView(boolean isMulti) {
        isExistSelectModel = false;
        List<ForwardAdapter.ListItemModel> modelList = adapter.getModelList();
        // Nothing to refresh before the adapter has a list.
        if (modelList == null) return;
        if (modelList == defaultModelList) {
            defaultListMulti = isMulti;
        }
        for (ForwardAdapter.ListItemModel listItemModel : modelList) {
            if (listItemModel instanceof ForwardAdapter.SelectModel) {
                isExistSelectModel = true;
            }
        }
        if (isMulti) {
            if (isExistSelectModel) {
                // Removes the create-new row by position, relying on it being first as set up in
                // initRecyclerView.
                modelList.remove(0);
            }
            for (final ForwardAdapter.ListItemModel listItemModel : modelList) {
                if (listItemModel instanceof ForwardAdapter.SelectModel) {
                    ForwardAdapter.SelectModel selectModel = (ForwardAdapter.SelectModel) listItemModel;
                    // In multi mode the remaining action row becomes "more contacts" and opens the
                    // multi contact picker instead of group selection.
                    selectModel.setName(getString(R.string.rce_select_forward_more_contact));
                    selectModel.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds fresh SelectedContactInfo objects with only name, id,
                            // portrait and conversation type, taken from a snapshot of the map
                            // values.
                            ArrayList<SelectedContactInfo> mSelectedContacts = new ArrayList<SelectedContactInfo>();
                            ArrayList<SelectedContactInfo> srcSelectedList = new ArrayList<>(selectedContactInfoList.values());
                            for (SelectedContactInfo info : srcSelectedList) {
                                SelectedContactInfo toDetail = new SelectedContactInfo();
                                toDetail.setName(info.getName());
                                toDetail.setId(info.getId());
                                toDetail.setPortraitUrl(info.getPortraitUrl());
                                toDetail.setConversationType(info.getConversationType());
                                mSelectedContacts.add(toDetail);
                            }
                            Intent intent = new Intent(ForwardActivity.this, ForwardSelectContactActivity.class);
                            SelectConfig config = new SelectConfig();
                            // The picker gets the same cap of ten and is told not to count the
                            // current user toward it.
                            config.setMaxSelectedNumber(DEFAULT_MAX_FORWARD_COUNT);
                            config.setCountExcludeSelf(true);
                            intent.putExtra("selectConfig", config);
                            intent.putExtra(ForwardConst.IS_MULTI_SELECT, true);
                            intent.putExtra(ForwardConst.CREATE_NEW_CHAT, false);
                            intent.putExtra(ForwardConst.SINGLE_FORWARD, isSingleForward);
                            intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                            intent.putExtra(ForwardConst.FORWARD_MESSAGE_LIST, forwardMessages);
                            intent.putParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS, mSelectedContacts);
                            // Request code 556 is matched in onActivityResult together with result
                            // code 555 to merge the returned selection.
                            startActivityForResult(intent, IntentRequestCode.TO_FORWARD_SELECT_ACTIVITY);
                        }
                    });
                } else if (listItemModel instanceof ForwardAdapter.RecentContactModel) {
                    ForwardAdapter.RecentContactModel recentContactModel = (ForwardAdapter.RecentContactModel) listItemModel;
                    // Entering multi mode starts from an empty selection: every row is unchecked
                    // and the map is cleared.
                    recentContactModel.setChecked(false);
                    if (selectedContactInfoList != null) {
                        selectedContactInfoList.clear();
                    }
                    selectedItemIds.clear();
                    setSelectedContactViewProperty();
                    recentContactModel.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same toggle rules as in handleConversations, with the cap of ten,
                            // applied to rows that already existed before the switch.
                            if (selectedContactInfoList.keySet().contains(listItemModel.getId())) {     //移除动作
                                selectedItemIds.remove(listItemModel.getId());
                                selectedItems.remove(listItemModel);
                                selectedContactInfoList.remove(listItemModel.getId());
                                setSelectedContactViewProperty();
                                ((ForwardAdapter.RecentContactModel) listItemModel).setChecked(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (selectedContactInfoList.size() < DEFAULT_MAX_FORWARD_COUNT) {
                                    selectedItemIds.add(listItemModel.getId());
                                    selectedItems.add(listItemModel);
                                    ((ForwardAdapter.RecentContactModel) listItemModel).setChecked(true);
                                    ForwardContactInfo info = new ForwardContactInfo();
                                    info.setId(listItemModel.getId());
                                    info.setPortraitUrl(((ForwardAdapter.RecentContactModel) listItemModel).getPortraitUri());
                                    info.setName(((ForwardAdapter.RecentContactModel) listItemModel).getName());
                                    info.setConversationType(((ForwardAdapter.RecentContactModel) listItemModel).getConversationType());
                                    info.setDefaultIcon(((ForwardAdapter.RecentContactModel) listItemModel).getDefaultIcon());
                                    info.setGroupType(((ForwardAdapter.RecentContactModel) listItemModel).getGroupType());
                                    selectedContactInfoList.put(listItemModel.getId(), info);
                                    setSelectedContactViewProperty();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(ForwardActivity.this, getString(R.string.rce_forward_message_exceed_max_limit, DEFAULT_MAX_FORWARD_COUNT), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // Single mode restores the group-selection action row and a confirm dialog on every
            // recent row.
            for (ForwardAdapter.ListItemModel listItemModel : modelList) {
                if (listItemModel instanceof ForwardAdapter.SelectModel) {
                    ForwardAdapter.SelectModel selectModel = (ForwardAdapter.SelectModel) listItemModel;
                    selectModel.setName(getString(R.string.rce_select_forward_select_group));
                    selectModel.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ForwardActivity.this, ForwardSelectGroupActivity.class);
                            intent.putExtra(ForwardConst.IS_FORWARD, true);
                            intent.putExtra(ForwardConst.SINGLE_FORWARD, isSingleForward);
                            intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                            intent.putExtra(ForwardConst.FORWARD_MESSAGE_LIST, forwardMessages);
                            startActivityForResult(intent, IntentRequestCode.FORWARD_GROUP);
                        }
                    });
                } else if (listItemModel instanceof ForwardAdapter.RecentContactModel) {
                    final ForwardAdapter.RecentContactModel recentContactModel = (ForwardAdapter.RecentContactModel) listItemModel;
                    recentContactModel.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Single-mode confirm: the same send logic as in handleConversations,
                            // using the row's own id and type.
                            final ForwardMessageDialog dialog = new ForwardMessageDialog(ForwardActivity.this);
                            dialog.setTitle(getString(R.string.rce_selected_contact_title));
                            dialog.setName(recentContactModel.getName());
                            dialog.setPortraitUri(recentContactModel.getPortraitUri());
                            dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
                            dialog.setDefaultPortraitIcon(recentContactModel.getDefaultIcon());
                            dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    if (isSingleForward) {
                                        startForwardMessage(recentContactModel.getId(), recentContactModel.getConversationType(), forwardMessage);
                                    } else {
                                        for (int i = 0; i < forwardMessages.size(); i++) {
                                            final int finalI = i;
                                            TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startForwardMessage(recentContactModel.getId(), recentContactModel.getConversationType(), forwardMessages.get(finalI));
                                                }
                                            }, i * TIME_DELAY);
                                        }
                                    }

                                    Toast.makeText(ForwardActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                                    setResult(IntentRequestCode.FORWARD_SUCCESS);
                                    finish();
                                }

                                @Override
                                public void onNegativeButtonClicked() {
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
            // A new create-new row is built because the old one was dropped from the list when
            // multi mode began.
            ForwardAdapter.SelectModel createNewModel = new ForwardAdapter.SelectModel(getString(R.string.rce_select_forward_create_new_chat), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ForwardActivity.this, ForwardSelectContactActivity.class);
                    intent.putExtra(ForwardConst.IS_FORWARD, true);
                    intent.putExtra(ForwardConst.CREATE_NEW_CHAT, true);
                    intent.putExtra(ForwardConst.SINGLE_FORWARD, isSingleForward);
                    intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
                    intent.putExtra(ForwardConst.FORWARD_MESSAGE_LIST, forwardMessages);
                    startActivityForResult(intent, IntentRequestCode.FORWARD_NEW_CONTACT);
                }
            });
            // Reinserted only when the list has action rows, so a search result list stays
            // unchanged.
            if (isExistSelectModel) {
                modelList.add(0, createNewModel);
            }
        }
        // One redraw after all rows have been relabelled and relistened.
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings(value = {"unchecked"})
    private void showMultiForwardMessageDialog() {
        // Sends to every entry in the selection map after one confirmation; the dialog is given
        // the selected contacts for display.
        final ForwardMessageDialog dialog = new ForwardMessageDialog(ForwardActivity.this);
        dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
        dialog.setTitle(getString(R.string.rce_multi_selected_contact_title));
        List<String> list = new ArrayList<String>();
        list.add(IMTask.IMLibApi.getCurrentUserId());
        list.addAll(selectedContactInfoList.keySet());
        // A snapshot of the map values, so the sending loop is not affected by later changes to
        // the map.
        List<SelectedContactInfo> selectedContactList = new ArrayList<>();
        selectedContactList.addAll(selectedContactInfoList.values());
        dialog.setSelectedContactInfoList(selectedContactList);
        dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Counts contacts in send order and spaces out when each contact's sends start.
                int step = 0;
                for (SelectedContactInfo info : selectedContactList) {
                    Conversation.ConversationType type;
                    final String id;
                    // Both branches read the same conversation type and id.
                    if (info instanceof ForwardContactInfo) {
                        ForwardContactInfo forwardInfo = (ForwardContactInfo) info;
                        type = forwardInfo.getConversationType();
                        id = forwardInfo.getId();
                    } else {
                        type = info.getConversationType();
                        id = info.getId();
                    }
                    // One message per contact, each posted step * 300 ms later: contacts 0, 1, 2
                    // at 0, 300 and 600 ms.
                    if (isSingleForward) {
                        final Conversation.ConversationType finalConversationType = type;
                        final String finalId = id;
                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startForwardMessage(finalId, finalConversationType, forwardMessage);
                            }
                        }, step * TIME_DELAY);
                        step++;
                    } else {
                        // Each contact's batch starts after the previous batch has finished.
                        // Example with 3 messages and 2 contacts: contact 0 sends at 0, 300 and
                        // 600 ms; contact 1 starts at 900 and sends at 900, 1200 and 1500 ms.
                        final Conversation.ConversationType finalConversationType = type;
                        final String finalId = id;
                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int j = 0; j < forwardMessages.size(); j++) {
                                    final int finalI = j;
                                    TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startForwardMessage(finalId, finalConversationType, forwardMessages.get(finalI));
                                        }
                                    }, j * TIME_DELAY);
                                }
                            }
                        }, forwardMessages.size() * TIME_DELAY * step);
                        step++;
                    }

                }
                // The screen closes at once with 5556 while the queued sends continue on the
                // background handler.
                Toast.makeText(ForwardActivity.this,
                        getString(R.string.rce_select_forward_message_success), Toast.LENGTH_LONG)
                        .show();
                ForwardActivity.this.setResult(IntentRequestCode.FORWARD_SUCCESS);
                ForwardActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are checked first, then request codes; unmatched combinations fall to the
        // superclass only in the final else.
        if (resultCode == RESULT_OK) {
            // Returning from the selected-detail screen: each removed id still in the map is
            // dropped from selectedItemIds and its row is unchecked.
            if (requestCode == 60) {
                ArrayList<String> removedIds = data.getStringArrayListExtra(ForwardConst.REMOVED);
                for (String removedId : removedIds) {
                    if (selectedContactInfoList.keySet().contains(removedId)) {
                        selectedItemIds.remove(removedId);
                        setSelectedContactViewProperty();
                        for (ForwardAdapter.ListItemModel model : selectedItems) {
                            if (model.getId().equals(removedId)) {
                                ((ForwardAdapter.RecentContactModel) model).setChecked(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (resultCode == IntentRequestCode.RESULT_BACK) {          //-----选择更多联系人
            if (requestCode == IntentRequestCode.TO_FORWARD_SELECT_ACTIVITY) {
                // Merges the contact picker's returned list into the selection: new ids are added,
                // and ids missing from the returned list are removed.
                ArrayList<SelectedContactInfo> mSelectedBackContactInfo = data.getParcelableArrayListExtra(ForwardConst.SELECTED_BACK);
                // A missing list is treated as empty, so everything currently selected is removed
                // below.
                if (mSelectedBackContactInfo == null) {
                    mSelectedBackContactInfo = new ArrayList<SelectedContactInfo>();
                }
                ArrayList<String> selectedItemIdsList = new ArrayList<String>();
                ArrayList<String> selectedItemIdsBackList = new ArrayList<String>();
                for (int i = 0; i < mSelectedBackContactInfo.size(); i++) {
                    selectedItemIdsBackList.add(mSelectedBackContactInfo.get(i).getId());
                    // Only ids not yet selected are added, so an entry already in the map keeps
                    // its earlier object.
                    if (!selectedItemIds.contains(mSelectedBackContactInfo.get(i).getId())) {
                        selectedItemIds.add(mSelectedBackContactInfo.get(i).getId());
                        selectedContactInfoList.put(mSelectedBackContactInfo.get(i).getId(), mSelectedBackContactInfo.get(i));
                    }
                    setSelectedContactViewProperty();
                    // Rows previously checked in this screen are checked again if the picker
                    // returned them.
                    for (ForwardAdapter.ListItemModel model : selectedItems) {
                        if (model.getId().equals(mSelectedBackContactInfo.get(i).getId())) {
                            ((ForwardAdapter.RecentContactModel) model).setChecked(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Copies the ids into a list first, because the loop below removes from
                // selectedItemIds and removing from a set while iterating it throws
                // ConcurrentModificationException.
                for (String selectedId : selectedItemIds) {
                    selectedItemIdsList.add(selectedId);
                }
                for (int i = 0; i < selectedItemIdsList.size(); i++) {
                    // Any id the picker did not return is dropped from both the id set and the
                    // map; onResume later resyncs every row's check mark from the map.
                    if (!selectedItemIdsBackList.contains(selectedItemIdsList.get(i))) {
                        selectedItemIds.remove(selectedItemIdsList.get(i));
                        selectedContactInfoList.remove(selectedItemIdsList.get(i));
                        setSelectedContactViewProperty();
                        for (ForwardAdapter.ListItemModel model : selectedItems) {
                            if (model.getId().equals(selectedItemIdsList.get(i))) {
                                ((ForwardAdapter.RecentContactModel) model).setChecked(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (resultCode == IntentRequestCode.FORWARD_SUCCESS_RETURN) {
            // A sub-screen reports 5555 and this screen closes, passing 5556 back to its own
            // caller.
            setResult(IntentRequestCode.FORWARD_SUCCESS);
            finish();
        } else if (resultCode == IntentRequestCode.FORWARD_RECALL_BACK) {
            // A sub-screen reports 5557 and this screen closes with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return from a sub-screen, so row check marks always end up matching the
        // selection map.
        List<ForwardAdapter.ListItemModel> models = adapter.getModelList();
        for(ForwardAdapter.ListItemModel model:models){
            if(model instanceof ForwardAdapter.RecentContactModel) {
                ForwardAdapter.RecentContactModel recentContactModel = (ForwardAdapter.RecentContactModel) model;
                // Membership in the map decides the check mark, overriding any flag set earlier on
                // the row.
                if (selectedContactInfoList.keySet().contains(model.getId())) {
                    recentContactModel.setChecked(true);
                } else {
                    recentContactModel.setChecked(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Also refreshes the bottom bar, because sub-screens can change the static map.
        setSelectedContactViewProperty();
    }

    @Override
    protected void onDestroy() {
        // Clears and nulls the static map so the selection does not survive this screen; initData
        // builds a new one on the next launch.
        super.onDestroy();
        if (selectedContactInfoList != null) {
            selectedContactInfoList.clear();
            selectedContactInfoList = null;
        }
        // Stops recall events from reaching a finished activity.
        EventBus.getDefault().unregister(this);
    }

    // Returns null when no staff record matches; the caller then uses null as the name.
    private String getUserName(String targetId, List<StaffInfo> staffInfos) {
        for (StaffInfo staffInfo : staffInfos) {
            if (staffInfo.getUserId().equals(targetId)) {
                return staffInfo.getName();
            }
        }
        return null;
    }

    // Returns null when not found, which makes the caller generate a default avatar.
    private String getUserPortraitUrl(String targetId, List<StaffInfo> staffInfos) {
        for (StaffInfo staffInfo : staffInfos) {
            if (staffInfo.getUserId().equals(targetId)) {
                return staffInfo.getPortraitUrl();
            }
        }
        return null;
    }

    // Sends one message to a target, choosing how by content type: contact cards are rebuilt,
    // locations go through sendLocationMessage, moment images are resent from their local file,
    // and anything else is wrapped unchanged in a new Message. All sends pass null callbacks, so
    // failures are not reported here.
    private void startForwardMessage(String targetId, Conversation.ConversationType conversationType, Message forwardMessage) {
        if (forwardMessage.getContent() != null && forwardMessage.getContent() instanceof ContactMessage) {
            String portraitUrl = ((ContactMessage) forwardMessage.getContent()).getImgUrl();
            if (TextUtils.isEmpty(portraitUrl) || portraitUrl.toLowerCase().startsWith("file://")) {
                portraitUrl = null;
            }
            // The current user becomes the card's sender; the name is empty when no staff info is
            // cached.
            StaffInfo currentStaffInfo = CacheTask.getInstance().getMyStaffInfo();
            String name = currentStaffInfo != null ? currentStaffInfo.getName() : "";
            Message mForwardMessage = Message.obtain(targetId, conversationType, ContactMessage.obtain(((ContactMessage) forwardMessage.getContent()).getId(), ((ContactMessage) forwardMessage.getContent()).getName(), portraitUrl, RongIM.getInstance().getCurrentUserId(), name, null));
            IMTask.IMKitApi.sendMessage(mForwardMessage, null, null, (IRongCallback.ISendMediaMessageCallback) null);
        } else if (forwardMessage.getContent() != null && forwardMessage.getContent() instanceof LocationMessage) {
            // Location content is reused as is, addressed to the new target.
            Message mForwardMessage = Message.obtain(targetId, conversationType, forwardMessage.getContent());
            IMTask.IMKitApi.sendLocationMessage(mForwardMessage, null, null, null);
        } else {
            if (isFromMoment) {
                // From a moment the content is read as an ImageMessage, and only its local URI is
                // sent again through SendImageManager with the false flag.
                ImageMessage imageMessage = (ImageMessage) forwardMessage.getContent();
                List<Uri> list = new ArrayList<>();
                list.add(imageMessage.getLocalUri());
                SendImageManager.getInstance().sendImages(conversationType, targetId, list, false);
            } else {
                // Default path: the same content object is placed in a new Message for the target.
                Message mForwardMessage = Message.obtain(targetId, conversationType, forwardMessage.getContent());
                IMTask.IMKitApi.sendMessage(mForwardMessage, null, null, (IRongCallback.ISendMediaMessageCallback) null);
            }

        }
    }

    protected void setSelectedContactViewProperty() {
        // Counts only checkable entries, so entries marked not checkable do not enable the buttons
        // on their own.
        int selectedCount = 0;
        for (SelectedContactInfo forwardContactInfo : selectedContactInfoList.values()) {
            if (forwardContactInfo.isCheckable()) {
                selectedCount += 1;
            }
        }

        // Both the summary and confirm views are enabled and use the primary colour only when at
        // least one checkable entry is selected; otherwise they are gray and ignore taps.
        selectedShowTextView.setClickable(selectedCount > 0);
        selectedShowTextView.setTextColor(selectedCount > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        setSelectedShowText();

        selectedConfirmTextView.setClickable(selectedCount > 0);
        selectedConfirmTextView.setTextColor(selectedCount > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    private void setSelectedShowText() {
        // Guards against the map being nulled in onDestroy and against calls made before the view
        // exists.
        if (selectedContactInfoList == null || selectedShowTextView == null) {
            return;
        }
        int groupCount = 0, contactCount = 0;
        for (SelectedContactInfo selectedContactInfo : selectedContactInfoList.values()) {
            // Entries with a null conversation type count toward neither total.
            if (selectedContactInfo.getConversationType() != null) {
                if (selectedContactInfo.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                    groupCount++;
                } else {
                    contactCount++;
                }
            }
        }
        // With no groups the total map size is shown; with only groups the group count; otherwise
        // both are shown. Example: 2 private + 1 group gives the contact string with 2 followed by
        // the group string with 1.
        if (groupCount == 0) {
            selectedShowTextView.setText(getString(R.string.rce_selected_contacts_count, selectedContactInfoList.size()));
        } else if (contactCount == 0) {
            selectedShowTextView.setText(getString(R.string.rce_selected_only_group, groupCount));
        } else {
            selectedShowTextView.setText(getString(R.string.rce_selected_contacts_count, contactCount) + getString(R.string.rce_selected_groups_count, groupCount));
        }
    }

    // Any remote recall event closes this screen; the code does not check which message was
    // recalled.
    public void onEventMainThread(Event.RemoteMessageRecallEvent messageRecallEvent) {
        //收到远端消息撤回事件时关闭页面
        if (isSingleForward) {
            finish();
        } else {
            // In list-forward mode the caller is sent RESULT_OK before closing; single mode just
            // finishes.
            setResult(RESULT_OK);
            finish();
        }
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it depends on onCreateActionBar having already
        // set searchEditText.
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                0);
    }
}
