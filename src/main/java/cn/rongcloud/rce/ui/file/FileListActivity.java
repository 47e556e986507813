/*
 * Lists the file messages of one conversation, up to DEFAULT_FILE_COUNT of them, showing each
 * one's sender name, send time and size, and opens RceFilePreviewActivity on a tap. onCreate
 * fetches history messages of type "RC:FileMsg", collects the distinct sender ids and asks
 * UserTask for their StaffInfo. setListAdapterData then turns the messages into ItemData rows for
 * FileListAdapter. If the staff lookup fails, rows fall back to sender ids as names, and if no
 * rows remain the empty-state layout is shown. In group conversations the adapter swaps in the
 * group display name when it binds each row.
 */
package cn.rongcloud.rce.ui.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {
    /**
     * Maximum number of file messages requested in the single history call.
     */
    private static final int DEFAULT_FILE_COUNT = 100;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private LinearLayout linearFileEmptyLayout;

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_file));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_file_list);

        Intent intent = getIntent();
        targetId = intent.getStringExtra(Const.TARGET_ID);
        // The conversation type arrives as an int extra that defaults to 0, and
        // ConversationType.setValue maps it back to the enum.
        int conversationTypeValue = intent.getIntExtra(Const.CONVERSATION_TYPE, 0);
        conversationType = Conversation.ConversationType.setValue(conversationTypeValue);

        final ListView fileList = (ListView) findViewById(R.id.fileList);
        linearFileEmptyLayout = (LinearLayout) findViewById(R.id.rce_conversation_file_empty_layout);

        final FileListAdapter fileListAdapter = new FileListAdapter();
        fileList.setAdapter(fileListAdapter);
        // The adapter is attached empty and filled later from the callbacks. -1 is passed as the
        // starting message id.
        IMTask.IMLibApi.getHistoryMessages(conversationType, targetId, "RC:FileMsg", -1, DEFAULT_FILE_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    ArrayList<String> userIdList = new ArrayList<>();
                    for (Message message : messages) {
                        // contains keeps each sender id only once. For example, messages from A,
                        // B, A yield [A, B].
                        if (!userIdList.contains(message.getSenderUserId())) {
                            userIdList.add(message.getSenderUserId());
                        }
                    }
                    UserTask.getInstance().getStaffInfoList(userIdList, new SimpleResultCallback<List<StaffInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                            setListAdapterData(messages, staffInfos, fileListAdapter);
                        }

                        @Override
                        public void onFailOnUiThread(RceErrorCode errorCode) {
                            super.onFailOnUiThread(errorCode);
                            // Rows are still shown when the staff lookup fails. A null staff list
                            // is passed, so every name falls back to the user id.
                            setListAdapterData(messages, null, fileListAdapter);
                        }
                    });
                } else {
                    // A null or empty result shows the empty-state layout and leaves the list
                    // empty.
                    linearFileEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // An error is only logged, and the empty-state layout stays hidden.
                RceLog.e(TAG, "getFileMessage Error : " + e);
            }
        });
    }

    /**
     * Skips messages whose sent status is CANCELED. Each remaining message is paired with its
     * sender's StaffInfo name, or the raw sender id if there is none, and the rows go to the
     * adapter. The empty-state layout is shown if every message was skipped.
     */
    private void setListAdapterData(List<Message> messages, List<StaffInfo> staffInfoList, FileListAdapter fileListAdapter) {
        List<ItemData> itemList = new ArrayList<>();

        for (Message msg : messages) {
            if (msg.getSentStatus() == Message.SentStatus.CANCELED) {
                continue;
            }
            ItemData item = new ItemData();
            item.message = msg;
            StaffInfo staff = getStaffInfo(staffInfoList, msg.getSenderUserId());
            item.senderName = (staff != null) ? staff.getName() : msg.getSenderUserId();
            item.senderId = msg.getSenderUserId();
            itemList.add(item);
        }

        if (itemList.size() == 0) {
            linearFileEmptyLayout.setVisibility(View.VISIBLE);
        }
        fileListAdapter.setFileData(itemList);
        fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Searches the list linearly by user id. Returns null for a null list or when nothing matches.
     */
    private StaffInfo getStaffInfo(List<StaffInfo> staffInfoList, String userId) {
        if (staffInfoList == null) {
            return null;
        }

        for (StaffInfo info : staffInfoList) {
            if (userId.equals(info.getUserId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Uses binary units, with two decimals above bytes. 512 gives "512 B", 1536 gives "1.50 KB"
     * and 3,145,728 gives "3.00 MB". Sizes from 1024^3 upward print with the suffix G.
     */
    private String convertFileSize(long fileSize) {
        if (fileSize < 1024) {
            return String.format("%d B", (int) fileSize);
        } else if (fileSize < 1024 * 1024) {
            return String.format("%.2f KB", fileSize / 1024f);
        } else if (fileSize < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", fileSize / (1024f * 1024));
        }
        return String.format("%.2f G", fileSize / (1024f * 1024 * 1024));
    }

    /**
     * Maps file categories to the suffix strings that the adapter compares against. Only the
     * format string is read in this file.
     */
    private enum FileFormat {
        WORD(0, "doc"), TXT(1, "txt"),
        MP3(2, "mp3"), EXCEL(3, "xlsx"),
        PDF(4, "pdf"), OTHER(5, "");
        private int value;
        private String format;

        FileFormat(int value, String format) {
            this.value = value;
            this.format = format;
        }
    }

    /**
     * One list row: the message plus the resolved sender name and sender id. The id is kept for
     * the group display-name lookup.
     */
    private static class ItemData {
        Message message;
        String senderName;
        String senderId;
    }

    private static class ViewHolder {
        ImageView itemIcon;
        TextView itemTitle;
        TextView itemDetail;
    }

    private class FileListAdapter extends BaseAdapter {

        List<ItemData> fileData = new ArrayList<>();

        public FileListAdapter() {

        }

        public void setFileData(List<ItemData> fileDatas) {
            // Appends rather than replaces, so each call adds to the rows already held.
            fileData.addAll(fileDatas);
        }

        @Override
        public int getCount() {
            return fileData.size();
        }

        @Override
        public Object getItem(int position) {
            return fileData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_file_list_item, null);
                holder = new ViewHolder();
                holder.itemIcon = (ImageView) convertView.findViewById(R.id.rce_portrait);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.rce_title);
                holder.itemDetail = (TextView) convertView.findViewById(R.id.rce_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemData itemData = fileData.get(position);
            final Message message = itemData.message;
            // The cast relies on the history query having fetched only "RC:FileMsg" messages.
            final FileMessage fileMessage = (FileMessage) message.getContent();

            String sentTime = TimeUtils.formatData(message.getSentTime());
            String fileSize = convertFileSize(fileMessage.getSize());
            String senderName = itemData.senderName;
            //群里改变senderName，改为群昵称
            if (conversationType == Conversation.ConversationType.GROUP) {
                senderName = GroupTask.getInstance().getDisplayName(targetId, itemData.senderId, senderName);
            }
            // The detail line is the sender name, send time and size, separated by single spaces.
            String detail = String.format("%s %s %s", senderName, sentTime, fileSize);
            String fileName = fileMessage.getName();
            String suffix = fileMessage.getType();

            holder.itemTitle.setText(fileName);
            holder.itemDetail.setText(detail);
            // Icon choice: an empty type gives the generic file icon. A lower-cased type starting
            // with "doc", so "docx" as well, gives the Word icon. Exact "mp3", "xlsx" and "pdf"
            // give their own icons. Any other type is resolved from the file name by
            // FileTypeUtils.
            if (TextUtils.isEmpty(suffix)) {
                holder.itemIcon.setImageResource(R.drawable.rce_ic_file);
            } else if (suffix.toLowerCase().startsWith(FileFormat.WORD.format)) {
                holder.itemIcon.setImageResource(R.drawable.rce_ic_word);
            } else if (suffix.toLowerCase().equals(FileFormat.MP3.format)) {
                holder.itemIcon.setImageResource(R.drawable.rce_ic_music);
            } else if (suffix.toLowerCase().equals(FileFormat.EXCEL.format)) {
                holder.itemIcon.setImageResource(R.drawable.rce_ic_excel);
            } else if (suffix.toLowerCase().equals(FileFormat.PDF.format)) {
                holder.itemIcon.setImageResource(R.drawable.rce_ic_pdf);
            } else if (!TextUtils.isEmpty(fileName)) {
                holder.itemIcon.setImageResource(FileTypeUtils.fileTypeImageId(fileMessage.getName()));
            }

            // The listener is set again on every bind, so a recycled row opens the message
            // currently bound to it.
            convertView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FileListActivity.this, RceFilePreviewActivity.class);
                            intent.putExtra(Const.MESSAGE, message);
                            intent.putExtra(Const.FILE_MESSAGE, fileMessage);
                            startActivity(intent);
                        }
                    });
            return convertView;
        }
    }
}
