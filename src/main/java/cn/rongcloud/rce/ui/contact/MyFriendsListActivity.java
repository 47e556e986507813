/*
 * Shows a friend list, with a row leading to new friend requests, an unread badge on that row, and
 * a file-transfer robot entry appended after the friends. onCreate registers for EventBus events,
 * builds the views, loads the data asynchronously through FriendTask and applies an optional
 * watermark. When ContactCardInstance supplies an item click listener, the screen works as a
 * contact picker: the new-friends row stays hidden, the current private-chat partner is dropped
 * from the list, and a tap hands the chosen friend to that listener and closes the screen.
 * Otherwise a tap opens a robot or user detail screen, and alias, request and staff-update events
 * refresh the list or the badge.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.RobotUserInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MyFriendsListActivity extends BaseActivity implements FriendsListAdapter.onItemClickListener {

    private RecyclerView recyclerView;
    private RelativeLayout rlEmptyResult;
    private FriendsListAdapter adapter;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    private RelativeLayout rlFriendRequest;
    private TextView tvUnRead;
    private View divderView;
    private RelativeLayout containerView;
    /**
     * Set once in initView from ContactCardInstance; a non-null value puts the screen in picker
     * mode, which changes both what the list contains and what a tap does.
     */
    private OnContactItemClickListener onContactItemClickListener;
    /**
     * Read from the launching Intent only in picker mode, and used only to exclude the
     * private-chat partner from the list.
     */
    private String targetIdOfContactCard;
    private Conversation.ConversationType conversationTypeofContactCard;
    private TextView tvTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_friends_list);
        // Registered before the views are built; the FriendRequestEvent handler checks tvUnRead
        // for null before touching it. onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
        initData();
        setListWaterMark();
        // Seeds the badge from the locally stored unread request count; later changes arrive
        // through FriendRequestEvent.
        updateUnReadCount(FriendTask.getInstance().getRequestUnReadCountFromDb());
    }

    private void initView() {
        containerView = (RelativeLayout) findViewById(R.id.layout_friend_list);
        tvTitle = (TextView) findViewById(R.id.rce_title);
        // This is the label inside the new-friends row; the action bar title is set separately in
        // onCreateActionBar.
        tvTitle.setText(R.string.rce_new_friends);
        tvUnRead = (TextView) findViewById(R.id.rce_unread_count);
        rlFriendRequest = (RelativeLayout) findViewById(R.id.rce_ll_newfriend);
        divderView = findViewById(R.id.divider_2);
        rlEmptyResult = (RelativeLayout) findViewById(R.id.empty_result);
        imgEmpty = (ImageView) findViewById(R.id.img_empty);
        tvEmpty = (TextView) findViewById(R.id.text_empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyFriendsListActivity.this, RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.list_friends);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FriendsListAdapter();
        adapter.setOnItemClickListener(this);
        adapter.init(MyFriendsListActivity.this);
        recyclerView.setAdapter(adapter);
        onContactItemClickListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
        // The new-friends row and its divider are made visible and clickable only outside picker
        // mode; in picker mode they keep the visibility set by the layout.
        if (onContactItemClickListener == null) {
            rlFriendRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyFriendsListActivity.this, NewFriendsListActivity.class);
                    startActivity(intent);
                }
            });
            rlFriendRequest.setVisibility(View.VISIBLE);
            divderView.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(final List<StaffInfo> friendInfos) {
                // Filtering only happens for a non-empty list; a null or empty result goes
                // straight to the robot lookup below.
                if(friendInfos!=null&&friendInfos.size()> 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    rlEmptyResult.setVisibility(View.GONE);
                    if (onContactItemClickListener != null) {
                        targetIdOfContactCard = getIntent().getStringExtra(Const.TARGET_ID);
                        conversationTypeofContactCard = (Conversation.ConversationType) getIntent().getSerializableExtra(Const.CONVERSATION_TYPE);
                        // Only a private conversation has a single partner to exclude. The
                        // iterator's remove drops every entry whose user id equals the target, so
                        // a target of "u1" removes all "u1" rows and leaves the others in order.
                        if(Conversation.ConversationType.PRIVATE == conversationTypeofContactCard){
                            if (!TextUtils.isEmpty(targetIdOfContactCard)) {
                                ListIterator<StaffInfo> staffInfoListIterator = friendInfos.listIterator();
                                while (staffInfoListIterator.hasNext()) {
                                    StaffInfo info = staffInfoListIterator.next();
                                    if (targetIdOfContactCard.equals(info.getUserId())) {
                                        staffInfoListIterator.remove();
                                    }
                                }
                            }
                        }
                    }
                }
                // The robot lookup runs after the friend list arrives and decides the final
                // contents, so the adapter is filled only inside this nested callback.
                FriendTask.getInstance().getFileTransferHelperInfo(new SimpleResultCallback<RobotUserInfo>() {
                    @Override
                    public void onSuccessOnUiThread(RobotUserInfo robotUserInfo) {
                        if (robotUserInfo == null) {
                            if (friendInfos != null && friendInfos.size() > 0) {
                                adapter.setData(friendInfos);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                rlEmptyResult.setVisibility(View.VISIBLE);
                                imgEmpty.setBackgroundResource(R.drawable.rce_ic_no_friends);
                                tvEmpty.setText(R.string.rce_tips_no_friends);
                            }
                        } else {
                            // The robot is shown under the localized file-transfer name rather
                            // than its own name. It is appended after all friends, and when
                            // friendInfos is non-null that same list is extended in place.
                            StaffInfo info = new StaffInfo();
                            info.setId(robotUserInfo.getId());
                            info.setName(getResources().getString(R.string.rce_file_transfer));
                            info.setPortraitUrl(robotUserInfo.getPortraitUrl());
                            info.setUserType(robotUserInfo.getUserType());
                            List<StaffInfo> infos;
                            if (friendInfos != null) {
                                infos = friendInfos;
                                infos.add(info);
                            } else {
                                infos = new ArrayList<>();
                                infos.add(info);
                            }
                            adapter.setData(infos);
                        }
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        super.onFailOnUiThread(errorCode);
                        // If the robot lookup fails, a non-empty friend list is still shown; only
                        // a null or empty list switches to the no-friends placeholder.
                        if (friendInfos != null&&friendInfos.size()>0) {
                            adapter.setData(friendInfos);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            rlEmptyResult.setVisibility(View.VISIBLE);
                            imgEmpty.setBackgroundResource(R.drawable.rce_ic_no_friends);
                            tvEmpty.setText(R.string.rce_tips_no_friends);
                        }
                    }
                });
            }
        });
    }

    private void setListWaterMark(){
        boolean isOPenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        // When the watermark feature is on, the whole container gets the watermark bitmap as its
        // background.
        if (isOPenWaterMark) {
            WaterMark.Builder builder = new WaterMark.Builder(MyFriendsListActivity.this);
            WaterMark waterMark = builder.build();
            containerView.setBackground(waterMark.getBitmapDrawable());
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_addfriend));
        actionBar.setTitle(R.string.rce_contact_my_friends);
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Opens search with type value 13 and a friend-search hint text; SearchActivity decides
        // what that type value means.
        intent.putExtra("type", SearchActivity.TYPE_ADD_FRIENDS_SEARCH);
        intent.putExtra("search_text",getString(R.string.rce_hint_search_friends));
        startActivity(intent);
    }

    @Override
    public void onFriendItemClick(final int position, final StaffInfo info) {
        // In picker mode the chosen friend's id, name and portrait go to the listener, and the
        // screen closes without opening any detail page.
        if (onContactItemClickListener != null) {
            onContactItemClickListener.onClick(info.getUserId(),info.getName(),info.getPortraitUrl());
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(Const.PORTRAIT, info.getPortraitUrl());
        intent.putExtra(Const.USER_ID, info.getUserId());
        // A row whose user id equals the configured file-transfer robot id opens
        // RobotDetailActivity with only the portrait and id. Every other row opens
        // UserDetailActivity and also passes the name and the row position.
        if (info.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            intent.setClass(MyFriendsListActivity.this, RobotDetailActivity.class);
        } else {
            intent.putExtra(Const.USER_NAME, info.getName());
            intent.putExtra(Const.POSITION, position);
            intent.setClass(MyFriendsListActivity.this, UserDetailActivity.class);
        }
        startActivity(intent);
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    public void onEventMainThread(Event.AliasChangedEvent event) {
        // Reloads only for a non-empty alias; an event carrying an empty alias leaves the list
        // unchanged.
        if (!TextUtils.isEmpty(event.getAlias())) {
            initData();
        }
    }

    public void onEventMainThread(Event.StaffInfoUpdateEvent event){
        // Replaces the adapter row at the event's position with the event's StaffInfo, without
        // reloading the whole list.
        adapter.update(event.getPosition(),event.getStaffInfo());
    }

    public void onEventMainThread(Event.FriendAcceptRequestEvent event){
        // An accepted request can add a friend, so the whole list is fetched again through
        // initData.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Event.FriendRequestEvent event) {
        if (tvUnRead == null) {
            return;
        }
        updateUnReadCount(event.getRequestUnreadCount());
    }

    private void updateUnReadCount(int unreadCount) {
        if (unreadCount > 0) {
            tvUnRead.setVisibility(View.VISIBLE);
            // Counts above 99 collapse to "..", so 150 shows "..", 7 shows "7", and 0 or less
            // hides the badge entirely.
            String unreadString = (unreadCount > 99) ? ".." : String.valueOf(unreadCount);
            tvUnRead.setText(unreadString);
        } else {
            tvUnRead.setVisibility(View.GONE);
        }
    }
}
