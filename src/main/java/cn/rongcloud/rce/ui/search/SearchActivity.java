/*
 * Runs one search screen whose mode is the integer TYPE extra, read once in onCreate and never
 * reassigned. onCreate binds the views, then initActionBar prepares the search bar or title and
 * initSearchFragment installs a summary, detail or friends fragment as searchFragment. The search
 * bar listener sends each text change to searchFragment and shows or hides the category popup and
 * the history list. The category buttons start child SearchActivity instances, and
 * onActivityResult passes their results back to this activity's caller through setResult and
 * finish. The contactSelectable, targetIdOfContactCard and conversationTypeOfContactCard fields
 * hold the contact-card picking state, which is copied into child intents and fragment arguments.
 */
package cn.rongcloud.rce.ui.search;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.detail.DetailSearchFragmentFactory;
import cn.rongcloud.rce.ui.search.summary.ConversationSearchModule;
import cn.rongcloud.rce.ui.search.summary.GroupSearchModule;
import cn.rongcloud.rce.ui.search.summary.emm.GlobalPersonSearchModule;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.UnderlineTextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.全局搜索(类型0)
 * 2.群组搜索(类型2)
 * 3.消息搜索(类型3)
 * 4.会话聊天界面内搜索本地消息(类型4)
 * 5.从会话页面进入的会话内搜索(类型5)
 * 6.选择新建群组成员搜索(类型6)
 * 7.常用群组搜索(类型7)
 * 8.群组详情搜索成员(类型8)
 * 9.群组@成员操作(类型9)
 * 12.选择联系人管理(类型12)
 * 13.添加好友搜索(类型13)
 * 14.会话页面转发多选联系人(类型14)
 * 15.创建讨论组(群)(类型15)
 * 16.群组详情删除群成员(类型16)
 * 17.群组详情禁言白名单(类型17)
 * 18.群组详情禁言黑名单(类型18)
 * 19.群组详情转让群组(类型19)
 * 20.群组详情在禁言白名单添加成员(类型20)
 * 21.群组详情在禁言黑名单添加成员(类型21)
 * 22.點擊職位搜索聯系人
 */
public class SearchActivity extends BaseNoActionbarActivity {
    public static final String FRAGMENT_TAG = "searchDetailFragment";

    /**
     * Intent extra key that selects the screen's mode. setArguments also copies it into the detail
     * fragment's arguments. When the extra is absent, onCreate falls back to TYPE_SUMMARY_SEARCH.
     */
    public static final String TYPE = "type";
    /**
     * setArguments reads this key as an int with default 0 for the two message-search types. The
     * contact-card flow reads Const.CONVERSATION_TYPE as a Serializable instead.
     */
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String CONVERSATION_ID = "conversation_id";

    //1.类型
    public static final int TYPE_SUMMARY_SEARCH = 0;
    /**
     * The plain category types contact, position, organization, post and label are opened from the
     * category row. When isAddType is true, their ADD_ twins are used instead: 6, 25, 26, 29 and
     * 30.
     */
    public static final int TYPE_CONTACT_SEARCH = 1;
    public static final int TYPE_GROUP_SEARCH = 2;
    public static final int TYPE_CONVERSATION_SEARCH = 3;
    public static final int TYPE_MESSAGE_SEARCH = 4;
    public static final int TYPE_MESSAGE_SEARCH_NO_EDITOR = 5;
    public static final int TYPE_ADD_CONTACT_SEARCH = 6;
    public static final int TYPE_FAV_GROUP_SEARCH = 7;
    public static final int TYPE_GROUP_MEMBER_SEARCH = 8;
    public static final int TYPE_MENTION_GROUP_MEMBER_SEARCH = 9;
    public static final int TYPE_SELECTED_CONTACT_MANAGEMENT = 12;
    public static final int TYPE_ADD_FRIENDS_SEARCH = 13;
    public static final int TYPE_FORWARD_MORE = 14;
    public static final int TYPE_CREATE_GROUP = 15;
    public static final int TYPE_GROUP_MEMBER_DELETE = 16;
    public static final int TYPE_GROUP_MUTE_WHITE_LIST = 17;
    public static final int TYPE_GROUP_MUTE_BLACK_LIST = 18;
    public static final int TYPE_GROUP_TRANSFER_OWNER = 19;
    public static final int TYPE_GROUP_MUTE_WHITE_LIST_MEMBER = 20;
    public static final int TYPE_GROUP_MUTE_BLACK_LIST_MEMBER = 21;
    public static final int TYPE_POSITION_SEARCH = 22;
    public static final int TYPE_CERTAIN_POSITION_SEARCH = 23;
    public static final int TYPE_ORGANIZATION_SEARCH = 24;
    public static final int TYPE_ADD_POSITION_SEARCH = 25;
    /**
     * The values are not in numeric order: this one is 27 while TYPE_ADD_ORGANIZATION_SEARCH is
     * 26, and 28 and 29 to 34 are declared further down. A new type must be checked against every
     * constant here, because each switch compares raw ints.
     */
    public static final int TYPE_ADD_CERTAIN_POSITION_SEARCH = 27;
    public static final int TYPE_ADD_ORGANIZATION_SEARCH = 26;
    //岗位
    public static final int TYPE_POST_SEARCH = 32;
    public static final int TYPE_ADD_POST_SEARCH = 29;
    //标签
    public static final int TYPE_ADD_LABLE_SEARCH = 30;
    public static final int TYPE_LABLE_SEARCH = 33;
    //标签详情
    public static final int TYPE_ADD_LABLE_SEARCH_DETAIL = 31;
    public static final int TYPE_LABLE_SEARCH_DETAIL = 34;


