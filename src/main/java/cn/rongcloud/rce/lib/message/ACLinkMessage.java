/*
 * Carries a link-style chat message between JSON bytes, object fields and Android Parcels. The
 * byte constructor decodes UTF-8 JSON into flat strings. It keeps clientAction and its actionData
 * as serialized JSON text and also lifts actionType, serviceId and params out of them. encode
 * turns the fields back into JSON and expands [/uHEX] tokens in content along the way.
 * writeToParcel and the Parcel constructor move the same fourteen strings in the same order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.util.Log;

import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MESSAGE_TAG repeats this tag literal, so the two change together.
 */
@MessageTag(value = "AC:LinkMsg", flag = MessageTag.ISCOUNTED)
public class ACLinkMessage extends MessageContent {
	private static final String TAG = "ACLinkMessage";
	public static final String MESSAGE_TAG = "AC:LinkMsg";

	/**
	 * Holds the whole decoded JSON text for getMessageStr and toString; encode does not read it.
	 */
	private String messageStr;
	private String title;
	private String content;
	private String tid;
	private String typeCode;
	private String typeName;
	private String url;
	private String state;
	private String stateDesc;
	private String clientAction;
	private String actionType;
	private String actionData;
	private String serviceId;
	private String params;

	public ACLinkMessage(byte[] data) {
		super(data);
		try {
			messageStr = new String(data, "UTF-8");

			// Keys read through optString become empty strings when missing. Fields filled only
			// from clientAction stay null when the payload has no clientAction key.
			JSONObject obj = new JSONObject(messageStr);
			this.title = obj.optString("title");
			this.content = obj.optString("content");
			this.tid = obj.optString("tid");
			this.typeCode = obj.optString("typeCode");
			this.typeName = obj.optString("typeName");
			this.url = obj.optString("url");
			this.state = obj.optString("state");
			this.stateDesc = obj.optString("stateDesc");

			// clientAction is kept as re-serialized JSON text so encode can rebuild the nested
			// object. Any failure in this block, such as actionData not being an object, lands in
			// the Exception handler and leaves the later fields null.
			if (obj.has("clientAction")) {
				JSONObject clientActionJsonObj = obj.optJSONObject
						("clientAction");
				this.clientAction = clientActionJsonObj.toString();
				this.actionType = clientActionJsonObj.optString("actionType");
				if (clientActionJsonObj.has("actionData")) {
					JSONObject actionDataJsonObj = clientActionJsonObj
							.getJSONObject("actionData");
					this.actionData = actionDataJsonObj.toString();
					this.serviceId = actionDataJsonObj.optString("serviceId");
					this.params = actionDataJsonObj.optString("params");
				}
			}
		} catch (UnsupportedEncodingException e) {

		} catch (Exception e) {
			Log.w(TAG, "constructor",e);
		}

		// Logs the parsed result at debug level through RceLog, so it is silent once debugging is
		// switched off.
		RceLog.d(TAG, toString());

	}

	public String getMessageStr() {
		return messageStr;
	}

	public String getTitle() {
		return title;
	}

	public String getClientAction() {
		return clientAction;
	}

	public String getActionData() {
		return actionData;
	}

	
	public String getContent() {
		return content;
	}

	public String getTid() {
		return tid;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	public String getActionType() {
		return actionType;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getParams() {
		return params;
	}

	/**
	 * Writes the JSON back under the same keys the constructor reads, plus actionType, actionData,
	 * serviceId and params copied flat at the top level. In org.json a put with a null value
	 * removes the key, so fields that were never set are left out.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();

		try {

			jsonObj.put("title", this.getTitle());
			jsonObj.put("content", getEmotion(this.getContent()));
			jsonObj.put("tid", this.getTid());
			jsonObj.put("typeCode", this.getTypeCode());
			jsonObj.put("typeName",this.getTypeName());
			jsonObj.put("url", this.getUrl());
			jsonObj.put("state", this.getState());
			jsonObj.put("stateDesc", this.getStateDesc());
			// clientAction goes back as the nested object (holding actionType and actionData) that
			// the constructor reads.
			jsonObj.put("clientAction", clientAction == null ? null : new JSONObject(clientAction));
			jsonObj.put("actionType", this.getActionType());
			// actionData goes out as its JSON text string, not as a nested object like
			// clientAction above.
			jsonObj.put("actionData", this.getActionData());
			jsonObj.put("serviceId", this.getServiceId());
			jsonObj.put("params", this.getParams());

		} catch (JSONException e) {
			Log.e("ACLinkMessage", "JSONException " + e.getMessage());
		}

		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("ACLinkMessage", "UnsupportedEncodingException ", e);
		}

		// Reached only when UTF-8 is reported unsupported; callers then get null.
		return null;
	}

	/**
	 * Replaces each [/uHEX] token with the character for that code point. For example,
	 * "hi[/u1F600]" becomes "hi" followed by the two-char surrogate pair for U+1F600. A hex run
	 * too large for an int, or a value past the last code point, throws IllegalArgumentException,
	 * and the token is then kept as written.
	 */
	private String getEmotion(String data){
		if (data == null) {
			return null;
		}
		Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");  
        Matcher matcher = pattern.matcher(data);  
        StringBuffer sb = new StringBuffer();  
        while(matcher.find()){  
            String replacement;
            try {
                replacement = String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16)));
            } catch (IllegalArgumentException e) {
                replacement = matcher.group();
            }
            // quoteReplacement stops a decoded $ or backslash from being read as a group reference
            // by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));  
        }  
        matcher.appendTail(sb);
        return sb.toString();  
		
	}
	
	
	
	
	   
	/**
	 * This write order is the contract with the Parcel constructor below; a new field must go at
	 * the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageStr);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(tid);
		dest.writeString(typeCode);
		dest.writeString(typeName);
		dest.writeString(url);
		dest.writeString(state);
		dest.writeString(stateDesc);
		dest.writeString(clientAction);
		dest.writeString(actionType);
		dest.writeString(actionData);
		dest.writeString(serviceId);
		dest.writeString(params);

	}

	   
	protected ACLinkMessage(Parcel in) {
		messageStr = in.readString();
		title = in.readString();
		content = in.readString();
		tid = in.readString();
		typeCode = in.readString();
		typeName = in.readString();
		url = in.readString();
		state = in.readString();
		stateDesc = in.readString();
		clientAction = in.readString();
		actionType = in.readString();
		actionData = in.readString();
		serviceId = in.readString();
		params = in.readString();

	}

	   
	public static final Creator<ACLinkMessage> CREATOR = new Creator<ACLinkMessage>() {
		   
		@Override
		public ACLinkMessage createFromParcel(Parcel source) {
			return new ACLinkMessage(source);
		}

		   
		@Override
		public ACLinkMessage[] newArray(int size) {
			return new ACLinkMessage[size];
		}
	};

	@Override
	public String toString() {
		return "ACLinkMessage{" + "messageStr='" + messageStr + '\'' + ", title='" + title + '\'' + ", content='" + content + '\'' + ", tid='" + tid + '\'' + ", typeCode='" + typeCode + '\'' + ", typeName='" + typeName + '\'' + ", url='" + url + '\'' + ", state='" + state + '\'' + ", stateDesc='" + stateDesc + '\'' + ", clientAction='" + clientAction + '\'' + ", actionType='" + actionType + '\'' + ", actionData='" + actionData + '\'' + ", serviceId='" + serviceId + '\'' + ", params='" + params + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
