/*
 * Drives the contact picker list: a RecyclerView adapter that shows either a root page or one of
 * the organization, company, label or department levels the user has opened, and reports check and
 * uncheck taps to an ItemClickListener. The root page is assembled by the set...Data and
 * setOrganizationInfo calls, each of which adds ordered models to rootItemModels and re-sorts it
 * by group and item number. Opening a level fetches data through EMMTask, turns the result into
 * list models with handleDepartmentMembers or similar builders, pushes that list on itemModelStack
 * and points curItemModels at it; onBackTo pops levels. A saved department path is opened level by
 * level through main-thread Handler messages. Each model's type is a layout id, which picks both
 * the view holder and the bind routine.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.CurrentOrgVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.LabelInfoListDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.OrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.RootOrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.contact.ContactCheckType;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Implements Handler.Callback so that each step of the saved-department walk runs as its own
 * message on the main looper, after the previous level's network reply has been handled.
 */
public class SelectContactAdapter extends RecyclerView.Adapter implements Handler.Callback {
    private static final String TAG = SelectContactAdapter.class.getSimpleName();
    /**
     * Message code for one step of the department-path walk; arg1 holds how many further levels
     * may still be opened, obj holds the DepartSnapshotModel to open, or null to start at the
     * current company.
     */
    private static final int EVENT_NEXT_DEPARTMENT = 1;

    //最大选择人数
    private int maxSelectCount = 3000;
    /**
     * Owning screen; used for string resources, the exclude count, the over-limit prompt and the
     * static selected-contact maps.
     */
    private SelectContactActivity activity;
    //当前的公司
    private CompanyInfo curCompany;
    //当前所选部门路径信息
    private List<OrganizationPathInfo> myDepartmentList;
    //设置部门路径后，该字段为true
    private boolean shouldShowUserDetailIcon;
    // 水印的配置标识
    private boolean isOpenWaterMark;
    protected ContactItemClickListener contactItemClickListener;
    protected FriendItemClickListener friendItemClickListener;
    private ItemClickListener itemClickListener;
    /**
     * Entries of the root page; it is never pushed on itemModelStack, so an empty stack means the
     * root page is showing.
     */
    private List<ListItemModel> rootItemModels = new ArrayList<>();
    /**
     * Levels opened below the root, one list per level; whenever it is not empty, its top is the
     * list shown, which onBackTo relies on when it peeks.
     */
    private Stack<List<ListItemModel>> itemModelStack = new Stack<>();
    /**
     * Bound to the main looper with this adapter as callback, so EVENT_NEXT_DEPARTMENT steps and
     * the list updates they make run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * List the RecyclerView currently shows; every count, view type and bind reads from it, so
     * after reassigning it notifyDataSetChanged must follow.
     */
    private List<ListItemModel> curItemModels = rootItemModels;
    /**
     * Position in rootItemModels where the primary-company entry was first added, or -1 before
     * that; later calls replace the element at this position instead of adding a second entry.
     * doubleCompanyIndex below works the same way for the double-management entry.
     */
    private int primaryCompanyIndex = -1;
    private int doubleCompanyIndex = -1;

