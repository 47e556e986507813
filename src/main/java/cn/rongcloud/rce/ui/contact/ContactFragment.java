/*
 * Builds the contacts screen as one flat, ordered list of row models that ContactAdapter shows in
 * a RecyclerView. onCreateView picks one of two layouts: a visitor layout built at once, or an
 * organization layout built only after a remote org-root request succeeds. Both layouts add
 * header, link and divider rows to organizeItemModels and then hand that list to the adapter.
 * Starred contacts and temporary-user lists load later and are spliced in right after their header
 * row. EventBus events and the star-contact observer, registered in onCreate and removed in
 * onDestroy, refresh aliases, starred rows and the unread friend-request count.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.CurrentOrgVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.RootOrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the star-contact observer so that any change UserTask reports reloads the starred
 * rows through onStarContactChanged.
 */
public class ContactFragment extends Fragment implements UserTask.StarContactChangedObserver {
    private static final String TAG = "ContactFragment";

    private RecyclerView recyclerView;
    protected ContactAdapter recyclerAdapter;
    /**
     * Display order is list order: a header row is followed directly by its expanded children, and
     * divider rows are entries of their own.
     */
    ArrayList<ItemModel> organizeItemModels = new ArrayList<>();
    /**
     * Read from the host activity's intent in onCreate; used to leave the card's own target out of
     * the starred rows and passed on to child screens.
     */
    protected String targetIdOfContactCard;
    protected Conversation.ConversationType conversationTypeofContactCard;

    /**
     * Copied into department rows and organization intents; false unless the launching intent sets
     * the extra.
     */
    protected boolean isContactSelectable = false;
    /**
     * Taken from the ContactCardInstance singleton; when it is non-null the screen works in
     * contact-card picking mode, which changes which rows appear and how links launch activities.
     */
    private OnContactItemClickListener onItemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment attached to an activity, which holds during onCreate, because every
        // extra is read from the activity's intent.
        targetIdOfContactCard = getActivity().getIntent().getStringExtra(Const.TARGET_ID);
        conversationTypeofContactCard = (Conversation.ConversationType) getActivity().getIntent().getSerializableExtra(Const.CONVERSATION_TYPE);
        isContactSelectable = getActivity().getIntent().getBooleanExtra(Const.CONTACT_SELECTABLE, false);
        onItemClickListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
        // Both registrations must be paired with the removals in onDestroy, or the bus and
        // UserTask keep calling into a destroyed fragment.
        EventBus.getDefault().register(this);
        UserTask.getInstance().addStarContactChangedObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of this layout to be a RecyclerView; the same view is
        // returned as the fragment's whole view.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.rce_fragment_contact, container, false);
        // A new view of the same fragment builds its rows again.
        organizeItemModels.clear();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter is made for every new view, so rows from an earlier view are never reused.
        recyclerAdapter = new ContactAdapter(this);
        recyclerView.setAdapter(recyclerAdapter);

        // Looks up the current user in the local database only; a null result, such as an uncached
        // user, falls through to the organization layout.
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(IMTask.IMKitApi.getCurrentUserId());
        if (staffInfo != null && staffInfo.getUserType() == UserType.VISITOR) {
            initVisitorModel();
        } else {
            initOnlineDepartmentModel();
        }

