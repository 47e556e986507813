/*
 * Forwards one message or a batch of messages to contacts picked in the inherited contact picker.
 * After the confirm button is pressed, forwardMessage drops ids that cannot be checked and loads
 * staff records, and showForwardMessageDialog shows a confirmation dialog. On confirm, the
 * messages go to each selected conversation (multi-select mode), to a newly created group (two or
 * more people), or to a private chat (one person). Sends are posted to the background handler at
 * TIME_DELAY steps so they go out one after another. Intent extras read in initialize decide the
 * mode, and a remote recall event closes the screen.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.RceGlobal;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.contact.OrganizationHelper;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectContactAdapter;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.utils.Utils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ForwardSelectContactActivity extends SelectContactActivity{
    /**
     * Contacts preselected by the caller; it stays an empty list when the intent carries none, so
     * the loop in initialize is skipped.
     */
    private ArrayList<SelectedContactInfo> selectedInfos;


    private final static String TAG = ForwardSelectContactActivity.class.getSimpleName();

    private final static int DEFAULT_MAX_FORWARD_COUNT = 10;


    /**
     * Gap in milliseconds between successive posted sends.
     */
    private final static int TIME_DELAY = 300;


    /**
     * True when a single forwardMessage is sent; false when the forwardMessages list is sent
     * instead.
     */
    private boolean isSingleForward;

    /**
     * When false, selected entries whose id contains the current user id are left out of
     * multi-select forwarding.
     */
    private boolean createNewChat = true;
    private boolean isMultiSelect;


    private Message forwardMessage;
    /**
     * Replaced in initialize by the intent list, so the empty list given here lasts only when
     * there is no intent.
     */
    private ArrayList<Message> forwardMessages = new ArrayList<Message>();

    private SelectContactAdapter selectContactAdapter;

    /**
     * Sender name written into forwarded contact-card messages by startForwardMessage.
     */
    private String sendContactMsgUserName;//当前用户名称，转发个人名片时作为发送者名称

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();

        // Subscribes onEventMainThread to recall events; onDestroy removes the subscription.
        EventBus.getDefault().register(this);

    }

    private void initialize() {

        selectedInfos = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            isSingleForward = intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD,true);
            isMultiSelect = intent.getBooleanExtra(ForwardConst.IS_MULTI_SELECT,false);
            forwardMessage = intent.getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
            forwardMessages = intent.getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
            ArrayList<SelectedContactInfo> selectedContactInfos = intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS);
            if (selectedContactInfos != null) {
                // Reads the same extra a second time, so selectedInfos gets a second list
                // instance, not selectedContactInfos.
                selectedInfos = intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS);
            }
            createNewChat = getIntent().getBooleanExtra(ForwardConst.CREATE_NEW_CHAT,true);
        }
        StaffInfo myInfo = CacheTask.getInstance().getMyStaffInfo();
        if (myInfo != null) {
            sendContactMsgUserName = myInfo.getName();
        }

        if (selectedInfos != null) {
            // Each preselected contact is added to the shared selection only after its
            // organization path ids arrive. Additions therefore appear one by one and in callback
            // order, and the selection view is refreshed after each one.
            for (final SelectedContactInfo info : selectedInfos) {
                OrganizationTask.getInstance().getAllOrganizationInfo(info.getId(), false, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<OrganizationMemberInfo> organizationMemberInfoList) {//get all pathIds
                        info.setPathIds(OrganizationHelper.getPathIdsFromMemberInfo(organizationMemberInfoList));
                        SelectContactActivity.getSelectedList().put(info.getId(), info);
                        setSelectedContactViewProperty();

                    }
                });


            }

        }
    }

    @Override
    public SelectContactAdapter onResolveAdapter() {
        // Keeps the adapter built by the parent so this class holds a reference to it.
        selectContactAdapter = super.onResolveAdapter();
        return selectContactAdapter;

    }

    @Override
    protected void onConfirmButtonClick(ArrayList<String> selectedList, ArrayList<String> selectIds,ArrayList<String> selectIdsExcludeSelf) {
        // The other two id lists are ignored; only selectedList drives forwarding.
        forwardMessage(selectedList);
    }

    private void showForwardMessageDialog(final ArrayList<StaffInfo> selectedList) {

        final ForwardMessageDialog forwardMessageDialog = new ForwardMessageDialog(this);

        forwardMessageDialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);

        forwardMessageDialog.setTitle(getString(R.string.rce_selected_contact_title));


        float defaultSize = getResources().getDimension(R.dimen.rce_dimen_size_75);

        // Number of loop passes for avatar members: up to 8 picked users gives size+1 passes, of
        // which only size add a user. With 12 picked it is 9, so the first nine users are added,
        // and with the current user that makes ten entries.
        int defaultPortraitCount = selectedList.size() > 8 ? 9 : selectedList.size() + 1;

        final StringBuilder nameBuilder = new StringBuilder();

        final List<UserInfo> users = new ArrayList<>();

        final List<String> usersIds = new ArrayList<>();
        // The current user comes first, so size 2 means one other person and more than 2 means a
        // group.
        usersIds.add(IMTask.IMLibApi.getCurrentUserId());
        for (StaffInfo info : selectedList) {
            usersIds.add(info.getUserId());
        }

        final List<SelectedContactInfo> forwardInfos = new ArrayList<>();
        // Builds the multi-select target list from the shared selection map, not from
        // selectedList.
        for (SelectedContactInfo selectedContactInfo : getSelectedList().values()) {

            if (!createNewChat&&selectedContactInfo.getId().equals(IMTask.IMKitApi.getCurrentUserId())){
                continue;
            }
            // Entries with no conversation type are copied into a new PRIVATE entry, so the
            // objects in the shared selection map keep their null type.
            if (selectedContactInfo.getConversationType() == null) {
                SelectedContactInfo privateContactInfo = new SelectedContactInfo();
                privateContactInfo.setConversationType(Conversation.ConversationType.PRIVATE);
                privateContactInfo.setName(selectedContactInfo.getName());
                privateContactInfo.setPortraitUrl(selectedContactInfo.getPortraitUrl());
                privateContactInfo.setId(selectedContactInfo.getId());
                forwardInfos.add(privateContactInfo);
            } else {
                forwardInfos.add(selectedContactInfo);
            }

        }

        if (isMultiSelect){
            forwardMessageDialog.setSelectedContactInfoList(forwardInfos);
            forwardMessageDialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {


                    // Index of the current target, used to spread the targets' send batches over
                    // time.
                    int targetIndex = 0;

                    for (final SelectedContactInfo selectedContactInfo : forwardInfos) {//多选转发

                        final Conversation.ConversationType conversationType = selectedContactInfo.getConversationType();

                        if (isSingleForward) {

                            // Target k is sent at k*300 ms: 0 ms, 300 ms, 600 ms for three
                            // targets.
                            TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    startForwardMessage(selectedContactInfo.getId(), conversationType, forwardMessage);


                                }
                            }, targetIndex * TIME_DELAY);

                            targetIndex = targetIndex + 1;

                        } else {//多条消息

                            // Each target's batch starts at n*300*k ms for n messages. With n=3,
                            // target 0 sends at 0, 300 and 600 ms, and target 1 starts at 900 ms,
                            // then 1200 and 1500 ms, so batches never overlap.
                            TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    for (int i = 0; i < forwardMessages.size(); i++) {
                                        final int finalI = i;
                                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {


                                                startForwardMessage(selectedContactInfo.getId(), conversationType, forwardMessages.get(finalI));

                                            }
                                        }, i * TIME_DELAY);
                                    }
                                }
                            }, forwardMessages.size() * TIME_DELAY * targetIndex);

                            targetIndex = targetIndex + 1;
                        }

                    }
                    // The toast, result and finish happen right away, while the posted sends run
                    // later on the background handler.
                    Toast.makeText(ForwardSelectContactActivity.this,getString(R.string.rce_forward__message_success),Toast.LENGTH_SHORT).show();

                    setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);

                    finish();

                }

                @Override
                public void onNegativeButtonClicked() {

                }


            });
        }else {
            // Two or more other people: a dialog previews a new group, and confirming creates that
            // group and forwards into it.
            if (usersIds.size() > 2) {//转发给群组
                for (int i = 0; i < defaultPortraitCount; i++) {
                    // Guards the pass count against the list size; only picked users are added
                    // here, and the current user is inserted separately at index 0.
                    if (i < selectedList.size()) {

                        StaffInfo staffInfo = selectedList.get(i);
                        Uri portraitUri = null;
                        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                            portraitUri = Uri.parse(staffInfo.getPortraitUrl());
                        }
                        users.add(new UserInfo(staffInfo.getUserId(), staffInfo.getName(), portraitUri));
                    }
                }
                // The call inserts the current user at index 0 of selectedList. The count appended
                // on the next line therefore includes the current user, for example 3 for two
                // picked people.
                final String groupName = generateDefaultGroupName(selectedList);
                nameBuilder.append(groupName).append(getString(R.string.rce_counts, selectedList.size()));


                forwardMessageDialog.setName(nameBuilder.toString());

                StaffInfo mineInfo = CacheTask.getInstance().getMyStaffInfo();

                // The current user's staff record must be cached here, because its fields are read
                // without a null check.
                String mePortraitUrl = mineInfo.getPortraitUrl();

                users.add(0, new UserInfo(mineInfo.getUserId(), mineInfo.getName(), mePortraitUrl != null ? Uri.parse(mePortraitUrl) : null));

                // The avatar key comes from the full member id list, current user included.
                final String md5 = Utils.shortMD5(usersIds);

                PortraitUtils.getInstance().assembleAvatar(md5, (int) defaultSize, new PortraitUtils.CreatePortraitCallback() {
                    @Override
                    public void onCreated(final Bitmap bitmap, File file) {
                        // Moves the bitmap onto the application handler before it is set on the
                        // dialog.
                        RceGlobal.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                forwardMessageDialog.setBitmap(bitmap);
                            }

                        });
                    }

                    @Override
                    public void onError() {
                        RceLog.e(TAG, "createPortrait error");
                    }

                }, users);

                forwardMessageDialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Group members are usersIds, which already contain the current user. The
                        // messages are forwarded only after the group id comes back in the success
                        // callback.
                        GroupTask.getInstance().createGroup(groupName, "", usersIds, new SimpleResultCallback<String>() {
                            @Override
                            public void onSuccessOnUiThread(final String groupId) {


                                if (isSingleForward) {//单选

                                    if (forwardMessage != null) {

                                        startForwardMessage(groupId, Conversation.ConversationType.GROUP, forwardMessage);
                                    }
                                } else {//多条消息转发

                                    for (int i = 0; i < forwardMessages.size(); i++) {
                                        final int finalI = i;

                                        // Messages are spaced i*300 ms apart so they are sent in
                                        // their list order.
                                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startForwardMessage(groupId, Conversation.ConversationType.GROUP, forwardMessages.get(finalI));
                                            }
                                        }, i * TIME_DELAY);
                                    }
                                }
                                Toast.makeText(ForwardSelectContactActivity.this,getString(R.string.rce_forward__message_success),Toast.LENGTH_SHORT).show();

                                setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);

                                finish();
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errorCode) {
                                // On failure only the parent handler runs; the dialog and activity
                                // stay open.
                                super.onFailOnUiThread(errorCode);
                            }
                        });

                    }

                    @Override

                    public void onNegativeButtonClicked() {
                        forwardMessageDialog.dismiss();
                    }
                });
            } else if (usersIds.size() == 2) {// 转发给单个人

                final String targetId = selectedList.get(0).getUserId();

                forwardMessageDialog.setName(selectedList.get(0).getName());
                // With no portrait URL, a default avatar is generated from the name and user id.
                forwardMessageDialog.setPortraitUri(TextUtils.isEmpty(selectedList.get(0).getPortraitUrl()) ? DefaultPortraitGenerate.generateDefaultAvatar(selectedList.get(0).getName(), targetId) : selectedList.get(0).getPortraitUrl());
                forwardMessageDialog.setDefaultPortraitIcon(R.drawable.rce_default_portrait);
                forwardMessageDialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        if (isSingleForward) {//单选

                            if (forwardMessage != null) {


                                startForwardMessage(targetId, Conversation.ConversationType.PRIVATE, forwardMessage);
                            }
                        } else {//多条消息转发

                            for (int i = 0; i < forwardMessages.size(); i++) {

                                final int finalI = i;


                                TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startForwardMessage(targetId, Conversation.ConversationType.PRIVATE, forwardMessages.get(finalI));
                                    }
                                }, i * TIME_DELAY);
                            }
                        }

                        Toast.makeText(ForwardSelectContactActivity.this,getString(R.string.rce_forward__message_success),Toast.LENGTH_SHORT).show();

                        setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);

                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        forwardMessageDialog.dismiss();
                    }
                });
            }
        }


        // When no staff was resolved, neither branch sets a name or listener, and the dialog is
        // shown as laid out.
        forwardMessageDialog.show();

    }

    @Override
    public void exceedMaxSelectCount() {
        // DEFAULT_MAX_FORWARD_COUNT only fills in the limit shown in this message.
        Toast.makeText(this,getString(R.string.rce_forward_message_exceed_max_limit,DEFAULT_MAX_FORWARD_COUNT),Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins names with "、" up to about 10 characters, skipping empty names and names longer than
     * 10. For "abcde", "xyz", "pqrst": "abcde、" has length 6, 6+3 ≤ 10 gives "abcde、xyz、" with
     * length 10, the loop stops, and the trailing mark is removed to give "abcde、xyz".
     */
    private String generateDefaultGroupName(ArrayList<StaffInfo> selectedList) {

        String defaultName = "";
        // Changes the caller's list: the current user is now its first element, and its name comes
        // first in the result.
        selectedList.add(0, CacheTask.getInstance().getMyStaffInfo());
        for (StaffInfo info : selectedList) {
            if (!TextUtils.isEmpty(info.getName())&&info.getName().length()<=10){
                // Stops before a name would push the text past 10 characters; a later shorter name
                // is not tried.
                if (defaultName.length()+info.getName().length()>10){
                    break;
                }
                defaultName = defaultName + info.getName() + "、";
                if (defaultName.length()>=10){
                    break;
                }
            }

        }
        if (defaultName.endsWith("、")){
            defaultName = defaultName.substring(0,defaultName.length()-1);
        }
        return defaultName;


    }


    /**
     * Builds a new outgoing Message for the target, with the content chosen by type, and sends it
     * with no callbacks, so results are not observed here.
     */
    private void startForwardMessage(String targetId, Conversation.ConversationType conversationType, Message message) {
        Message newMessage;


        if (message.getContent() != null && message.getContent() instanceof ContactMessage) {
            // A contact card is rebuilt with the current user id and sendContactMsgUserName as its
            // sender instead of reusing the original content.
            newMessage = Message.obtain(targetId, conversationType, ContactMessage.obtain(
                    ((ContactMessage) message.getContent()).getId(),
                    ((ContactMessage) message.getContent()).getName(),
                    ((ContactMessage) message.getContent()).getImgUrl(),

                    RongIM.getInstance().getCurrentUserId(),
                    sendContactMsgUserName,
                    null
            ));
            IMTask.IMKitApi.sendMessage(newMessage, null, null, (IRongCallback.ISendMediaMessageCallback) null);

        } else if (message.getContent() != null && message.getContent() instanceof LocationMessage) {
            newMessage = Message.obtain(targetId, conversationType, message.getContent());

            // Location content goes through the dedicated location send call instead of the
            // generic sendMessage.
            IMTask.IMKitApi.sendLocationMessage(newMessage, null, null, null);

        } else {
            newMessage = Message.obtain(targetId, conversationType, message.getContent());

            IMTask.IMKitApi.sendMessage(newMessage, null, null, (IRongCallback.ISendMediaMessageCallback) null);

        }




    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result codes 5557 and 5555 from a child screen are passed up unchanged and this
        // screen closes; any other code goes to the parent.
        if (resultCode == IntentRequestCode.FORWARD_RECALL_BACK){
            setResult(IntentRequestCode.FORWARD_RECALL_BACK);
            finish();

        }else if (resultCode==IntentRequestCode.FORWARD_SUCCESS_RETURN){
            setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * Any remote recall event closes the screen. In single mode no result is set; in multi mode
     * 5557 is returned first.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event){
        if (isSingleForward){//单选
            finish();
        }else{
            setResult(IntentRequestCode.FORWARD_RECALL_BACK);
            finish();

        }
    }


    private void forwardMessage(final ArrayList<String> selectedList){

        // Works on a copy so the caller's list is left unchanged when ids from the unchecked list
        // are removed.
        final ArrayList<String> checkableIds = new ArrayList<>();
        checkableIds.addAll(selectedList);
        checkableIds.removeAll(getSelectConfig().getUnCheckableList());

        UserTask.getInstance().getStaffInfoList(checkableIds, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {

                // The cast requires the callback to deliver an ArrayList, since
                // showForwardMessageDialog and generateDefaultGroupName insert into it.
                ArrayList<StaffInfo> staffInfos = (ArrayList<StaffInfo>) staffInfoList;
                showForwardMessageDialog(staffInfos);
            }
        });
    }
}
