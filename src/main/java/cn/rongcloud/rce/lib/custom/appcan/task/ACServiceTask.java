/*
 * Asynchronous client for the AppCan IM group REST endpoints under IM_PATH. Each public method
 * builds a map body, nearly always starting with the cached current user ID. It posts that body
 * through the dispatcher's AcImHttpClientHelper to one endpoint, then passes the parsed result or
 * RceErrorCode to the caller's callback. A null callback silently drops the outcome. onInit
 * installs the common HTTP headers handler on that same helper, so requests sent before init go
 * out without it.
 */
package cn.rongcloud.rce.lib.custom.appcan.task;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskDispatcher;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImContentCreateGroupResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImContentListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImFavContactVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupDetailVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.AcImGroupVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcImHttpClientHelper;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpCommonHeadersHandler;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Business Task
 */
public class ACServiceTask extends ITask {
	//@formatter:off
	private static final String IM_PATH                             = "/emm/support/im/v1";

	/**
	 * Endpoint paths are formed by appending to IM_PATH. Each constant below is used by exactly
	 * one method.
	 */
	private static final String IM_HTTP_INVITE_TO_GROUP             = IM_PATH + "/member/invite";
	private static final String IM_HTTP_CREATE_GROUP                = IM_PATH + "/group/save";
	private static final String IM_HTTP_FAVORITE_USER_LIST          = IM_PATH + "/user/star/getList";
	private static final String IM_HTTP_FAV_GROUP_LIST              = IM_PATH + "/group/favorites/getList";
	private static final String IM_HTTP_GROUP_SEARCH_LIST           = IM_PATH + "/group/owner/search";
	private static final String GROUP_QRCODE_GET                    = IM_PATH + "/group/qrcode/get";
	private static final String GROUP_QRCODE_CHECK                  = IM_PATH + "/group/qrcode/check";
	/**
	 * Despite its name, this constant points at the member admin path. transferGroupManager posts
	 * to it.
	 */
	private static final String GROUP_TRANSFER_OWNER                = IM_PATH + "/member/admin";

	private static class SingleTonHolder {
		private static ACServiceTask sIns = new ACServiceTask();
	}
	//@formatter:off
	
	public static ACServiceTask getInstance(){
		return SingleTonHolder.sIns;
	}

	@Override
	protected void onInit(Context context, EABConfig eabConfig, TaskDispatcher dispatcher) {
		super.onInit(context, eabConfig, dispatcher);
		
		// Takes the application context from the passed context before building the headers
		// handler, so the handler is not tied to one screen's context.
		taskDispatcher.getAcImHttpClientHelper().setCommonHeadersHandler(
				HttpCommonHeadersHandler.getInstance(context.getApplicationContext(), eabConfig));
	}

