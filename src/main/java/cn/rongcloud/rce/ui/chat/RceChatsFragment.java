/*
 * Wraps the conversation list fragment and adds a bar that appears while the same account is
 * signed in on PC or Web. init must run before onCreateView, because it creates the inner fragment
 * that onCreateView sets up with the four conversation types and places into the layout. The bar
 * follows login statuses read at creation and on reconnect, LoginStatusEvent and presence
 * notifications. When the bar is shown, the file transfer conversation gets an intro message if it
 * has no history. onDestroy removes the connect observer and EventBus registration made in
 * onCreateView.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.DevicesManagerTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.DevicesManagerStatusInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.login.MoreDevicesManagerActivity;

import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.List;

public class RceChatsFragment extends Fragment implements IMTask.ConnectStateObserver {

    private static final String TAG = "RceChatsFragment";

    /**
     * The same array is handed to the inner fragment and returned by the getter, not a copy.
     */
    private Conversation.ConversationType[] configuredConversationTypes;

    private ChatsFragment chatsFragment;

    private LinearLayout mLoginStatusBar;
    /**
     * Platform ordinal passed to the device manager screen; stays 0 until a presence notification
     * sets it.
     */
    private int typeInt;

    {
        configuredConversationTypes = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
        };
    }

    public Conversation.ConversationType[] getConfigConversationTypes() {
        return configuredConversationTypes;
    }

    /**
     * Must be called before onCreateView, which uses chatsFragment without a null check.
     */
    public void init(ChatsFragment.IUnreadMessageListener listener) {
        chatsFragment = new ChatsFragment();
        chatsFragment.addUnreadMessageListener(listener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.rce_fragment_chats, container, false);
        mLoginStatusBar = (LinearLayout) content.findViewById(R.id.rc_status_login_bar);
        mLoginStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MoreDevicesManagerActivity.class);
                intent.putExtra("DevicesTypeInt", typeInt);
                getActivity().startActivity(intent);
            }
        });

        chatsFragment.init(getActivity(), configuredConversationTypes);

        // commitAllowingStateLoss lets the transaction commit even after the activity saved its
        // state, at the cost of the transaction being lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.rce_chats_content, chatsFragment).commitAllowingStateLoss();

        IMTask.getInstance().addConnectStateObserver(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initLoginState(AuthTask.getInstance().getLoginStatuses());

        DevicesManagerTask.getInstance().getDevicesManagerStatus(new SimpleResultCallback<DevicesManagerStatusInfo>() {
            @Override
            public void onSuccessOnUiThread(DevicesManagerStatusInfo info) {
                // Only the multiclient scope is read; the mobile_notify value sets the static
                // notification flag, and any value other than "true" gives false.
                if (info.getScope().equals("multiclient") && info.getData().size() > 0) {
                    for (DevicesManagerStatusInfo.DataBean bean : info.getData()) {
                        if (bean.getName().equals("mobile_notify")) {
                            DevicesManagerTask.isNotification = Boolean.parseBoolean(bean.getValue());
                        }
                    }
                }
            }
        });

        return content;
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            initLoginState(AuthTask.getInstance().getLoginStatuses());
        } else {
            mLoginStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the bar and never hides it; hiding comes from onChanged and presence
     * notifications. A null list leaves everything unchanged.
     */
    private void initLoginState(List<LoginInfo.LoginStatusEntity> loginStatusEntities) {
        if (loginStatusEntities != null) {
            for (LoginInfo.LoginStatusEntity loginStatusEntity : loginStatusEntities) {
                if (loginStatusEntity.getTitle().equals("Login_Status_PC") || loginStatusEntity.getTitle().equals("Login_Status_Web")) {
                    // An offline PC or Web entry clears webIsOnline but keeps scanning, so a later
                    // online entry still wins.
                    if ("offline".equals(loginStatusEntity.getValue())) {
                        DevicesManagerTask.webIsOnline = false;
                    } else {
                        mLoginStatusBar.setVisibility(View.VISIBLE);
                        DevicesManagerTask.webIsOnline = true;
                        // Seeding runs only when the file assistant flag is set: up to 30 messages
                        // are fetched, and with none a local intro message from the robot is
                        // inserted so the conversation is not empty.
                        if (CacheTask.getInstance().getFileAssistant()) {
                            CacheTask.getInstance().cacheFileAssistant();
                            List<Message> fileAssistMsg = IMTask.IMKitApi.getHistoryMessages(Conversation.ConversationType.PRIVATE,
                                    FeatureConfigManager.getInstance().getFileTransferRobotId(), -1, 30);
                            if (fileAssistMsg == null || fileAssistMsg.size() == 0) {
                                InformationNotificationMessage content = new InformationNotificationMessage(getResources().getString(R.string.rce_file_transfer_description));
                                Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
                                String FILE_TRANSFER_ID = FeatureConfigManager.getInstance().getFileTransferRobotId();
                                IMTask.IMKitApi.insertIncomingMessage(Conversation.ConversationType.PRIVATE, FILE_TRANSFER_ID, FILE_TRANSFER_ID, receivedStatus, content, null);
                            }
                        }
                        // The first online PC or Web entry ends the scan, so later entries cannot
                        // reset webIsOnline.
                        break;
                    }
                } else {
                    // Any other title also clears webIsOnline, so the result depends on entry
                    // order.
                    DevicesManagerTask.webIsOnline = false;
                }
            }
        }
    }

    public void onEventMainThread(Event.LoginStatusEvent loginStatusEvent) {
        RceLog.i(TAG, loginStatusEvent.toString());
        initLoginState(loginStatusEvent.getEntityList());
    }

    public void onEventMainThread(PresenceNotificationMessage presenceNotificationMessage) {
        // Handles only non-mobile presences of the signed-in user; others are ignored.
        if (!"Login_Status_Mobile".equals(presenceNotificationMessage.getTitle()) && CacheTask.getInstance().getUserId().equals(presenceNotificationMessage.getTargetId())) {
            // PC maps to the Mac platform; any other non-mobile title maps to Web.
            if (!"Login_Status_PC".equals(presenceNotificationMessage.getTitle()))
                typeInt = QRCodeManager.PlatformType.Web.ordinal();
            else
                typeInt = QRCodeManager.PlatformType.Mac.ordinal();
            // Offline hides the bar; an online presence shows it and seeds the file transfer
            // conversation just as initLoginState does.
            if ("offline".equals(presenceNotificationMessage.getValue())) {
                mLoginStatusBar.setVisibility(View.GONE);
            } else {
                mLoginStatusBar.setVisibility(View.VISIBLE);
                if (CacheTask.getInstance().getFileAssistant()) {
                    CacheTask.getInstance().cacheFileAssistant();
                    List<Message> fileAssistMsg = IMTask.IMKitApi.getHistoryMessages(Conversation.ConversationType.PRIVATE,
                            FeatureConfigManager.getInstance().getFileTransferRobotId(), -1, 30);
                    if (fileAssistMsg == null || fileAssistMsg.size() == 0) {
                        InformationNotificationMessage content = new InformationNotificationMessage(getResources().getString(R.string.rce_file_transfer_description));
                        Message.ReceivedStatus receivedStatus = new Message.ReceivedStatus(0);
                        String FILE_TRANSFER_ID = FeatureConfigManager.getInstance().getFileTransferRobotId();
                        IMTask.IMKitApi.insertIncomingMessage(Conversation.ConversationType.PRIVATE, FILE_TRANSFER_ID, FILE_TRANSFER_ID, receivedStatus, content, null);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        IMTask.getInstance().removeConnectStateObserver(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
