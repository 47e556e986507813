/*
 * Shows which group members have and have not responded to the read receipt of a message passed in
 * the launching Intent. onCreate builds two tab pages, unread first and read second, with header
 * titles showing zero counts. For group conversations it then asks GroupTask for the member list,
 * and the UI-thread callback splits members into readMember and unreadMember before filling the
 * headers and grids. The message's respond map, keyed by user id, decides which list a member goes
 * to. A cursor image under the headers is placed from the screen width and slides between tabs in
 * PageChangeListener, which shares offset, screenWidth and currentCursorIndex with
 * initCursorPosition.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阅读回执详情页面.
 */
public class ReadReceiptDetailActivity extends BaseActivity {
    private static final String TAG = "ReadReceiptDetailActivity";
    private TextView tv_title_read;
    private TextView tv_title_unread;
    private ImageView titleCursor;
    private GridView gridRead;
    private GridView gridUnread;
    private TextView promptUnreadText;
    private TextView promptReadText;
    /**
     * Pixel inset that centres the cursor bitmap under the first tab, set in initCursorPosition.
     */
    private int offset;
    private int screenWidth;
    /**
     * Page the cursor currently sits under, 0 for unread and 1 for read; it starts at 0 to match
     * the initial page.
     */
    private int currentCursorIndex;
    private Message message;

    ViewPager pager = null;
    private View readView;
    private View unreadView;
    /**
     * The order of views here fixes the pager positions, 0 unread and 1 read, which the header
     * click listeners and onPageSelected depend on.
     */
    List<View> viewContainer = new ArrayList<>();
    List<String> titleContainer = new ArrayList<>();
    private List<GroupMemberInfo> readMember = new ArrayList<>();
    private List<GroupMemberInfo> unreadMember = new ArrayList<>();
    /**
     * Pages are the prebuilt views themselves, so instantiateItem returns the view and
     * isViewFromObject compares by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewContainer.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewContainer.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_read_receipt_detail);

        initViews();

        message = getIntent().getParcelableExtra(Const.MESSAGE);
        // Without a message extra the screen keeps its zero headers and no member data is loaded.
        if (message == null) {
            return;
        }

        // Only group conversations load members; for other types initDataView is never called, so
        // the grids stay empty and no prompt is shown.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            getGroupInfoFromDB();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.INVISIBLE);
        actionBar.setMiddleTitle(getString(R.string.rce_read_receipt_detail_title));
    }

    private void getGroupInfoFromDB() {
        GroupTask.getInstance().getGroupMemberList(message.getTargetId(), new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
                // The lists must be split before initDataView runs, because it reads readMember
                // and unreadMember to set counts and adapters.
                setReadReceiptMember(groupMemberInfos);
                initDataView();
            }
        }, true);
    }

    /**
     * 设置已读回执成员列表
     * @param groupMemberInfos 群成员列表
     */
    private void setReadReceiptMember(List<GroupMemberInfo> groupMemberInfos) {
        if (unreadMember == null && readMember == null) {
            return;
        }
        // Clearing first means a second call rebuilds both lists instead of appending duplicates.
        if (unreadMember != null) {
            unreadMember.clear();
        }
        if (readMember != null) {
            readMember.clear();
        }
        // 和群组成员列表比对 确定已读回执成员和未读回执成员
        if (groupMemberInfos != null && groupMemberInfos.size() > 0) {
            for (GroupMemberInfo info : groupMemberInfos) {
                // The current user is skipped, so they appear in neither grid.
                if (info.getMemberId().equals(RongIM.getInstance().getCurrentUserId())) {
                    continue;
                }
                if (isReadMember(info)) {
                    readMember.add(info);
                } else {
                    unreadMember.add(info);
                }
            }

            // Users who responded but are missing from the member list are still added to
            // readMember, so every responder shows as read.
            Map<String, Long> respondList = message.getReadReceiptInfo() != null ? message.getReadReceiptInfo().getRespondUserIdList() : null;
            if (respondList != null) {
                for (Map.Entry<String, Long> entry : respondList.entrySet()) {
                    if (!isGroupMember(entry.getKey().toString(), groupMemberInfos) && !isGroupMember(entry.getKey().toString(), readMember)) {
                        GroupMemberInfo info = new GroupMemberInfo();
                        // Name and portrait come from the cached user info when it exists;
                        // otherwise the id doubles as the name and the portrait is empty, which
                        // makes GridAdapter draw a generated avatar.
                        io.rong.imlib.model.UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(entry.getKey().toString());
                        if (userInfo != null) {
                            info.setId(entry.getKey().toString());
                            info.setName(userInfo.getName());
                            info.setPortraitUrl(userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "");
                            info.setName(userInfo.getName());
                        } else {
                            info.setId(entry.getKey().toString());
                            info.setName(entry.getKey().toString());
                            info.setPortraitUrl("");
                            info.setName(entry.getKey().toString());
                        }

                        if (readMember != null) {
                            readMember.add(info);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the message has a non-empty respond map that contains this member's id.
     */
    private boolean isReadMember(GroupMemberInfo groupMemberInfo) {
        return message != null && message.getReadReceiptInfo() != null && message.getReadReceiptInfo().getRespondUserIdList() != null
                && message.getReadReceiptInfo().getRespondUserIdList().size() > 0
                && message.getReadReceiptInfo().getRespondUserIdList().containsKey(groupMemberInfo.getMemberId());
    }

    /**
     * Linear scan by member id; a null or empty list gives false. The responder loop calls this
     * for each map key, so its cost grows with responders times members.
     */
    private boolean isGroupMember(String userId, List<GroupMemberInfo> groupMember) {
        boolean isMember = false;
        if (groupMember != null && groupMember.size() > 0) {
            for (GroupMemberInfo info : groupMember) {
                if (userId.equals(info.getMemberId())) {
                    return true;
                }
            }
        }
        return isMember;
    }

    // 初始化View数据和事件
    private void initViews() {
        pager = (ViewPager) findViewById(R.id.view_pager_read_receipt);
        // Both tabs inflate the same layout, so each has its own tv_prompt and gv_group_member
        // children, found later through readView and unreadView.
        readView = LayoutInflater.from(this).inflate(R.layout.rce_activity_read_receipt_tab, null);
        unreadView = LayoutInflater.from(this).inflate(R.layout.rce_activity_read_receipt_tab, null);

        viewContainer.add(unreadView);
        viewContainer.add(readView);

        tv_title_read = (TextView) findViewById(R.id.tv_title_read);
        tv_title_unread = (TextView) findViewById(R.id.tv_title_unread);
        tv_title_unread.setTextColor(getResources().getColor(R.color.color_button_blue));
        tv_title_read.setTextColor(getResources().getColor(R.color.color_normal_text));

        // Headers read zero until the member callback supplies real counts.
        String textUnreadCount = String.format(getResources().getString(R.string.rce_read_receipt_unread_number), 0);
        tv_title_unread.setText(textUnreadCount);
        tv_title_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping without smooth scroll still fires onPageSelected, so the cursor
                // animation and title colours follow a header tap.
                pager.setCurrentItem(0, false);
            }
        });

        String textReadCount = String.format(getResources().getString(R.string.rce_read_receipt_read_number), 0);
        tv_title_read.setText(textReadCount);
        tv_title_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, false);
            }
        });

