/*
 * Shows the detail screen of a one-to-one chat: the peer's name and avatar, an add-member button
 * that turns the chat into a group, message search and the picture gallery. onCreate shows the
 * name from the launching intent, then sets the avatar and hides rows when the staff lookup
 * returns. EventBus events keep the name and avatar current or close the screen. Adding members is
 * a chain: the picker returns ids to onActivityResult, addMember checks them, a default group name
 * is built from staff names, the group is created, its chat is opened and this screen finishes
 * with RESULT_OK.
 */
package cn.rongcloud.rce.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.group.SelectConfig;
import cn.rongcloud.rce.ui.group.SetGroupInfoActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatDetailActivity extends ChatDetailActivity {

	/**
	 * Limit on the default group name built in generateDefaultGroupName; a single staff name
	 * longer than this is skipped rather than cut.
	 */
	private static final int GROUP_NAME_MAX_CHARACTER_COUNT = 16;

	private ListItemTextView addMemberItem;
	private View addMemberItemDivider;
	private TextView tvDetail;
	private String userName;
	/**
	 * Set only by the staff update event and then passed to search, so it is null until such an
	 * event arrives.
	 */
	private String portraitUri;
	/**
	 * Staff name from the first lookup, shown again when an alias event carries an empty alias;
	 * null until that lookup succeeds.
	 */
	private String originalName;
	private StaffInfo staffInfo;

	AsyncImageView portraitImageView;
	TextView userNameTextView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rce_activity_private_chat_detail);
		Intent intent = getIntent();

		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		userName = intent.getStringExtra(Const.NAME);
		userNameTextView.setText(userName);

		portraitImageView = (AsyncImageView) findViewById(R.id.userPortrait);
		addMemberItem = (ListItemTextView) findViewById(R.id.liv_add_member);
		addMemberItemDivider = findViewById(R.id.divider_add_member);
		tvDetail = (TextView) findViewById(R.id.tv_detail);

		// Visitor accounts lose the add-member row before any lookup runs.
		if (UserType.VISITOR.equals(CacheTask.getInstance().getMyStaffInfo().getUserType())) {
			addMemberItem.setVisibility(View.GONE);
		}
		// Asynchronous, so until it returns the screen shows only the intent's name; a null staff
		// leaves everything as it is.
		UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
			@Override
			public void onSuccessOnUiThread(StaffInfo staff) {
				if (staff != null) {
					staffInfo = staff;
					originalName = staffInfo.getName();
					portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
					// When IAM.granted returns false for the peer's id and executive flag, both
					// the add-member row and its divider are hidden.
					if (!IAM.granted(staffInfo.getUserId(), staffInfo.isExecutive())) {
						addMemberItem.setVisibility(View.GONE);
						addMemberItemDivider.setVisibility(View.GONE);
					}
					// The file transfer robot gets no add-member row and shows the extra detail
					// text instead.
					if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
						addMemberItem.setVisibility(View.GONE);
						addMemberItemDivider.setVisibility(View.GONE);
						tvDetail.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		initCommonView();

		portraitImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the file transfer robot's avatar open nothing.
				if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
					return;
				}
				Intent intent = new Intent(PrivateChatDetailActivity.this, UserDetailActivity.class);
				intent.putExtra(Const.USER_ID, targetId);
				// Request code 43 has no case in onActivityResult, so its result falls through to
				// the superclass.
				startActivityForResult(intent, IntentRequestCode.VIEW_USER_DETAIL);
			}
		});

		addMemberItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrivateChatDetailActivity.this, PrivateChatAddMemberActivity.class);
				ArrayList<String> alreadyInGroupList = new ArrayList<>();
				// The peer is marked uncheckable in the picker; the chosen ids return under
				// request code 22.
				alreadyInGroupList.add(targetId);
				SelectConfig selectConfig = new SelectConfig();
				selectConfig.addUnCheckableList(alreadyInGroupList);
				intent.putExtra("selectConfig", selectConfig);
				startActivityForResult(intent, IntentRequestCode.CHAT_PRIVATE_TO_GROUP);
			}
		});

		findViewById(R.id.itv_msg_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PrivateChatDetailActivity.this, SearchActivity.class);
				intent.putExtra("type", SearchActivity.TYPE_MESSAGE_SEARCH);
				intent.putExtra("user_show_name", userName);
				intent.putExtra("user_portrait", portraitUri);
				intent.putExtra("conversation_type", conversationType.getValue());
				intent.putExtra("conversation_id", targetId);
				startActivity(intent);
			}
		});

		findViewById(R.id.itv_msg_images).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
				// Stops when requestPermissions returns false, so the gallery opens only on a tap
				// where it returns true.
				if (!PermissionCheckUtil.requestPermissions(PrivateChatDetailActivity.this, permissions)) {
					return;
				}
				Intent intent = new Intent(PrivateChatDetailActivity.this, ConversationPicturesPreviewActivity.class);
				intent.putExtra("target_id", targetId);
				intent.putExtra("conversation_type", conversationType.getValue());
				startActivity(intent);
			}
		});

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(Event.BackToConversationListEvent event) {
		finish();
	}

	public void onEventMainThread(Event.AliasChangedEvent aliasChangedEvent) {
		String newName = aliasChangedEvent.getAlias();
		// A non-empty alias replaces userName, which search also uses; an empty one shows
		// originalName.
		if (!TextUtils.isEmpty(newName)) {
			userName = newName;
			userNameTextView.setText(userName);
		} else {
			userNameTextView.setText(originalName);
		}
	}

	public void onEventMainThread(Event.StaffInfoUpdateEvent updateEvent) {
		if (targetId.equals(updateEvent.getStaffInfo().getUserId())) {
			staffInfo = updateEvent.getStaffInfo();
			// An alias takes precedence over the staff name.
			userName = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
			portraitUri = staffInfo.getPortraitUrl();
			userNameTextView.setText(userName);
			if (portraitUri != null) {
				portraitImageView.setAvatar(Uri.parse(portraitUri));
			}
		}
	}

	@Override
	public void onEventMainThread(Event.BackToAppCanActivityEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result, whatever its request code, goes to the superclass
		// untouched.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case IntentRequestCode.CHAT_PRIVATE_TO_GROUP:
				final ArrayList<String> currentCheckedList = data.getStringArrayListExtra("selectedContacts");
				addMember(currentCheckedList);
				break;
			// Result of SetGroupInfoActivity started by privateToGroupUI; the screen finishes even
			// when no group id came back.
			case IntentRequestCode.CHAT_GROUP_CREATE:
				String groupId = data.getStringExtra(Const.TARGET_ID);
				String groupName = data.getStringExtra(Const.NAME);
				if (groupId != null) {
					IMTask.IMKitApi.startGroupChat(this, groupId, groupName);
				}
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void addMember(ArrayList<String> currentGroupMemberList) {
		// A null or empty selection does nothing, so no dialog or group creation starts.
		if (currentGroupMemberList == null || !(currentGroupMemberList.size() >= 1)) return;
		privateToGroupDirectly(currentGroupMemberList);
	}

	private void privateToGroupUI(ArrayList<String> currentGroupMemberList) {
		Intent intent = new Intent(PrivateChatDetailActivity.this, SetGroupInfoActivity.class);
		intent.putStringArrayListExtra("groupMembers", currentGroupMemberList);
		startActivityForResult(intent, IntentRequestCode.CHAT_GROUP_CREATE);
	}

	/**
	 * Shows a loading dialog, builds a name from the selected staff, then creates the group with
	 * those ids; on success the new group chat opens and this screen finishes.
	 */
	private void privateToGroupDirectly(final ArrayList<String> currentGroupMemberList) {
		final LoadingDialog dialog = LoadingDialog.create(PrivateChatDetailActivity.this);
		dialog.show();
		generateDefaultGroupName(currentGroupMemberList, new SimpleResultCallback<String>() {
			@Override
			public void onSuccessOnUiThread(final String name) {
				GroupTask.getInstance().createGroup(name, "", currentGroupMemberList, new SimpleResultCallback<String>() {
					@Override
					public void onSuccessOnUiThread(String targetId) {
						RceLog.d(TAG, "createGroup : " + targetId);
						if (targetId != null) {
							IMTask.IMKitApi.startGroupChat(PrivateChatDetailActivity.this, targetId, name);
						}
						// RESULT_OK tells the caller the private chat was turned into a group.
						setResult(Activity.RESULT_OK);
						finish();
						dialog.dismiss();
					}

					@Override
					public void onFailOnUiThread(RceErrorCode errorCode) {
						RceLog.e(TAG, "createGroup : " + errorCode);
						Toast.makeText(PrivateChatDetailActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
			}

			@Override
			public void onFailOnUiThread(RceErrorCode errorCode) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Joins staff names with "、" up to GROUP_NAME_MAX_CHARACTER_COUNT. Example with names of 5, 3
	 * and 11 characters: 0+5 fits, builder becomes 6 long; 6+3 fits, builder becomes 10; 10+11 is
	 * 21, over 16, so the loop stops, and removing the trailing separator leaves 9 characters.
	 */
	private void generateDefaultGroupName(ArrayList<String> staffIds, final SimpleResultCallback<String> callback) {
		UserTask.getInstance().getStaffInfoList(staffIds, new SimpleResultCallback<List<StaffInfo>>() {
			@Override
			public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
				// With no staff found a toast appears and callback fails without a name.
				if (staffInfoList.size() == 0) {
					Toast.makeText(getApplicationContext(), R.string.rce_normal_waiting, Toast.LENGTH_SHORT).show();
					if (callback != null) {
						callback.onFail(null);
					}
					return;
				}
				StringBuilder builder = new StringBuilder();
				for (StaffInfo info : staffInfoList) {
					if (!TextUtils.isEmpty(info.getName()) && info.getName().length() <= GROUP_NAME_MAX_CHARACTER_COUNT) {
						// The check ignores the separator, so the builder can reach 17 (10 + 6 +
						// 1); the stop below and the trailing-separator removal bring the result
						// back to 16.
						if (builder.length() + info.getName().length() > GROUP_NAME_MAX_CHARACTER_COUNT) {
							break;
						}
						builder.append(info.getName());
						builder.append("、");
						if (builder.length() >= GROUP_NAME_MAX_CHARACTER_COUNT) {
							break;
						}
					}
				}
				// Drops the separator only when it is the last character.
				int i = (builder.lastIndexOf("、"));
				if (i != -1 && i == builder.length() - 1) {
					builder.deleteCharAt(i);
				}
				String name = builder.toString();
				if (callback != null) {
					callback.onSuccess(name);
				}
			}

			@Override
			public void onFailOnUiThread(RceErrorCode errorCode) {
				RceLog.e(TAG, "getStaffInfoList : " + errorCode);
				Toast.makeText(PrivateChatDetailActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT).show();
				if (callback != null) {
					callback.onFail(errorCode);
				}
			}
		});
	}
}
