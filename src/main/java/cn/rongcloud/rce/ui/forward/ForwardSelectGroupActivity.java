/*
 * Lets the user pick forward targets from their favourite groups, in one of two modes. In single
 * mode, one group receives the messages straight away after a confirm dialog. In multi mode,
 * several groups are collected for the caller. onCreate reads the mode flags, the message or
 * message list and any already selected contacts from the intent, and seeds the selection map. It
 * then loads the favourite groups asynchronously and builds one adapter model per group, giving
 * each a click listener that depends on the mode. In single mode a click opens the confirm
 * dialog, whose positive button sends through startForwardMessage and finishes with a result code.
 * In multi mode clicks toggle entries in selectedItemList and selectedContactInfoList, and the
 * action bar OK button finishes with MULTI_SELECTED_GROUP and the selection under SELECTED_BACK.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 转发选择群组页面
 */
public class ForwardSelectGroupActivity extends BaseActivity {
    /**
     * Result code set when the multi-select OK button closes the page; the result intent carries
     * the selection map's entries under ForwardConst.SELECTED_BACK.
     */
    private static final int MULTI_SELECTED_GROUP = 5;
    /**
     * Gap in milliseconds between sends when a message list is forwarded: message i is posted
     * after i * 300 ms, so the third message (i = 2) goes out 600 ms after confirmation.
     */
    private static final int TIME_DELAY = 300;
    /**
     * True when the single forwardMessage is sent, false when the whole forwardMessages list is;
     * it defaults to true if the intent lacks the extra.
     */
    private boolean isSingleForward;
    private boolean isMultiSelect;
    /**
     * Current user's name, written into rebuilt contact-card messages as the sender name; it stays
     * null when no staff info is cached.
     */
    private String sendContactMsgUserName;
    private RecyclerView selectForwardGroupView;
    /**
     * Models checked in multi-select mode; membership in this list decides whether a click checks
     * or unchecks a row.
     */
    private List<ForwardSelectGroupAdapter.ForwardGroupModel> selectedItemList;
    private ArrayList<Message> forwardMessages = new ArrayList<>();
    private ArrayList<SelectedContactInfo> infos = new ArrayList<>();
    // 混合选择对象集合
    private LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList = new LinkedHashMap<>();
    private Message forwardMessage;
    private LinearLayout containerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_forward_select_group);
        // Registration lets onEventMainThread receive recall events; onDestroy unregisters to
        // balance it.
        EventBus.getDefault().register(this);
        StaffInfo info = CacheTask.getInstance().getMyStaffInfo();
        if (info != null) {
            sendContactMsgUserName = info.getName();
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra falls back to its default (true, false or null) when missing, and the two
            // list extras replace the empty lists the fields started with.
            isSingleForward = intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD, true);
            isMultiSelect = intent.getBooleanExtra(ForwardConst.IS_MULTI_SELECT, false);
            forwardMessage = intent.getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
            forwardMessages = intent.getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
            infos = intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS);
        }

        // Preselected contacts are keyed by id. A later put with the same id replaces the value,
        // but the LinkedHashMap keeps the entry's original position.
        if (infos != null) {
            for (SelectedContactInfo cc : infos) {
                selectedContactInfoList.put(cc.getId(), cc);
            }
        }

        selectedItemList = new ArrayList<>();
        containerView = (LinearLayout) findViewById(R.id.layout_forward_select_group);
        selectForwardGroupView = (RecyclerView) findViewById(R.id.rv_select_forward_group_view);
        selectForwardGroupView.setLayoutManager(new LinearLayoutManager(this));
        ForwardSelectGroupAdapter forwardGroupAdapter = new ForwardSelectGroupAdapter(this);
        selectForwardGroupView.setAdapter(forwardGroupAdapter);
        // The group list arrives asynchronously, so the adapter shows an empty list until this
        // callback runs, and a null result leaves it empty.
        GroupTask.getInstance().getFavGroupList(new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> result) {
                ArrayList<ForwardSelectGroupAdapter.ForwardGroupModel> list = new ArrayList<>();
                if (result != null) {
                    if (isMultiSelect) {//多选
                        for (int i = 0; i < result.size(); i++) {
                            FavGroupInfo groupInfo = result.get(i);
                            ForwardSelectGroupAdapter.ForwardGroupModel model = new ForwardSelectGroupAdapter.ForwardGroupModel();
                            model.setId(groupInfo.getId());
                            model.setPortraitUri(groupInfo.getPortraitUrl());
                            // The member count text from rce_counts is appended to the name. That
                            // combined name is later stored in the selection map, while the
                            // adapter cuts the displayed title at its first '('.
                            model.setName(groupInfo.getName() + getString(R.string.rce_counts, groupInfo.getCount()));
                            model.setMemberCnt(groupInfo.getCount());
                            model.setMulti(isMultiSelect);
                            model.setDefaultIcon(R.drawable.rce_ic_group_portrait);
                            model.setGroupType(groupInfo.getType());
                            model.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ForwardGroupModel does not override equals, so contains and
                                    // remove match this exact instance. Unchecking also drops the
                                    // id from the selection map, even when that entry came in from
                                    // the intent.
                                    if (selectedItemList.contains(model)) {// 已选择，取消选择
                                        selectedItemList.remove(model);
                                        selectedContactInfoList.remove(model.getId());
                                        model.setChecked(false);
                                        forwardGroupAdapter.notifyDataSetChanged();
                                    } else {// 选择
                                        selectedItemList.add(model);
                                        model.setChecked(true);
                                        // The selection entry copies the model's id, portrait and
                                        // count-suffixed name, and always marks the target as a
                                        // GROUP conversation.
                                        ForwardContactInfo info = new ForwardContactInfo();
                                        info.setId(model.getId());
                                        info.setPortraitUrl(model.getPortraitUri());
                                        info.setName(model.getName());
                                        info.setConversationType(Conversation.ConversationType.GROUP);
                                        info.setDefaultIcon(R.drawable.rce_ic_group_portrait);
                                        selectedContactInfoList.put(model.getId(), info);
                                        // A full refresh is needed because the view holder reads
                                        // isChecked on every bind to choose the checkbox drawable.
                                        forwardGroupAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            list.add(model);
                        }
                    } else {//单选
                        for (int i = 0; i < result.size(); i++) {
                            FavGroupInfo groupInfo = result.get(i);
                            final ForwardSelectGroupAdapter.ForwardGroupModel forwardGroupModel = new ForwardSelectGroupAdapter.ForwardGroupModel();
                            forwardGroupModel.setId(groupInfo.getId());
                            forwardGroupModel.setPortraitUri(groupInfo.getPortraitUrl());
                            forwardGroupModel.setDefaultIcon(R.drawable.rce_ic_group_portrait);
                            forwardGroupModel.setGroupType(groupInfo.getType());
                            forwardGroupModel.setName(groupInfo.getName() + getString(R.string.rce_counts, groupInfo.getCount()));
                            forwardGroupModel.setMemberCnt(groupInfo.getCount());
                            forwardGroupModel.setListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Single mode sends nothing on click; the dialog's positive
                                    // button does the forwarding.
                                    showForwardGroupDialog(forwardGroupModel);
                                }
                            });
                            list.add(forwardGroupModel);
                        }
                    }
                    forwardGroupAdapter.setModelList(list);
                }
            }
        });

        setForwardSelectGroupWaterMark();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        // Multi-select mode gets a custom bar with an OK button. Single mode keeps the plain bar
        // with only a title and its option item hidden. The base class calls this before onCreate
        // reads isMultiSelect, so the mode is read from the intent here.
        if (getIntent().getBooleanExtra(ForwardConst.IS_MULTI_SELECT, false)) {
            View view = actionBar.setActionBar(R.layout.rce_activity_multi_select_group);
            TextView tvActionBarTitle = (TextView) view.findViewById(R.id.tv_nav_title);
            tvActionBarTitle.setText(getString(R.string.rce_select_forward_my_group));
            TextView tvActionBarOK = (TextView) view.findViewById(R.id.tv_ok);
            tvActionBarOK.setText(getString(R.string.rce_OK));

            tvActionBarOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result intent carries the preselected contacts and the groups chosen on
                    // this page.
                    intent.putParcelableArrayListExtra(ForwardConst.SELECTED_BACK, new ArrayList<>(selectedContactInfoList.values()));
                    setResult(MULTI_SELECTED_GROUP, intent);
                    finish();
                }
            });
        } else {
            actionBar.setTitle(getString(R.string.rce_select_forward_select_one_group));
            actionBar.setOptionVisible(View.GONE);
        }
    }

    private void setForwardSelectGroupWaterMark(){
        boolean openWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        // With the watermark feature off, the container keeps its layout background.
        if (!openWaterMark) return;
        final WaterMark waterMark = new WaterMark.Builder(ForwardSelectGroupActivity.this)
                .build();
        containerView.setBackground(waterMark.getBitmapDrawable());
    }

    private void showForwardGroupDialog(final ForwardSelectGroupAdapter.ForwardGroupModel info) {
        ForwardMessageDialog dialog = new ForwardMessageDialog(ForwardSelectGroupActivity.this);
        dialog.setTitle(getString(R.string.rce_selected_contact_title));
        dialog.setName(info.getName());
        dialog.setPortraitUri(info.getPortraitUri());
        dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
        // The group type picks the tag text shown in the dialog, and 0 is passed for any type
        // other than department, company or all.
        if (info.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)) {
            dialog.setDepartStringRes(R.string.rce_group_tag_department);
        } else if (info.getGroupType().equals(GroupInfo.GroupType.COMPANY)) {
            dialog.setDepartStringRes(R.string.rce_group_tag_company);
        } else if (info.getGroupType().equals(GroupInfo.GroupType.ALL)) {
            dialog.setDepartStringRes(R.string.rce_group_tag_all);
        } else {
            dialog.setDepartStringRes(0);
        }
        dialog.setDefaultPortraitIcon(R.drawable.rce_ic_group_portrait);
        dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Single forwarding sends only when a message was supplied; list forwarding sends
                // every entry of forwardMessages.
                if (isSingleForward) {
                    if (forwardMessage != null) {
                        startForwardMessage(info.getId(), Conversation.ConversationType.GROUP, forwardMessage);
                    }
                } else {
                    // Each send is posted to the background handler with a growing delay, so the
                    // list goes out in order at TIME_DELAY intervals: with three messages, at 0,
                    // 300 and 600 ms. finalI exists because the anonymous Runnable needs an
                    // effectively final index.
                    for (int i = 0; i < forwardMessages.size(); i++) {
                        final int finalI = i;
                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startForwardMessage(info.getId(), Conversation.ConversationType.GROUP, forwardMessages.get(finalI));
                            }
                        }, i * TIME_DELAY);
                    }
                }
                // The toast and finish happen right after the sends are posted, before any delayed
                // send has run, and the sends pass null callbacks.
                Toast.makeText(ForwardSelectGroupActivity.this,
                        getString(R.string.rce_forward__message_success), Toast.LENGTH_LONG).show();
                // 5555 marks a confirmed forward for the caller, in both single and list mode.
                ForwardSelectGroupActivity.this.setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);
                ForwardSelectGroupActivity.this.finish();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Cancelling only records RESULT_CANCELED; the dialog closes but the page stays
                // open for another choice.
                setResult(RESULT_CANCELED);
            }
        });
        dialog.show();
    }

    /**
     * 转发消息
     */
    private void startForwardMessage(String targetId, Conversation.ConversationType type, Message msg) {
        // Contact cards are rebuilt as new ContactMessages carrying the current user's id and name
        // as sender. Location content goes through sendLocationMessage, and any other content is
        // resent unchanged to the target conversation.
        if (msg.getContent() != null && msg.getContent() instanceof ContactMessage) {
            Message mContactSendMessage = Message.obtain(targetId, type, ContactMessage.obtain(((ContactMessage) msg.getContent()).getId(),
                    ((ContactMessage) msg.getContent()).getName(), ((ContactMessage) msg.getContent()).getImgUrl(), RongIM.getInstance().getCurrentUserId(), sendContactMsgUserName, null));
            IMTask.IMKitApi.sendMessage(mContactSendMessage, null, null, (IRongCallback.ISendMediaMessageCallback) null);
        } else if (msg.getContent() != null && msg.getContent() instanceof LocationMessage) {
            Message locationSendMessage = Message.obtain(targetId, type, msg.getContent());
            IMTask.IMKitApi.sendLocationMessage(locationSendMessage, null, null, null);
        } else {
            Message forwardSendMessage = Message.obtain(targetId, type, msg.getContent());
            IMTask.IMKitApi.sendMessage(forwardSendMessage, null, null, (IRongCallback.ISendMediaMessageCallback) null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK results from child activities are consumed here without reaching the base
        // class handler.
        if (resultCode == RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        this.setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any remote recall event closes the page. In list mode, result code 5557 is set first,
     * setting it apart from 5555 after a confirmed forward.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        if (isSingleForward) {
            finish();
        } else {
            setResult(IntentRequestCode.FORWARD_RECALL_BACK);
            finish();
        }
    }
}
