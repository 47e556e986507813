/*
 * Displays a staff member's profile as a swipeable set of pages, one per company the person
 * belongs to, inside the detail area supplied by UserDetailBaseFragment. onCreateView starts an
 * asynchronous company lookup; its callback builds the page views, the company tab strip and the
 * ViewPager adapter, and the pages are then filled with contact, department and supervisor rows.
 * Three events can arrive in any order: the company list, the friend-state update and the
 * staff-detail update. Two flags make sure the rows are filled only after both the page views
 * exist and the friend state is known. Phone numbers are masked or made diallable depending on
 * IAM.granted.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.TextUtils;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.CrumbView;
import cn.rongcloud.rce.ui.widget.CustomViewPager;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.TabCrumbView;

import io.rong.imkit.utilities.RongUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * StaffDetailFragment extends {@link UserDetailBaseFragment}
 *
 * @see StaffInfo
 */
public class StaffDetailFragment extends UserDetailBaseFragment {
    private static final String TAG = "StaffDetailFragment";
    /**
     * Root of the inflated company-info layout; it holds both the tab strip and the ViewPager, and
     * is added to detailInfoLayout.
     */
    private View detailView;
    /**
     * Tab strip shown only when the person has more than one company; each piece's node id is the
     * page index it selects.
     */
    private TabCrumbView tabCrumbView;
    private CustomViewPager multipleDetailInfoPager;
    /**
     * One page view per company, in the same order as companyInfoList, or a single fallback page
     * when there are no companies. It is read by the pager adapter and by updateStaffInfoUI.
     */
    private List<View> viewContainer = new ArrayList<>();
    private List<CompanyInfo> companyInfoList = new ArrayList<>();
    /**
     * Set once updateUIWithFriendState has run, so the friend relationship used to mask phone
     * numbers is known; until then the row filling is deferred.
     */
    private boolean isUIReadyToUpdate = false;
    /**
     * Records that a staff-detail update arrived before the friend state was ready, so
     * updateUIWithFriendState can replay it later.
     */
    private boolean isNeedRefreshUI = false;