        promptReadText = (TextView) readView.findViewById(R.id.tv_prompt);
        promptUnreadText = (TextView) unreadView.findViewById(R.id.tv_prompt);

        // Must run after viewContainer is filled, since the cursor offset divides the screen width
        // by the page count.
        initCursorPosition();

        pager.setAdapter(mPagerAdapter);
        // The listener is created after initCursorPosition because its step field is computed from
        // screenWidth at construction.
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setCurrentItem(0, false);
    }

    /**
     * 设置View 中的数据
     */
    private void initDataView() {
        // The read count is the raw size of the respond map, not readMember, so it can differ from
        // the grid; for example, a responding current user is counted here but left out of the
        // grid.
        int readSize = 0;
        if (message != null && message.getReadReceiptInfo() != null && message.getReadReceiptInfo().getRespondUserIdList() != null) {
            readSize = message.getReadReceiptInfo().getRespondUserIdList().size();
        }
        String textReadCount = String.format(getResources().getString(R.string.rce_read_receipt_read_number), readSize);
        tv_title_read.setText(textReadCount);

        int unReadSize = 0;
        if (unreadMember != null) {
            unReadSize = unreadMember.size();
        }

        String textUnreadCount = String.format(getResources().getString(R.string.rce_read_receipt_unread_number), unReadSize);
        tv_title_unread.setText(textUnreadCount);
        if (readView == null || unreadView == null) {
            return;
        }
        gridRead = (GridView) readView.findViewById(R.id.gv_group_member);
        gridUnread = (GridView) unreadView.findViewById(R.id.gv_group_member);
        // An empty list leaves the grid without an adapter and shows the tab's prompt; for the
        // unread tab the prompt text says everyone has read.
        if (readMember != null && readMember.size() > 0) {
            GridAdapter gridReadAdapter = new GridAdapter(ReadReceiptDetailActivity.this, readMember);
            gridRead.setAdapter(gridReadAdapter);
        } else {
            promptReadText.setVisibility(View.VISIBLE);
        }

        if (unreadMember != null && unreadMember.size() > 0) {
            GridAdapter gridUnreadAdapter = new GridAdapter(ReadReceiptDetailActivity.this, unreadMember);
            gridUnread.setAdapter(gridUnreadAdapter);
        } else {
            promptUnreadText.setVisibility(View.VISIBLE);
            promptUnreadText.setText(getResources().getString(R.string.rce_read_receipt_all_read));
        }
    }

    private void initCursorPosition() {
        titleCursor = (ImageView) findViewById(R.id.img_title_cursor);
        // The bitmap is decoded only to learn its width for centring.
        Bitmap cursorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.rce_ic_read_message_member_cursor);
        int cursorWidth = cursorBmp.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Example: a 1080 px wide screen with two pages and a 100 px cursor gives (540 - 100) / 2
        // = 220.
        offset = (screenWidth / viewContainer.size() - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        // The matrix shifts the bitmap inside the ImageView rather than moving the view itself.
        matrix.postTranslate(offset, 0);
        titleCursor.setImageMatrix(matrix);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Width of one tab in pixels, fixed when the listener is built; on a 1080 px screen with
         * two pages it is 540.
         */
        int step = screenWidth / viewContainer.size();

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            Animation animation = null;
            // A new animation is built only when the selected page differs from
            // currentCursorIndex, so reselecting the same page changes neither colours nor cursor.
            switch (index) {
                case 0:
                    if (currentCursorIndex == 1) {
                        // Returning to the unread tab translates from step back to 0, for example
                        // from 540 to 0 px.
                        animation = new TranslateAnimation(step, 0, 0, 0);
                        tv_title_unread.setTextColor(getResources().getColor(R.color.color_button_blue));
                        tv_title_read.setTextColor(getResources().getColor(R.color.color_normal_text));
                    }
                    break;
                case 1:
                    if (currentCursorIndex == 0) {
                        // Moving to the read tab translates from offset to step, for example from
                        // 220 to 540 px with the numbers above.
                        animation = new TranslateAnimation(offset, step, 0, 0);
                        tv_title_unread.setTextColor(getResources().getColor(R.color.color_normal_text));
                        tv_title_read.setTextColor(getResources().getColor(R.color.color_button_blue));
                    }
                    break;
            }
            // Recorded before animating so the next selection compares against the page just
            // shown.
            currentCursorIndex = index;
            if (animation != null) {
                // Fill-after keeps the cursor at the end position, since a view animation does not
                // move the view permanently.
                animation.setFillAfter(true);
                animation.setDuration(300);
                titleCursor.startAnimation(animation);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Binds one member per grid cell, showing an avatar and a display name; the list passed in is
     * readMember or unreadMember itself.
     */
    private class GridAdapter extends BaseAdapter {
        Context context;
        /*GridView控件数据*/
        private List<GroupMemberInfo> list;

        GridAdapter(Context context, List<GroupMemberInfo> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are reused through convertView, so every field set below must be set on
                // each bind.
                convertView = LayoutInflater.from(context).inflate(R.layout.rce_activity_read_receipt_grid_item, null);
            }
            final AsyncImageView portrait = (AsyncImageView) convertView.findViewById(R.id.iv_avatar);
            final TextView username = (TextView) convertView.findViewById(R.id.tv_username);
            final GroupMemberInfo member = list.get(position);
            // The display name is resolved by GroupTask using the group id from message, which is
            // set before any adapter exists.
            String userName = GroupTask.getInstance().getDisplayName(message.getTargetId(), member.getMemberId(), member.getName());
            username.setText(userName);
            String path = member.getPortraitUrl();
            // With no portrait URL a generated avatar is drawn from id and name; if the name is
            // empty too, the avatar is left unset and the case is only logged.
            if (TextUtils.isEmpty(path)) {
                if (!TextUtils.isEmpty(member.getName())) {
                    portrait.setAvatar(member.getMemberId(), member.getName(), R.drawable.rc_default_portrait);
                } else {
                    RceLog.d(TAG, "UserName is null, setAvatar cancelled. userId is " + member.getMemberId());
                }
            } else {
                portrait.setAvatar(Uri.parse(path));
            }

            // The listener is replaced on every bind so a reused cell opens the member now at this
            // position.
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReadReceiptDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, member.getMemberId());
                    startActivity(intent);
                }
            });

            // Only the last cell gets an 8 dp bottom padding; the else branch resets it because a
            // recycled cell may have been last before.
            if (position == (list.size() - 1)) {
                username.setPadding(0, 0, 0, RongUtils.dip2px(8));
            } else {
                username.setPadding(0, 0, 0, 0);
            }

            return convertView;
        }
    }
}