        setContactFragmentWaterMark();
        return recyclerView;
    }

    private void setContactFragmentWaterMark() {
        // The watermark becomes the list's background only when the feature flag is on; otherwise
        // the background is left unchanged.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(getActivity())
                    .build();
            recyclerView.setBackground(waterMark.getBitmapDrawable());
        }
    }

    /**
     * Visitor rows are added in this order, each followed by a divider: invite header, friend and
     * group links, starred header, label link, invited header. The list is given to the adapter
     * before the three loads are started.
     */
    private void initVisitorModel() {
        ItemModel.InviteItemModel invite = new ItemModel.InviteItemModel("", 0, getString(R.string.rce_contact_invite_contacts));
        // Expanded headers let the later loads insert their people straight after the header in
        // the flat list.
        invite.isExpand = true;
        organizeItemModels.add(invite);
        organizeItemModels.add(new ItemModel.DivideItemModel());

        addFriendAndGroupLinks();
        ItemModel.StarItemModel starItemModel = new ItemModel.StarItemModel("", R.drawable.rce_ic_contact_star, getString(R.string.rce_contact_star_contacts));
        starItemModel.isExpand = true;
        organizeItemModels.add(starItemModel);
        organizeItemModels.add(new ItemModel.DivideItemModel());

        final String labelTitle = getString(R.string.rce_contact_user_label);
        ItemModel.LinkItemModel itemLabel = new ItemModel.LinkItemModel("", R.drawable.rce_ic_contact_label, labelTitle,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<CrumbView.CrumbNode> crumbList = new ArrayList<>();
                    // The label screen starts from one crumb named after the title, with an empty
                    // id as its root.
                    crumbList.add(new CrumbView.CrumbNode(labelTitle, ""));
                    Intent intent = new Intent(getActivity(), ContactLabelActivity.class);
                    intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbList);
                    // In picking mode the activity, not the fragment, starts the screen for a
                    // result, so the chosen contact reaches the host activity's onActivityResult.
                    if (onItemClickListener != null) {
                        intent.putExtra(Const.CONTACT_SELECTABLE, true);
                        intent.putExtra(Const.OTHER_COMPANY_GROUP_TYPE, ItemModel.LINK_GROUP_TYPE_LABEL);
                        getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                    } else {
                        startActivity(intent);
                    }
                }
            });
        itemLabel.setCompanyGroupType(ItemModel.LINK_GROUP_TYPE_LABEL);
        organizeItemModels.add(itemLabel);
        organizeItemModels.add(new ItemModel.DivideItemModel());

        ItemModel.InvitedItemModel invited = new ItemModel.InvitedItemModel("", 0, getString(R.string.rce_contact_invited_contacts));
        invited.isExpand = true;
        organizeItemModels.add(invited);
        organizeItemModels.add(new ItemModel.DivideItemModel());

        // Must come before the loads below, because their callbacks find their headers through
        // recyclerAdapter.getItemModel().
        recyclerAdapter.setItemModel(organizeItemModels);

        updateStarContact();
        // Type "1" fills the invite header and "0" the invited header; the same string is also
        // sent as the request parameter.
        updateInviteContact("1");
        updateInviteContact("0");
    }

    /**
     * The organization layout is built only inside the success callback; on failure nothing is
     * added, so the list stays empty.
     */
    protected void initOnlineDepartmentModel() {
        EMMTask.getInstance().getOrgRootList(new AcEmmHttpClientHelper.ResultCallback<RootOrgDataVO>() {

            @Override
            public void onSuccess(RootOrgDataVO result) {
                // The user may have left the screen before the answer came.
                if (!isAdded()) {
                    return;
                }
                // The optional top organization row appears only when the response has one; an
                // orgCode of "GZW" marks the company with the matching enum, and a null code is
                // handled because the constant is on the left of equals.
                DeptListVO vo = result.getOtherOrgIndex0();
                if (vo != null) {

                    CompanyInfo companyInfo = new CompanyInfo();
                    companyInfo.setId(vo.getOrgId());
                    companyInfo.setName(vo.getDisplayName());
                    companyInfo.setFullName(vo.getName());
                    if ("GZW".equals(vo.getOrgCode())) {
                        companyInfo.setOrgCode(CompanyInfo.OrgCode.GZW);
                    }
                    initTopBaseModelData(companyInfo);
                }

                // The current company row and its departments always follow the optional top row.
                CurrentOrgVO currentOrgVO = result.getCurrentOrgIndex0();
                CompanyInfo currentCompanyInfo = new CompanyInfo();
                currentCompanyInfo.setId(currentOrgVO.getOrgId());
                currentCompanyInfo.setName(currentOrgVO.getCompanyName());
                currentCompanyInfo.setFullName(currentOrgVO.getCompanyName());
                initBaseModelData(currentCompanyInfo, currentOrgVO.getDeptList());

                organizeItemModels.add(new ItemModel.DivideItemModel());

                // Both company-group links depend on the same count and show it in their labels.
                // For example, with getOrgNum() = 3 each label is its group name followed by the
                // company-count text formatted with 3; with 0 neither row or its divider is added.
                if (result.getOrgNum() > 0) {
                    String companyNameManage = getString(R.string.rce_primary_company) + String.format(getString(R.string.rce_company_count), result.getOrgNum());
                    ItemModel.LinkItemModel itemManage = new ItemModel.LinkItemModel("", R.drawable.rce_other_primary_manage_companies, companyNameManage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), OtherCompanyActivity.class);
                            if (onItemClickListener != null) {
                                intent.putExtra(Const.CONTACT_SELECTABLE, true);
                                // The group-type extra tells OtherCompanyActivity which company
                                // group to list; outside picking mode the intent carries no
                                // extras.
                                intent.putExtra(Const.OTHER_COMPANY_GROUP_TYPE, ItemModel.COMPANY_GROUP_TYPE_PRIMARY);
                                getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    itemManage.setCompanyGroupType(ItemModel.COMPANY_GROUP_TYPE_PRIMARY);
                    organizeItemModels.add(itemManage);
                    organizeItemModels.add(new ItemModel.DivideItemModel());
                }

                if (result.getOrgNum() > 0) {
                    String companyNameDouble = getString(R.string.rce_double_company) + String.format(getString(R.string.rce_company_count), result.getOrgNum());
                    ItemModel.LinkItemModel itemDouble = new ItemModel.LinkItemModel("", R.drawable.rce_other_double_manage_companies, companyNameDouble, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), OtherCompanyActivity.class);
                            if (onItemClickListener != null) {
                                intent.putExtra(Const.CONTACT_SELECTABLE, true);
                                intent.putExtra(Const.OTHER_COMPANY_GROUP_TYPE, ItemModel.COMPANY_GROUP_TYPE_DOUBLE);
                                getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    itemDouble.setCompanyGroupType(ItemModel.COMPANY_GROUP_TYPE_DOUBLE);
                    organizeItemModels.add(itemDouble);
                    organizeItemModels.add(new ItemModel.DivideItemModel());
                }


                // After the company links the layout matches the visitor one: friend and group
                // links, then the expanded starred header.
                addFriendAndGroupLinks();
                ItemModel.StarItemModel starItemModel = new ItemModel.StarItemModel("", R.drawable.rce_ic_contact_star, getString(R.string.rce_contact_star_contacts));
                starItemModel.isExpand = true;
                organizeItemModels.add(starItemModel);
                organizeItemModels.add(new ItemModel.DivideItemModel());

                // The invited header exists only when temporary users are enabled;
                // updateInviteContact checks the same flag before making a request.
                if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_TEMP_USERS)) {
                    ItemModel.InvitedItemModel invited = new ItemModel.InvitedItemModel("", 0, getString(R.string.rce_contact_invited_contacts));
                    invited.isExpand = true;
                    organizeItemModels.add(invited);
                    organizeItemModels.add(new ItemModel.DivideItemModel());
                } else {
                    RceLog.d(TAG, "Temp Users is disabled.");
                }

                recyclerAdapter.setItemModel(organizeItemModels);

                // This layout has no invite header, so only the invited list ("0") is loaded; a
                // "1" result would find no header and change nothing.
                updateInviteContact("0");
                updateStarContact();
            }

            @Override
            public void onFail(RceErrorCode errorCode, RootOrgDataVO result) {

            }
        });
    }

    /**
     * The rows that open the user's friends (when the friend feature is on; the adapter puts the
     * unread friend requests on this row) and favourite groups (not while a contact card is picked).
     */
    private void addFriendAndGroupLinks() {
        // The size before adding is kept so that a divider follows only if at least one link was
        // added. For example, with the friend feature off and picking mode on, neither link is
        // added and no divider appears.
        int size = organizeItemModels.size();
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            organizeItemModels.add(new ItemModel.LinkItemModel("", R.drawable.rce_ic_friend_portrait, getString(R.string.rce_contact_my_friends), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MyFriendsListActivity.class);
                    // The card's target and conversation type are passed to the friends screen so
                    // that it can work with the same card.
                    intent.putExtra(Const.TARGET_ID, targetIdOfContactCard);
                    intent.putExtra(Const.CONVERSATION_TYPE, conversationTypeofContactCard);
                    startActivity(intent);
                }
            }));
        }
        // The groups link appears only outside picking mode.
        if (onItemClickListener == null) {
            organizeItemModels.add(new ItemModel.LinkItemModel("", R.drawable.rce_ic_group_portrait, getString(R.string.rce_contact_my_groups), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MyGroupActivity.class));
                }
            }));
        }
        if (organizeItemModels.size() > size) {
            organizeItemModels.add(new ItemModel.DivideItemModel());
        }
    }

    /**
     * Adds the top organization row. Its path has one element, the company's id and name typed
     * NORMAL_COMPANY, and the click handler captures it to build the crumb trail.
     */
    protected void initTopBaseModelData(CompanyInfo companyInfo) {
        final List<OrganizationPathInfo> pathInfoList = new ArrayList<>();
        OrganizationPathInfo info = new OrganizationPathInfo();
        info.setId(companyInfo.getId());
        info.setName(companyInfo.getName());
        info.setType(OrganizationType.NORMAL_COMPANY);
        pathInfoList.add(info);

        String companyName = companyInfo.getName();
        ItemModel.LinkItemModel itemOrganization = new ItemModel.LinkItemModel("", R.drawable.rce_other_gzw_organization, companyName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                if (onItemClickListener != null) {
                    ArrayList<CrumbView.CrumbNode> crumbList = new ArrayList<>();
                    // With the one-element path built above, the crumb trail holds one node: the
                    // company's name and id.
                    for (OrganizationPathInfo pathInfo : pathInfoList) {
                        crumbList.add(new CrumbView.CrumbNode(pathInfo.getName(), pathInfo.getId()));
                    }
                    intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbList);
                    intent.putExtra(Const.FROM_MY_ORGANIZE, false);
                    intent.putExtra(Const.CONTACT_SELECTABLE, isContactSelectable);
                    // These values are read again from the activity's intent; they are the same
                    // extras onCreate stored in the fields.
                    intent.putExtra(Const.TARGET_ID, getActivity().getIntent().getStringExtra(Const.TARGET_ID));
                    intent.putExtra(Const.CONVERSATION_TYPE, getActivity().getIntent().getSerializableExtra(Const.CONVERSATION_TYPE));
                    getActivity().startActivityForResult(intent, IntentRequestCode.SELECT_CONTACT_CARD_BY_SEARCH);
                } else {
                    startActivity(intent);
                }
            }
        });
        // Marks the row's company group type for the adapter.
        itemOrganization.setCompanyGroupType(ItemModel.COMPANY_GROUP_TYPE_GZW);

        organizeItemModels.add(itemOrganization);
    }

    /**
     * Adds the current company row and, when a department list is given, its children. A null list
     * leaves the row collapsed and not expandable. Otherwise the row is expanded and followed by a
     * whole-organization row that uses the company path, then one row per department.
     */
    protected void initBaseModelData(final CompanyInfo companyInfo, List<DeptListVO> DeptListVOs) {
        final List<OrganizationPathInfo> pathInfoList = new ArrayList<>();
        final OrganizationPathInfo info = new OrganizationPathInfo();
        info.setId(companyInfo.getId());
        info.setName(companyInfo.getName());
        info.setType(OrganizationType.NORMAL_COMPANY);
        pathInfoList.add(info);

        // The portrait comes from the CompanyInfo as given; the caller sets only id and names.
        ItemModel.OrganizeItemModel itemCompany = new ItemModel.OrganizeItemModel(companyInfo.getPortraitUrl(), companyInfo.getName());
        itemCompany.orgId = companyInfo.getId();
        itemCompany.setContactSelectable(isContactSelectable);
        itemCompany.setTargetId(targetIdOfContactCard);
        itemCompany.setConversationType(conversationTypeofContactCard);
        itemCompany.setPathInfoList(pathInfoList);
        organizeItemModels.add(itemCompany);

        if (null != DeptListVOs) {
            itemCompany.isExpand = true;
            List<ItemModel.DepartmentItemModel> departmentItemModels = new ArrayList<>();
            ItemModel.DepartmentItemModel itemDepartMent = new ItemModel.DepartmentItemModel("", R.drawable.rce_ic_elv_sub_item, getString(R.string.rce_company_organization),
                    pathInfoList, targetIdOfContactCard, conversationTypeofContactCard, isContactSelectable);

            // A single department gets the fixed "my department" label with that department's own
            // path. An empty list goes to the loop below, which adds nothing, so only the
            // organization row follows the company.
            if (DeptListVOs.size() == 1) {
                List<OrganizationPathInfo> dPathList = DeptListVOs.get(0).getPathInfoList();
                ItemModel.DepartmentItemModel itemSubDept = new ItemModel.DepartmentItemModel("", R.drawable.rce_ic_elv_sub_item, getString(R.string.rce_contact_my_department),
                        dPathList, targetIdOfContactCard, conversationTypeofContactCard, isContactSelectable);
                departmentItemModels.add(itemSubDept);
            } else {
                for (DeptListVO vo : DeptListVOs) {
                    List<OrganizationPathInfo> path = vo.getPathInfoList();
                    String name;

                    StringBuilder builder = new StringBuilder();

                    // Top-level departments show their own name; deeper ones show "second level-last level".
                    if (path.size() == 1 || (path.size() > 1 && path.get(1).getType() == OrganizationType.DEPARTMENT)) {
                        name = path.get(path.size() - 1).getName();
                    } else {
                        builder.append(path.get(1).getName());
                        if (path.size() - 1 > 1) {
                            builder.append("-");
                            builder.append(path.get(path.size() - 1).getName());
                        }
                        name = builder.toString();
                    }
                    ItemModel.DepartmentItemModel itemSubDept = new ItemModel.DepartmentItemModel("", R.drawable.rce_ic_elv_sub_item, name,
                            path, targetIdOfContactCard, conversationTypeofContactCard, isContactSelectable);
                    departmentItemModels.add(itemSubDept);
                }
            }

            // Each row is added both as a sub-item and to the flat list in the same order, so the
            // flat list keeps the company's children right after it.
            itemCompany.addSubItem(itemDepartMent);
            organizeItemModels.add(itemDepartMent);

            for (ItemModel.DepartmentItemModel subModel : departmentItemModels) {
                itemCompany.addSubItem(subModel);
                organizeItemModels.add(subModel);
            }
        } else {
            itemCompany.isExpand = false;
            itemCompany.isSupportExpand = false;
        }
    }

    /**
     * The lock is the fragment and covers only starting the request; the callback runs later,
     * outside it.
     */
    private synchronized void updateInviteContact(final String type) {
        // With the flag off no request is made, so the headers get no children.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_TEMP_USERS)) {
            RceLog.d(TAG, "Temp Users is disabled.");
            return;
        }

        EMMTask.getInstance().getCasualUserList(new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {

            @Override
            public void onSuccess(SearchResultVO result) {
                List<UserListVO> userList = result.getUserList();
                // The callback edits the adapter's current list in place rather than rebuilding
                // it.
                ArrayList<ItemModel> itemModels = recyclerAdapter.getItemModel();

                // Sends the result to the header matching the type the request was made for.
                if (type == "1") {
                    showInviteContact(userList, itemModels);
                } else if (type == "0") {
                    showInvitedContact(userList, itemModels);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode, SearchResultVO result) {

            }
        }, type);


    }

    /**
     * Finds the first invited header by scanning with a parallel index. A null or empty result
     * removes the header row itself, but its divider stays; once removed, later results find no
     * header and return at once. A non-empty result replaces the header's old children.
     */
    private void showInvitedContact(List<UserListVO> userList, ArrayList<ItemModel> itemModels) {
        int i = 0;
        ItemModel.InvitedItemModel item = null;

        for (ItemModel itemModel : itemModels) {
            if (itemModel instanceof ItemModel.InvitedItemModel) {
                // i now holds the header's position in the flat list.
                item = (ItemModel.InvitedItemModel) itemModels.get(i);
                break;
            }
            ++i;
        }

        if (item == null) {
            return;
        }

        if (userList == null || userList.size() == 0) {
            itemModels.remove(item);
            recyclerAdapter.notifyDataSetChanged();
        } else {

            // Removes the children inserted by an earlier load before they are cleared, so a
            // reload doesn't leave duplicates in the flat list.
            itemModels.removeAll(item.getSubItemList());
            item.clearSubItem();

            // i now points to the slot just after the header, where the first new child goes; each
            // insert moves it on by one so the order of userList is kept.
            i++;
            for (UserListVO userVo : userList) {
                // In picking mode for a private conversation every user is skipped, so the header
                // stays with no children.
                if (onItemClickListener != null && conversationTypeofContactCard == Conversation.ConversationType.PRIVATE) {
                    continue;
                }
                ItemModel.PeopleItemModel model = new ItemModel.PeopleItemModel(userVo);
                model.onContactItemClickListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
                item.addSubItem(model);

                // A collapsed header only records the people as sub-items; they are not placed in
                // the flat list.
                if (item.isExpand) {
                    itemModels.add(i, model);
                    i++;
                }
            }

            // The adapter is told to refresh only when rows may have been inserted.
            if (item.isExpand) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same steps as showInvitedContact, applied to the first invite header: remove the header on
     * an empty result, otherwise replace its children after it.
     */
    private void showInviteContact(List<UserListVO> userList, ArrayList<ItemModel> itemModels) {

        int i = 0;
        ItemModel.InviteItemModel item = null;
        for (ItemModel itemModel : itemModels) {
            if (itemModel instanceof ItemModel.InviteItemModel) {
                item = (ItemModel.InviteItemModel) itemModels.get(i);
                break;
            }
            ++i;
        }

        if (item == null) {
            return;
        }

        if (userList == null || userList.size() == 0) {
            itemModels.remove(item);
            recyclerAdapter.notifyDataSetChanged();
        } else {

            itemModels.removeAll(item.getSubItemList());
            item.clearSubItem();

            i++;
            for (UserListVO userVo : userList) {
                if (onItemClickListener != null && conversationTypeofContactCard == Conversation.ConversationType.PRIVATE) {
                    continue;
                }
                ItemModel.PeopleItemModel model = new ItemModel.PeopleItemModel(userVo);
                model.onContactItemClickListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
                item.addSubItem(model);

                if (item.isExpand) {
                    itemModels.add(i, model);
                    i++;
                }
            }

            if (item.isExpand) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads starred contacts and splices them after the first starred header. Unlike the
     * temporary-user lists, an empty result keeps the header and only clears its children.
     */
    private void updateStarContact() {
        UserTask.getInstance().getStarContactList(new SimpleResultCallback<List<StaffInfo>>() {

            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                // Runs in onSuccessOnUiThread, so the adapter's list is edited on the UI thread.
                ArrayList<ItemModel> itemModels = recyclerAdapter.getItemModel();
                int i = 0;
                ItemModel.StarItemModel starModel = null;
                for (ItemModel itemModel : itemModels) {
                    if (itemModel instanceof ItemModel.StarItemModel) {
                        starModel = (ItemModel.StarItemModel) itemModels.get(i);
                        break;
                    }
                    ++i;
                }

                if (starModel == null) {
                    return;
                }

                itemModels.removeAll(starModel.getSubItemList());

                starModel.clearSubItem();

                i++;
                for (StaffInfo staffInfo : result) {
                    // Only the card's own target is skipped. For example, in picking mode for a
                    // private chat with target "u1" and starred users u1 and u2, only u2 is shown.
                    if (onItemClickListener != null && conversationTypeofContactCard == Conversation.ConversationType.PRIVATE && !TextUtils.isEmpty(staffInfo.getUserId()) && staffInfo.getUserId().equals
                            (targetIdOfContactCard)) {
                        continue;
                    }
                    ItemModel.PeopleItemModel model = new ItemModel.PeopleItemModel(staffInfo);
                    model.onContactItemClickListener = ContactCardInstance.getInstance().getContactCardItemClickListener();
                    starModel.addSubItem(model);
                    if (starModel.isExpand) {
                        itemModels.add(i, model);
                        i++;
                    }

                }

                // The full refresh happens only when the header is expanded, the only case in
                // which children were inserted.
                if (starModel.isExpand) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A position of -1 means no row to change; the list is refreshed only when the adapter reports
     * that update changed a row.
     */
    public void onEventMainThread(Event.AliasChangedEvent event) {
        if (event.getPosition() != -1 && recyclerAdapter.update(event.getPosition(), event.getUserId(), event.getAlias())) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A staff change reloads the starred rows only when that user is currently one of them.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        if (checkStarContactChanged(event.getStaffInfo())) {
            updateStarContact();
        }
    }

    /**
     * Reads the starred header's sub-items rather than the flat list, so children of a collapsed
     * header count as well.
     */
    private boolean checkStarContactChanged(StaffInfo info) {
        ArrayList<ItemModel> itemModels = recyclerAdapter.getItemModel();
        int i = 0;
        ItemModel.StarItemModel starModel = null;
        for (ItemModel itemModel : itemModels) {
            if (itemModel instanceof ItemModel.StarItemModel) {
                starModel = (ItemModel.StarItemModel) itemModels.get(i);
                break;
            }
            ++i;
        }
        if (starModel == null) {
            return false;
        }
        for (ItemModel item : starModel.subItemList) {
            // Compares each starred child's id with the updated user's id; the first match is
            // enough.
            if (item.id.equals(info.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by UserTask through the observer added in onCreate; it reloads the whole starred
     * section.
     */
    @Override
    public void onStarContactChanged() {
        updateStarContact();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate before the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        UserTask.getInstance().removeStarContactChangedObserver(this);
        super.onDestroy();
    }

    /**
     * Passes only the unread count to the adapter; no full list refresh is made here.
     */
    public void onEventMainThread(Event.FriendRequestEvent event) {
        recyclerAdapter.updateUnReadFriendRequest(event.getRequestUnreadCount());
    }

}