    /**
     * The watermark flag is read once here; onCreateViewHolder uses it to give every non-divider
     * row a transparent hover background.
     */
    protected SelectContactAdapter(SelectContactActivity activity) {
        this.activity = activity;
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    /**
     * The limit is read at tap time by the contact click handler, so a new value applies to the
     * next tap without rebinding.
     */
    public void setMaxSelectCount(int maxSelectCount){
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * Runs one step of the walk down myDepartmentList. It loads the level for msg.obj (the company
     * root when null), pushes it, then looks in it for a department whose id is on the path. While
     * one is found and reqCount is above zero it posts the next step with reqCount minus one;
     * otherwise it shows the last loaded level. With a 3-entry path, arg1 starts at 3, so at most
     * four levels load (reqCount 3, 2, 1, 0).
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == EVENT_NEXT_DEPARTMENT) {
            // Copied into a final local because the anonymous callback below reads it after the
            // network reply, when msg may have been recycled.
            final int reqCount = msg.arg1;
            OperationCallback callback = new OperationCallback() {

                @Override
                public void onSuccess(List<ListItemModel> itemModels) {
                    DepartSnapshotModel departSnapshotModel = null;
                    OrganizationPathInfo find = null;
                    // Path entries are tried in path order and the first one that appears in the
                    // loaded level wins, so a deeper entry is only used once the shallower ones
                    // are no longer present in the list.
                    for (OrganizationPathInfo info : myDepartmentList) {
                        for (ListItemModel data : itemModels) {
                            if (data instanceof DepartSnapshotModel && data.getId().equals(info.getId())) {
                                find = info;
                                departSnapshotModel = (DepartSnapshotModel) data;
                                break;
                            }
                        }
                        if (find != null) {
                            break;
                        }
                    }
                    // Every loaded level is pushed, found or not, so the back stack mirrors each
                    // level the walk passed through.
                    itemModelStack.push(itemModels);
                    // find is non-null whenever departSnapshotModel is, so logging find.getId here
                    // cannot hit a null.
                    if (departSnapshotModel != null && reqCount > 0) {
                        RceLog.d(TAG, "Find : " + find.getId() + ", reqCount = " + reqCount);
                        Message msg = Message.obtain();
                        msg.obj = departSnapshotModel;
                        msg.arg1 = reqCount - 1;
                        msg.what = EVENT_NEXT_DEPARTMENT;
                        handler.sendMessage(msg);
                    } else {
                        // Breadcrumb map for the listener: company first, then each path entry;
                        // LinkedHashMap keeps that insertion order, and a repeated id keeps its
                        // first position with the later name.
                        Map<String, String> departmentMap = new LinkedHashMap<>();
                        departmentMap.put(curCompany.getId(), curCompany.getName());
                        for (OrganizationPathInfo pathInfo : myDepartmentList) {
                            departmentMap.put(pathInfo.getId(), pathInfo.getName());
                        }
                        curItemModels = itemModels;
                        itemClickListener.onEnterDepartment(departmentMap);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail() {
                    RceLog.e(TAG, "enter my org fail.");
                    // Pops as many times as the stack holds, so the whole stack is emptied,
                    // including levels that were open before this walk began, and the root page is
                    // shown again.
                    for (int i = itemModelStack.size(); i > 0; i--) {
                        itemModelStack.pop();
                    }
                    curItemModels = rootItemModels;
                    notifyDataSetChanged();
                }
            };

            // The first message posted by setDepartmentPath or updateOrgItem carries no obj, which
            // makes showNextDepartment start from curCompany.
            DepartSnapshotModel departSnapshotModel = null;
            if (msg.obj != null) {
                departSnapshotModel = (DepartSnapshotModel)msg.obj;
            }
            showNextDepartment(departSnapshotModel, callback);
        }
        // Returning false lets Handler.handleMessage also run, which does nothing by default in
        // the Android Handler class.
        return false;
    }

    /**
     * Sorts in place: entries whose order.isOrder flag is set come first, then by ascending
     * groupNum, then ascending itemNum. Example: (1,2) against (2,0) gives -1 on group number, so
     * the "my department" row precedes the primary-company entry. Collections.sort is stable, so
     * equal keys keep their insertion order.
     */
    private void sortOrderListItemModel(List<ListItemModel> itemModels) {
        if (itemModels != null) {
            Collections.sort(itemModels, new Comparator<ListItemModel>() {
                @Override
                public int compare(ListItemModel lhs, ListItemModel rhs) {
                    if (lhs != null && rhs != null) {
                        // Compared first so that entries without the ordering flag never
                        // interleave with ordered ones, whatever their numbers.
                        if (lhs.order.isOrder != rhs.order.isOrder) {
                            return lhs.order.isOrder ? -1 : 1;
                        }

                        // Root group numbers used in this adapter: 0 first-level org and the
                        // not-invited block, 1 current org, 2 primary companies, 3
                        // double-management companies, 4 starred contacts, 5 user labels, 6
                        // invited contacts.
                        if (lhs.order.groupNum < rhs.order.groupNum) return -1;
                        if (lhs.order.groupNum > rhs.order.groupNum) return 1;
                        if (lhs.order.itemNum > rhs.order.itemNum) return 1;
                        if (lhs.order.itemNum < rhs.order.itemNum) return -1;
                    }
                    return 0;
                }
            });
        }
    }

    /**
     * Builds the organization part of the root page, only when the org-structure feature is on.
     * The first-level org goes at index 0 as a collapsed company row (0,0); the current org
     * follows as an expanded row (1,0) with a company-organization entry (1,1), an optional
     * my-department entry (1,2) and a divider. Subclass models are then prepended, the list sorted
     * and callback.onSuccess called; this callback runs only when a current org exists. Primary
     * and double-management entries are added afterwards when their counts are positive.
     */
    void setOrganizationInfo(RootOrgDataVO rootOrgDataVO, SimpleResultCallback<Boolean> callback) {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            int count = 0;
            //第一级组织结构
            if (rootOrgDataVO.getOtherOrgIndex0() != null) {
                DeptListVO firstOrgIndex = rootOrgDataVO.getOtherOrgIndex0();
                CompanyInfo companyInfo = new CompanyInfo();
                companyInfo.setId(firstOrgIndex.getOrgId());
                companyInfo.setName(firstOrgIndex.getDisplayName());
                companyInfo.setFullName(firstOrgIndex.getName());
                // Only this org code sets CompanyInfo.OrgCode.GZW, which updateCompanyItem uses to
                // choose a different portrait.
                if ("GZW".equals(firstOrgIndex.getOrgCode())) {
                    companyInfo.setOrgCode(CompanyInfo.OrgCode.GZW);
                }
                CompanyModel companyModel = new CompanyModel();
                companyModel.companyInfo = companyInfo;
                companyModel.expanded = false;
                companyModel.setOrder(0, 0);
                // count tracks the next insert position so the following rows land in sequence
                // right after this one.
                rootItemModels.add(0, companyModel);
                count++;
            }
            //第二级组织结构
            CurrentOrgVO currentOrgIndex0 = rootOrgDataVO.getCurrentOrgIndex0();
            if (currentOrgIndex0 != null) {
                CompanyInfo companyInfo = new CompanyInfo();
                companyInfo.setId(currentOrgIndex0.getOrgId());
                companyInfo.setName(currentOrgIndex0.getCompanyName());
                companyInfo.setFullName(currentOrgIndex0.getCompanyName());
                CompanyModel companyModel = new CompanyModel();
                companyModel.companyInfo = companyInfo;
                // Expanded marks the user's own company: updateCompanyItem disables it instead of
                // letting a tap reload it.
                companyModel.expanded = true;
                companyModel.setOrder(1, 0);
                rootItemModels.add(count, companyModel);
                count++;

                //公司组织结构
                OrgSnapshotModel orgSnapshotModel = new OrgSnapshotModel(activity.getString(R.string.rce_company_organization), null, companyModel.companyInfo);
                orgSnapshotModel.setOrder(1, 1);
                rootItemModels.add(count, orgSnapshotModel);
                count++;

                //我的部门组织结构
                int groupOrder = 1;
                // Item numbers continue from 2 inside group 1 because (1,0) and (1,1) are already
                // taken; without departments the divider takes (1,2).
                int itemOrder = 2;
                List<DeptListVO> myDeptList = currentOrgIndex0.getDeptList();
                // The department list is stored on the model rather than fetched again;
                // updateOrgItem either lists several departments locally or opens the single one.
                if (myDeptList != null && myDeptList.size() > 0) {
                    OrgSnapshotModel snapshotModel = new OrgSnapshotModel(activity.getString(R.string.rce_contact_my_department), null, companyInfo);
                    snapshotModel.myDeptList = myDeptList;
                    snapshotModel.setOrder(groupOrder, itemOrder);
                    rootItemModels.add(count, snapshotModel);
                    count++;
                    itemOrder++;
                }

                //分割线
                rootItemModels.add(count, new DividerModel(groupOrder, itemOrder));

                // Inserted at the front before sorting; subclass models without the ordering flag
                // then sort after all ordered rows, while ordered ones take their group position.
                setDoBindModelsData(rootItemModels);

                sortOrderListItemModel(rootItemModels);
                callback.onSuccess(true);
            }

            // Null callbacks are passed, so these entries are added and sorted without a second
            // notification to the caller.
            if (rootOrgDataVO.getOrgNum() > 0) {
                //主管公司
                setPrimaryCompanyData(rootOrgDataVO.getOrgNum(),null);
            }
           if (rootOrgDataVO.getDoubleNum() > 0) {
               // 双重管理公司入口
               setDoubleCompanyData(rootOrgDataVO.getDoubleNum(),null);
           }
        }
    }

    private int buildCompanySnapshot(List<OrganizationMemberInfo> memberList, int count, CompanyInfo companyInfo, List<ListItemModel> itemModels) {
        // 只有一个成员信息时显示我的部门，否则按路径为每个部门生成一项
        if (memberList != null && memberList.size() == 1) {
            OrganizationMemberInfo memberInfo = memberList.get(0);
            String myDepartmentName = activity.getString(R.string.rce_contact_my_department);
            if (companyInfo.getCompanyType().equals(CompanyType.INDEPENDENT)) {
                if (memberInfo.getPath().size() > 1) {
                    memberList.get(0).getPath().remove(0);
                } else {
                    RceLog.e(TAG, "Error. Independent company but path size is: " + memberInfo.getPath().size() + "; memberId :" + memberInfo.getId());
                    return count;
                }
            }

            OrgSnapshotModel snapshotModel = new OrgSnapshotModel(myDepartmentName, memberInfo.getPath(), companyInfo);
            snapshotModel.companyInfo = companyInfo;
            itemModels.add(count++, snapshotModel);
        } else if (memberList != null) {
            for (OrganizationMemberInfo info : memberList) {
                List<OrganizationPathInfo> pathInfo = info.getPath();
                if (companyInfo.getCompanyType().equals(CompanyType.INDEPENDENT)) {
                    if (pathInfo.size() > 1) {
                        pathInfo.remove(0);
                    } else {
                        RceLog.e(TAG, "Error.. Independent company but path size is: " + info.getPath().size() + "; memberId :" + info.getId());
                        continue;
                    }
                }

                String name;
                if (pathInfo.size() >= 2) {
                    name = pathInfo.get(1).getName();
                    if (pathInfo.size() > 2) {
                        name += " - " + pathInfo.get(pathInfo.size() - 1).getName();
                    }
                } else {
                    name = companyInfo.getName();
                }

                OrgSnapshotModel snapshotModel = new OrgSnapshotModel(name, info.getPath(), companyInfo);
                itemModels.add(count++, snapshotModel);
            }
        }

        return count;
    }

    /**
     * Wraps one label as a LabelItemModel; the numeric label id is stored as a string because
     * getId returns labelId and rows are matched by string id.
     */
    private void setLabelItemsInfo(LabelInfoListDataVO.LabelListVO labelListVO, List<ListItemModel> itemModels) {
        LabelItemModel data = new LabelItemModel();
        data.labelId = String.valueOf(labelListVO.getId());
        data.labelListVO = labelListVO;
        data.name = labelListVO.getLabelName();
        itemModels.add(data);
    }

    /**
     * Builds a collapsed CompanyModel from a department entry, so tapping it goes through
     * updateCompanyItem and loads that org with getOrgList.
     */
    private void setOtherOrganizationInfo(DeptListVO  deptListVO, List<ListItemModel> rootItemModels) {
        CompanyInfo companyInfo = new CompanyInfo();
        companyInfo.setName(deptListVO.getName());
        companyInfo.setId(deptListVO.getOrgId());
        CompanyModel companyModel = new CompanyModel();
        companyModel.companyInfo = companyInfo;
        companyModel.expanded = false;
        rootItemModels.add(companyModel);
    }

    /**
     * Inserts the subclass models in their own order at positions 0, 1, 2 and so on. doBindModels
     * is called on every pass, so an override must return the same list each time; the default
     * returns an empty list and the loop does nothing.
     */
    private void setDoBindModelsData(List<ListItemModel> rootItemModels) {
        for (int i = 0; i < doBindModels().size(); i++) {
            rootItemModels.add(i, doBindModels().get(i));
        }
    }

    /**
     * Appends a my-friends entry and a divider when the friend feature is on; no sort runs here,
     * so their place comes from the sort in a later set...Data call.
     */
    void setFriendData() {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            rootItemModels.add(new FriendModel(R.string.rce_contact_my_friends));
            rootItemModels.add(new DividerModel());
        }
    }

    /**
     * Adds the user-label entry and its divider in group 5, between the starred contacts and the
     * invited block.
     */
    void setUserLabelData() {
        rootItemModels.add(new UserLabelModel(R.string.rce_contact_user_label).setOrder(5, 0));
        rootItemModels.add(new DividerModel(5, 1));
        sortOrderListItemModel(rootItemModels);
    }

