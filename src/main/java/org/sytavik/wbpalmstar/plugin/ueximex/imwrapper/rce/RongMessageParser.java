/*
 * Turns RongCloud conversations and messages into plain output for the plugin layer: a one-line
 * text preview of a conversation's latest message, and a JSON view of a message. The preview uses
 * fixed strings for the built-in image, voice, location and file types and the raw text for text
 * messages. For any other type it asks the message template registered in RongContext. The JSON
 * view copies message metadata and maps the content to JSON only for MomentsNtfMessage.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.rce;

import android.content.Context;
import android.text.Spannable;

import cn.rongcloud.rce.lib.custom.appcan.message.MomentsNtfMessage;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

public class RongMessageParser {

    private static final String TAG = "RongMessageParser";

    public static String getDescByRongMsgType(Context context, Conversation conversation) {
        // A null conversation, or one whose latest message is null, yields an empty preview.
        if (conversation == null) {
            return "";
        }
        String contentDesc = "";
        MessageContent messageContent = conversation.getLatestMessage();
        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            contentDesc = textMessage.getContent();
        } else if (messageContent instanceof ImageMessage) {
            contentDesc = EUExUtil.getString("plugin_uex_im_string_image"); //图片
        } else if (messageContent instanceof VoiceMessage) {
            contentDesc = EUExUtil.getString("plugin_uex_im_string_audio"); //音频
        } else if (messageContent instanceof LocationMessage) {
            contentDesc = EUExUtil.getString("plugin_uex_im_string_location"); //位置
        } else if (messageContent instanceof FileMessage) {
            contentDesc = EUExUtil.getString("plugin_uex_im_string_file"); //文件
        } else if (messageContent != null) {
            // Custom types need both a provider tag and a registered template; if either is
            // missing the preview is "未知消息类型：" followed by the class simple name, for example
            // "未知消息类型：FooMessage".
            Class msgClass = messageContent.getClass();
            ProviderTag tag = RongContext.getInstance().getMessageProviderTag(msgClass);
            IContainerItemProvider.MessageProvider mp = RongContext.getInstance().getMessageTemplate(messageContent.getClass());
            if (tag == null || mp == null) {
                String className = messageContent.getClass().getSimpleName();
                return "未知消息类型：" + className;
            } else {
                Spannable sp = mp.getContentSummary(context, messageContent);
                // When the template gives no content summary, the content is wrapped in a Message
                // and a UIMessage built from the conversation's target id and type, so that
                // getSummary can try instead.
                if (sp == null) {
                    UIMessage uiMessage = UIMessage.obtain(Message.obtain(
                            conversation.getTargetId(),
                            conversation.getConversationType(),
                            messageContent));
                    sp = mp.getSummary(uiMessage);
                }
                if (sp != null) {
                    contentDesc = sp.toString();
                } else {
                    RceLog.w(TAG,"get Message Summary failed: " + messageContent);
                }
            }
        }
        return contentDesc;
    }

    public static JSONObject getJsonObjectFromRongMessage(Message message) {
        JSONObject result = new JSONObject();
        // Only JSONException is caught; a null message or a null conversation type throws out of
        // this method. After a JSONException the object is returned with whatever keys were put
        // before it.
        try {
            result.put("messageId", message.getMessageId());
            result.put("targetId", message.getTargetId());
            result.put("objectName", message.getObjectName());
            result.put("sentTime", message.getSentTime());
            result.put("senderUserId", message.getSenderUserId());
            result.put("conversationType", message.getConversationType().getName());
            JSONObject content=getJsonObjectFromRongMessageContent(message.getContent());
            result.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject getJsonObjectFromRongMessageContent(MessageContent content) {
        JSONObject jsonObject = new JSONObject();
        // Any content other than MomentsNtfMessage, and null content, maps to an empty JSON
        // object.
        if (content != null) {
            if (content instanceof MomentsNtfMessage) {
                MomentsNtfMessage momentsNtfMessage = (MomentsNtfMessage) content;
                jsonObject = momentsNtfMessage.getMessageJsonObj();
            }
        }
        return jsonObject;
    }
}