	/**
	 * Create group chat
	 * @param groupName Group name
	 * @param groupDesc (Optional) Group description
	 * @param userIds (Optional) List of users invited after group chat creation
	 */
	public void createGroup(/* required */String groupName, /* optional */String groupDesc, /* optional */ List<String> userIds, final Callback<AcImContentCreateGroupResultVO> callback) {
		// Taken from the cache at call time. If no user is cached, a null value goes into the
		// HashMap under "userId".
		String userId = CacheTask.getInstance().getUserId();

		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		body.put("groupName", groupName);
		// Both group type fields are fixed strings sent on every create, and the caller cannot
		// change them.
		body.put("groupType", "0");
		body.put("groupOriginType", "1");
		// A null or empty description leaves the key out instead of sending a blank value.
		if (!TextUtils.isEmpty(groupDesc)) {
			body.put("groupDesc", groupDesc);
		}
		// A null list leaves "memberIds" out, but an empty list is still sent.
		if (userIds != null) {
			body.put("memberIds", userIds);
		}

		taskDispatcher.getAcImHttpClientHelper().post(IM_HTTP_CREATE_GROUP, body, new AcImHttpClientHelper.Callback<AcImContentCreateGroupResultVO>() {
			@Override
			public void onSuccess(AcImContentCreateGroupResultVO o) {
				// Both branches forward o unchanged, so the callback receives null whenever the
				// reply parses to null.
				if (o != null) {
					if (callback != null) callback.onSuccess(o);
				} else {
					if (callback != null) callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});
	}

	/**
	 * Invite users in the group chat
	 * @param groupId Group chat ID
	 * @param userIds List of invited users
	 */
	public void inviteToChatGroup(/* required */String groupId, /* required */ JSONArray userIds, Callback<String> callback) {
		String userId = CacheTask.getInstance().getUserId();
		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		// The server reads the group's id under "groupName".
		body.put("groupName", groupId);
		// The JSONArray is placed in the body as is, while createGroup sends a List under a
		// different key.
		if (userIds != null) {
			body.put("userIds", userIds);
		}

		taskDispatcher.getAcImHttpClientHelper().post(IM_HTTP_INVITE_TO_GROUP, body, new AcImHttpClientHelper.Callback<String>() {
			@Override
			public void onSuccess(String o) {
				if (o != null) {
					if (callback != null) callback.onSuccess(o);
				} else {
					if (callback != null) callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});
	}

	/**
	 * Get favorite group chat list
	 * @param pageNum    Page number
	 * @param pageSize   Individual page size
	 */
	public void getFavGroups(final String pageNum, final String pageSize, /*required*/final Callback<AcImContentListVO<AcImGroupVO>> callback) {
		String userId = CacheTask.getInstance().getUserId();
		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		// String concatenation turns a null pageNum into the literal text "null". For example,
		// pageNum=null and pageSize="20" sends "null" and "20" rather than leaving the key out.
		body.put("pageNum", "" + pageNum);
		body.put("pageSize", "" + pageSize);

		taskDispatcher.getAcImHttpClientHelper().post(IM_HTTP_FAV_GROUP_LIST, body, new AcImHttpClientHelper.Callback<AcImContentListVO<AcImGroupVO>>() {

			@Override
			public void onSuccess(AcImContentListVO<AcImGroupVO> acImContentListVO) {
				if (acImContentListVO != null) {
					if (callback != null) callback.onSuccess(acImContentListVO);
				} else {
					if (callback != null) callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});
	}

	/**
	 * Get favorite contact list
	 * @param pageNum    Page number
	 * @param pageSize   Individual page size
	 */
	public void getFavContacts(final String pageNum, final String pageSize, /*required*/final Callback<AcImContentListVO<AcImFavContactVO>> callback) {
		String userId = CacheTask.getInstance().getUserId();
		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		// Same conversion as getFavGroups: a null page value is sent as the text "null".
		body.put("pageNum", "" + pageNum);
		body.put("pageSize", "" + pageSize);
		
		taskDispatcher.getAcImHttpClientHelper().post(IM_HTTP_FAVORITE_USER_LIST, body, new AcImHttpClientHelper.Callback<AcImContentListVO<AcImFavContactVO>>() {

			@Override
			public void onSuccess(AcImContentListVO<AcImFavContactVO> acImContentListVO) {
				if (acImContentListVO != null) {
					if (callback != null) callback.onSuccess(acImContentListVO);
				} else {
					if (callback != null) callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});	
	}

	/**
	 * Get the content of QR Code
	 * @param groupId    Group chat ID
	 */
	public void getGroupQRCodeContent (/*required*/final String groupId, final SimpleResultCallback<String> callback) {
		Map<String, Object> body = new HashMap<>();
		body.put("userId", CacheTask.getInstance().getUserId());
		body.put("groupId", groupId);

		// Uses the helper's ResultCallback variant, whose onFail also receives a JsonObject. That
		// JSON is ignored here, and only the error code is passed on.
		taskDispatcher.getAcImHttpClientHelper().post(GROUP_QRCODE_GET, body, new AcImHttpClientHelper.ResultCallback<JsonObject>() {

			@Override
			public void onSuccess(JsonObject jsonObject) {
				// The whole JSON reply is turned back into text with toString and returned as a
				// String, which the caller must parse itself.
				if (callback != null) callback.onSuccess(jsonObject.toString());
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode, JsonObject jsonObject) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});
	}

	/**
	 * Check a scanned group QR code: the server answers the group, the scanner among its members
	 * @param groupId    Group chat ID the code names
	 */
	public void checkGroupQRCode(/*required*/final String groupId, final Callback<AcImGroupVO> callback) {
		Map<String, Object> body = new HashMap<>();
		body.put("userId", CacheTask.getInstance().getUserId());
		body.put("groupId", groupId);

		taskDispatcher.getAcImHttpClientHelper().post(GROUP_QRCODE_CHECK, body, new AcImHttpClientHelper.Callback<AcImGroupVO>() {

			@Override
			public void onSuccess(AcImGroupVO group) {
				// The group is forwarded as received, including a null value.
				if (callback != null) callback.onSuccess(group);
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});
	}

	/**
	 * Search the group chats owned by the current user
	 * @param groupName  Search keyword
	 * @param pageNum    Page number
	 * @param pageSize   Individual page size
	 */
	public void searchGroupList(/*required*/ final String groupName, final String pageNum, final String pageSize, /*required*/final Callback<AcImContentListVO<AcImGroupDetailVO>> callback) {
		String userId = CacheTask.getInstance().getUserId();
		Map<String, Object> body = new HashMap<>();
		body.put("userId", userId);
		// A null keyword is sent as the text "null", not omitted. pageNum and pageSize get the
		// same treatment.
		body.put("keyword", "" + groupName);
		body.put("pageNum", "" + pageNum);
		body.put("pageSize", "" + pageSize);

		taskDispatcher.getAcImHttpClientHelper().post(IM_HTTP_GROUP_SEARCH_LIST, body, new AcImHttpClientHelper.Callback<AcImContentListVO<AcImGroupDetailVO>>() {

			@Override
			public void onSuccess(AcImContentListVO<AcImGroupDetailVO> acImContentListVO) {
				if (acImContentListVO != null) {
					if (callback != null) callback.onSuccess(acImContentListVO);
				} else {
					if (callback != null) callback.onSuccess(null);
				}
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});

	}

	/**
	 * Group Chat Administrator transfer to a group member
	 * @param groupId    group chat
	 * @param userId     Group members
	 */
	public void transferGroupManager (/*required*/final String groupId, /*required*/final String userId, final BooleanResultCallback callback) {
		Map<String, Object> body = new HashMap<>();
		body.put("userId", CacheTask.getInstance().getUserId());
		body.put("groupId", groupId);
		// The single target user is wrapped in a one-element list under "memberIds", the same key
		// createGroup uses for its member list.
		List<String> userIDs = new ArrayList<>();
		userIDs.add(userId);
		body.put("memberIds", userIDs);
		taskDispatcher.getAcImHttpClientHelper().post(GROUP_TRANSFER_OWNER, body, new AcImHttpClientHelper.Callback<GsonBaseInfo>() {

			@Override
			public void onSuccess(GsonBaseInfo gsonBaseInfo) {
				// The reply content is not inspected: any success from the helper is reported as
				// true.
				if (callback != null) callback.onSuccess(true);
			}

			@Override
			public void onFail(RceErrorCode rceErrorCode) {
				if (callback != null) callback.onFail(rceErrorCode);
			}
		});
	}
}
