/*
 * Lists the friend requests sent to this user. onCreate sets up an inline adapter over the
 * requests list and clears the unread count. Each onResume fetches the requests again, replaces
 * the list and fills in missing names. A row shows the request message, or a fixed text once the
 * request was accepted or timed out, and a tap opens UserDetailActivity. The adapter, the click
 * listener and the async callbacks all read or change the same list and request objects, and each
 * change is followed by notifyDataSetChanged.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests sent to me (the new-friends row of MyFriendsListActivity). Opening the list
 * marks the requests read; a row opens the requester's profile from the request list, where the
 * request is accepted. The list is read again each time the screen comes back.
 */
public class NewFriendsListActivity extends BaseActivity {

    /**
     * Changed only in place, so the adapter always reads this same list object.
     */
    private final List<FriendRequestInfo> requests = new ArrayList<>();
    private BaseAdapter adapter;
    private TextView emptyTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_new_friends);
        emptyTextView = (TextView) findViewById(R.id.tv_no_new_friends);
        ListView listView = (ListView) findViewById(R.id.list_new_friends);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return requests.size();
            }

            @Override
            public Object getItem(int position) {
                return requests.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id, since the rows have no stable ids.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one and inflates a new one only
                // otherwise.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.rce_image_list_item, parent, false);
                }
                FriendRequestInfo info = requests.get(position);
                ((AsyncImageView) convertView.findViewById(R.id.rce_portrait)).setAvatar(info.getUid(), info.getName(), R.drawable.rce_default_portrait);
                ((TextView) convertView.findViewById(R.id.rce_title)).setText(info.getName());
                // Example: a pending request shows the requester's own message, while an accepted
                // request shows the agreed text and a timed-out request shows the timeout text
                // instead.
                String detail = info.getContent();
                if (FriendStatus.ACCEPT.equals(info.getState())) {
                    detail = getString(R.string.rce_friends_request_agreed);
                } else if (FriendStatus.TIME_OUT.equals(info.getState())) {
                    detail = getString(R.string.rce_friends_request_timeout);
                }
                ((TextView) convertView.findViewById(R.id.rce_detail)).setText(detail);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewFriendsListActivity.this, UserDetailActivity.class);
                // The user id comes from the requests list at the tapped position, and FROM_FRIEND
                // marks the profile as opened from this list.
                intent.putExtra(Const.USER_ID, requests.get(position).getUid());
                intent.putExtra(Const.FROM_FRIEND, true);
                startActivity(intent);
            }
        });
        // Called with a null callback, so the unread count is cleared without waiting for or
        // handling a result.
        FriendTask.getInstance().clearFriendRequestUnreadCount(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a request accepted on the profile screen shows its new state
        // when the user comes back.
        FriendTask.getInstance().getFriendRequestList(new SimpleResultCallback<List<FriendRequestInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FriendRequestInfo> result) {
                // Clearing and then adding replaces the whole list with the fetched content and
                // order, dropping any entry that is no longer returned.
                requests.clear();
                requests.addAll(result);
                for (final FriendRequestInfo request : result) {
                    // The name comes from the requester's staff record, which isn't stored yet
                    // when he shares no list with me: it is fetched.
                    if (TextUtils.isEmpty(request.getName())) {
                        UserTask.getInstance().getStaffInfo(request.getUid(), new SimpleResultCallback<StaffInfo>() {
                            @Override
                            public void onSuccessOnUiThread(StaffInfo staff) {
                                // Writes into the same request object the list holds, so the
                                // refresh redraws that row with the fetched name and portrait.
                                // These callbacks can arrive in any order, after the list itself
                                // has been shown.
                                request.setName(staff.getName());
                                request.setPortraitUrl(staff.getPortraitUrl());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty text shows only when the fetch returned no requests at all.
                emptyTextView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.rce_new_friends);
        actionBar.setOptionVisible(View.INVISIBLE);
    }
}
