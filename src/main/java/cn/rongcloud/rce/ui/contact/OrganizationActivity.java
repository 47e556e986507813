/*
 * Shows one level of the organization tree as a list, with a breadcrumb bar showing the path from
 * the root to the current department. The path arrives as crumb nodes in the launch intent.
 * initCrumbData draws it, and initRecyclerData asks EMMTask for the last node's companies,
 * departments and users, then hands the built rows to OrganizationAdapter. Moving up or down the
 * tree never edits the path in place: breadcrumb taps, Back and department rows each start another
 * OrganizationActivity with a changed copy of the path. In contact-card mode, a listener from
 * ContactCardInstance receives the picked person and the whole task affinity is finished.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.OrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Comparator;

public class OrganizationActivity extends BaseActivity {
    private CrumbView crumbView;
    private RecyclerView recyclerView;
    private OrganizationAdapter recyclerAdapter;

    /**
     * Breadcrumb path from the root to the department shown. Index 0 is the root, and the last
     * node is the department whose contents are loaded and searched. It is null when the intent
     * has no crumb data, and then nothing is drawn or loaded.
     */
    private ArrayList<CrumbView.CrumbNode> crumbNodeList;
    /**
     * Set for contact-card picking. With a PRIVATE conversation type, the user whose unique field
     * equals this id is left out of the list. Both values are passed on to breadcrumb pages and to
     * search.
     */
    private String targetIdOfContactCard;
    private Conversation.ConversationType conversationTypeofContactCard;

    private LinearLayout containerView;
    /**
     * When true, Back leaves this page instead of stepping up one crumb level.
     */
    private boolean isFromMyOrganize;
    /** 联系人卡片信息点击回调 */
    private OnContactItemClickListener onContactSearchListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_organization);
        containerView = (LinearLayout) findViewById(R.id.layout_organization);
        crumbView = (CrumbView) findViewById(R.id.crumb_view);
        crumbView.setOnPieceClickListener(new CrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(@NonNull Object pieceId) {
                String id = (String) pieceId;
                // Works on a copy so that trimming never changes this page's own path, which stays
                // in use until the page is destroyed.
                ArrayList<CrumbView.CrumbNode> crumbNodeList = cloneCrumbNodeList();
                for (int i = 0; i < crumbNodeList.size(); i++) {
                    if (crumbNodeList.get(i).id.equals(id)) {
                        // Tapping the current (last) node does nothing. For example, with the path
                        // root, A, B, tapping B returns, while tapping A trims the copy to root, A
                        // and opens that level.
                        if (i == crumbNodeList.size() - 1) {
                            return;
                        }
                        // Remove sub nodes from the pressed one.
                        for (int j = i + 1; j < crumbNodeList.size(); ) {
                            crumbNodeList.remove(j);
                        }
                        break;
                    }
                }
                // If the id is not found in the path, the copy stays whole and the same level is
                // opened again.
                Intent intent = new Intent(OrganizationActivity.this, OrganizationActivity.class);
                intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbNodeList);
                intent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
                intent.putExtra(Const.CONVERSATION_TYPE, conversationTypeofContactCard);
                startActivity(intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_organization);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new OrganizationAdapter(this);
        recyclerView.setAdapter(recyclerAdapter);
        crumbNodeList = getIntent().getParcelableArrayListExtra(Const.CRUMB_DATA);

        targetIdOfContactCard = getIntent().getStringExtra(Const.TARGET_ID);
        conversationTypeofContactCard = (Conversation.ConversationType) getIntent().getSerializableExtra(Const.CONVERSATION_TYPE);
        // A non-null listener switches on contact-card mode: a fixed title, filtering out the
        // target user, and direct picking in the adapter.
        onContactSearchListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
        isFromMyOrganize = getIntent().getBooleanExtra(Const.FROM_MY_ORGANIZE, false);

        // initRecyclerData reads the extras and the listener set above, so it must run after them.
        initCrumbData();
        initRecyclerData();
        setOrganizationWaterMark();
        // Registering enables the onEventMainThread handlers below; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance redraws its breadcrumb and reloads the list from the new path. The
        // contact-card target and conversation type keep their earlier values.
        crumbNodeList = intent.getParcelableArrayListExtra(Const.CRUMB_DATA);
        initCrumbData();
        initRecyclerData();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Kept in the field because initRecyclerData sets the title through it. The option icon
        // leads to search in onOptionClick.
        this.actionBar = actionBar;
        this.actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
    }

    @Override
    public void onBackClick() {
        // Finishes every activity in this task affinity, so the whole stack of organization pages
        // closes at once rather than one level at a time.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onBackPressed() {
        // Steps up one level by dropping the last crumb and opening a page for the shorter path;
        // for example, root, A, B becomes root, A. At the root, or when opened from My Organize,
        // normal Back applies.
        if (crumbNodeList != null && crumbNodeList.size() > 1 && !isFromMyOrganize) {
            ArrayList<CrumbView.CrumbNode> crumbNodeList = cloneCrumbNodeList();
            crumbNodeList.remove(crumbNodeList.size() - 1);

            Intent intent = new Intent(this, OrganizationActivity.class);
            intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbNodeList);
            intent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
            intent.putExtra(Const.CONVERSATION_TYPE, conversationTypeofContactCard);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Search is limited to the department of the last crumb.
        String departId = crumbNodeList.get(crumbNodeList.size() - 1).id;
        intent.putExtra("type", SearchActivity.TYPE_CONTACT_SEARCH);
        intent.putExtra("departId", departId);
        // In selectable mode, search is started for a result with request code 81, which
        // onActivityResult handles.
        if (getIntent().getBooleanExtra(Const.CONTACT_SELECTABLE, false)) {
            intent.putExtra(Const.CONTACT_SELECTABLE, true);
            intent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
            intent.putExtra(Const.CONVERSATION_TYPE, conversationTypeofContactCard);
            startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initCrumbData() {
        // With no path in the intent, the bar stays empty.
        if (crumbNodeList == null) {
            return;
        }
        crumbView.smoothToRightSide();
        // Node 0 becomes the root piece, and each later node is appended after it in path order.
        for (int i = 0; i < crumbNodeList.size(); i++) {
            CrumbView.CrumbNode node = crumbNodeList.get(i);
            if (i == 0) {
                crumbView.setRootPiece(node.name, node.id);
            } else {
                crumbView.addPiece(node.name, node.id);
            }
        }
    }

    private void initRecyclerData() {
        if (crumbNodeList == null) {
            return;
        }
        // Contact-card mode uses a fixed title; otherwise the root crumb's name becomes the title.
        if (onContactSearchListener != null) {
            actionBar.setTitle(R.string.rce_contact_card_list_title_name);
        } else if (crumbNodeList.size() > 0) {
            actionBar.setTitle(crumbNodeList.get(0).name);
        }
        // The last crumb is the department whose children are fetched, and each person row records
        // it as deptId.
        String deptId = crumbNodeList.get(crumbNodeList.size() - 1).id;
        AcEmmHttpClientHelper.ResultCallback<OrgDataVO> callback = new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
            @Override
            public void onSuccess(OrgDataVO orgDataVO) {
                ArrayList<ItemModel> transitionItemList = new ArrayList<>();
                ArrayList<ItemModel> userItems = new ArrayList<>();
                ArrayList<ItemModel> deptItems = new ArrayList<>();
                ArrayList<ItemModel> companyItems = new ArrayList<>();

                // Each list in the response may be null, and a null list is skipped.
                if (orgDataVO.getUserList() != null) {
                    for (UserListVO userDetail : orgDataVO.getUserList()) {
                        /**
                         * 过滤点击的人头像自己在名单中，不显示出来；
                         */
                        if (onContactSearchListener != null && conversationTypeofContactCard == Conversation.ConversationType.PRIVATE && !TextUtils.isEmpty(userDetail.getUniqueField()) && userDetail.getUniqueField().equals(targetIdOfContactCard)) {
                            continue;
                        }
                        ItemModel.PeopleItemModel peopleItemModel = new ItemModel.PeopleItemModel(userDetail);
                        peopleItemModel.deptId = deptId;
                        // Null outside contact-card mode, in which case the adapter opens the
                        // user's details on tap instead.
                        peopleItemModel.onContactItemClickListener = onContactSearchListener;
                        userItems.add(peopleItemModel);
                    }
                }

                if (orgDataVO.getDeptList() != null) {
                    for (DeptListVO deptInfo : orgDataVO.getDeptList()) {
                        String orgName = deptInfo.getDisplayName();
                        deptItems.add(new ItemModel.TeamItemModel(deptInfo.getOrgId(), "", orgName,
                                0, false));
                    }
                }

                if (orgDataVO.getCompanyList() != null) {
                    for (DeptListVO deptInfo : orgDataVO.getCompanyList()) {
                        String orgName = deptInfo.getDisplayName();
                        companyItems.add(new ItemModel.TeamItemModel(deptInfo.getOrgId(), "", orgName,
                                0, true));
                    }
                }

                ItemModel.CategoryItemModel deptCategory = new ItemModel.CategoryItemModel(getString(R.string.rce_category_department));
                ItemModel.CategoryItemModel companyCategory = new ItemModel.CategoryItemModel(getString(R.string.rce_sub_company));

                // Row order is a leading divider, then companies, departments and people, with
                // each non-empty group followed by a divider. Companies and departments get a
                // category header; people do not. For example, 2 companies, no departments and 3
                // users give 9 rows: divider, header, 2 companies, divider, 3 users, divider.
                transitionItemList.add(new ItemModel.DivideItemModel());

                if (companyItems.size() > 0) {
                    transitionItemList.add(companyCategory);
                    transitionItemList.addAll(companyItems);
                    transitionItemList.add(new ItemModel.DivideItemModel());
                }
                if (deptItems.size() > 0) {
                    transitionItemList.add(deptCategory);
                    transitionItemList.addAll(deptItems);
                    transitionItemList.add(new ItemModel.DivideItemModel());
                }
                if (userItems.size() > 0) {
                    transitionItemList.addAll(userItems);
                    transitionItemList.add(new ItemModel.DivideItemModel());
                }
                // The adapter keeps this list itself, and later alias and staff events update rows
                // by their index in it.
                recyclerAdapter.setItemModelList(transitionItemList);
                // Each reload starts at the top, since a freshly loaded level is shown.
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onFail(RceErrorCode error, OrgDataVO orgDataVO) {

            }
        };
        // Runs asynchronously; the callback above fills the list when the response arrives.
        EMMTask.getInstance().getOrgList(deptId, callback);
    }

    /**
     * 深拷贝
     */
    ArrayList<CrumbView.CrumbNode> cloneCrumbNodeList() {
        // New node objects are built from name and id, so callers, including the adapter's
        // department click, can add or remove nodes without touching this page's path.
        ArrayList<CrumbView.CrumbNode> list = new ArrayList<>();
        for (CrumbView.CrumbNode c : crumbNodeList) {
            list.add(new CrumbView.CrumbNode(c.name, c.id));
        }
        return list;
    }

    /**
     * 是否开启组织架构的水印
     */
    private void setOrganizationWaterMark() {
        // Uses the same feature flag as the adapter, which gives rows a transparent background so
        // the watermark set here on the container stays visible behind them.
        boolean isOpenOrganizationWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        if (isOpenOrganizationWaterMark) {
            WaterMark mark = new WaterMark.Builder(this).build();
            containerView.setBackground(mark.getBitmapDrawable());
        }
    }

    /**
     * 监听需要finish所有的Activity事件
     */
    public void onEventMainThread(final Event.BackToConversationListEvent event) {
        // Closes every page of this task affinity, the same way the back arrow does.
        ActivityCompat.finishAffinity(this);
    }

    /**
     * 消息通知修改成员备注,更新组织架构列表数据
     */
    public void onEventMainThread(final Event.AliasChangedEvent event) {
        // The position is an adapter index, and -1 means there is no row to update.
        int pos = event.getPosition();
        if (pos != -1) {
            recyclerAdapter.update(pos, event.getAlias());
            UserTask.getInstance().onStarContactChanged();
        }
    }

    /**
     * 在通知消息刷新更新用户信息时，通知组织架构用户信息刷新
     * @param event  StaffInfoUpdateEvent
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        int pos = event.getPosition();
        if (pos != -1) {
            // The adapter changes the row only if it is a person row with the same user id.
            recyclerAdapter.update(pos, event.getStaffInfo());
        }
    }

    private class DeptMemberComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            OrganizationMemberInfo oi1 = (OrganizationMemberInfo) o1;
            OrganizationMemberInfo oi2 = (OrganizationMemberInfo) o2;
            if (oi1.getType().getValue() < oi2.getType().getValue()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 选择人员时：点击选项，跳转联系人，直接结束本身的searchactivity和OrganizationActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 81 comes from onOptionClick in selectable mode. The picked contact goes to the
        // listener, and every page of the task affinity finishes, even when data is null.
        switch (requestCode) {
            case IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH:
                if (data != null) {
                    String id = data.getStringExtra(Const.USER_ID);
                    String name = data.getStringExtra(Const.USER_NAME);
                    String portraitUri = data.getStringExtra(Const.PORTRAIT);
                    if (onContactSearchListener != null) {
                        onContactSearchListener.onClick(id, name, portraitUri);
                    }
                }
                ActivityCompat.finishAffinity(this);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