    //12.全局搜索
    public static final int TYPE_ADD_SUMMARY_SEARCH = 28;

    //2.搜索文本
    public static final String SEARCH_TEXT = "search_text";

    //3.从聊天消息点开联系人name
    public static final String USER_PORTRAIT = "user_portrait";
    public static final String USER_SHOW_NAME = "user_show_name";

    //多次选择联系人发起页面传来数据
    public static final String SELECTED_CONTACT_LIST = "selectedContact";

    //4.群组ID
    public static final String GROUP_ID = "groupId";

    //5.部门ID
    public static final String DEPART_ID = "departId";

    //6.群组详情删除群成员页面传来数据
    public static final String SELECTED_DELETE_GROUP_MEMBER = "selectedDeleteGroupMember";

    //7.群组详情禁言页面传来数据
    public static final String SELECTED_MUTE_GROUP_MEMBER = "selectedMuteGroupMember";

    //标题显示标识
    public static final String TITLE_TYPE = "titleType";
    /**
     * Values for the TITLE_TYPE extra. They are a separate key from TYPE even though 10 and 11 are
     * unused as TYPE values. setArguments forwards TITLE_TYPE with default 0, which matches
     * neither constant.
     */
    public static final int TITLE_TYPE_MORE_CONVERSATIONS = 10;
    public static final int TITLE_TYPE_CONVERSATION_DETAILS = 11;

    /**
     * Key for an int array that setArguments copies only for the two label-detail types.
     */
    public static final String SELECTTAG = "selectTag";

    /**
     * FROM tells the detail fragment which caller it serves. setArguments sets FROM_OTHERS for
     * add-contact and add-certain-position, and the other values for member deletion and the two
     * mute lists.
     */
    public static final String FROM = "from";
    public static final int FROM_OTHERS = 0x0003;
    public static final int FROM_DELETE_GROUP_MEMBER = 0x0004;
    public static final int FROM_GROUP_MUTE_WHITE_LIST = 0x0005;
    public static final int FROM_GROUP_MUTE_BLACK_LIST = 0x0006;

    /**
     * Every switch in this class branches on this field, including adaptSearchView, initActionBar,
     * initSearchFragment, finish and onStart. setArguments receives it as a parameter with the
     * same name.
     */
    private int type;

    /**
     * Passed to each installed fragment through setSearchBar, so the fragment and this activity
     * share the same bar.
     */
    public SearchBarView searchBar;
    private LinearLayout  searchPopupLayout;
    private FrameLayout fragmentContainer;
    private ListView listView;
    private TextView historyRecordTitle;
    private View divider;
    private LinearLayout searchContainer;
    private TextView searchTitle;

    private UnderlineTextView contact;
    private UnderlineTextView position;
    private UnderlineTextView organization;
    private UnderlineTextView post;
    private UnderlineTextView label;
    /**
     * The fragment that receives doSearch and onClearButtonClick. Each initSearchFragment call
     * reassigns it before commit, so it can point at a fragment that is not attached yet.
     */
    private SearchFragment searchFragment;

    public  LinearLayout emm_lable_search_bar;
    public  RelativeLayout emm_custom_search_bar;
    public  EditText emm_label_search_ed;
    public  TextView emm_lable_search_back;
    public  TextView emm_lable_search_finsh;

    /**
     * When true, the screen picks a person to share as a contact card. The next two fields are
     * filled only in that case and stay null otherwise.
     */
    private boolean contactSelectable;
    private String targetIdOfContactCard;
    private Conversation.ConversationType conversationTypeOfContactCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(TYPE, TYPE_SUMMARY_SEARCH);

