/*
 * Finishes contact selection for starting a chat. Selected ids minus outList go to createGroup.
 * One person opens a private chat at once, while two or more open SetGroupInfoActivity with
 * request 20. When that request returns OK, its TARGET_ID and NAME extras open the group
 * conversation and this screen closes.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends SelectContactActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onConfirmButtonClick(final ArrayList<String> selectedContacts, ArrayList<String> checkableList, ArrayList<String> outList) {
        // Works on a copy so the caller's selectedContacts list is left unchanged.
        List<String> resultMemberIds = new ArrayList<String>();
        resultMemberIds.addAll(selectedContacts);
        resultMemberIds.removeAll(outList);
        createGroup((ArrayList<String>) resultMemberIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Request 20 is started by createGroup; its result must carry TARGET_ID and NAME.
                case 20:
                    String targetId = data.getStringExtra(Const.TARGET_ID);
                    String name = data.getStringExtra(Const.NAME);
                    RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, targetId, name);
                    finish();
                    break;
                default:
                    // Other request codes, and any result that is not OK, go to the base class.
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void createGroup(ArrayList<String> resultIds) {
        // With no ids left nothing happens and the screen stays open.
        if (resultIds == null || resultIds.size() == 0) return;
        if (resultIds.size() == 1) {
            // Staff info is fetched first so the chat can be titled with the alias, or with the
            // name when the alias is empty.
            UserTask.getInstance().getStaffInfo(resultIds.get(0), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    //只选择了一个人时直接开启单聊
                    String name = TextUtils.isEmpty(staffInfo.getAlias())?staffInfo.getName():staffInfo.getAlias();
                    IMTask.IMKitApi.startPrivateChat(CreateGroupActivity.this,staffInfo.getUserId(),name);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent(this, SetGroupInfoActivity.class);
            // The member ids travel to SetGroupInfoActivity under "groupMembers".
            intent.putStringArrayListExtra("groupMembers", resultIds);
            startActivityForResult(intent, 20);
        }
    }

    @Override
    public void exceedMaxSelectCount() {
        // Shown when the selection goes past the allowed count; it only informs the user and does
        // not change the selection.
        Toast.makeText(this, getString(R.string.rce_group_member_maximum), Toast.LENGTH_SHORT).show();
    }
}