    /**
     * Adds the primary-companies entry in group 2, titled with orgNum through
     * updateOtherCompaniesModel. On the first call it appends the entry and a divider and records
     * its position; on later calls only the entry at the recorded position is replaced, so no
     * second divider appears.
     */
    private void setPrimaryCompanyData(int orgNum,SimpleResultCallback<Boolean> callback) {
        OtherCompanyModel primaryCompanyIndexModel = new OtherCompanyModel(activity.getString(R.string.rce_primary_company));
        primaryCompanyIndexModel.totalCount = orgNum;
        primaryCompanyIndexModel.setOrder(2, 0);

        if (primaryCompanyIndex == -1) {
            rootItemModels.add(primaryCompanyIndexModel);
            primaryCompanyIndex = rootItemModels.size() - 1;
            rootItemModels.add(new DividerModel(2, 1));
        } else {
            rootItemModels.set(primaryCompanyIndex, primaryCompanyIndexModel);
        }

        sortOrderListItemModel(rootItemModels);
        if (callback != null) {
            callback.onSuccessOnUiThread(true);
        }
    }

    /**
     * Same as setPrimaryCompanyData for the double-management entry, using group 3 and
     * doubleCompanyIndex.
     */
    private void setDoubleCompanyData(int doubleNum,SimpleResultCallback<Boolean> callback) {
        OtherCompanyModel doubleCompanyIndexModel = new OtherCompanyModel(activity.getString(R.string.rce_double_company));
        doubleCompanyIndexModel.totalCount = doubleNum;
        doubleCompanyIndexModel.setOrder(3, 0);

        if (doubleCompanyIndex == -1) {
            rootItemModels.add(doubleCompanyIndexModel);
            doubleCompanyIndex = rootItemModels.size() - 1;
            rootItemModels.add(new DividerModel(3, 1));
        } else {
            rootItemModels.set(doubleCompanyIndex, doubleCompanyIndexModel);
        }

        sortOrderListItemModel(rootItemModels);
        if (callback != null) {
            callback.onSuccessOnUiThread(true);
        }
    }

    /**
     * Adds one invite block to the root page. Null or empty data returns early without calling the
     * callback. For TYPE_INVITE the block is group 0 with a header, for TYPE_INVITED group 6 with
     * a header; any other state gives group 0 without header. Example: TYPE_INVITED with two users
     * gives header (6,0), users (6,1) and (6,2), divider (6,3).
     */
    void setInviteContactData(SearchResultVO searchResultVO,  SimpleResultCallback<Boolean> callback, String inviteState) {
        if (searchResultVO == null || searchResultVO.getUserList() == null || searchResultVO.getUserList().size() == 0) {
            RceLog.i(TAG, "setInviteContactData skip, no data.");
            return;
        }

        int itemOrder = 0;
        int groupOrder = 0;
        if (SelectContactActivity.TYPE_INVITE.equals(inviteState)) { // 未邀请
            rootItemModels.add(new InviteModel(R.string.rce_invite_contact).setOrder(groupOrder, itemOrder));
            itemOrder++;
        } else if (SelectContactActivity.TYPE_INVITED.equals(inviteState)) { // 已邀请
            groupOrder = 6;
            rootItemModels.add(new InviteModel(R.string.rce_invited_contact).setOrder(groupOrder, itemOrder));
            itemOrder++;
        }

        for (UserListVO data : searchResultVO.getUserList()) {
            ContactModel model = new ContactModel();
            model.setId(data.getUniqueField());
            model.portrait = data.getAvatorLoc();
            model.name = data.getName();
            // The check state comes from the activity's selected map, so contacts picked earlier
            // show as checked when the list is built.
            model.checkType = getContactCheckType(model);
            model.setOrder(groupOrder, itemOrder);
            rootItemModels.add(model);
            itemOrder++;
        }

        // The divider takes the next item number, so it sorts to the end of the block.
        rootItemModels.add(new DividerModel(groupOrder, itemOrder));
        sortOrderListItemModel(rootItemModels);
        callback.onSuccess(true);
    }

    /**
     * Adds the starred-contacts block in group 4: label (4,0), each friend (4,1) to (4,n), then a
     * divider (4,n+1). friends must be non-null; an empty list still yields the label and divider.
     * The callback always fires.
     */
    void setContactData(List<StaffInfo> friends, Set<String> staffIds, SimpleResultCallback<Boolean> callback) {
        int order = 0;
        rootItemModels.add(new LabelModel(R.string.rce_contact_star_contacts).setOrder(4, order));
        order++;
        for (StaffInfo friend : friends) {
            ContactModel model = new ContactModel();
            model.id = friend.getUserId();
            // A non-empty alias wins over the real name for display.
            if (!TextUtils.isEmpty(friend.getAlias())) {
                model.name = friend.getAlias();
            } else {
                model.name = friend.getName();
            }
            // Without a portrait URL a default avatar is generated from name and user id.
            model.portrait = TextUtils.isEmpty(friend.getPortraitUrl()) ? DefaultPortraitGenerate.generateDefaultAvatar(friend.getName(), friend.getUserId()) : friend.getPortraitUrl();
            model.phoneNumber = friend.getMobile();
            model.isExecutive = friend.isExecutive();
            model.userType = friend.getUserType();
            model.checkType = getContactCheckType(model);
            model.setOrder(4, order);
            rootItemModels.add(model);
            order++;
        }
        rootItemModels.add(new DividerModel(4, order));
        sortOrderListItemModel(rootItemModels);
        callback.onSuccess(true);
    }

    /**
     * View types are layout resource ids (see getItemViewType), so the layout is inflated straight
     * from viewType and the holder class is chosen by that id. Each model's setType layout must
     * map here to the holder class onBindViewHolder casts to, or binding throws
     * ClassCastException. Unknown ids go to doCreateViewHolder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder;
        if (viewType == R.layout.rce_item_divider_20) {
            holder = new DividerViewHolder(view);
        } else if (viewType == R.layout.rce_check_contact_item) {
            holder = new ItemViewHolder(view);
        } else if (viewType == R.layout.rce_item_label) {
            holder = new LabelViewHolder(view);
        } else if (viewType == R.layout.rce_item_invite) {
            holder = new InviteViewHolder(view);
        } else if (viewType == R.layout.rce_item_user_label) {
            holder = new LabelViewHolder(view);
        } else if (viewType == R.layout.rce_item_department) {
            holder = new DepartmentViewHolder(view);
        } else if (viewType == R.layout.rce_contact_list_item) {
            holder = new FriendViewHolder(view);
        } else if (viewType == R.layout.rce_item_contact_category) {
            holder = new CategoryViewHolder(view);
        } else {
            holder = doCreateViewHolder(view, viewType);
        }
        // Dividers keep their own background; every other row gets the transparent hover selector
        // when the watermark is on.
        if (isOpenWaterMark && !(holder instanceof DividerViewHolder)) {
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return curItemModels.size();
    }

    /**
     * Hook for subclasses to add root models; setDoBindModelsData places them at the front.
     */
    protected List<ListItemModel> doBindModels() {
        return new ArrayList<>();
    }

    /**
     * Dispatches on the model class. DividerModel binds nothing, and any class not listed goes to
     * doBindViewHolder. ItemViewHolder.update takes the position and reads the model from
     * curItemModels itself.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemModel data = curItemModels.get(position);

        if (data instanceof DividerModel) {
            // 分割线无需绑定数据
        } else if (data instanceof LabelModel) {
            LabelViewHolder viewHolder = (LabelViewHolder) holder;
            viewHolder.setLabel(((LabelModel) data).title);

        } else if (data instanceof InviteModel) {
            InviteViewHolder viewHolder = (InviteViewHolder) holder;
            viewHolder.setLabel(((InviteModel) data).title);

        } else if (data instanceof DepartSnapshotModel) {
            ((DepartmentViewHolder) holder).updateDepartment((DepartSnapshotModel) data, position);
        } else if (data instanceof FriendModel) {
            ((FriendViewHolder) holder).updateFriendItem();
        } else if (data instanceof OrgSnapshotModel || data instanceof OtherCompanyModel || data instanceof ContactModel || data instanceof CompanyModel || data instanceof LabelItemModel || data instanceof UserLabelModel) {
            ((ItemViewHolder) holder).update(position);
        } else if (data instanceof CategoryModel) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            viewHolder.update((CategoryModel) data);
        } else {
            doBindViewHolder(data, holder);
        }
    }

    /**
     * Hook for subclass models whose class is not handled above; empty by default.
     */
    protected void doBindViewHolder(ListItemModel itemModel, RecyclerView.ViewHolder holder) {

    }
    /**
     * Hook for layouts not mapped in onCreateViewHolder; returning null there would make the
     * RecyclerView fail, so subclasses that add layouts must override it.
     */
    protected RecyclerView.ViewHolder doCreateViewHolder(View view, int viewType) {
        return null;
    }

