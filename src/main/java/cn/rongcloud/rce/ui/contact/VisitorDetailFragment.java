/*
 * Builds the profile page for visitor-type accounts on top of UserDetailBaseFragment. It adds a
 * rce_view_user_detail_info panel into the base layout's detailInfoLayout and hides it at first.
 * updateUIWithFriendState then decides which of the name, phone, chat button, moments area and
 * friend-request controls show. That choice depends on whether the viewer is a visitor or is
 * looking at themselves, on the friend relationship, on the target's user type and executive flag,
 * and on whether the page came from the friend-request list or search selection. updateFriendInfo
 * copies the phone from a matching FriendInfo and reruns that decision.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

public class VisitorDetailFragment extends UserDetailBaseFragment {

    private static final String TAG = "VisitorDetailFragment";

    private View detailView;

    public static VisitorDetailFragment newInstance(StaffInfo staffInfo) {
        Bundle args = new Bundle();
        VisitorDetailFragment fragment = new VisitorDetailFragment();
        args.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // detailInfoLayout and momentLayout are used right after this call, so the base
        // onCreateView must have created them by then.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and then added by hand to the base layout's detail container.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info, null);
        detailInfoLayout.addView(detailView);
        momentLayout.setVisibility(View.GONE);
        // The panel stays hidden until updateUIWithFriendState decides whether to show it.
        detailView.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void updateUIWithFriendState() {
        // These resets put the panel, divider and moments area back to the same starting state on
        // every call, because updateFriendInfo can run this method again.
        detailView.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        momentLayout.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        // Trace of the final option state: a visitor viewing a friend, any viewer viewing a
        // friend, or a non-visitor viewing a non-friend staff member keeps true; all
        // friend-request branches reset it to false; a visitor viewing themselves returns early
        // with false.
        boolean showFriendButton = true;
        boolean showOptionButton = false;
        // The outer branch depends on the viewer's own account type, not on the viewed user's
        // type.
        if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
            if (userId.equals(myStaffInfo.getUserId())) {
                showVisitorOwnUI(myStaffInfo);
                return;
            } else if (getFriendRelationship().isFriend()) {
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else {
                if (!hideFullName) {
                    showName.setText(staffInfo.getName());
                } else {
                    // Masks the last character, so a name such as "abcd" becomes "abc*".
                    String str = staffInfo.getName().substring(0, staffInfo.getName().length() - 1) + "*";
                    showName.setText(str);
                }
                llChatButton.setVisibility(View.GONE);
                momentLayout.setVisibility(View.GONE);

                if (!hideFullName) {
                    showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
                }
                setVisitorViewVisibility();
                // The friend button flag is true only when the status is INVITED; a null status
                // counts as not invited.
                showFriendButton = getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                initFriendRequestView(showFriendButton);
                // Reset after use so a pending-request page never shows the action bar option.
                showFriendButton = false;
            }
        } else {
            // The friend-request list case is checked before the friendship case, so it only
            // applies while the two are not yet friends.
            if (isFromFriendRequestList() && !getFriendRelationship().isFriend()) {
                showFriendButton = getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                initFriendRequestView(showFriendButton);
                updateFriendUI();
                showFriendButton = false;
            } else if (getFriendRelationship().isFriend()) {
                llChatButton.setVisibility(View.VISIBLE);
                updateVisitorUI();
            } else {
                if ((UserType.STAFF).equals(staffInfo.getUserType())) {
                    llChatButton.setVisibility(View.VISIBLE);
                    // A non-executive viewer gets no chat button for an executive staff member,
                    // but the name panel is still shown.
                    if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) {
                        llChatButton.setVisibility(View.GONE);
                    }
                    updateVisitorUI();
                } else {
                    showFriendButton = getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                    initFriendRequestView(showFriendButton);
                    momentLayout.setVisibility(View.GONE);

                    showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
                    setVisitorViewVisibility();
                    showFriendButton = false;
                }
            }
        }
        // Search selection hides chat and moments and leaves the option false, whatever the
        // earlier branches computed.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
        } else {
            showOptionButton = showFriendButton;
        }
        //初始化是否显示 显示隐藏按钮
        if (optionShowObserver != null) {
            optionShowObserver.showOption(showOptionButton);
        }
    }

    /**
     * Path for a visitor viewing their own profile: the option, friend and chat controls are
     * hidden, and only their name and, if present, their phone fill the panel.
     */
    private void showVisitorOwnUI(StaffInfo staffInfo) {
        if (optionShowObserver != null) {
            optionShowObserver.showOption(false);
        }

        llChatButton.setVisibility(View.GONE);
        btFriend.setVisibility(View.GONE);
        setVisitorViewVisibility();
        showName.setText(staffInfo.getName());
        ListItemTextView dAlias = (ListItemTextView) detailView.findViewById(R.id.liv_name);
        ListItemTextView dCellPhone = (ListItemTextView) detailView.findViewById(R.id.liv_cellphone);

        // The phone row and its divider are shown and wired through the base class's
        // initCellPhoneAction only when a mobile number exists; otherwise both are hidden.
        if (!TextUtils.isEmpty(staffInfo.getMobile())) {
            dCellPhone.setDetail(staffInfo.getMobile());
            initCellPhoneAction(detailView);
        } else {
            detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
            dCellPhone.setVisibility(View.GONE);
        }
        dAlias.setDetail(staffInfo.getName());
    }

    /**
     * Hides the enterprise rows and their dividers. It does not touch liv_name or
     * view_divider_phone, which callers set themselves afterwards.
     */
    private void setVisitorViewVisibility() {
        detailView.findViewById(R.id.liv_enterprise_name).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_cellphone).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.liv_superior).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_name).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_tel).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_email).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_depart).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_post).setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_superior).setVisibility(View.GONE);
    }

    /**
     * 显示姓名；仅非员工且有手机号时显示电话，其余企业信息隐藏
     */
    private void updateVisitorUI() {
        detailView.setVisibility(View.VISIBLE);
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        setVisitorViewVisibility();

        ListItemTextView dAlias = (ListItemTextView) detailView.findViewById(R.id.liv_name);
        dAlias.setVisibility(View.VISIBLE);
        dAlias.setDetail(staffInfo.getName());

        ListItemTextView dCellPhone = (ListItemTextView) detailView.findViewById(R.id.liv_cellphone);
        View divderCallPhone = detailView.findViewById(R.id.view_divider_phone);

        // The phone is shown only for non-staff targets with a non-empty mobile number; staff
        // targets always have the phone row and its divider hidden.
        if (UserType.STAFF != staffInfo.getUserType() && !TextUtils.isEmpty(staffInfo.getMobile())) {
            dCellPhone.setDetail(staffInfo.getMobile());
            initCellPhoneAction(detailView);
            dCellPhone.setVisibility(View.VISIBLE);
        } else {
            divderCallPhone.setVisibility(View.GONE);
            dCellPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Used for friend-request pages: only the header name is shown, and every detail row,
     * including the name and phone rows, is hidden.
     */
    private void updateFriendUI() {
        showName.setText(!TextUtils.isEmpty(alias) ? alias : name);
        setVisitorViewVisibility();

        ListItemTextView aliasView = (ListItemTextView) detailView.findViewById(R.id.liv_name);
        ListItemTextView cellPhoneView = (ListItemTextView) detailView.findViewById(R.id.liv_cellphone);
        View divider = detailView.findViewById(R.id.view_divider_phone);
        aliasView.setVisibility(View.GONE);
        cellPhoneView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        detailView.findViewById(R.id.view_divider_phone).setVisibility(View.GONE);
    }

    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        // FriendInfo for other users is ignored. A match stores its tel into staffInfo, so the
        // redraw that follows shows that phone, and the friend-request area and friend button are
        // hidden first.
        if (userId.equals(friendInfo.getId())) {
            staffInfo.setMobile(friendInfo.getTel());
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
            updateUIWithFriendState();
        }
    }

}
