/*
 * Lets the user pick contacts by browsing an organization tree, starred contacts, friends and
 * temporary users, and keeps the picks in a static, insertion-ordered map that other screens reach
 * through getSelectedList. The adapter reports department entry and check changes through
 * listeners. In response the activity keeps a crumb trail of department ids, the current
 * department id and its staff total, and redraws the select-all box and the selected-count label.
 * Contacts for which IAM.granted returns false go into a second static map and are never counted.
 * Subclasses change the outcome through onConfirmButtonClick and getExtraSelectedCount.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.OrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.RootOrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.contact.ContactCheckType;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.SelectFriendActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.widget.CrumbView;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the count label and the confirm button; onClick is
 * final, so subclasses customize confirmation through onConfirmButtonClick instead.
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = getClass().getSimpleName();

    protected SelectContactAdapter selectContactAdapter;
    public TextView selectedContactsTextView;

    /**
     * Keyed by contact id, so picking the same contact twice keeps one entry. Being static, a
     * second instance (selectConfig.isSecondInstance) reuses the first instance's map instead of
     * creating its own, so picks carry across both screens.
     */
    protected static LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList;
    /**
     * Filled by onContactChecked and initExecutiveMemberList; it is reset on every init, and its
     * entries never enable the confirm button or appear in the count.
     */
    protected static LinkedHashMap<String, SelectedContactInfo> disabledSelectContactInfoList;//无IAM权限的联系人

    /**
     * Mirrors the image shown in the select-all box for currentDepartId; the select-all click
     * reads it to decide whether to select or clear.
     */
    protected ContactCheckType allCheckType;
    /**
     * Id of the last crumb piece, or null while the top-level list is shown; null skips every
     * select-all refresh.
     */
    protected String currentDepartId;
    /**
     * Member count of currentDepartId from OrganizationTask, passed with the id to
     * SelectContactUtils to derive the check type.
     */
    protected int totalStaffCount;
    private View createGroupSelectAll;
    private ImageView selectAllCheckBox;
    private View departmentDivider;
    private CrumbView departmentCrumbView;
    private TextView confirmButton;//多选确认按钮
    /**
     * Both lists are copied from selectConfig in handleInitialSelect and handed unchanged to
     * onConfirmButtonClick.
     */
    private ArrayList<String> checkableListId; //可用选人列表
    private ArrayList<String> uncheckableListId; //不可用选人列表

    private ActionBar actionbar;
    /**
     * Replaced in init by the configured maximum before the adapter receives it.
     */
    private int maxSelectCount = 3000;
    private SelectConfig selectConfig;
    private boolean isBackEqualsFinish = false;
    /**
     * Static, so the executive-member scan runs only once until the first instance is destroyed
     * and clears it.
     */
    private static boolean hasSetExcutiveData = false;

    /**
     * Passed through showInviteContact to both the request and the adapter; visitors load both
     * types, other users only TYPE_INVITED.
     */
    public  final static String TYPE_INVITED = "0";
    public  final static String TYPE_INVITE = "1";

    /**
     * Factory hook called once from init, so subclasses can return another adapter. The friend
     * entry opens SelectFriendActivity with request 52; when it returns RESULT_OK,
     * onActivityResult confirms with the current selection at once.
     */
    public SelectContactAdapter onResolveAdapter() {
        selectContactAdapter = new SelectContactAdapter(this);
        selectContactAdapter.setOnFriendItemClickListener(new SelectContactAdapter.FriendItemClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectContactActivity.this, SelectFriendActivity.class);
                intent.putExtra(ForwardConst.FROM_FORWARD, false);
                intent.putExtra(ForwardConst.CREATE_NEW_CHAT, false);
                startActivityForResult(intent, IntentRequestCode.SELECT_FRIEND);
            }
        });
        return selectContactAdapter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_create_group);
        // A missing "selectConfig" extra falls back to a default SelectConfig, so later code never
        // has to null-check it.
        selectConfig = getIntent().getParcelableExtra("selectConfig");
        isBackEqualsFinish = getIntent().getBooleanExtra("back_finish", false);
        if (selectConfig == null) {
            selectConfig = new SelectConfig();
        }

        init();
        setSelectGroupWaterMark();
    }

    /**
     * The watermark is drawn as the background of layout_select_contact, and only when the
     * watermark feature is enabled.
     */
    private void setSelectGroupWaterMark() {
        if(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)){
            WaterMark waterMark = new WaterMark.Builder(this).build();
            View layoutSel = this.findViewById(R.id.layout_select_contact);
            layoutSel.setBackground(waterMark.getBitmapDrawable());

        }

    }

    protected void init() {
        // Only a first instance starts a fresh selection map; init must run before anything reads
        // selectedContactInfoList, because setSelectedContactViewProperty iterates it.
        if (!selectConfig.isSecondInstance()) {
            selectedContactInfoList = new LinkedHashMap();
        }
        disabledSelectContactInfoList = new LinkedHashMap<>();
        maxSelectCount = selectConfig.getMaxSelectedNumber();
        selectedContactsTextView = ((TextView) this.findViewById(R.id.selectedContactsCountTextView));

        departmentCrumbView = findViewById(R.id.createGroupCrumb);
        departmentDivider = findViewById(R.id.departmentDivider);
        createGroupSelectAll = findViewById(R.id.createGroupSelectAll);
        selectAllCheckBox = (ImageView) findViewById(R.id.selectAllCheckBox);
        selectedContactsTextView.setOnClickListener(this);

        confirmButton = ((TextView)findViewById(R.id.confirmButton));
        confirmButton.setOnClickListener(this);

        // Paints the label and confirm button from the map's current state, which a second
        // instance inherits non-empty.
        setSelectedContactViewProperty();

        RecyclerView recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Toggles the select-all state for currentDepartId. From BLUE_CHECKED it clears: if every
        // staff member is gray-checked (for example 10 of 10) the box falls back to GRAY_CHECKED,
        // otherwise (for example 4 of 10) to NONE. From any other state it selects everyone and
        // becomes BLUE_CHECKED.
        createGroupSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean needSelectAll = false;
                if(allCheckType.equals(ContactCheckType.BLUE_CHECKED)){
                    int grayCount = SelectContactUtils.getSelectedGrayCheckedCountInOrg(currentDepartId);
                    // The grayCount > 0 test keeps an empty department, where 0 equals a total of
                    // 0, from being treated as fully gray-checked.
                    if (grayCount > 0 && grayCount == totalStaffCount) {
                        allCheckType = ContactCheckType.GRAY_CHECKED;
                    } else {
                        allCheckType = ContactCheckType.NONE;
                    }
                }else{
                    needSelectAll = true;
                    allCheckType = ContactCheckType.BLUE_CHECKED;
                }

                selectContactAdapter.changeCompanyOrDepartMemberChecked(currentDepartId, needSelectAll);

            }

        });
        // The adapter is created after the select-all listener is registered, which works because
        // that listener only touches the adapter when clicked.
        selectContactAdapter = onResolveAdapter();
        selectContactAdapter.setMaxSelectCount(maxSelectCount);
        selectContactAdapter.addItemClickListener(new SelectContactAdapter.ItemClickListener() {
            @Override
            public void onEnterDepartment(Map<String, String> departmentMap) {
                departmentCrumbView.setVisibility(View.VISIBLE);
                departmentDivider.setVisibility(View.VISIBLE);
                createGroupSelectAll.setVisibility(View.VISIBLE);
                // Keys are taken in the map's iteration order: the first becomes the root piece if
                // the trail is empty, and currentDepartId ends as the last key.
                for (String id : departmentMap.keySet()) {
                    if (departmentCrumbView.getPieceCount() == 0) {
                        departmentCrumbView.setRootPiece(departmentMap.get(id), id);
                        currentDepartId = id;
                    } else {
                        departmentCrumbView.addPiece(departmentMap.get(id), id);
                        currentDepartId = id;
                    }
                }

                // The executive scan is started only for the first department entered while the
                // static flag is clear.
                if(!hasSetExcutiveData){
                    initExecutiveMemberList(currentDepartId);
                }
                departmentCrumbView.smoothToRightSide();

                //update列表全选按钮
                totalStaffCount = OrganizationTask.getInstance().getDepartOrCompanyTotalCount(currentDepartId);
                ContactCheckType type = SelectContactUtils.getDepartmentOrCompanyCheckType(currentDepartId, totalStaffCount);
                updateAllItem(type);
            }

            @Override
            public void onContactChecked(List<SelectedContactInfo> selectedContactInfos, boolean checked) {
                // Each contact is routed by IAM.granted: denied ones go to the disabled map,
                // granted ones to the selection. Unchecking removes a granted contact only when it
                // is checkable, so entries preset as uncheckable by handleInitialSelect stay
                // selected.
                for (SelectedContactInfo info : selectedContactInfos) {
                    boolean forbidden = !IAM.granted(info.getId(), info.isExecutive());
                    if (checked) {
                        if (forbidden) {
                            disabledSelectContactInfoList.put(info.getId(), info);
                        } else {
                            selectedContactInfoList.put(info.getId(), info);
                        }
                    } else {
                        if (forbidden) {
                            disabledSelectContactInfoList.remove(info.getId());
                        } else {
                            if(info.isCheckable()){
                                selectedContactInfoList.remove(info.getId());
                            }
                        }
                    }
                }
                setSelectedContactViewProperty();

                //update列表全选按钮
                if(currentDepartId!=null){
                    ContactCheckType type = SelectContactUtils.getDepartmentOrCompanyCheckType(currentDepartId, totalStaffCount);
                    updateAllItem(type);
                }

                selectContactAdapter.notifyDataSetChanged();
            }
        });
        departmentCrumbView.setOnPieceClickListener(new CrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(@NonNull final Object data) {

                // fromSize is the trail length before trimming and toSize the tapped piece's
                // position; the adapter goes back fromSize - toSize - 1 levels. For example, 4
                // pieces and a position of 1 give onBackTo(2).
                int fromSize = departmentCrumbView.getPieceCount();
                int toSize = departmentCrumbView.getPiecePosition(data);
                // currentDepartId is set before the trail is trimmed, so the count lookup and
                // check type use the tapped department.
                currentDepartId = (String) data;
                departmentCrumbView.backPieceTo(data);

                totalStaffCount = OrganizationTask.getInstance().getDepartOrCompanyTotalCount(currentDepartId);
                ContactCheckType type = SelectContactUtils.getDepartmentOrCompanyCheckType(currentDepartId, totalStaffCount);
                updateAllItem(type);//update列表全选按钮

                selectContactAdapter.onBackTo(fromSize - toSize - 1);
            }
        });
        recyclerView.setAdapter(selectContactAdapter);
        initContactInfo();
        //handle initial selected list
        handleInitialSelect();
    }

    /**
     * Stores the type so the next select-all tap starts from what is displayed, and makes the box
     * clickable again; any type other than blue or gray shows an empty box.
     */
    private void updateAllItem(ContactCheckType type){
        createGroupSelectAll.setClickable(true);
        allCheckType = type;
        if (type.equals(ContactCheckType.BLUE_CHECKED)) {
            selectAllCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full);
        } else if (type.equals(ContactCheckType.GRAY_CHECKED)) {
            selectAllCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
        } else {
            selectAllCheckBox.setImageResource(R.drawable.rce_ic_checkbox_none);
        }
    }

    /**
     * There are two modes. In path mode the search option is hidden and only the organization list
     * under the first id of the "path_list" extra is loaded. Otherwise the root organization
     * (staff users only), the temporary-user sections, the friend entry and the starred contacts
     * are all loaded.
     */
    protected void initContactInfo() {

        if (selectConfig.isIncludeDepartmentPath()) {
            actionbar.setOptionVisible(View.GONE);
            List<OrganizationPathInfo> pathInfoList = this.getIntent().getParcelableArrayListExtra("path_list");
            String orgId = pathInfoList.get(0).getId();

            // A failed request is ignored, leaving that part of the list empty.
            EMMTask.getInstance().getOrgList(orgId, new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {

                @Override
                public void onSuccess(OrgDataVO result) {
                    selectContactAdapter.setAddContact(result);
                }

                @Override
                public void onFail(RceErrorCode errCode, OrgDataVO result) {

                }
            });
        } else {
            // The root organization is requested only when the cached user type is STAFF; its rows
            // appear after the adapter finishes and calls back.
            if (UserType.STAFF.equals(CacheTask.getInstance().getMyStaffInfo().getUserType())) {
                EMMTask.getInstance().getOrgRootList(new AcEmmHttpClientHelper.ResultCallback<RootOrgDataVO>() {
                    @Override
                    public void onSuccess(RootOrgDataVO result) {
                        selectContactAdapter.setOrganizationInfo(result, new SimpleResultCallback<Boolean>() {
                            @Override
                            public void onSuccessOnUiThread(Boolean aBoolean) {
                                selectContactAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFail(RceErrorCode errCode, RootOrgDataVO result) {

                    }
                });

            }

            if (UserType.VISITOR.equals(CacheTask.getInstance().getMyStaffInfo().getUserType())) {
                showInviteContact(TYPE_INVITE);
            }

            // TYPE_INVITED is requested for every user type, after the visitor-only TYPE_INVITE
            // request.
            showInviteContact(TYPE_INVITED);
            selectContactAdapter.setFriendData();
            selectContactAdapter.notifyDataSetChanged();

            UserTask.getInstance().getStarContactList(new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {

                    if (isFinishing() || selectedContactInfoList == null) {//页面退出后selectedContactInfoList可能已被置空
                        return;
                    }

                    // The current selected ids are passed along so the starred rows can reflect
                    // what is already picked.
                    selectContactAdapter.setContactData(staffInfoList, selectedContactInfoList.keySet(), new SimpleResultCallback<Boolean>() {
                        @Override
                        public void onSuccessOnUiThread(Boolean aBoolean) {
                            selectContactAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errCode) {
                    // Failure only logs; the starred section stays empty.
                    RceLog.e(TAG, "getStarContactList : " + errCode);
                }
            });
        }
    }

    /**
     * Does nothing when temporary users are disabled by CONFIG_TEMP_USERS; otherwise the same type
     * string is sent with the request and to the adapter, so results land in the matching section.
     */
    private void showInviteContact(final String type){
        if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_TEMP_USERS)){
            RceLog.d(TAG,"Temp Users is disabled.");
            return;
        }
        EMMTask.getInstance().getCasualUserList(new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
            @Override
            public void onSuccess(SearchResultVO result) {
                selectContactAdapter.setInviteContactData(result, new SimpleResultCallback<Boolean>() {
                    @Override
                    public void onSuccessOnUiThread(Boolean aBoolean) {
                        selectContactAdapter.notifyDataSetChanged();
                    }
                },type);
            }

            @Override
            public void onFail(RceErrorCode errCode, SearchResultVO result) {

            }
        },type);

    }

    /**
     * The flag is set before the asynchronous request, so a second department entry cannot start
     * another scan. It loads STAFF members under departId. Each member that IAM denies is built
     * into a full SelectedContactInfo and stored in the disabled map; its path ids come from its
     * database organization entries, and its chief path from the first of them. Granted members
     * are skipped.
     */
    private void initExecutiveMemberList(String departId){
        hasSetExcutiveData = true;
        ArrayList<OrganizationType> typeList = new ArrayList<>();
        typeList.add(OrganizationType.STAFF);
        OrganizationTask.getInstance().getAllOrganizationMembers(departId, typeList,true, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<OrganizationMemberInfo> result) {
                // A null result adds nothing; nor does a result arriving after the map was released.
                if(result!=null && disabledSelectContactInfoList!=null){
                    for (OrganizationMemberInfo staffInfo:result) {
                        boolean forbidden = !IAM.granted(staffInfo.getId(), staffInfo.isExecutive());
                        if(forbidden){
                            List<OrganizationMemberInfo> list = OrganizationTask.getInstance().getAllOrganizationInfoFromDb(staffInfo.getId(),false);
                            SelectedContactInfo selectedContactInfo = new SelectedContactInfo
                                    .Builder()
                                    .id(staffInfo.getId())
                                    .name(staffInfo.getName())
                                    .portrait(staffInfo.getPortraitUrl())
                                    .isExecutive(staffInfo.isExecutive())
                                    .pathIds(OrganizationHelper.getPathIdsFromMemberInfo(list))
                                    .chiefPath(OrganizationHelper.getPathString(list.get(0).getPath()))
                                    .build();
                            disabledSelectContactInfoList.put(staffInfo.getId(),selectedContactInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the preset ids as the checkable list without the uncheckable ids, followed by the
     * uncheckable list, so an id in both appears once and uncheckable. For example, checkable
     * [a,b] and uncheckable [b,c] give [a,b,c], where only a is checkable. Each entry carries just
     * its id.
     */
    private void handleInitialSelect() {
        checkableListId = selectConfig.getCheckableList();
        uncheckableListId = selectConfig.getUnCheckableList();
        ArrayList<String> ids = new ArrayList<>();
        ids.addAll(checkableListId);
        ids.removeAll(uncheckableListId);
        ids.addAll(uncheckableListId);
        for (String id : ids) {
            SelectedContactInfo selectedContactInfo = new SelectedContactInfo();
            selectedContactInfo.setId(id);
            if(uncheckableListId.contains(id)){
                selectedContactInfo.setCheckable(false);
            }else if (checkableListId.contains(id)){
                selectedContactInfo.setCheckable(true);
            }else {
                selectedContactInfo.setCheckable(false);
            }
            selectedContactInfoList.put(selectedContactInfo.getId(), selectedContactInfo);
            selectContactAdapter.notifyDataSetChanged();
            setSelectedContactViewProperty();
        }
    }

    /**
     * The count label opens SelectedContactActivity only when the map has entries. The confirm
     * button passes every key in insertion order, including preset uncheckable entries.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.selectedContactsCountTextView) {
            if (selectedContactInfoList.size() > 0) {
                Intent intent = new Intent(this, SelectedContactActivity.class);
                startActivityForResult(intent, 30);
            }
        }
        else if (v.getId() == R.id.confirmButton) {
            ArrayList<String> selectedIds = new ArrayList<>();
            for(String id : selectedContactInfoList.keySet()){
                selectedIds.add(id);
            }
            onConfirmButtonClick(selectedIds,checkableListId,uncheckableListId);
        }
    }

    /**
     * The default just finishes; subclasses override it to act on the selected, checkable and
     * uncheckable id lists.
     */
    protected void onConfirmButtonClick(ArrayList<String> selectedList ,ArrayList<String> checkableList ,ArrayList<String> uncheckableList ) {
        finish();
    }

    /**
     * The label and list are refreshed first, whatever the result, because the other screen works
     * on the same static map. With RESULT_OK, request 30 recomputes the select-all box, 50
     * (search) and 52 (friends) confirm immediately, and 95 relabels. Everything else goes to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult() requestCode = " + requestCode + "resultCode = " + resultCode);
        setSelectedContactViewProperty();
        selectContactAdapter.notifyDataSetChanged();
        if (resultCode == RESULT_OK) {
            if (requestCode == 30) {
                if(currentDepartId!=null){
                    ContactCheckType type = SelectContactUtils.getDepartmentOrCompanyCheckType(currentDepartId, totalStaffCount);
                    updateAllItem(type);//update列表全选按钮
                }

            }else if (requestCode == 50) {
                onConfirmButtonClick(new ArrayList<>(selectedContactInfoList.keySet()), checkableListId, uncheckableListId);
            }
            else if (requestCode == IntentRequestCode.SELECT_FRIEND) {
                onConfirmButtonClick(new ArrayList<>(selectedContactInfoList.keySet()), checkableListId, uncheckableListId);
            }else if(requestCode == 95){
                setSelectedContactViewProperty();
            }else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The "back_finish" extra decides whether the navigation back button closes the screen
     * outright or steps back one department level first.
     */
    @Override
    public void onBackClick() {
        if (isBackEqualsFinish) {
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * A true result from adapter.onBackTo(1) means the list went up one level inside the screen,
     * so the crumb trail is popped to match. When the trail empties, the crumb, divider and
     * select-all row are hidden and currentDepartId is cleared. Otherwise the last piece becomes
     * current and its box is recomputed. A false result lets the activity close normally.
     */
    @Override
    public void onBackPressed() {
        if (selectContactAdapter.onBackTo(1)) {
            if (departmentCrumbView.getPieceCount() > 0) {
                departmentCrumbView.popPiece();
            }
            if (departmentCrumbView.getPieceCount() == 0) {
                departmentCrumbView.setVisibility(View.GONE);
                departmentDivider.setVisibility(View.GONE);
                createGroupSelectAll.setVisibility(View.GONE);
                currentDepartId = null;
            }else{
                currentDepartId = (String) departmentCrumbView.getPiece(departmentCrumbView.getPieceCount() - 1);
                ArrayList<OrganizationType> typeList = new ArrayList<>();
                typeList.add(OrganizationType.STAFF);
                selectAllCheckBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                totalStaffCount = OrganizationTask.getInstance().getDepartOrCompanyTotalCount(currentDepartId);
                ContactCheckType type = SelectContactUtils.getDepartmentOrCompanyCheckType(currentDepartId, totalStaffCount);
                updateAllItem(type);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens search type 28 scoped to the current department with the already-selected ids; request
     * 50 confirms on RESULT_OK.
     */
    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", SearchActivity.TYPE_ADD_SUMMARY_SEARCH);
        intent.putExtra("departId", currentDepartId);
        intent.putStringArrayListExtra("selectedContact", new ArrayList<>(selectedContactInfoList.keySet()));
        startActivityForResult(intent, 50);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Kept so initContactInfo can hide the search option in path mode.
        this.actionbar = actionBar;
        actionBar.setTitle(getString(R.string.rce_select_contact));
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
    }

    /**
     * Counts only checkable entries plus getExtraSelectedCount(). A zero total greys out and
     * disables both the label and the confirm button, so preset uncheckable entries alone never
     * enable confirming. For example, 2 checkable and 1 uncheckable with no extras give 2, which
     * enables them.
     */
    protected void  setSelectedContactViewProperty()  {
        int checkableCount=0;
        for(SelectedContactInfo info:  selectedContactInfoList.values()) {
            if(info.isCheckable()){
                checkableCount++;
            }
        }
        int size = checkableCount + getExtraSelectedCount();
        boolean enable = (size > 0);
        selectedContactsTextView.setClickable(enable);
        selectedContactsTextView.setTextColor(enable ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
        setSelectedShowText();
        confirmButton.setClickable(enable);
        confirmButton.setTextColor(enable ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
    }

    /**
     * Splits the checkable entries into groups (GROUP conversation type) and the rest. With no
     * groups, a total of 0 or 1 uses the singular string and anything larger the plural. With only
     * groups, the groups-only string is used. Otherwise, for example 5 checkable entries of which
     * 2 are groups, the text is the contact count for 3 followed by the group count for 2.
     */
    private void setSelectedShowText(){
        List<SelectedContactInfo> list = new ArrayList<>();
        if(selectedContactInfoList!=null){
            int checkableSize = 0;
            for(SelectedContactInfo info:  selectedContactInfoList.values()) {
                if(info.isCheckable()){
                    checkableSize++;
                    if(info.getConversationType()!=null){
                        if(info.getConversationType().equals(Conversation.ConversationType.GROUP) ){
                            list.add(info);
                        }
                    }
                }
            }
            int totalSize = checkableSize + getExtraSelectedCount();
            int groupSize = list.size();
            // The extra count from subclasses is added to the contact side, never the group side.
            int contactSize = totalSize - groupSize;

            if(groupSize==0){
                if(totalSize==0 || totalSize ==1){
                    selectedContactsTextView.setText(getString(R.string.rce_selected_contacts_count,totalSize));
                }else{
                    selectedContactsTextView.setText(getString(R.string.rce_selected_contacts_count_plural, totalSize));
                }

            }else {
                if(contactSize==0){
                    selectedContactsTextView.setText(getString(R.string.rce_selected_only_group,groupSize));
                }else{
                    selectedContactsTextView.setText(getString(R.string.rce_selected_contacts_count,contactSize)+getString(R.string.rce_selected_groups_count,groupSize));
                }
            }

        }

    }

    /**
     * Writes straight into the shared map without the IAM routing used by onContactChecked.
     * Re-adding an existing id replaces its value but keeps its original position in the order.
     */
    protected void addSelectedInternalContact(SelectedContactInfo contactInfo) {
        getSelectedList().put(contactInfo.getId(), contactInfo);
        selectContactAdapter.notifyDataSetChanged();
    }

    public void  exceedMaxSelectCount(){

    }

    /**
     * Hook for subclasses that hold selections outside the map; the value counts toward enabling
     * confirm and toward the label's contact number.
     */
    protected int getExtraSelectedCount() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Only a first instance clears and nulls the static maps and resets the scan flag; a
        // second instance leaves them for the first screen. Nulling is why the starred-contact
        // callback checks for a null map.
        if (!selectConfig.isSecondInstance()) {
            if (selectedContactInfoList != null) {
                selectedContactInfoList.clear();
                selectedContactInfoList = null;
            }
            if(disabledSelectContactInfoList!=null){
                disabledSelectContactInfoList.clear();
                disabledSelectContactInfoList = null;
                hasSetExcutiveData = false;
            }
        }
        super.onDestroy();
    }

    /**
     * Returns 1 when the configuration excludes the user's own entry from counts, and 0 otherwise,
     * including when selectConfig is null.
     */
    public int getExcludeCount() {
        if (selectConfig != null && selectConfig.isCountExcludeSelf()) {
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Returns the shared map itself, so changes made by callers show up here. It is null before
     * the first init and after the first instance is destroyed.
     */
    public static LinkedHashMap<String, SelectedContactInfo> getSelectedList() {
        return selectedContactInfoList;
    }

    public SelectConfig getSelectConfig() {
        return selectConfig;
    }

}