    /**
     * Stores the staff record in the arguments bundle under the key "staffInfo", so it survives
     * fragment re-creation.
     */
    public static StaffDetailFragment newInstance(StaffInfo staff) {
        Bundle bundle = new Bundle();
        StaffDetailFragment staffDetailFragment = new StaffDetailFragment();
        bundle.putParcelable("staffInfo", staff);
        staffDetailFragment.setArguments(bundle);
        return staffDetailFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Lets the base class build the common header and detail container, then adds the company
     * layout into detailInfoLayout. The pages inside that layout are created later, when the
     * company lookup returns.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the root's XML layout params are ignored; addView below
        // attaches it with detailInfoLayout's defaults.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_fragment_company_info, null);

        initCompanyDetailInfo(staffInfo);
        detailInfoLayout.addView(detailView);
        detailInfoLayout.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Builds the tab strip for the multi-company case. The first company becomes the root piece
     * and each later company is appended, with the list index as the node id. Tapping a piece
     * jumps the pager to that index without animation. The first tab is then highlighted to match
     * the pager's initial page 0.
     */
    private void initMultipleCompanyTabView() {
        tabCrumbView = (TabCrumbView) detailView.findViewById(R.id.tab_crumb_view);
        if (isOpenWaterMark) {
            tabCrumbView.setBackgroundColor(getResources().getColor(R.color.color_transparent));
        }
        tabCrumbView.setVisibility(View.VISIBLE);
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                if (i == 0) {
                    TabCrumbView.CrumbNode rootCompanyNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.setRootPiece(companyInfoList.get(i).getName(), rootCompanyNode);
                } else {
                    TabCrumbView.CrumbNode tabCrumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.addPiece(companyInfoList.get(i).getName(), tabCrumbNode);
                }
            }
        }
        tabCrumbView.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(@NonNull Object data) {
                TabCrumbView.CrumbNode node = (TabCrumbView.CrumbNode) data;
                multipleDetailInfoPager.setCurrentItem(node.id, false);
            }
        });
        setSelectedTabCrumbView(0);
    }

    /**
     * Restyles every tab so that only the one at position looks selected. Each piece view is
     * expected to hold a point view as child 0 and the title TextView as child 1. Selected:
     * primary-colour point, normal text colour, fake bold. Others: unselected point colour, gray
     * text, no bold.
     */
    private void setSelectedTabCrumbView(int position) {
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                ViewGroup itemView = (ViewGroup) tabCrumbView.getPieceView(i);
                View pointView = itemView.getChildAt(0);
                TextView titleView = (TextView) itemView.getChildAt(1);
                TextPaint tp = titleView.getPaint();
                if (i == position) {
                    pointView.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    titleView.setTextColor(getResources().getColor(R.color.color_normal_text));
                    tp.setFakeBoldText(true);
                } else {
                    pointView.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
                    titleView.setTextColor(getResources().getColor(R.color.color_gray_text));
                    tp.setFakeBoldText(false);
                }
            }
        }
    }

    /**
     * Only true when there are two or more companies; zero or one company gives a single page with
     * no tab strip.
     */
    private boolean isMultipleCompany() {
        if (companyInfoList != null && companyInfoList.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns without starting a lookup when there is no staff record, so no pages are built and
     * updateStaffInfoUI will find viewContainer empty. Otherwise it fetches the companies for
     * userId.
     */
    private void initCompanyDetailInfo(StaffInfo staff) {
        if (staff == null) {
            return;
        }
        CompanyTask.getInstance().getStaffCompanyInfos(userId, new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                companyInfoList = companyInfos;
                updateCompanyDetail();
                if (isUIReadyToUpdate) {
                    updateStaffInfoUI();
                }
            }
        });
    }

    /**
     * Creates the pager pages. For each company it inflates a user-detail page, shows the company
     * name row only when there is exactly one company (the tab strip names them otherwise), and
     * adds department rows for the person's memberships in that company. With no companies it
     * builds one page that hides the company name and department section. The adapter, page
     * listener and page 0 are set only after viewContainer is filled, because the adapter reads
     * its count from it.
     */
    private void updateCompanyDetail() {
        multipleDetailInfoPager = (CustomViewPager) detailView.findViewById(R.id.multipleDetailInfo);
        multipleDetailInfoPager.setVisibility(View.VISIBLE);
        if (isMultipleCompany()) {
            initMultipleCompanyTabView();
        }
        if (companyInfoList != null && companyInfoList.size() != 0) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                View multipleCompanyInfo = LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info, null);
                ListItemTextView company_name = (ListItemTextView) multipleCompanyInfo.findViewById(R.id.liv_enterprise_name);
                // With the watermark option on, backgrounds are made transparent so the watermark
                // behind the page stays visible.
                if (isOpenWaterMark) {
                    multipleCompanyInfo.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                    LinearLayout layoutUserDetail = (LinearLayout) multipleCompanyInfo.findViewById(R.id.layout_user_detail_info);
                    layoutUserDetail.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                    company_name.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                }
                if (isMultipleCompany()) {
                    company_name.setVisibility(View.GONE);
                } else {
                    company_name.setVisibility(View.VISIBLE);
                    CompanyInfo companyInfo = companyInfoList.get(0);
                    if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                        company_name.setTitle(companyInfo.getName());
                    }
                }
                // The page is added before its departments are built, so viewContainer index i
                // stays aligned with companyInfoList index i.
                viewContainer.add(multipleCompanyInfo);
                // Department rows are created here, but their titles and texts are set later by
                // updateDepartmentInfo.
                List<OrganizationMemberInfo> organizationMemberInfos = OrganizationTask.getInstance().getOrganizationInfoUnderCompany(userId, companyInfoList.get(i));
                if (organizationMemberInfos != null && organizationMemberInfos.size() > 0) {
                    initDepartmentView(organizationMemberInfos, multipleCompanyInfo, i);
                }
                multipleCompanyInfo.findViewById(R.id.detail_divider).setVisibility(View.GONE);
            }
        } else {
            View multipleCompanyInfo = LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info, null);
            ListItemTextView company_name = (ListItemTextView) multipleCompanyInfo.findViewById(R.id.liv_enterprise_name);
            if (isOpenWaterMark) {
                multipleCompanyInfo.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                LinearLayout layoutUserDetail = (LinearLayout) multipleCompanyInfo.findViewById(R.id.layout_user_detail_info);
                layoutUserDetail.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                company_name.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            company_name.setVisibility(View.GONE);
            viewContainer.add(multipleCompanyInfo);
            multipleCompanyInfo.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            multipleCompanyInfo.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        }

        multipleDetailInfoPager.setAdapter(mPagerAdapter);
        // onPageSelected dereferences tabCrumbView, which is assigned only in
        // initMultipleCompanyTabView, so the pager is expected to change pages only when there are
        // several companies.
        multipleDetailInfoPager.addOnPageChangeListener(new PageChangeListener());
        multipleDetailInfoPager.setCurrentItem(0, false);
    }

    /**
     * Adds one clickable row per organization membership to the page's department section, with a
     * 0.5dp divider (indented 14dp) before every row except the first. The child order is
     * therefore row, divider, row, divider, and so on. updateDepartmentInfo relies on this order
     * when it reads rows at even indices.
     */
    private void initDepartmentView(List<OrganizationMemberInfo> organizationMemberInfos, View companyInfoView, final int index) {
        List<ListItemTextView> departmentInfos = new ArrayList<>();
        LinearLayout layoutDepartmentInfo = (LinearLayout) companyInfoView.findViewById(R.id.layout_department_Info);

        for (int i = 0; i < organizationMemberInfos.size(); i++) {
            View divider_view = new View(getActivity());
            LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RongUtils.dip2px(0.5f));
            divider_params.setMargins(RongUtils.dip2px(14), 0, 0, 0);
            divider_view.setLayoutParams(divider_params);
            divider_view.setBackgroundColor(getResources().getColor(R.color.color_list_item_hover));
            final ListItemTextView departmentInfo = new ListItemTextView(getActivity());
            if (isOpenWaterMark) {
                departmentInfo.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            departmentInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Reconfigures the row's detail text so it sits at the right with a 15 dimen margin
            // and 14 dimen vertical padding, and can wrap up to 100 lines for long department
            // paths.
            TextView detailTv = (TextView) departmentInfo.findViewById(R.id.tv_detail);
            RelativeLayout.LayoutParams detailTvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailTvParams.rightMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_15);
            detailTv.setLayoutParams(detailTvParams);
            detailTv.setPadding(0, (int) getResources().getDimension(R.dimen.rce_dimen_size_14), 0, (int) getResources().getDimension(R.dimen.rce_dimen_size_14));
            detailTv.setMaxLines(100);
            departmentInfo.setArrowVisibility(View.VISIBLE);
            departmentInfos.add(departmentInfo);
            //空出一个0.5dp的线
            if (i > 0) {
                layoutDepartmentInfo.addView(divider_view);
            }
            layoutDepartmentInfo.addView(departmentInfos.get(i));
            // Copies the loop index into a final local so the click listener can read that
            // membership's path.
            final int position = i;
            departmentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the membership's organization path into breadcrumb nodes (name and id)
                    // and opens OrganizationActivity with them. The company type is looked up for
                    // the path's second node when it is a normal company. If that company is
                    // INDEPENDENT, the first path node is left out. Example: path [Group, SubCo,
                    // Sales] with SubCo independent gives crumbs [SubCo, Sales]; otherwise [Group,
                    // SubCo, Sales].
                    ArrayList<CrumbView.CrumbNode> organizationCrumbDatas = new ArrayList<>();
                    List<OrganizationPathInfo> organizationPathInfos = organizationMemberInfos.get(position).getPath();
                    /**
                     * 如果是独立公司，公司节点不显示
                     */
                    CompanyType companyType = CompanyType.NORMAL_COMPANY;
                    if (organizationPathInfos.size() > 1 && organizationPathInfos.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                        CompanyInfo pathCompanyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(organizationPathInfos.get(1).getId());
                        if (pathCompanyInfo != null) {
                            companyType = pathCompanyInfo.getCompanyType();
                        }
                    }
                    for (int i = 0; i < organizationPathInfos.size(); i++) {
                        OrganizationPathInfo organizationPathInfo = organizationPathInfos.get(i);
                        if (companyType == CompanyType.INDEPENDENT && i == 0) {
                        } else {
                            CrumbView.CrumbNode crumbNode = new CrumbView.CrumbNode(organizationPathInfo.getName(), organizationPathInfo.getId());
                            organizationCrumbDatas.add(crumbNode);
                        }
                    }
                    Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                    intent.putParcelableArrayListExtra(Const.CRUMB_DATA, organizationCrumbDatas);
                    startActivity(intent);
                }
            });
            // When opened from search-select, the rows are shown read-only: no click handling and
            // no arrow.
            if (isFromSearchSelect()) {
                departmentInfo.setClickable(false);
                departmentInfo.setArrowVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves the prebuilt page views directly, with no recycling. instantiateItem attaches the
     * cached view and returns it as the key, so isViewFromObject can compare by identity.
     * destroyItem detaches the view but keeps it in viewContainer for reuse.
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
            // The inherited implementation returns POSITION_UNCHANGED, so existing pages are not
            // re-positioned when notifyDataSetChanged is called.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Sets the action buttons from the friend relationship. Viewed from the friend-request list by
     * a non-friend: options are hidden and either the friend button disappears (viewing oneself)
     * or the request view is shown, marked as invited when the status is INVITED. Otherwise: chat
     * is hidden for oneself and shown for friends. Non-friend staff or visitors get chat, except
     * when a non-executive views an executive. Other user types get the friend-request view. The
     * rows are then filled, and any staff-detail update that was deferred is replayed.
     */
    @Override
    protected void updateUIWithFriendState() {
        boolean showOption = true;
        boolean staffIsSelf = userId.equals(myStaffInfo.getUserId());
        if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
            showOption = false;
            if (staffIsSelf) {
                btFriend.setVisibility(View.GONE);
            } else {
                initFriendRequestView(getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
            }
        } else {
            if (staffIsSelf) {
                llChatButton.setVisibility(View.GONE);
            } else if (getFriendRelationship().isFriend()) {
                llChatButton.setVisibility(View.VISIBLE);
            } else {
                if (UserType.STAFF.equals(staffInfo.getUserType()) || UserType.VISITOR.equals(staffInfo.getUserType())) {
                    llChatButton.setVisibility(View.VISIBLE);
                    if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) { // 普通员工滴滴高层不显示聊天按钮
                        llChatButton.setVisibility(View.GONE);
                    }
                } else {
                    initFriendRequestView(getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
                }
            }
        }
        // Filling runs here, before the ready flag is set, so the first fill happens even when no
        // staff-detail update came in earlier.
        updateStaffInfoUI();
        // Search-select mode overrides everything above: no chat, no moments and no options menu.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
            showOption = false;
        }
        if (optionShowObserver != null) {
            optionShowObserver.showOption(showOption);
        }
        // From here on updateUIWithStaffDetail and the company callback fill the rows immediately
        // instead of deferring.
        isUIReadyToUpdate = true;
        if (isNeedRefreshUI) {
            updateUIWithStaffDetail();
        }
    }

    /**
     * Called with fresh staff details. After the base update, the rows are refilled now if the
     * friend state is known. Otherwise a pending refresh is recorded for updateUIWithFriendState
     * to handle.
     */
    @Override
    protected void updateUIWithStaffDetail() {
        super.updateUIWithStaffDetail();
        if (isUIReadyToUpdate) {
            isNeedRefreshUI = false;
            updateStaffInfoUI();
        } else {
            isNeedRefreshUI = true;
        }
    }

    /**
     * Fills every page with the same personal data (name, sex, company, department, job, room,
     * tags, phones, email, post, supervisor). Only the department rows differ from page to page.
     * Rows with empty values are hidden together with their dividers.
     */
    private void updateStaffInfoUI() {
        RceLog.i(TAG, "StaffDetail updateStaffInfoUI: " + (staffInfo == null ? null : staffInfo.getUserId()));
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        // Page count: the number of companies, or 1 for the fallback page when there are none.
        // This matches how updateCompanyDetail filled viewContainer.
        int size = 1;
        if (companyInfoList != null && companyInfoList.size() > 0) {
            size = companyInfoList.size();
        }
        // The pages may not exist yet when the company lookup has not returned; it refills them
        // itself once it does.
        if (viewContainer.isEmpty()) {
            return;
        }
        for (int i = 0; i < size; i++) {
            View companyInfoView = viewContainer.get(i);
            ListItemTextView liv_name = (ListItemTextView) companyInfoView.findViewById(R.id.liv_name);
            ListItemTextView liv_cellphone = (ListItemTextView) companyInfoView.findViewById(R.id.liv_cellphone);
            ListItemTextView liv_tel = (ListItemTextView) companyInfoView.findViewById(R.id.liv_tel);
            ListItemTextView liv_office_phone = (ListItemTextView) companyInfoView.findViewById(R.id.liv_office_phone);
            ListItemTextView liv_email = (ListItemTextView) companyInfoView.findViewById(R.id.liv_email);
            ListItemTextView liv_post = (ListItemTextView) companyInfoView.findViewById(R.id.liv_post);

            if (isOpenWaterMark) {
                liv_name.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                liv_cellphone.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                liv_tel.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                liv_email.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                liv_post.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }

            liv_name.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            liv_name.setDetail(name);

            // Department text exists only on pages built for a company; the fallback page has its
            // department section hidden.
            if (companyInfoList != null && companyInfoList.size() > 0) {
                updateDepartmentInfo(companyInfoList.get(i).getId(), companyInfoView, i);
            }
            updateStaffDetailItem(companyInfoView, R.id.liv_sex, R.id.view_divider_sex, staffInfo.getUserSex());
            updateStaffDetailItem(companyInfoView, R.id.liv_company, R.id.view_divider_company, staffInfo.getCompanyName());
            updateStaffDetailItem(companyInfoView, R.id.liv_department_name, R.id.view_divider_department_name, staffInfo.getOrg_name());
            updateStaffDetailItem(companyInfoView, R.id.liv_job_name, R.id.view_divider_job_name, staffInfo.getJobName());
            updateStaffDetailItem(companyInfoView, R.id.liv_position_name, R.id.view_divider_position_name, staffInfo.getPositionName());
            updateStaffDetailItem(companyInfoView, R.id.liv_room_num, R.id.view_divider_room_num, staffInfo.getRoomNum());
            updateStaffDetailItem(companyInfoView, R.id.liv_role_tag, R.id.view_divider_role_tag, staffInfo.getRoleTag());
            updateStaffDetailItem(companyInfoView, R.id.liv_business_tag, R.id.view_divider_business_tag, staffInfo.getBusinessTag());

            boolean hasMobile = !TextUtils.isEmpty(staffInfo.getMobile());
            liv_cellphone.setVisibility(hasMobile ? View.VISIBLE : View.GONE);
            companyInfoView.findViewById(R.id.view_divider_phone).setVisibility(hasMobile ? View.VISIBLE : View.GONE);
            // Mobile numbers are fully hidden when IAM.granted refuses for this person's executive
            // flag and friendship. Otherwise characters 3 to 6 are masked and the row becomes
            // tappable through initCellPhoneAction. Example: "12345678901" becomes "123****8901".
            if (hasMobile) {
                if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                    liv_cellphone.setDetail("***********");
                } else {
                    initCellPhoneAction(companyInfoView);
                    StringBuilder builder = new StringBuilder(staffInfo.getMobile());
                    builder.replace(3, 7, "****");
                    liv_cellphone.setDetail(builder.toString());
                }
            } else {
                companyInfoView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
            }
            // Office phone follows the same IAM gate. When access is granted, the full number is
            // shown and tapping it dials.
            if (!TextUtils.isEmpty(staffInfo.getOfficePhone())) {
                if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                    liv_office_phone.setDetail("********");
                } else {
                    liv_office_phone.setDetail(staffInfo.getOfficePhone());
                    liv_office_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial(staffInfo.getOfficePhone());
                        }
                    });
                }
            } else {
                companyInfoView.findViewById(R.id.view_divider_office_phone).setVisibility(View.GONE);
                liv_office_phone.setVisibility(View.GONE);
            }
            // Landline number follows the same IAM gate and dial-on-tap as the office phone.
            boolean hasTelephone = !TextUtils.isEmpty(staffInfo.getTel());
            liv_tel.setVisibility(hasTelephone ? View.VISIBLE : View.GONE);
            companyInfoView.findViewById(R.id.view_divider_tel).setVisibility(hasTelephone ? View.VISIBLE : View.GONE);
            if (hasTelephone) {
                if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                    liv_tel.setDetail("********");
                } else {
                    liv_tel.setDetail(staffInfo.getTel());
                    liv_tel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dial(staffInfo.getTel());
                        }
                    });
                }
            } else {
                companyInfoView.findViewById(R.id.view_divider_tel).setVisibility(View.GONE);
            }

            liv_email.setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
            companyInfoView.findViewById(R.id.view_divider_email).setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
            liv_email.setDetail(staffInfo.getEmail());
            // Tapping the email opens a mail app through ACTION_SENDTO with a mailto: URI.
            // Utils.checkIntent guards the launch, and a toast is shown when no app can handle it.
            if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                liv_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + staffInfo.getEmail()));
                            if (Utils.checkIntent(getActivity(), intent)) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                companyInfoView.findViewById(R.id.view_divider_email).setVisibility(View.GONE);
            }
            updateStaffDetailItem(companyInfoView, R.id.liv_post, R.id.view_divider_post, staffInfo.getDuty());

            // With the organization-structure feature turned off, the organizational rows are
            // hidden even if they hold data.
            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
                companyInfoView.findViewById(R.id.liv_enterprise_name).setVisibility(View.GONE);
                companyInfoView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
                companyInfoView.findViewById(R.id.liv_superior).setVisibility(View.GONE);
                companyInfoView.findViewById(R.id.liv_post).setVisibility(View.GONE);
            }
            // Passes the supervisor id together with this page's view, so the supervisor row is
            // filled on each page.
            updateManagerInfo(staffInfo.getSupervisorId(), viewContainer.get(i));
        }
    }

    /**
     * Shows or hides a row and its divider together, according to whether the value is empty, and
     * sets the value as the row's detail. An id of 0 skips that view.
     */
    private void updateStaffDetailItem(View view, int viewId, int dividerId, String itemInfo) {
        boolean hasItemInfo = !TextUtils.isEmpty(itemInfo);
        if (dividerId != 0) {
            view.findViewById(dividerId).setVisibility(hasItemInfo ? View.VISIBLE : View.GONE);
        }
        if (viewId != 0) {
            ListItemTextView view_item = (ListItemTextView) view.findViewById(viewId);
            view_item.setVisibility(hasItemInfo ? View.VISIBLE : View.GONE);
            view_item.setDetail(itemInfo);
            if (isOpenWaterMark) {
                view_item.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
        }
    }

    /**
     * Sets the title and text of each department row on one company page. Rows sit at even child
     * indices (0, 2, 4…) because initDepartmentView put a divider between them, so child i holds
     * membership i / 2. Example: with 3 memberships, children 0, 2 and 4 map to memberships 0, 1
     * and 2. The membership list is fetched again for this company, so it is expected to match the
     * one used when the rows were created.
     */
    private void updateDepartmentInfo(String companyId, View companyInfoView, int index) {
        CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(companyId);
        List<OrganizationMemberInfo> organizationMemberInfos = OrganizationTask.getInstance().getOrganizationInfoUnderCompany(staffInfo.getUserId(), companyInfo);
        if (organizationMemberInfos != null && organizationMemberInfos.size() > 0) {
            int departmentSize = organizationMemberInfos.size();
            LinearLayout layoutDepartmentInfo = (LinearLayout) companyInfoView.findViewById(R.id.layout_department_Info);
            for (int i = 0; i < departmentSize * 2; i = i + 2) {
                ListItemTextView itemTextView = (ListItemTextView) layoutDepartmentInfo.getChildAt(i);
                itemTextView.setTitle(getResources().getString(R.string.rce_department));
                OrganizationMemberInfo organizationMemberInfo = organizationMemberInfos.get(i / 2);
                List<OrganizationPathInfo> organizationPathInfos = organizationMemberInfo.getPath();
                if (organizationMemberInfos != null && organizationPathInfos != null && organizationPathInfos.size() > 0) {
                    String departName;
                    // The text depends on the path. A single node equal to this page's company
                    // shows that node's name. When the second node is a normal company, a two-node
                    // path shows the company name. Deeper paths show only the last node if that
                    // company is INDEPENDENT, or "Company - LastNode" otherwise. A second node
                    // that is not a company gives the last node's name. Any other single-node path
                    // gives an empty string.
                    if (organizationPathInfos.size() == 1 && organizationPathInfos.get(0).getId().equals(companyInfoList.get(index).getId())) {
                        departName = organizationPathInfos.get(organizationPathInfos.size() - 1).getName();
                    } else if (organizationPathInfos.size() > 1) {
                        if (organizationPathInfos.get(1).getType() == OrganizationType.NORMAL_COMPANY) {
                            if (organizationPathInfos.size() == 2) {
                                departName = organizationPathInfos.get(1).getName();
                            } else {
                                CompanyInfo companyInfoFromDb = CompanyTask.getInstance().getCompanyInfoFromDb(organizationMemberInfo.getPath().get(1).getId());
                                if (companyInfoFromDb != null && companyInfoFromDb.getCompanyType() == CompanyType.INDEPENDENT) {
                                    departName = organizationPathInfos.get(organizationMemberInfo.getPath().size() - 1).getName();
                                } else {
                                    departName = organizationPathInfos.get(1).getName() + " - " + organizationPathInfos.get(organizationMemberInfo.getPath().size() - 1).getName();
                                }
                            }
                        } else {
                            departName = organizationPathInfos.get(organizationPathInfos.size() - 1).getName();
                        }
                    } else {
                        departName = "";
                    }
                    itemTextView.setDetail(departName);
                } else {
                    // A membership with no path falls back to this page's company name.
                    if (companyInfoList.get(index) != null) {
                        itemTextView.setDetail(companyInfoList.get(index).getName());
                    }
                }
            }

        }

    }

    /**
     * Reacts only to friend updates about the displayed user. It hides the request UI and friend
     * button, then re-runs the friend-state logic, which refills the rows with the new friendship.
     * A visitor viewer also takes the mobile number from the friend record's tel field.
     */
    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        if (userId.equals(friendInfo.getId())) {
            if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
                staffInfo.setMobile(friendInfo.getTel());
            }
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
            updateUIWithFriendState();
        }
    }

    /**
     * Keeps the tab strip in sync with swipes. The selected page index is also the tab's node id,
     * so the same index is highlighted and scrolled into view.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            setSelectedTabCrumbView(position);
            tabCrumbView.scrollToChildByPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