    /**
     * A model type of 0 means no layout was set, and the subclass chooses through doGetViewType;
     * otherwise the layout id itself is the view type.
     */
    @Override
    public final int getItemViewType(int position) {
        ListItemModel data = curItemModels.get(position);
        int type = data.getType();
        if (type == 0) {
            return doGetViewType(data);
        } else {
            return type;
        }
    }

    protected int doGetViewType(ListItemModel data) {
        return 0;
    }

    /**
     * Shows a level built from already loaded data, with departments marked not-mine so they open
     * through getOrgList. It pushes a level but sends no breadcrumb to the listener.
     */
    public void setAddContact(OrgDataVO orgDataVO) {
        List<ListItemModel> itemModels = handleDepartmentMembers(orgDataVO,false);
        itemModelStack.push(itemModels);
        RceLog.d(TAG, "pushStack : " + itemModelStack.size());
        curItemModels = itemModels;
        notifyDataSetChanged();
    }

    /**
     * Selects or clears every member under a department or company id. Checking fetches all STAFF
     * members, then each member's organization info, and sends one batch to the listener after
     * every member's reply; with no members no batch is sent. Unchecking reads the activity's
     * static selection maps and sends two batches, both as unchecked.
     */
    protected void changeCompanyOrDepartMemberChecked(final String id, boolean isCheck) {
        if (isCheck) {
            List<OrganizationType> typeList = new ArrayList<>();
            typeList.add(OrganizationType.STAFF);
            OrganizationTask.getInstance().getAllOrganizationMembers(id, typeList,true, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<OrganizationMemberInfo> organizationMemberInfoList) {
                    final List<SelectedContactInfo> selectedContactInfoList = new ArrayList<>();
                    // A one-element array gives the anonymous callbacks a mutable counter, since
                    // captured locals must be effectively final.
                    final int[] doneCount = {0};
                    for (int i = 0; i < organizationMemberInfoList.size(); i++) {
                        final int index = i;
                        OrganizationMemberInfo memberInfo = organizationMemberInfoList.get(i);
                        // One request per member; the replies build pathIds and the path string
                        // that the uncheck branch later matches against.
                        OrganizationTask.getInstance().getAllOrganizationInfo(memberInfo.getId(),false, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                            @Override
                            public void onSuccessOnUiThread(List<OrganizationMemberInfo> organizationMemberInfo) {
                                SelectedContactInfo info = new SelectedContactInfo();
                                info.setId(memberInfo.getId());
                                info.setName(memberInfo.getName());
                                info.setPortraitUrl(memberInfo.getPortraitUrl());
                                info.setExecutive(memberInfo.isExecutive());
                                info.setPathIds(OrganizationHelper.getPathIdsFromMemberInfo(organizationMemberInfo));
                                // Uses the path of the first returned entry, so each reply needs
                                // at least one entry.
                                info.setOrganizationPath(OrganizationHelper.getPathString(organizationMemberInfo.get(0).getPath()));
                                selectedContactInfoList.add(info);
                                // The batch is sent once the callbacks for all members have
                                // run, whatever order they finish in.
                                if (++doneCount[0] == organizationMemberInfoList.size()) { //最后一个返回时批量发送联系人列表
                                    itemClickListener.onContactChecked(selectedContactInfoList, true);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Unchecking needs no network: candidates come from the activity's static maps.
            List<SelectedContactInfo> selectedContactInfoList = new ArrayList<>();
            List<SelectedContactInfo> disabledContactInfoList = new ArrayList<>();

            for (SelectedContactInfo selectedContactInfo : SelectContactActivity.selectedContactInfoList.values()) {
                // pathIds is tested with String.contains, so any selected contact whose path-id
                // string contains this id matches; contacts that are not checkable are left
                // selected.
                if (!TextUtils.isEmpty(selectedContactInfo.getPathIds()) && selectedContactInfo.getPathIds().contains(id)) {
                    if (selectedContactInfo.isCheckable()) {
                        selectedContactInfoList.add(selectedContactInfo);
                    }
                }
            }

            // Every disabled entry is copied, whatever its path, and reported unchecked in its own
            // call after the main batch.
            for (SelectedContactInfo selectedContactInfo : SelectContactActivity.disabledSelectContactInfoList.values()) {
                disabledContactInfoList.add(selectedContactInfo);
            }

            itemClickListener.onContactChecked(selectedContactInfoList, false);
            itemClickListener.onContactChecked(disabledContactInfoList, false);
        }
    }

    /**
     * Opens a department. Rows whose isMineOrg is false are loaded through getOrgList, and their
     * children are also marked isMineOrg false. All other rows, and a null model, go through
     * getMineOrg and are marked isMineOrg true. Network failures call the callback's onFail.
     */
    private void showNextDepartment(DepartSnapshotModel dataModel, OperationCallback callback) {
        final String orgId;
        // A null model means the company root, so curCompany must be set before the walk starts.
        if (dataModel == null) {
            orgId = curCompany.getId();
        } else {
            orgId = dataModel.getId();
        }

        if (dataModel != null && !dataModel.isMineOrg) {
            EMMTask.getInstance().getOrgList(orgId, new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                @Override
                public void onSuccess(OrgDataVO orgDataVO) {
                    callback.onSuccess(handleDepartmentMembers(orgDataVO,false));
                }

                @Override
                public void onFail(RceErrorCode errorCode, OrgDataVO orgDataVO) {
                    callback.onFail();
                }
            });
        } else {
            EMMTask.getInstance().getMineOrg(orgId, new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                @Override
                public void onSuccess(OrgDataVO orgDataVO) {
                    callback.onSuccess(handleDepartmentMembers(orgDataVO));
                }

                @Override
                public void onFail(RceErrorCode errorCode, OrgDataVO orgDataVO) {
                    callback.onFail();
                }
            });
        }
    }

    /**
     * Shortcut for a level of the user's own organization: departments are marked isMineOrg true
     * and open through getMineOrg.
     */
    private List<ListItemModel> handleDepartmentMembers(OrgDataVO orgDataVO) {
        return handleDepartmentMembers(orgDataVO, true);
    }

    /**
     * Converts one org response into list rows in fixed order: a departments header with its
     * departments, the contacts without a header, a sub-companies header with its companies, each
     * group closed by a divider. Empty groups are left out entirely. Example: 2 departments, 3
     * users, no companies give header, d1, d2, divider, u1, u2, u3, divider, 8 rows. Each row gets
     * its check state from the current selection.
     */
    private List<ListItemModel> handleDepartmentMembers(OrgDataVO orgDataVO, boolean isMyOrg) {
        List<ListItemModel> itemModels = new ArrayList<>();
        List<ListItemModel> contactItems = new ArrayList<>();
        List<ListItemModel> deptItems = new ArrayList<>();
        List<ListItemModel> subCompanyItems = new ArrayList<>();

        // Departments are titled with their display name, while sub-companies below use the plain
        // name.
        if (orgDataVO.getDeptList() != null) {
            for (DeptListVO memberInfo : orgDataVO.getDeptList()) {
                DepartSnapshotModel snapshotModel = new DepartSnapshotModel(memberInfo);
                snapshotModel.name = memberInfo.getDisplayName();
                snapshotModel.id = memberInfo.getOrgId();
                snapshotModel.type = OrganizationType.DEPARTMENT;
                snapshotModel.isMineOrg = isMyOrg;
                deptItems.add(snapshotModel);
            }
        }

        if (orgDataVO.getUserList() != null) {
            for (UserListVO memberInfo : orgDataVO.getUserList()) {
                ContactModel dataModel = new ContactModel();
                dataModel.setId(memberInfo.getUniqueField());
                dataModel.portrait = memberInfo.getAvatorLoc();
                dataModel.name = memberInfo.getName();
                dataModel.checkType = getContactCheckType(dataModel);
                contactItems.add(dataModel);
            }
        }

        if (orgDataVO.getCompanyList() != null) {
            for (DeptListVO memberInfo : orgDataVO.getCompanyList()) {
                DepartSnapshotModel snapshotModel = new DepartSnapshotModel(memberInfo);
                snapshotModel.name = memberInfo.getName();
                snapshotModel.id = memberInfo.getOrgId();
                snapshotModel.type = OrganizationType.NORMAL_COMPANY;
                // Sub-companies are always marked not-mine, so opening one goes through getOrgList
                // whatever isMyOrg says.
                snapshotModel.isMineOrg = false;
                subCompanyItems.add(snapshotModel);
            }
        }

        CategoryModel deptCategoryModel = new CategoryModel(R.string.rce_category_department);
        CategoryModel subCompanyCategoryModel = new CategoryModel(R.string.rce_sub_company);

        // Categories are created on every call but added only when their group has rows.
        if (deptItems.size() > 0) {
            itemModels.add(deptCategoryModel);
            itemModels.addAll(deptItems);
            itemModels.add(new DividerModel());
        }

        if (contactItems.size() > 0) {
            itemModels.addAll(contactItems);
            itemModels.add(new DividerModel());
        }

        if (subCompanyItems.size() > 0) {
            itemModels.add(subCompanyCategoryModel);
            itemModels.addAll(subCompanyItems);
            itemModels.add(new DividerModel());
        }

        return itemModels;
    }

    /**
     * Looks the contact's id up in the activity's selected map: present and checkable gives
     * BLUE_CHECKED, present but not checkable gives GRAY_CHECKED, absent or a null map gives NONE.
     */
    private ContactCheckType getContactCheckType(ContactModel contactModel) {
        LinkedHashMap<String, SelectedContactInfo> selectedContactList = SelectContactActivity.getSelectedList();
        if (selectedContactList != null) {
            SelectedContactInfo selectedContactInfo = selectedContactList.get(contactModel.getId());
            if (selectedContactInfo != null) {
                return selectedContactInfo.isCheckable() ? ContactCheckType.BLUE_CHECKED : ContactCheckType.GRAY_CHECKED;
            }
        }

        return ContactCheckType.NONE;
    }

    /**
     * Recomputes check states of the visible level after the selection changed elsewhere; contacts
     * come from the selected map and departments from SelectContactUtils using their member count.
     */
    public void updateSelectedCheckType() {
        for (ListItemModel data : curItemModels) {
            if (data instanceof ContactModel) {
                ContactModel contactModel = (ContactModel) data;
                contactModel.checkType = getContactCheckType(contactModel);
            } else if (data instanceof DepartSnapshotModel) {
                DepartSnapshotModel departSnapshotModel = (DepartSnapshotModel) data;
                departSnapshotModel.checkType = SelectContactUtils.getDepartmentOrCompanyCheckType(departSnapshotModel.getId(), departSnapshotModel.memberCount);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a second call replaces the first. It must be set before any tap
     * or walk step, because the callbacks call it without a null check.
     */
    void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Goes back count levels and redraws; returns false when nothing is open, or when it ends at
     * an empty root page. count must not exceed the stack size, since Stack.pop throws
     * EmptyStackException on an empty stack. Example: stack A, B, C with count 1 shows B; with
     * count 3 shows the root page.
     */
    boolean onBackTo(int count) {
        if (itemModelStack.size() == 0) {
            return false;
        }

        for (int i = count; i > 0; i--) {
            itemModelStack.pop();
        }

        // The top of the stack becomes visible again; the root list is used only after every level
        // is popped.
        if (itemModelStack.size() > 0) {
            curItemModels = itemModelStack.peek();
        } else {
            if (rootItemModels.size() == 0) {
                return false;
            }
            curItemModels = rootItemModels;
        }

        // Check states on the level being returned to may be stale because selections changed
        // while deeper levels were shown, so they are recomputed before the redraw.
        for (ListItemModel data : curItemModels) {
            if (data instanceof ContactModel) {
                ContactModel contactModel = (ContactModel) data;
                contactModel.checkType = getContactCheckType(contactModel);
            } else if (data instanceof DepartSnapshotModel) {
                DepartSnapshotModel departSnapshotModel = (DepartSnapshotModel) data;
                departSnapshotModel.checkType = SelectContactUtils.getDepartmentOrCompanyCheckType(departSnapshotModel.id, departSnapshotModel.memberCount);
            }
        }

        notifyDataSetChanged();
        return true;
    }

    public void setOnContactItemClickListener(ContactItemClickListener listener) {
        this.contactItemClickListener = listener;
    }

    public void setOnFriendItemClickListener(FriendItemClickListener listener) {
        this.friendItemClickListener = listener;
    }

    /**
     * Opens a saved department path inside the given company. It sets shouldShowUserDetailIcon, so
     * contact rows show the detail icon from then on, stores the company and path, and starts the
     * handleMessage walk. The path list must be non-null.
     */
    public void setDepartmentPath(CompanyInfo companyInfo, List<OrganizationPathInfo> organizationPathInfoList) {
        shouldShowUserDetailIcon = true;
        this.curCompany = companyInfo;
        this.myDepartmentList = organizationPathInfoList;
        Message message = Message.obtain();
        message.what = EVENT_NEXT_DEPARTMENT;
        // The path length is the number of further levels the walk may open after the company
        // root.
        message.arg1 = this.myDepartmentList.size();
        handler.sendMessage(message);
    }

     /**
      * onContactChecked gets a batch of contacts and whether they became checked;
      * onEnterDepartment gets a breadcrumb map from id to name for the level just opened.
      */
     public interface ItemClickListener {
        void onContactChecked(List<SelectedContactInfo> selectedContactInfoList, boolean isChecked);
        void onEnterDepartment(Map<String, String> departmentMap);
    }

    /**
     * A 20-dp divider row; the two-argument form also gives it a sort position.
     */
    private static class DividerModel extends ListItemModel {
        public DividerModel() {
            setType(R.layout.rce_item_divider_20);
        }
        public DividerModel(int groupNum, int itemNum) {
            this();
            setOrder(groupNum, itemNum);
        }

    }

    /**
     * A company row. getId reads companyInfo, so companyInfo must be set before the row is bound
     * or sorted by id.
     */
    private static class CompanyModel extends ListItemModel {
        boolean expanded;
        CompanyInfo companyInfo;

        public CompanyModel() {
            setType(R.layout.rce_check_contact_item);
        }

        @Override
        public String getId() {
            return companyInfo.getId();
        }
    }

    /**
     * An organization shortcut row. updateOrgItem picks its action by name: the
     * company-organization name loads the whole company, the my-department name uses myDeptList,
     * and any other name walks pathInfoList, which then must be non-null.
     */
    private static class OrgSnapshotModel extends ListItemModel {
        String name;
        CompanyInfo companyInfo;
        List<OrganizationPathInfo> pathInfoList;
        List<DeptListVO> myDeptList;

        OrgSnapshotModel(String name, List<OrganizationPathInfo> pathInfoList, CompanyInfo companyInfo) {
            this.name = name;
            this.pathInfoList = pathInfoList;
            this.companyInfo = companyInfo;
            setType(R.layout.rce_check_contact_item);
        }
    }

    /**
     * A root entry for primary or double-management companies; totalCount is shown after the name
     * when positive.
     */
    private static class OtherCompanyModel extends ListItemModel {
        String name;
        int totalCount;
        List<DeptListVO> deptListVOList;

        OtherCompanyModel(String name) {
            this.name = name;
            setType(R.layout.rce_check_contact_item);
        }
    }

    /**
     * A department or sub-company row. memberCount, executiveCount and notCheckableCount feed the
     * selection-limit check, and isMineOrg chooses getMineOrg or getOrgList when it is opened.
     */
    private static class DepartSnapshotModel extends ListItemModel {
        int memberCount;
        int executiveCount;
        int notCheckableCount;
        String name;
        String portrait;
        ContactCheckType checkType = ContactCheckType.NONE;
        OrganizationType type;
        /**
         * Defaults to true, so a department built without setting this flag opens through
         * getMineOrg.
         */
        boolean isMineOrg = true;

        DepartSnapshotModel(DeptListVO deptListVO) {
            this.id = deptListVO.getOrgId();
            this.name = deptListVO.getName();
            setType(R.layout.rce_item_department);
        }

    }

    /**
     * The my-friends entry; its tap is forwarded to friendItemClickListener.
     */
    private static class FriendModel extends ListItemModel {
        int title;

        public FriendModel(int titleId) {
            this.title = titleId;
            setType(R.layout.rce_contact_list_item);
        }
    }


    /**
     * A section header holding a string resource id, such as the starred-contacts title.
     */
    private static class LabelModel extends ListItemModel {
       int title;

       LabelModel(int titleId) {
           this.title = titleId;
           setType(R.layout.rce_item_label);
       }
    }

    /**
     * Header of an invite block; the title string resource tells invited from not-invited.
     */
    private static class InviteModel extends ListItemModel {
        int title;

        InviteModel(int titleId) {
            this.title = titleId;
            setType(R.layout.rce_item_invite);
        }
    }
    /**
     * Entry that opens the label list; portrait is a drawable resource, not a URL.
     */
    private static class UserLabelModel extends ListItemModel {
        int title;
        int portrait = R.drawable.rce_ic_contact_label;

        UserLabelModel(int titleId) {
            this.title = titleId;
            setType(R.layout.rce_check_contact_item);
        }
    }

    /**
     * One label row; getId returns the label id as a string and the row opens that label's users.
     */
    private static class LabelItemModel extends ListItemModel {
        String labelId;
        LabelInfoListDataVO.LabelListVO labelListVO;
        String name;

        public LabelItemModel() {
            setType(R.layout.rce_check_contact_item);
        }
        @Override
        public String getId() {
            return labelId;
        }

        public String getName() {
            return name;
        }

        public LabelInfoListDataVO.LabelListVO getLabelListVO() {
            return labelListVO;
        }
    }

    /**
     * A selectable contact row. userType defaults to STAFF and checkType to NONE until the builder
     * sets them from the selection.
     */
    private static class ContactModel extends ListItemModel {
        String name;
        String portrait;
        String phoneNumber;
        ContactCheckType checkType = ContactCheckType.NONE;
        boolean isExecutive;
        UserType userType = UserType.STAFF;

        ContactModel() {
            setType(R.layout.rce_check_contact_item);
        }

        String getName() {
            return name;
        }

        String getPortrait() {
            return portrait;
        }

        public boolean isExecutive() {
            return isExecutive;
        }

        public UserType getUserType() {
            return userType;
        }
    }
    /**
     * A category header; name is a string resource id resolved at bind time.
     */
    private static class CategoryModel extends ListItemModel {
        int name;

        public CategoryModel(int name) {
            this.name = name;
            setType(R.layout.rce_item_contact_category);
        }
    }
    /**
     * Holder for divider rows; nothing is bound.
     */
    private class DividerViewHolder extends RecyclerView.ViewHolder {
        DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by the plain label layout and the user-label layout, since both expose tv_item_label.
     */
    private class LabelViewHolder extends RecyclerView.ViewHolder {

        private TextView mLabelTextView;

        LabelViewHolder(View itemView) {
            super(itemView);
            mLabelTextView = (TextView) itemView.findViewById(R.id.tv_item_label);
        }

        public void setLabel(int title) {
            mLabelTextView.setText(title);
        }
        /**
         * Places the drawable at the start of the text; the zeros leave the other three sides
         * without a drawable.
         */
        public void setIcon(int leftDrawableResId) {
            mLabelTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableResId, 0,0,0);
        }
    }
    private class InviteViewHolder extends RecyclerView.ViewHolder {

        private TextView mLabelTextView;

        InviteViewHolder(View itemView) {
            super(itemView);
            mLabelTextView = (TextView) itemView.findViewById(R.id.tv_item_label);
        }

        public void setLabel(int title) {
            mLabelTextView.setText(title);
        }
        public void setIcon(int leftDrawableResId) {
            mLabelTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawableResId, 0,0,0);
        }
    }

    /**
     * Holder for the shared check-contact layout, which company, organization, other-company,
     * user-label, label and contact rows all use; each update method sets the visibility of every
     * view it needs.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private AsyncImageView portraitImageView;
        private ImageView checkBox;
        private TextView titleTextView;
        private ImageView deleteImageView;
        private ImageView rightIconImageView;
        ItemViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            checkBox = (ImageView) itemView.findViewById(R.id.rce_checkbox);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
            rightIconImageView = (ImageView) itemView.findViewById(R.id.iv_right_icon);
        }

         /**
          * Binds the model at this position, first clearing the click listener and restoring full
          * opacity because recycled holders may carry the listener or the dimmed look (127 alpha,
          * 0.5 text) of a disabled contact.
          */
         void update(final int position) {
             final ListItemModel dataModel = curItemModels.get(position);
             itemView.setOnClickListener(null);

             // 禁用时的设定, 绑定数据前先设为不透明, 绑定数据时，如果不需要设置 disable 时的属性则不需要改它；
             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                 portraitImageView.setAlpha(255);//透明度
             } else {
                 portraitImageView.setImageAlpha(255);
             }
             titleTextView.setAlpha(1);//透明度


            // Checked in this order; each branch sets its own visibility, text and click handling.
            if (dataModel instanceof OrgSnapshotModel) {
                OrgSnapshotModel orgSnapshotModel = (OrgSnapshotModel) dataModel;
                updateOrgItem(orgSnapshotModel);
            } else if (dataModel instanceof ContactModel) {
                ContactModel contactModel = (ContactModel) dataModel;
                updateContactItem(contactModel);
            } else if (dataModel instanceof CompanyModel) {
                CompanyModel indexModel = (CompanyModel) dataModel;
                updateCompanyItem(indexModel);
            } else if (dataModel instanceof OtherCompanyModel) {
                 OtherCompanyModel otherCompanyModel = (OtherCompanyModel) dataModel;
                 updateOtherCompaniesModel(otherCompanyModel);
            } else if (dataModel instanceof UserLabelModel) {
                UserLabelModel userLabelModel = (UserLabelModel) dataModel;
                updateUserLabelModel(userLabelModel);
            } else if (dataModel instanceof LabelItemModel) {
                LabelItemModel labelItemModel = (LabelItemModel) dataModel;
                updateLabelItemModel(labelItemModel);
            }
        }

        /**
         * Binds a company row. An expanded row (the user's own company) is disabled; a collapsed
         * one loads that org with getOrgList when tapped, pushes it as a new level with not-mine
         * departments, makes the tapped company current and sends it as the breadcrumb. curCompany
         * changes only after a successful reply; a failure leaves the list as it was.
         */
        private void updateCompanyItem(final CompanyModel itemInfo) {
            CompanyInfo companyInfo = itemInfo.companyInfo;

            checkBox.setVisibility(View.GONE);
            rightIconImageView.setVisibility(View.GONE);
            portraitImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            deleteImageView.setVisibility(View.INVISIBLE);

            portraitImageView.setAvatar(companyInfo.getPortraitUrl(), R.drawable.rce_ic_my_organize);
            // The GZW code replaces the default organization portrait set just above.
            if (companyInfo.getOrgCode().equals(CompanyInfo.OrgCode.GZW)) {
                portraitImageView.setAvatar(companyInfo.getPortraitUrl(), R.drawable.rce_other_gzw_organization);
            }
            titleTextView.setText(companyInfo.getName());

            if (itemInfo.expanded) {
                itemView.setEnabled(false);
            } else {
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getOrgList is used because these rows are other organizations, and
                        // handleDepartmentMembers with false keeps their departments on that same
                        // path.
                        EMMTask.getInstance().getOrgList(itemInfo.getId(), new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                            @Override
                            public void onSuccess(OrgDataVO orgDataVO) {
                                curCompany = itemInfo.companyInfo;
                                List<ListItemModel> itemModels = handleDepartmentMembers(orgDataVO,false);
                                itemModelStack.push(itemModels);
                                curItemModels = itemModels;
                                CompanyInfo companyInfo = itemInfo.companyInfo;
                                Map<String, String> departmentMap = new HashMap<>();
                                departmentMap.put(companyInfo.getId(), companyInfo.getName());
                                itemClickListener.onEnterDepartment(departmentMap);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode, OrgDataVO orgDataVO) {

                            }
                        });

                    }
                });
            }
        }
        /**
         * Binds a primary or double-management entry. Both the icon and the tap action are chosen
         * by comparing the model name with the localized strings, so the names set in
         * setPrimaryCompanyData and setDoubleCompanyData must stay equal to those resources. A tap
         * loads the companies and pushes them as collapsed CompanyModel rows.
         */
        private void updateOtherCompaniesModel(final OtherCompanyModel model) {
            checkBox.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.INVISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);
            portraitImageView.setImageResource(R.drawable.rce_other_companies);
            if (activity.getString(R.string.rce_double_company).equals(model.name)) {
                portraitImageView.setImageResource(R.drawable.rce_other_double_manage_companies);
            } else if (activity.getString(R.string.rce_primary_company).equals(model.name)) {
                portraitImageView.setImageResource(R.drawable.rce_other_primary_manage_companies);
            }