        contactSelectable = getIntent().getBooleanExtra(Const.CONTACT_SELECTABLE, false);
        if (contactSelectable) {
            targetIdOfContactCard = getIntent().getStringExtra(Const.TARGET_ID);
            // getSerializableExtra returns null when the extra is missing, so this field can be
            // null even while contactSelectable is true.
            conversationTypeOfContactCard =
                    (Conversation.ConversationType) getIntent().getSerializableExtra(Const.CONVERSATION_TYPE);
        }

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.rce_activity_search);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchTitle = (TextView) findViewById(R.id.search_title);
        searchBar = (SearchBarView) findViewById(R.id.search_bar);
        emm_lable_search_bar = findViewById(R.id.emm_lable_search_bar);
        emm_custom_search_bar = findViewById(R.id.emm_custom_search_bar);
        emm_lable_search_back = findViewById(R.id.emm_lable_search_back);
        emm_lable_search_finsh = findViewById(R.id.emm_lable_search_finsh);
        emm_label_search_ed = findViewById(R.id.emm_label_search_ed);
        searchPopupLayout = (LinearLayout) findViewById(R.id.layout_search_category);
        searchContainer = (LinearLayout) findViewById(R.id.ll_search_category_container);
        divider = findViewById(R.id.divider);
        listView = (ListView) findViewById(R.id.lv_history_list);
        historyRecordTitle = (TextView) findViewById(R.id.tv_search_history_title);

        contact = (UnderlineTextView) findViewById(R.id.utv_contact);
        position = (UnderlineTextView) findViewById(R.id.utv_position);
        organization = (UnderlineTextView) findViewById(R.id.utv_organization);
        post = (UnderlineTextView) findViewById(R.id.utv_post);
        label = (UnderlineTextView) findViewById(R.id.utv_label);

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // Both calls run before the listener below is attached, so the text initActionBar puts
        // into the bar is not passed to onSearchStart through this listener. initSearchFragment
        // must run before any text change, because onSearchStart dereferences searchFragment.
        initActionBar();
        initSearchFragment();

        searchBar.setSearchBarListener(new SearchBarAdapter() {
            @Override
            public void onSearchStart(String content) {
                // Each change is forwarded, empty text included, so the fragment also gets a
                // chance to clear its results. Empty text brings back the category popup and
                // reloads history. Any other text hides the popup.
                searchFragment.doSearch(content);
                if (searchPopupLayout != null) {
                    if (TextUtils.isEmpty(content)) {
                        adaptSearchView();
                    } else {
                        searchPopupLayout.setVisibility(View.GONE);
                    }
                }
                if (TextUtils.isEmpty(content)) {
                    refreshHistoryRecord();
                }
            }

            @Override
            public void onSoftSearchKeyClick() {
                // Only hides the keyboard. The search itself has already been driven by
                // onSearchStart as the text changed.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(searchBar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void onClearButtonClick() {
                // The popup and history are restored before the fragment resets, the same as for
                // an empty query in onSearchStart.
                adaptSearchView();
                refreshHistoryRecord();
                searchFragment.onClearButtonClick();
            }
        });
    }

    /**
     * Called from onStart each time the bar is empty and the type is not a titled type. Each call
     * re-assigns the five click listeners and reloads history. Each button passes the ADD_ or
     * plain twin chosen by isAddType.
     */
    private void initSearchPopupLayout() {
        adaptSearchView();
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction(isAddType() ? TYPE_ADD_CONTACT_SEARCH: TYPE_CONTACT_SEARCH);
            }
        });
        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction(isAddType() ? TYPE_ADD_POSITION_SEARCH : TYPE_POSITION_SEARCH);
            }
        });
        organization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction(isAddType() ? TYPE_ADD_ORGANIZATION_SEARCH : TYPE_ORGANIZATION_SEARCH);
            }
        });
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction(isAddType() ? TYPE_ADD_POST_SEARCH : TYPE_POST_SEARCH);
            }
        });
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction(isAddType() ? TYPE_ADD_LABLE_SEARCH : TYPE_LABLE_SEARCH);
            }
        });
        refreshHistoryRecord();
    }

    /**
     * Shows the popup, then picks the hint and decides whether the category row is shown; only the
     * two summary types show it. For example, TYPE_GROUP_SEARCH (2) gets the generic hint with the
     * row hidden but history still visible. TYPE_LABLE_SEARCH (33) matches no case, so the default
     * hides the whole popup.
     */
    private void adaptSearchView() {
        searchPopupLayout.setVisibility(View.VISIBLE);
        switch (type) {
            case TYPE_ADD_POST_SEARCH:
            case TYPE_POST_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search_category_job));
                searchContainer.setVisibility(View.GONE);
                break;
            case TYPE_ADD_CONTACT_SEARCH:
            case TYPE_CONTACT_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search_category_contact));
                searchContainer.setVisibility(View.GONE);
                break;
            case TYPE_ORGANIZATION_SEARCH:
            case TYPE_ADD_ORGANIZATION_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search_category_organization));
                searchContainer.setVisibility(View.GONE);
                break;
            case TYPE_POSITION_SEARCH:
            case TYPE_ADD_POSITION_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search_category_position));
                searchContainer.setVisibility(View.GONE);
                break;
            case TYPE_SUMMARY_SEARCH:
            case TYPE_ADD_SUMMARY_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search));
                searchContainer.setVisibility(View.VISIBLE);
                break;
            case TYPE_ADD_CERTAIN_POSITION_SEARCH:
            case TYPE_CERTAIN_POSITION_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search_category_job));
                searchContainer.setVisibility(View.GONE);
                break;
            case TYPE_CONVERSATION_SEARCH:
            case TYPE_GROUP_SEARCH:
                searchBar.setSearchHint(getString(R.string.rce_search));
                searchContainer.setVisibility(View.GONE);
                break;

            default:
                searchPopupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True for exactly six types. It decides whether category buttons open the ADD_ variant, which
     * returns a selection through request code 56.
     */
    private boolean isAddType() {
        return type == TYPE_ADD_POST_SEARCH
                || type == TYPE_ADD_LABLE_SEARCH
                || type == TYPE_ADD_ORGANIZATION_SEARCH
                || type == TYPE_ADD_CONTACT_SEARCH
                || type == TYPE_ADD_POSITION_SEARCH
                || type == TYPE_ADD_SUMMARY_SEARCH;
    }

    /**
     * Opens a new SearchActivity for the chosen category instead of changing this one in place.
     * The trailing initActionBar and initSearchFragment calls use this activity's unchanged type,
     * so they rebuild the current screen; fragmentContainer.removeAllViews() clears the views, and
     * each call replaces the fragment held in the container.
     */
    private void clickAction(int  searchType) {
        // searchType comes only from the five category buttons. Those buttons never pass the
        // certain-position values, which are handled below by doing nothing.
        switch (searchType) {
            case TYPE_CONTACT_SEARCH:
            case TYPE_POSITION_SEARCH:
            case TYPE_ORGANIZATION_SEARCH:
            case TYPE_POST_SEARCH:
            case TYPE_LABLE_SEARCH: {
                Intent searchIntent = new Intent(this, SearchActivity.class);
                searchIntent.putExtra(TYPE, searchType);

                // The selection flag is always copied, so a child of a non-selecting screen gets
                // an explicit false.
                searchIntent.putExtra(Const.CONTACT_SELECTABLE, contactSelectable);
                if (contactSelectable) {
                    searchIntent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
                    searchIntent.putExtra(Const.CONVERSATION_TYPE, conversationTypeOfContactCard);
                    // In the organization case this screen closes right after the launch, and the
                    // pick result is forwarded to this activity's own caller.
                    if (searchType == TYPE_ORGANIZATION_SEARCH) {
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(searchIntent);
                        finish();
                    } else {
                        // 选择联系人的请求码
                        startActivityForResult(searchIntent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                    }
                } else {
                    // Without contact selection the child is started with no result expected, and
                    // this screen stays underneath it.
                    startActivity(searchIntent);
                }
                break;
            }
            case TYPE_ADD_CONTACT_SEARCH:
            case TYPE_ADD_POSITION_SEARCH:
            case TYPE_ADD_ORGANIZATION_SEARCH:
            case TYPE_ADD_POST_SEARCH:
            case TYPE_ADD_LABLE_SEARCH: {
                // Only TYPE is put on this intent, so in the child every other extra read by
                // setArguments is absent: null strings and lists, and default ints and booleans.
                // The child's selection is relayed by the request-code-56 branch of
                // onActivityResult.
                Intent addIntent = new Intent(this, SearchActivity.class);
                addIntent.putExtra(TYPE, searchType);
                // 选择成员并返回所选列表的请求码
                startActivityForResult(addIntent, 56);
                break;
            }
            case TYPE_CERTAIN_POSITION_SEARCH:
            case TYPE_ADD_CERTAIN_POSITION_SEARCH:
                break;
        }
        initActionBar();
        initSearchFragment();
    }

    /**
     * Returns early when the layout has no history list. Otherwise it loads stored queries from
     * CacheTask, and the callback fills the list on the UI thread. The item click listener is set
     * on every call and replaces the previous one.
     */
    private void refreshHistoryRecord() {
        if (listView == null) {
            return;
        }

        CacheTask.getInstance().getSearchHistory(
                5, new SimpleResultCallback<List<String>>() {
                    @Override
                    public void onSuccessOnUiThread(List<String> historyRecordList) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(SearchActivity.this,
                                R.layout.rce_search_item_search_history, historyRecordList);
                        listView.setAdapter(adapter);

                        // The title, divider and list are shown or hidden together. For example, 0
                        // entries gives GONE for all three, and 3 entries gives VISIBLE.
                        int visibility = historyRecordList.size() == 0 ? View.GONE : View.VISIBLE;
                        divider.setVisibility(visibility);
                        listView.setVisibility(visibility);
                        historyRecordTitle.setVisibility(visibility);
                    }
                }
        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from whichever adapter is currently set, which is the list from the latest
                // completed history load.
                String historyRecord = (String) listView.getAdapter().getItem(position);
                searchBar.setSearchText(historyRecord);
                searchPopupLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The popup is built and the keyboard forced open only when the bar is empty and the type
        // has an editable bar. For example, returning to this screen with "abc" still in the bar
        // hides the keyboard and leaves the popup as it was.
        if (searchBar.isSearchTextEmpty()) {
            if (type != TYPE_MESSAGE_SEARCH_NO_EDITOR &&
                    type != TYPE_CERTAIN_POSITION_SEARCH &&
                    type != TYPE_ADD_CERTAIN_POSITION_SEARCH) {
                initSearchPopupLayout();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, whatever mode it is in.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // This switch runs inside every finish() call, including the back button. For these two
        // types it replaces any result set just before, such as the one set in onActivityResult.
        switch (type) {
            case TYPE_GROUP_MEMBER_DELETE: {
                ArrayList<String> deleteIds
                        = ((DetailSearchFragment) searchFragment).getSelectedList();
                Intent data = new Intent();
                data.putStringArrayListExtra("selectedContacts", deleteIds);
                setResult(RESULT_OK, data);
                break;
            }
            case TYPE_SELECTED_CONTACT_MANAGEMENT:
                setResult(RESULT_OK);
                break;
        }
        super.finish();
    }

    /**
     * Most types prefill the bar from the SEARCH_TEXT extra (null when absent) and show it.
     * TYPE_LABLE_SEARCH and TYPE_LABLE_SEARCH_DETAIL match no case, so the bar keeps its layout
     * state.
     */
    private void initActionBar() {
        switch (type) {
            case TYPE_CONTACT_SEARCH:
            case TYPE_GROUP_SEARCH:
            case TYPE_CONVERSATION_SEARCH:
            case TYPE_ADD_CONTACT_SEARCH:
            case TYPE_FAV_GROUP_SEARCH:
            case TYPE_GROUP_MEMBER_SEARCH:
            case TYPE_MENTION_GROUP_MEMBER_SEARCH:
            case TYPE_MESSAGE_SEARCH:
            case TYPE_FORWARD_MORE:
            case TYPE_CREATE_GROUP:
            case TYPE_GROUP_MEMBER_DELETE:
            case TYPE_ADD_LABLE_SEARCH:
            case TYPE_ADD_ORGANIZATION_SEARCH:
            case TYPE_ADD_POST_SEARCH:
            case TYPE_GROUP_MUTE_WHITE_LIST:
            case TYPE_GROUP_MUTE_BLACK_LIST:
            case TYPE_GROUP_TRANSFER_OWNER:
            case TYPE_GROUP_MUTE_WHITE_LIST_MEMBER:
            case TYPE_GROUP_MUTE_BLACK_LIST_MEMBER:
            case TYPE_POSITION_SEARCH:
            case TYPE_ORGANIZATION_SEARCH:
            case TYPE_ADD_POSITION_SEARCH:
            case TYPE_ADD_SUMMARY_SEARCH:
            case TYPE_SUMMARY_SEARCH:
            case TYPE_POST_SEARCH:
            case TYPE_SELECTED_CONTACT_MANAGEMENT:
                String key = getIntent().getStringExtra(SEARCH_TEXT);
                searchBar.setSearchText(key);
                searchBar.setVisibility(View.VISIBLE);

                break;
            case TYPE_ADD_LABLE_SEARCH_DETAIL:
                // INVISIBLE hides the bar but keeps its space, so the layout below it does not
                // shift.
                searchBar.setVisibility(View.INVISIBLE);
                break;
            case TYPE_ADD_FRIENDS_SEARCH: {
                // For this mode SEARCH_TEXT becomes the hint rather than the text, and the text is
                // then cleared.
                String hint = getIntent().getStringExtra(SEARCH_TEXT);
                searchBar.getEditText().setHint(hint);
                searchBar.setSearchText(null);
                searchBar.setVisibility(View.VISIBLE);

                break;
            }
            case TYPE_MESSAGE_SEARCH_NO_EDITOR:
            case TYPE_CERTAIN_POSITION_SEARCH:
            case TYPE_ADD_CERTAIN_POSITION_SEARCH:
                // The title text is filled later by setArguments for the message type and the two
                // certain-position types.
                searchTitle.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initSearchFragment() {
        // Clears the container's views before the new fragment is added. Fragments already held
        // in the container are replaced by the new one.
        fragmentContainer.removeAllViews();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Every matched branch sets searchFragment and queues a replace into the same container. A
        // type with no case leaves searchFragment unchanged and commits an empty transaction.
        switch (type) {
            case TYPE_SUMMARY_SEARCH: {
                SummarySearchFragment summaryFragment = SummarySearchFragment.newInstance(TYPE_SUMMARY_SEARCH);
                summaryFragment.setSearchBar(searchBar);

                // The selection flag is added to the fragment's own custom bundle, which is then
                // set back, so the values newInstance stored are kept.
                Bundle arguments = summaryFragment.getCustomArgumentsBundle();
                arguments.putBoolean(Const.CONTACT_SELECTABLE, contactSelectable);
                summaryFragment.setArguments(arguments);

                summaryFragment
                        .registerCategory(new GlobalPersonSearchModule(this, TYPE_SUMMARY_SEARCH));

                // In selection mode only people can be picked, so only the person module is
                // registered. Otherwise the group and conversation modules are registered after
                // it.
                if (!contactSelectable) {
                    // 不是选择模式。
                    summaryFragment.registerCategory(new GroupSearchModule(this));
                    summaryFragment.registerCategory(new ConversationSearchModule(this));
                }

                searchFragment = summaryFragment;

                ft.replace(R.id.fragment_container, summaryFragment);
                break;
            }
            case TYPE_CONTACT_SEARCH:
            case TYPE_GROUP_SEARCH:
            case TYPE_CONVERSATION_SEARCH:
            case TYPE_MESSAGE_SEARCH:
            case TYPE_MESSAGE_SEARCH_NO_EDITOR:
            case TYPE_ADD_CONTACT_SEARCH:
            case TYPE_FAV_GROUP_SEARCH:
            case TYPE_GROUP_MEMBER_SEARCH:
            case TYPE_MENTION_GROUP_MEMBER_SEARCH:
            case TYPE_SELECTED_CONTACT_MANAGEMENT:
            case TYPE_FORWARD_MORE:
            case TYPE_CREATE_GROUP:
            case TYPE_GROUP_MEMBER_DELETE:
            case TYPE_GROUP_MUTE_WHITE_LIST:
            case TYPE_GROUP_MUTE_BLACK_LIST:
            case TYPE_GROUP_TRANSFER_OWNER:
            case TYPE_GROUP_MUTE_WHITE_LIST_MEMBER:
            case TYPE_GROUP_MUTE_BLACK_LIST_MEMBER:
            case TYPE_ADD_POSITION_SEARCH:
            case TYPE_ADD_ORGANIZATION_SEARCH:
            case TYPE_CERTAIN_POSITION_SEARCH:
            case TYPE_LABLE_SEARCH:
            case TYPE_LABLE_SEARCH_DETAIL:
            case TYPE_ADD_LABLE_SEARCH:
            case TYPE_POST_SEARCH:
            case TYPE_ADD_CERTAIN_POSITION_SEARCH:
            case TYPE_POSITION_SEARCH:
            case TYPE_ORGANIZATION_SEARCH:
            case TYPE_ADD_POST_SEARCH:
            case TYPE_ADD_LABLE_SEARCH_DETAIL:
                // The factory chooses the detail fragment for the type. The same type is then
                // passed to setContactSearchFragmentType and to setArguments.
                DetailSearchFragment detailSearchFragment = DetailSearchFragmentFactory.create(type);
                detailSearchFragment.setSearchBar(searchBar);
                detailSearchFragment.setContactSearchFragmentType(type);
                searchFragment = detailSearchFragment;
                // Only detail fragments get FRAGMENT_TAG, so a lookup by that tag finds them and
                // no other fragment type. The arguments are set after replace() but before commit(),
                // and are in place before the fragment attaches.
                ft.replace(R.id.fragment_container, detailSearchFragment, FRAGMENT_TAG);
                setArguments(type, detailSearchFragment);
                break;
            case TYPE_ADD_FRIENDS_SEARCH: {
                SearchFriendsFragment fragment = new SearchFriendsFragment();
                fragment.setSearchBar(searchBar);
                searchFragment = fragment;
                ft.replace(R.id.fragment_container, fragment);
                break;
            }
            case TYPE_ADD_SUMMARY_SEARCH: // 全局搜索页面。
                // Unlike TYPE_SUMMARY_SEARCH, this branch registers only the person module and
                // adds no CONTACT_SELECTABLE argument.
                SummarySearchFragment summaryFragment = SummarySearchFragment.newInstance(TYPE_ADD_SUMMARY_SEARCH);
                summaryFragment.setSearchBar(searchBar);
                summaryFragment.registerCategory(new GlobalPersonSearchModule(this, TYPE_ADD_SUMMARY_SEARCH));
                searchFragment = summaryFragment;
                ft.replace(R.id.fragment_container, summaryFragment);
                break;
        }
        // commit() schedules the transaction rather than running it at once, so the new fragment
        // attaches on a later main-thread pass.
        ft.commit();
    }

    /**
     * Always puts TYPE, then copies the extras each type needs from this activity's intent. Types
     * with no case, such as TYPE_POST_SEARCH or TYPE_CREATE_GROUP, get only TYPE. For the message
     * type and the two certain-position types it also sets searchTitle as a side effect.
     */
    private void setArguments(int type, SearchFragment detailSearchFragment) {
        Bundle arguments = new Bundle();
        arguments.putInt(TYPE, type);
        switch (type) {
            case TYPE_CONTACT_SEARCH:
            case TYPE_POSITION_SEARCH:
            case TYPE_ORGANIZATION_SEARCH:
                // DEPART_ID and SEARCH_TEXT are copied as they are and are null when absent. The
                // picking target is added only in selection mode, as in clickAction.
                arguments.putString(DEPART_ID, getIntent().getStringExtra(DEPART_ID));
                arguments.putString(SEARCH_TEXT, getIntent().getStringExtra(SEARCH_TEXT));

                arguments.putBoolean(Const.CONTACT_SELECTABLE, contactSelectable);
                if (contactSelectable) {
                    arguments.putString(Const.TARGET_ID, targetIdOfContactCard);
                    arguments.putSerializable(Const.CONVERSATION_TYPE, conversationTypeOfContactCard);
                }
                break;
            case TYPE_ADD_CONTACT_SEARCH:
                String departId = getIntent().getStringExtra(DEPART_ID);
                arguments.putString(SEARCH_TEXT, getIntent().getStringExtra(SEARCH_TEXT));
                arguments.putString(DEPART_ID, departId);
                // FROM_OTHERS marks a plain add flow. The caller's already-selected ids are passed
                // so the fragment can reflect them.
                arguments.putInt(FROM, FROM_OTHERS);
                arguments.putStringArrayList(SELECTED_CONTACT_LIST,
                        getIntent().getStringArrayListExtra(SELECTED_CONTACT_LIST));
                break;
            case TYPE_FAV_GROUP_SEARCH:
            case TYPE_GROUP_SEARCH:
            case TYPE_CONVERSATION_SEARCH:
                arguments.putString(SEARCH_TEXT, getIntent()
                        .getStringExtra(SEARCH_TEXT));
                // Defaults to 0 when the caller gives no title type.
                arguments.putInt(TITLE_TYPE, getIntent()
                        .getIntExtra(TITLE_TYPE, 0));
                break;
            case TYPE_GROUP_MUTE_BLACK_LIST_MEMBER:
            case TYPE_GROUP_MUTE_WHITE_LIST_MEMBER:
                arguments.putString(GROUP_ID, getIntent().getStringExtra(GROUP_ID));
                break;
            case TYPE_GROUP_MEMBER_SEARCH:
            case TYPE_MENTION_GROUP_MEMBER_SEARCH:
                arguments.putString(GROUP_ID, getIntent().getStringExtra(GROUP_ID));
                break;
            case TYPE_SELECTED_CONTACT_MANAGEMENT:
                arguments.putStringArrayList(SELECTED_CONTACT_LIST,
                        getIntent().getStringArrayListExtra(SELECTED_CONTACT_LIST));
                break;
            case TYPE_MESSAGE_SEARCH:
                arguments.putString(USER_SHOW_NAME, getIntent().getStringExtra(USER_SHOW_NAME));
                arguments.putString(USER_PORTRAIT, getIntent().getStringExtra(USER_PORTRAIT));
                arguments.putString(CONVERSATION_ID, getIntent().getStringExtra(CONVERSATION_ID));
                // Read with default 0, the same way as in the no-editor case below.
                arguments.putInt(CONVERSATION_TYPE, getIntent().getIntExtra(CONVERSATION_TYPE, 0));
                break;
            case TYPE_MESSAGE_SEARCH_NO_EDITOR:
                // The visible title shows the user's display name, because this mode hides the
                // editable bar.
                searchTitle.setText(getIntent().getStringExtra(USER_SHOW_NAME));
                arguments.putString(SEARCH_TEXT, getIntent()
                        .getStringExtra(SEARCH_TEXT));
                arguments.putInt(TITLE_TYPE, getIntent()
                        .getIntExtra(TITLE_TYPE, 0));
                arguments.putString(USER_SHOW_NAME, getIntent().getStringExtra(USER_SHOW_NAME));
                arguments.putString(USER_PORTRAIT, getIntent().getStringExtra(USER_PORTRAIT));
                arguments.putString(CONVERSATION_ID, getIntent().getStringExtra(CONVERSATION_ID));
                arguments.putInt(CONVERSATION_TYPE, getIntent().getIntExtra(CONVERSATION_TYPE, 0));
                break;
            case TYPE_ADD_POSITION_SEARCH:
            case TYPE_ADD_ORGANIZATION_SEARCH:
                arguments.putString(SEARCH_TEXT, getIntent()
                        .getStringExtra(SEARCH_TEXT));
                arguments.putInt(TITLE_TYPE, getIntent()
                        .getIntExtra(TITLE_TYPE, 0));
                break;
            case TYPE_ADD_CERTAIN_POSITION_SEARCH:
                // The "staff_position" extra is used three times, as the title, the initial search
                // text and its own argument, and is null when absent.
                String staffPosition = getIntent().getStringExtra("staff_position");
                searchTitle.setText(staffPosition);
                arguments.putString(SEARCH_TEXT, staffPosition);
                arguments.putString("staff_position", staffPosition);
                arguments.putInt(FROM, FROM_OTHERS);
                arguments.putStringArrayList(SELECTED_CONTACT_LIST,
                        getIntent().getStringArrayListExtra(SELECTED_CONTACT_LIST));
                break;
            case TYPE_CERTAIN_POSITION_SEARCH:
                String position = getIntent().getStringExtra("staff_position");
                searchTitle.setText(position);
                arguments.putString(SEARCH_TEXT, position);
                arguments.putString("staff_position", position);
                arguments.putBoolean(Const.CONTACT_SELECTABLE, contactSelectable);
                if (contactSelectable) {
                    arguments.putString(Const.TARGET_ID, targetIdOfContactCard);
                    arguments.putSerializable(Const.CONVERSATION_TYPE, conversationTypeOfContactCard);
                }
                break;
            case TYPE_GROUP_MUTE_BLACK_LIST:
                arguments.putString(GROUP_ID, getIntent().getStringExtra(GROUP_ID));
                arguments.putInt(FROM, FROM_GROUP_MUTE_BLACK_LIST);
                // REMOVE defaults to false. The black-list and white-list cases differ only in
                // their FROM value.
                arguments.putBoolean(Const.REMOVE,getIntent().getBooleanExtra(Const.REMOVE, false));
                arguments.putStringArrayList(SELECTED_MUTE_GROUP_MEMBER
                        , getIntent().getStringArrayListExtra(SELECTED_MUTE_GROUP_MEMBER));
                break;
            case TYPE_GROUP_MEMBER_DELETE:
                arguments.putString(GROUP_ID, getIntent()
                        .getStringExtra(GROUP_ID));
                // The preselected members are read under SELECTED_DELETE_GROUP_MEMBER. finish()
                // later returns the fragment's selection for this type.
                arguments.putInt(FROM, FROM_DELETE_GROUP_MEMBER);
                arguments.putStringArrayList(SELECTED_DELETE_GROUP_MEMBER
                        , getIntent().getStringArrayListExtra(SELECTED_DELETE_GROUP_MEMBER));
                break;
            case TYPE_GROUP_MUTE_WHITE_LIST:
                arguments.putString(GROUP_ID, getIntent().getStringExtra(GROUP_ID));
                arguments.putInt(FROM, FROM_GROUP_MUTE_WHITE_LIST);
                arguments.putBoolean(Const.REMOVE,getIntent().getBooleanExtra(Const.REMOVE, false));
                arguments.putStringArrayList(SELECTED_MUTE_GROUP_MEMBER
                        , getIntent().getStringArrayListExtra(SELECTED_MUTE_GROUP_MEMBER));
                break;
            case TYPE_GROUP_TRANSFER_OWNER:
                arguments.putString(GROUP_ID, getIntent().getStringExtra(GROUP_ID));
               break;
            case TYPE_LABLE_SEARCH_DETAIL:
                arguments.putBoolean(Const.CONTACT_SELECTABLE, contactSelectable);
                if (contactSelectable) {
                    arguments.putString(Const.TARGET_ID, targetIdOfContactCard);
                    arguments.putSerializable(Const.CONVERSATION_TYPE, conversationTypeOfContactCard);
                }
                // The int array is copied as given and is null when the caller sent none.
                arguments.putIntArray(SELECTTAG, getIntent().getIntArrayExtra(SELECTTAG));
                break;
            case TYPE_ADD_LABLE_SEARCH_DETAIL:
                arguments.putIntArray(SELECTTAG, getIntent().getIntArrayExtra(SELECTTAG));
                break;
        }
        detailSearchFragment.setArguments(arguments);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only for touches that no child view consumed. On ACTION_UP with a focused view,
        // the result of hideSoftInputFromWindow is returned directly, so super.onTouchEvent is
        // skipped even when that call returns false.
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child sees the touch. super.dispatchTouchEvent is still called at the
        // end, so the tapped view handles the touch normally.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            //点击输入框以外的区域时清除焦点，并保存搜索记录
            View v = getCurrentFocus();
            if (v != null && v instanceof EditText) {
                EditText et = (EditText)v;
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                // Raw screen coordinates are compared with the global visible rect, so the test
                // works in the same screen space regardless of where the field is placed. The
                // trimmed text is saved only when it is non-empty. A query made only of spaces is
                // not saved.
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    if (!TextUtils.isEmpty(et.getText().toString().trim())) {
                        // History is saved when the user taps away from the field, not when a
                        // search runs. How repeated saves of the same text are stored is left to
                        // CacheTask.
                        CacheTask.getInstance().saveToSearchHistoryDb(et.getText().toString().trim());
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; every other result code goes to the superclass. Request
        // code 54 is passed on only when a detail fragment is current, and is otherwise dropped.
        if (resultCode == RESULT_OK) {
            if (requestCode == 54) {
                if (searchFragment instanceof DetailSearchFragment) {
                    searchFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH) {
                // finish() runs even when data is null. In that case no result is set here, so the
                // caller receives whatever result was set before.
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra(Const.USER_ID, data.getStringExtra(Const.USER_ID));
                    intent.putExtra(Const.USER_NAME, data.getStringExtra(Const.USER_NAME));
                    intent.putExtra(Const.PORTRAIT, data.getStringExtra(Const.PORTRAIT));
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if (requestCode == 56) {
                // The child's selection is relayed under the same "selectedContacts" key, and this
                // screen closes. For example, a contact chosen from an add-contact child reaches
                // this activity's caller in one step.
                ArrayList<String> ids = data.getStringArrayListExtra("selectedContacts");
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", ids);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                //消息转发后进入聊天续页面，需要关掉搜索页面
                String targetId = data.getStringExtra(Const.TARGET_ID);
                String targetName = data.getStringExtra(Const.NAME);
                // Any other RESULT_OK request code opens a GROUP conversation with the returned
                // target id and name. The search screen then closes and reports RESULT_CANCELED to
                // its caller.
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, targetId,
                    targetName);
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
