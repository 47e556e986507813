/*
 * Lets the user pick friends into the selection shared with SelectContactActivity and return their
 * ids. onCreate reads the forward flags, builds the views, and creates the adapter with those
 * flags. It then loads friends, registers with EventBus and renders the selected-count summary.
 * The views must exist before the adapter and the summary touch them. Selection state lives only
 * in the static map from SelectContactActivity.getSelectedList(), which this activity, its adapter
 * and SelectedContactActivity all read and change. The adapter calls onResultItemClick after each
 * toggle. Returning from SelectedContactActivity re-syncs both the summary and the row check
 * marks.
 */
package cn.rongcloud.rce.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectFriendActivity extends BaseActivity {

    private RelativeLayout containerView;
    private RecyclerView recyclerView;

    private TextView confirmButton;
    private TextView selectedContactsCount;
    private LinearLayout summaryll;
    private RelativeLayout rlEmptyResult;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    private SelectFriendAdapter adapter;
    private boolean createNewChat;
    private boolean fromForward;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initDatas because adapter.init captures both flags. A forward that does not
        // create a new chat caps how many rows can be added.
        createNewChat = getIntent().getBooleanExtra(ForwardConst.CREATE_NEW_CHAT, false);
        fromForward = getIntent().getBooleanExtra(ForwardConst.FROM_FORWARD, false);

        setContentView(R.layout.rce_activity_friends_list);
        initViews();
        initDatas();
        buttonClick();
        setSelectedShowText();
        setFriendListWaterMark();
    }

    private void initViews() {
        containerView = (RelativeLayout) findViewById(R.id.layout_friend_list);
        recyclerView = (RecyclerView) findViewById(R.id.list_friends);
        recyclerView.setHasFixedSize(true);
        selectedContactsCount = (TextView) findViewById(R.id.friends_selectedContactsCount);
        confirmButton = (TextView) findViewById(R.id.friends_confirmButton);
        summaryll = (LinearLayout) findViewById(R.id.friends_summaryll);
        rlEmptyResult = (RelativeLayout) findViewById(R.id.empty_result);
        imgEmpty = (ImageView) findViewById(R.id.img_empty);
        tvEmpty = (TextView) findViewById(R.id.text_empty);
        // The summary bar, holding the count label and the confirm button, is always shown on this
        // screen.
        summaryll.setVisibility(View.VISIBLE);
    }

    private void initDatas() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectFriendAdapter();
        adapter.init(this, fromForward, createNewChat);
        recyclerView.setAdapter(adapter);
        getFriendList();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives recall
        // events for as long as the screen exists.
        EventBus.getDefault().register(this);
    }

    private void buttonClick() {
        selectedContactsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the review screen only when the shared map is non-empty.
                // setSelectedShowText also makes this label unclickable when no checkable entry
                // exists.
                if (SelectContactActivity.getSelectedList().size() > 0) {
                    Intent intent = new Intent(SelectFriendActivity.this, SelectedContactActivity.class);
                    // Request code 30 is matched in onActivityResult, which then refreshes the
                    // summary and the check marks.
                    startActivityForResult(intent, 30);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are copied in the map's insertion order, including entries that are not
                // checkable. They are returned under the key selectedContacts with RESULT_OK.
                ArrayList<String> idList = new ArrayList<>();
                LinkedHashMap<String, SelectedContactInfo> map = SelectContactActivity.getSelectedList();
                for (String uid : map.keySet()) {
                    idList.add(uid);
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedContacts", idList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getFriendList() {
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> data) {
                // An empty list hides the RecyclerView and shows the no-friends placeholder image
                // and text instead of a blank list.
                if (data.size() > 0) {
                    List<ContactModel> models = new ArrayList<>();
                    for (StaffInfo bean : data) {
                        ContactModel model = new ContactModel();
                        model.setId(bean.getUserId());
                        model.portrait = bean.getPortraitUrl();
                        model.name = bean.getName();
                        // The check type is taken from the shared selection, so friends already in
                        // it appear checked, and gray when their entry is not checkable.
                        model.checkType = getContactCheckType(model);
                        model.departName = bean.getDepartmentName();
                        models.add(model);
                    }
                    adapter.setDatas(models);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    rlEmptyResult.setVisibility(View.VISIBLE);
                    imgEmpty.setBackgroundResource(R.drawable.rce_ic_no_friends);
                    tvEmpty.setText(R.string.rce_tips_no_friends);
                }
            }
        });
    }

    /**
     * Scans the shared selection linearly by id. A match returns BLUE_CHECKED when checkable and
     * GRAY_CHECKED when not; no match returns NONE. Each call walks the whole map, so building n
     * rows costs n times the selection size.
     */
    private ContactCheckType getContactCheckType(ContactModel model) {
        Collection<SelectedContactInfo> selectedList = SelectContactActivity.getSelectedList().values();
        for (SelectedContactInfo info : selectedList) {
            if (info.getId().equals(model.getId())) {
                return info.isCheckable() ? ContactCheckType.BLUE_CHECKED
                        : ContactCheckType.GRAY_CHECKED;
            }
        }

        return ContactCheckType.NONE;
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(getString(R.string.rce_select_contact));
        actionBar.setOptionVisible(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A recalled remote message closes this screen with result code 5557 for the caller to handle.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        setResult(IntentRequestCode.FORWARD_RECALL_BACK);
        finish();
    }

    /**
     * Counts only checkable entries and splits them into groups (conversation type GROUP) and
     * contacts. Example: 3 checkable entries, one of them a group, give groupCount 1 and
     * contactCount 2, so the text joins the contact string for 2 with the group string for 1. With
     * no groups it shows the total, and with only groups it uses the group-only string.
     */
    private void setSelectedShowText() {
        List<SelectedContactInfo> groupList = new ArrayList<>();
        int size = 0;
        if (SelectContactActivity.getSelectedList() != null) {
            for (SelectedContactInfo bean : SelectContactActivity.getSelectedList().values()) {
                if (bean.isCheckable()) {
                    size++;
                    if (bean.getConversationType() != null && bean.getConversationType().equals(Conversation.ConversationType.GROUP)) {
                        groupList.add(bean);
                    }
                }
            }
            int groupCount = groupList.size();
            int contactCount = size - groupCount;
            if (groupCount == 0) {
                selectedContactsCount.setText(getString(R.string.rce_selected_contacts_count, size));
            } else if (contactCount == 0) {
                selectedContactsCount.setText(getString(R.string.rce_selected_only_group, groupCount));
            } else {
                selectedContactsCount.setText(getString(R.string.rce_selected_contacts_count, contactCount) + getString(R.string.rce_selected_groups_count, groupCount));
            }
        }
        // Confirm and the count label turn primary-colored and clickable only when at least one
        // checkable entry exists. With a null map, size stays 0, so both stay gray and
        // unclickable.
        confirmButton.setTextColor(size > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        selectedContactsCount.setTextColor(size > 0 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        selectedContactsCount.setClickable(size > 0);
        confirmButton.setClickable(size > 0);
    }

    private void setFriendListWaterMark() {
        // With the watermark feature on, the list container's background becomes the watermark
        // bitmap. In the same case the adapter gives rows a transparent hover selector.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark mark = new WaterMark.Builder(this).build();
            containerView.setBackground(mark.getBitmapDrawable());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the superclass. OK results with a request code other than 20 or 30
        // are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Request 20 carries a group target. When its id is present, a group
                    // conversation opens. In every case this screen then finishes with result 0.
                    case 20:
                        if (data.getStringExtra(Const.TARGET_ID) != null) {
                            String targetId = data.getStringExtra(Const.TARGET_ID);
                            String title = data.getStringExtra(Const.NAME);
                            RongIM.getInstance().startConversation(SelectFriendActivity.this,
                                    Conversation.ConversationType.GROUP, targetId, title);
                        }
                        setResult(0);
                        finish();
                        break;
                    case 30:
                        // After the selection was edited in SelectedContactActivity, the summary
                        // and every row's check mark are recomputed from the shared map.
                        setSelectedShowText();
                        adapter.updateSelectedCheckType();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the adapter after each toggle. The id is not used because the summary is
     * recomputed from the whole map.
     */
    void onResultItemClick(String id) {
        setSelectedShowText();
    }
}