            String title = model.name;
            // With totalCount 4 the title becomes the name followed by the rce_company_count text
            // formatted with 4; zero shows the bare name.
            if (model.totalCount > 0) {
                title = model.name + activity.getString(R.string.rce_company_count, model.totalCount);
            }
            titleTextView.setText(title);
            itemView.setEnabled(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only these two names start a request; any other name makes the tap do
                    // nothing.
                    if (activity.getString(R.string.rce_primary_company).equals(model.name)) {
                        EMMTask.getInstance().getPrimaryOrg(new AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>>() {
                            @Override
                            public void onSuccess(List<DeptListVO> deptListVOList) {
                                List<ListItemModel> itemModels = new ArrayList<>();
                                for (DeptListVO deptListVO : deptListVOList) {
                                    setOtherOrganizationInfo(deptListVO, itemModels);
                                }
                                itemModelStack.push(itemModels);
                                curItemModels = itemModels;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode, List<DeptListVO> orgDataVO) {

                            }
                        });

                    } else if (activity.getString(R.string.rce_double_company).equals(model.name)) {
                        EMMTask.getInstance().getDoubleCompanyList(new AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>>() {
                            @Override
                            public void onSuccess(List<DeptListVO> deptListVOList) {
                                    List<ListItemModel> itemModels = new ArrayList<>();
                                    for (DeptListVO deptListVO : deptListVOList) {
                                        setOtherOrganizationInfo(deptListVO, itemModels);
                                }
                                itemModelStack.push(itemModels);
                                curItemModels = itemModels;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode, List<DeptListVO> orgDataVO) {

                            }
                        });
                    }
                }
            });
    }

        /**
         * Binds the user-label entry; a tap fetches the label list and pushes one LabelItemModel
         * per label as a new level. A null response or a failure leaves the current level in
         * place.
         */
        private void updateUserLabelModel(UserLabelModel model) {
            checkBox.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.INVISIBLE);

            String title = activity.getString(model.title);

            portraitImageView.setVisibility(View.VISIBLE);

            portraitImageView.setResource("",model.portrait);
            titleTextView.setText(title);
            itemView.setEnabled(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // getLabelList must not return null when the response is non-null, since the
                     // loop iterates it directly.
                     EMMTask.getInstance().getLabelInfoList("1","20",new AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO>>() {

                         @Override
                         public void onSuccess(LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO> labelInfoListDataVO) {
                             if (labelInfoListDataVO == null) {
                                 return;
                             }
                             List<LabelInfoListDataVO.LabelListVO> labelList = labelInfoListDataVO.getLabelList();
                             List<ListItemModel> itemModels = new ArrayList<>();
                             for (LabelInfoListDataVO.LabelListVO labelListVO : labelList) {
                                 setLabelItemsInfo(labelListVO,itemModels);
                             }
                             itemModelStack.push(itemModels);
                             curItemModels = itemModels;
                             notifyDataSetChanged();
                         }

                         @Override
                         public void onFail(RceErrorCode errorCode, LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO> labelInfoListDataVO) {

                         }
                     });
                }
            });
        }

        /**
         * Binds one label row without portrait; a tap fetches the users under that label and
         * pushes them as contact rows whose check state comes from the current selection.
         */
        private void updateLabelItemModel(LabelItemModel labelItemModel) {
            checkBox.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.INVISIBLE);
            portraitImageView.setVisibility(View.GONE);
            titleTextView.setText(labelItemModel.name);
            itemView.setEnabled(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // labelItemModel.labelId is the string form of the label's numeric id set in
                    // setLabelItemsInfo.
                    EMMTask.getInstance().getLabelUserList("1","20",labelItemModel.labelId,new AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO>>() {

                        @Override
                        public void onSuccess(LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO> labelUserLabelInfoListDataVO) {
                            if (labelUserLabelInfoListDataVO == null) {
                                return;
                            }
                            List<LabelInfoListDataVO.LabelUserListVO> labelUserList = labelUserLabelInfoListDataVO.getLabelUserList();
                            List<ListItemModel> itemModels = new ArrayList<>();
                            for (LabelInfoListDataVO.LabelUserListVO labelUserListVO : labelUserList) {
                                ContactModel dataModel = new ContactModel();
                                dataModel.setId(labelUserListVO.getLabelUserId());
                                dataModel.name = labelUserListVO.getLabelUserName();
                                dataModel.portrait = labelUserListVO.getAvatorLoc();
                                dataModel.checkType = getContactCheckType(dataModel);
                                updateContactItem(dataModel);
                                itemModels.add(dataModel);
                            }
                            itemModelStack.push(itemModels);
                            curItemModels = itemModels;
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(RceErrorCode errorCode, LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO> labelInfoListDataVO) {

                        }
                    });
                }
            });
        }

        /**
         * Binds an organization shortcut row; a tap acts according to the model's name, as
         * described on OrgSnapshotModel.
         */
        private void updateOrgItem(final OrgSnapshotModel model) {
            checkBox.setVisibility(View.GONE);
            rightIconImageView.setVisibility(View.GONE);
            portraitImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            deleteImageView.setVisibility(View.GONE);
            portraitImageView.setImageResource(R.drawable.rce_ic_elv_sub_item);
            titleTextView.setText(model.name);

            itemView.setEnabled(true);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before branching because the later steps, including the handleMessage
                    // walk, read curCompany for the root id and breadcrumb.
                    curCompany = model.companyInfo;

                    // The whole company opens through getMineOrg on the company id, with its
                    // departments marked as mine.
                    if (model.name.equals(activity.getString(R.string.rce_company_organization))) {
                        EMMTask.getInstance().getMineOrg(curCompany.getId(), new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                            @Override
                            public void onSuccess(OrgDataVO orgDataVO) {
                                List<ListItemModel> itemModels = handleDepartmentMembers(orgDataVO);
                                itemModelStack.push(itemModels);
                                curItemModels = itemModels;
                                Map<String, String> departmentMap = new HashMap<>();
                                departmentMap.put(curCompany.getId(), curCompany.getName());
                                itemClickListener.onEnterDepartment(departmentMap);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(RceErrorCode errorCode, OrgDataVO orgDataVO) {

                            }
                        });

                    } else if (model.name.equals(activity.getString(R.string.rce_contact_my_department))) {
                        if (model.myDeptList == null) {
                            return;
                        }
                        // With several departments no request is made: they are listed locally
                        // from myDeptList. A single department is opened directly with getMineOrg.
                        // setOrganizationInfo only stores a non-empty list, so the single case has
                        // an element at index 0.
                        if (model.myDeptList.size() > 1) {
                            OrgDataVO orgDataVO = new OrgDataVO();
                            orgDataVO.setCurrentOrgName(activity.getString(R.string.rce_contact_my_department));
                            orgDataVO.setDeptList(model.myDeptList);
                            List<ListItemModel> itemModels = handleDepartmentMembers(orgDataVO);
                            itemModelStack.push(itemModels);
                            curItemModels = itemModels;
                            Map<String, String> departmentMap = new HashMap<>();
                            // The breadcrumb key here is the my-department label itself, because
                            // this level has no organization id.
                            departmentMap.put(orgDataVO.getCurrentOrgName(), orgDataVO.getCurrentOrgName());
                            itemClickListener.onEnterDepartment(departmentMap);
                            notifyDataSetChanged();
                        } else {
                            // Breadcrumb for this branch is the current company, not the
                            // department that was opened.
                            DeptListVO deptListVO = model.myDeptList.get(0);
                            EMMTask.getInstance().getMineOrg(deptListVO.getOrgId(), new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                                @Override
                                public void onSuccess(OrgDataVO orgDataVO) {
                                    List<ListItemModel> itemModels = handleDepartmentMembers(orgDataVO);
                                    itemModelStack.push(itemModels);
                                    curItemModels = itemModels;
                                    Map<String, String> departmentMap = new HashMap<>();
                                    departmentMap.put(curCompany.getId(), curCompany.getName());
                                    itemClickListener.onEnterDepartment(departmentMap);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFail(RceErrorCode errorCode, OrgDataVO orgDataVO) {

                                }
                            });
                        }

                    } else {
                        // Any other name walks the stored path through the EVENT_NEXT_DEPARTMENT
                        // steps, with the path length as the number of further levels.
                        myDepartmentList = model.pathInfoList;
                        Message message = Message.obtain();
                        message.what = EVENT_NEXT_DEPARTMENT;
                        message.arg1 = myDepartmentList.size();
                        handler.sendMessage(message);
                    }
                }
            });
        }

        /**
         * Binds a contact row: check icon from checkType, portrait with a generated fallback, and
         * a detail icon that opens UserDetailActivity. When IAM.granted refuses the contact, the
         * row is dimmed, shows the disabled check icon and ignores taps; otherwise a tap toggles
         * selection and reports it.
         */
        private void updateContactItem(final ContactModel contactModel) {
            // The detail icon appears only after setDepartmentPath has run.
            if (shouldShowUserDetailIcon) {
                rightIconImageView.setVisibility(View.VISIBLE);
            }

            checkBox.setVisibility(View.VISIBLE);
            SelectContactUtils.updateCheckBoxDisplay(contactModel.checkType, checkBox);
            portraitImageView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            deleteImageView.setVisibility(View.GONE);

            // An empty portrait is replaced by an avatar generated from name and id, the same
            // fallback setContactData uses.
            String portrait = contactModel.portrait;
            if (TextUtils.isEmpty(portrait)) {
                portrait = DefaultPortraitGenerate.generateDefaultAvatar(contactModel.name, contactModel.getId());
            }
            portraitImageView.setAvatar(portrait, R.drawable.rc_default_portrait);
            titleTextView.setText(contactModel.name);

            // Starts the user detail screen for this contact's id, with the from_search_select
            // extra set to true.
            rightIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = itemView.getContext();
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra(Const.USER_ID, contactModel.getId());
                    intent.putExtra("from_search_select", true);
                    context.startActivity(intent);
                }
            });

            // A refused contact gets no click listener, so tapping it neither selects nor
            // deselects.
            if (!IAM.granted(contactModel.id, contactModel.isExecutive)) {
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_disable);

                itemView.setOnClickListener(null);
                // 禁用时降低透明度
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    portraitImageView.setAlpha(127);//透明度
                } else {
                    portraitImageView.setImageAlpha(127);
                }
                titleTextView.setAlpha(0.5f);//透明度

            } else {

                itemView.setEnabled(true);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit applies only when adding. Example: with maxSelectCount 3000,
                        // 3005 selected and an exclude count of 5, 3000 reaches the limit and the
                        // tap only shows the over-limit prompt. A checked contact can always be
                        // cleared.
                        if (contactModel.checkType == ContactCheckType.NONE && (SelectContactActivity.selectedContactInfoList.size() - activity.getExcludeCount() >= maxSelectCount)) {
                            activity.exceedMaxSelectCount();
                            return;
                        }

                        // Gray-checked contacts are selected but locked, so taps are ignored.
                        if (contactModel.checkType == ContactCheckType.GRAY_CHECKED) {
                            return;
                        }

                        // Toggles between NONE and BLUE_CHECKED and updates the icon at once,
                        // before the listener hears of it.
                        contactModel.checkType = (contactModel.checkType == ContactCheckType.NONE) ? ContactCheckType.BLUE_CHECKED : ContactCheckType.NONE;
                        SelectContactUtils.updateCheckBoxDisplay(contactModel.checkType, checkBox);

                        // One SelectedContactInfo is built from the row and reported as checked
                        // exactly when the new state is BLUE_CHECKED; visitor status is tested on
                        // both the contact and the current user.
                        List<SelectedContactInfo> selectedContactInfoList = null;
                     if (contactModel.getUserType().equals(UserType.VISITOR)
                                || CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.VISITOR)) {
                            SelectedContactInfo info = new SelectedContactInfo();
                            info.setId(contactModel.id);
                            info.setName(contactModel.name);
                            info.setPortraitUrl(contactModel.portrait);
                            info.setPhoneNumber(contactModel.phoneNumber);
                            info.setExecutive(contactModel.isExecutive);
                            selectedContactInfoList = new ArrayList<>();
                            selectedContactInfoList.add(info);
                            itemClickListener.onContactChecked(selectedContactInfoList, contactModel.checkType == ContactCheckType.BLUE_CHECKED);
                        } else {
                            SelectedContactInfo info = new SelectedContactInfo();
                            info.setId(contactModel.id);
                            info.setName(contactModel.name);
                            info.setPortraitUrl(contactModel.portrait);
                            info.setPhoneNumber(contactModel.phoneNumber);
                            info.setExecutive(contactModel.isExecutive);
                            selectedContactInfoList = new ArrayList<>();
                            selectedContactInfoList.add(info);
                            itemClickListener.onContactChecked(selectedContactInfoList, contactModel.checkType == ContactCheckType.BLUE_CHECKED);
                        }

                    }
                });
            }
        }
    }
    /**
     * Holder for category headers such as departments and sub-companies.
     */
    private class CategoryViewHolder extends  RecyclerView.ViewHolder{
        private TextView categoryTextView;
        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryTextView = (TextView) itemView.findViewById(R.id.tv_category_name);
        }

        public void update(CategoryModel  categoryModel) {
            categoryTextView.setText(categoryTextView.getContext().getResources().getString(categoryModel.name));
        }
    }
    /**
     * Holder for the my-friends entry; its portrait and title are fixed resources.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {
        AsyncImageView portraitImageView;
        TextView titleTextView;
        TextView detailTextView;
        ImageView deleteImageView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
            // These views are hidden once at creation, since the friend entry never uses them.
            detailTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.GONE);
        }

        public void updateFriendItem() {
            portraitImageView.setImageResource(R.drawable.rce_ic_friend_portrait);
            titleTextView.setText(R.string.rce_contact_my_friends);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set the tap does nothing.
                    if (friendItemClickListener != null) {
                        friendItemClickListener.onClick(v);
                    }
                }
            });
        }
    }

    public interface ContactItemClickListener {
        void onClick(View view);
    }

    /**
     * Receives taps on the my-friends entry.
     */
    public interface FriendItemClickListener {
        void onClick(View view);
    }

    /**
     * Holder for department and sub-company rows; a tap opens the department as a new level.
     */
    private class DepartmentViewHolder extends RecyclerView.ViewHolder {
        AsyncImageView portraitImageView;
        ImageView checkImageView;
        TextView titleTextView;
        TextView detailTextView;
        TextView nextLevelTextView;


        DepartmentViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            checkImageView = (ImageView) itemView.findViewById(R.id.check_iv);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
            nextLevelTextView = (TextView) itemView.findViewById(R.id.nextLevelTextView);
        }


        /**
         * Binds one department or sub-company row: the icon depends on the type, the detail line
         * shows the member count only above one, and the check state is recomputed from the
         * current selection on every bind.
         */
        void updateDepartment(final DepartSnapshotModel model, final int position) {
            checkImageView.setVisibility(View.GONE);

            // Company-type rows use the current company's portrait; departments use the model's
            // portrait with a team icon as fallback.
            if (model.type == OrganizationType.NORMAL_COMPANY || model.type.equals(OrganizationType.INDEPENDENT_COMPANY)) {
                portraitImageView.setAvatar(curCompany.getPortraitUrl(), R.drawable.rce_ic_my_organize);
            } else {
                portraitImageView.setAvatar(model.portrait, R.drawable.rce_ic_tab_team);
            }

            titleTextView.setText(model.name);
            detailTextView.setVisibility(View.VISIBLE);
            // Member counts of 0 or 1 hide the detail line; 5 shows the plural text formatted with
            // 5.
            if (model.memberCount == 0 || model.memberCount == 1) {
                detailTextView.setVisibility(View.GONE);
            } else {
                detailTextView.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), model.memberCount));
            }

            // Recomputed here so a recycled row shows the selection as it is now.
            model.checkType = SelectContactUtils.getDepartmentOrCompanyCheckType(model.getId(), model.memberCount);
            SelectContactUtils.updateCheckBoxDisplay(model.checkType, checkImageView);

            itemView.setEnabled(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = false;

                    if (model.checkType != ContactCheckType.BLUE_CHECKED && (SelectContactActivity.selectedContactInfoList.size() + model.memberCount - model.notCheckableCount - model.executiveCount - activity.getExcludeCount() > maxSelectCount)) {
                        activity.exceedMaxSelectCount();
                        return;
                    }

                    if (model.checkType.equals(ContactCheckType.BLUE_CHECKED)) {
                        int selectedCount = SelectContactUtils.getSelectedGrayCheckedCountInOrg(model.getId());
                        if (selectedCount > 0 && selectedCount < model.memberCount) {
                            model.checkType = ContactCheckType.PART_GRAY;
                        } else if (selectedCount > 0 && selectedCount == model.memberCount) {
                            model.checkType = ContactCheckType.GRAY_CHECKED;
                        } else {
                            model.checkType = ContactCheckType.NONE;
                        }
                    } else {
                        isChecked = true;
                        model.checkType = ContactCheckType.BLUE_CHECKED;
                    }

                    SelectContactUtils.updateCheckBoxDisplay(model.checkType, checkImageView);
                    changeCompanyOrDepartMemberChecked(model.getId(), isChecked);
                }
            });

            nextLevelTextView.setVisibility(View.GONE);
            // A tap opens this department through showNextDepartment; on success the result is
            // pushed, shown and sent as a one-entry breadcrumb with this department's id and name,
            // while a failure is only logged and the list stays.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextDepartment(model, new OperationCallback() {

                        @Override
                        public void onSuccess(List<ListItemModel> result) {
                            itemModelStack.push(result);
                            RceLog.d(TAG, "pushStack : " + itemModelStack.size());
                            curItemModels = result;
                            Map<String, String> departmentMap = new HashMap<>();
                            departmentMap.put(model.getId(), model.name);
                            itemClickListener.onEnterDepartment(departmentMap);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFail() {
                            RceLog.e(TAG, "Show next department error : " + model.getId());
                        }
                    });
                }
            });

        }
    }

    /**
     * Carries the rows built for one level back to whoever asked showNextDepartment to load it, or
     * reports that loading failed.
     */
    private interface OperationCallback {
        void onSuccess(List<ListItemModel> result);
        void onFail();
    }
}
