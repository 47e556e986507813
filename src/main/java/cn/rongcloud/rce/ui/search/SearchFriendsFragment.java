/*
 * Looks up one user by the typed text through `FriendTask.searchFriendsWithMobile` and shows at
 * most one result card. `doSearch` only records the keyword and shows a highlighted prompt row.
 * The network lookup starts when the user taps that row, which calls `searchFriend`. A successful
 * result is stored in `friendInfo` and drawn by `initData`. `setName` then checks friendship
 * asynchronously to decide whether the name is shown in full or masked. Tapping the card opens
 * `UserDetailActivity` for the stored user.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.imkit.widget.AsyncImageView;

public class SearchFriendsFragment extends SearchFragment {
    private static final String TAG = "SearchFriendsFragment";
    /**
     * Card for the found user. Each new keyword and the clear button hide it, and `initData` shows
     * it again.
     */
    private View searchResult;
    private AsyncImageView imgHeader;
    private TextView tvName;
    private TextView tvTips;
    private LoadingDialog loadingDialog;
    /**
     * Latest successful lookup result. The card click and the stale check in `setName` both read
     * it.
     */
    private FriendInfo friendInfo;
    /**
     * Keyword from the last `doSearch` call. `searchFriend` does nothing while it is null or
     * empty.
     */
    private String searchText;
    private TextView tvSearch;
    private RelativeLayout rlSearch;
    private String searchPrompt;
    /**
     * Reused across `doSearch` calls and cleared each time, so the prompt never grows.
     */
    SpannableStringBuilder builder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rce_fragment_search_friends, null);

        searchResult = view.findViewById(R.id.rce_search_result);
        imgHeader = (AsyncImageView) view.findViewById(R.id.rce_search_header);
        tvName = (TextView) view.findViewById(R.id.rce_search_name);
        tvTips = (TextView) view.findViewById(R.id.rce_tip_search_no_result);
        // Passes the stored user's id, or null if no lookup has succeeded yet. Marks the user as
        // not opened from the friend list and asks for the full name to be hidden.
        searchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra(Const.USER_ID, friendInfo != null?friendInfo.getId():null);
                intent.putExtra(Const.FROM_FRIEND, false);
                intent.putExtra(Const.HIDE_FULL_NAME, true);
                startActivity(intent);
            }
        });
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        // The prompt row is the only trigger for the actual lookup.
        rlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFriend();
            }
        });
        tvSearch = ((TextView) view.findViewById(R.id.tv_search));
        // Read once here, and `doSearch` prepends it to every keyword.
        searchPrompt = getString(R.string.rce_tips_search_friend);

        return view;
    }

    @Override
    void doSearch(String keyword) {
        // Only stores the keyword and updates the prompt. No query runs until the prompt row is
        // tapped.
        searchText = keyword;
        if(builder == null){
            builder = new SpannableStringBuilder();
        }
        builder.clear();
        builder.append(searchPrompt);
        builder.append(keyword);
        final ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(47,122,240));
        // Colours only the keyword. For example, a 4-character prompt plus keyword "138" gives a
        // span from 4 to 7.
        builder.setSpan(span, searchPrompt.length(), searchPrompt.length() + keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvSearch.setText(builder);
        // Hides the old card and the no-result tip, so only the prompt row shows for the new
        // keyword.
        searchResult.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        rlSearch.setVisibility(View.VISIBLE);
    }

    private void searchFriend(){
        // Ignores rapid repeated taps so that one tap starts one lookup.
        if(Utils.isFastDoubleClick()){
            return;
        }
        if(TextUtils.isEmpty(searchText)){
            return;
        }
        // Closes the keyboard and keeps it hidden while the result is shown.
        Utils.closeKeyBoard(getActivity(),null);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // When offline, it shows a toast and returns before `rlSearch` is hidden, so the user can
        // tap the prompt again.
        if(!Utils.isNetWorkAvailable(getActivity())){
            Toast.makeText(getActivity(),R.string.rce_tips_net_work_error,Toast.LENGTH_SHORT).show();
            return;
        }
        rlSearch.setVisibility(View.GONE);
        // The dialog is created lazily once and then reused for later lookups.
        if(loadingDialog == null) {
            loadingDialog = LoadingDialog.create(getActivity());
        }
        loadingDialog.show();

        // Both callbacks run on the UI thread. The dialog is dismissed only while the activity is
        // still alive, so a closing screen does not dismiss a dialog that no longer has a window.
        FriendTask.getInstance().searchFriendsWithMobile(searchText, new SimpleResultCallback<FriendInfo>() {
            @Override
            public void onSuccessOnUiThread(FriendInfo body) {
                friendInfo = body;
                initData(friendInfo);
                if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode e) {
                RceLog.d(TAG, "search friend failed " + e);
                // A failure is shown as "no result" and leaves the stored `friendInfo` field
                // unchanged.
                initData(null);
                if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    void onClearButtonClick() {
        searchResult.setVisibility(View.GONE);
        tvTips.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);
    }

    private void initData(FriendInfo friendInfo) {
        // A null result shows the no-result tip instead of the card.
        if(friendInfo == null) {
            tvTips.setVisibility(View.VISIBLE);
            searchResult.setVisibility(View.GONE);
            return;
        }
        searchResult.setVisibility(View.VISIBLE);
        tvTips.setVisibility(View.GONE);
        String portraitUrl = friendInfo.getPortraitUrl();
        // With no portrait URL, the avatar is built from the id and name with
        // `rc_default_portrait`. Otherwise the URL is loaded with `rce_default_portrait` as the
        // fallback.
        if (TextUtils.isEmpty(portraitUrl)) {
            imgHeader.setAvatar(friendInfo.getId(), friendInfo.getName(), R.drawable.rc_default_portrait);
        } else {
            imgHeader.setAvatar(portraitUrl, R.drawable.rce_default_portrait);
        }

        setName(friendInfo);
    }

    /**
     * The displayed name depends on an async friendship check. The name stays cleared until the
     * callback arrives, and a failure is treated as not being friends.
     */
    private void setName(final FriendInfo friendInfo) {
        tvName.setText("");
        FriendTask.getInstance().isFriend(friendInfo.getId(), new SimpleResultCallback<Boolean>() {
            @Override
            public void onFailOnUiThread(RceErrorCode e) {
                // A failed check is handled by the success path with false, meaning the user is
                // treated as not a friend.
                onSuccessOnUiThread(false);
            }

            @Override
            public void onSuccessOnUiThread(Boolean result) {
                // Drops a late answer for an older user once a newer lookup has replaced
                // `friendInfo`.
                if (friendInfo != SearchFriendsFragment.this.friendInfo) {
                    return;
                }
                // Reads the current user's type from the cache.
                UserType userType = CacheTask.getInstance().getMyStaffInfo().getUserType();
                String name = friendInfo.getName();
                // Masks only the last character. For example, "Alice" becomes "Alic*". An empty
                // name is left as is.
                String replaceName = TextUtils.isEmpty(name) ? name : name.substring(0, name.length() - 1) + "*";

                // 游客与员工不是好友时，看不到员工真名
                if (!result && UserType.VISITOR.equals(userType) && UserType.STAFF.equals(friendInfo.getUserType())) {
                    // For example, a visitor who is not friends with a staff member sees "Alic*".
                    // Every other combination of the three conditions shows the full name.
                    tvName.setText(replaceName);
                } else {
                    tvName.setText(friendInfo.getName());
                }
            }
        });
    }
}
