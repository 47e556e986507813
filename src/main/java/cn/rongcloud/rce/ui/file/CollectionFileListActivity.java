/*
 * Lets the user pick up to five files from a list fetched through EMMTask.getUnifiedFile, then
 * sends each one as a FileMessage to the conversation named by the launching intent. onCreate
 * reads targetId and conversationType first, then starts the fetch, then binds the list view. The
 * fetch callback builds MyFileAdapter over the response. Tapping a row flips that FileListBean's
 * ischecked flag and mirrors the change in selctData. The action bar's option button reads
 * selctData, sends every selected file and closes the screen. Because the adapter reads row state
 * from mFileListVO, the checked flags live in the fetched beans themselves.
 */
package cn.rongcloud.rce.ui.file;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.FileListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollectionFileListActivity extends BaseActivity {
    /**
     * Holds the last fetched response. Both the adapter and the row click handler index its file
     * list by row position.
     */
    private FileListVO mFileListVO;
    private ListView collection_file_list;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MyFileAdapter myFileAdapter;
    /**
     * Holds the checked beans in tap order. It is kept in step with each bean's ischecked flag and
     * capped at getUpperLimitCount().
     */
    private List<FileListVO.FileListBean> selctData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_file_list);
        initIntentData();
        // The fetch starts before initView assigns collection_file_list, so the success callback
        // relies on that field being set by the time it runs.
        upFileListData();
        initView();
    }

    private void initIntentData() {
        targetId = getIntent().getStringExtra(Const.TARGET_ID);
        // Here CONVERSATION_TYPE is read as a Serializable ConversationType extra, not as an int.
        conversationType = (Conversation.ConversationType) getIntent().getSerializableExtra(Const.CONVERSATION_TYPE);
    }

    private void upFileListData() {
        // Clearing first keeps selctData from holding beans from an earlier response.
        selctData.clear();
        EMMTask.getInstance().getUnifiedFile(new AcEmmHttpClientHelper.ResultCallback<FileListVO>() {
            @Override
            public void onSuccess(FileListVO response) {
                mFileListVO = response;
                // A new adapter is built for each response instead of refreshing an existing one.
                myFileAdapter = new MyFileAdapter(mFileListVO);
                collection_file_list.setAdapter(myFileAdapter);
            }

            @Override
            public void onFail(RceErrorCode errorCode, FileListVO errorData) {

            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getString(R.string.rce_favorite_file_list_title));
        // The option label starts without a count. setOptionTvText switches it to the counted form
        // once something is selected.
        actionBar.setOptionTv(getString(R.string.rce_favorite_file_list_finish_to_send));
    }

    private void initView() {
        collection_file_list = (ListView) findViewById(R.id.collection_file_list);

        collection_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListVO.FileListBean selectedData;
                // Tapping an unchecked row selects it unless the limit is already reached. Tapping
                // a checked row deselects it.
                if (!mFileListVO.getFileList().get(position).isIschecked()) {
                    // Example: with 5 already selected, willOutOfRange returns true, so only a
                    // toast shows and the bean stays unchecked.
                    if (willOutOfRange()) {
                        Toast.makeText(CollectionFileListActivity.this, R.string.rce_reached_the_upper_limit_of_choices, Toast.LENGTH_SHORT).show();
                    } else {
                        selectedData = mFileListVO.getFileList().get(position);
                        selectedData.setIschecked(true);
                        selctData.add(selectedData);
                        myFileAdapter.notifyDataSetChanged();
                        setOptionTvText();
                    }
                } else {
                    selectedData = mFileListVO.getFileList().get(position);
                    selectedData.setIschecked(false);
                    // List.remove matches by equals, and the bean passed here is the same instance
                    // that was added when the row was selected.
                    selctData.remove(selectedData);
                    myFileAdapter.notifyDataSetChanged();
                    setOptionTvText();
                }
            }
        });

        tv_nav_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs at least one selection. With none, a toast shows and the screen
                // stays open.
                if (selctData == null || selctData.size() == 0) {
                    Toast.makeText(CollectionFileListActivity.this, R.string.rce_empty_file_choices, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendFileMessages();
            }
        });
    }

    /**
     * Builds one media message per selected bean, in selection order: the bean's path is parsed as
     * a URI, and its name, type and size are copied over. Results are not awaited. Every callback
     * is empty, and finish() runs as soon as all the sends have been issued.
     */
    private void sendFileMessages() {
        for (FileListVO.FileListBean fileListBean : selctData) {
            FileMessage fileMessage = FileMessage.obtain(Uri.parse(fileListBean.getFilePath()));
            if (fileMessage != null) {
                fileMessage.setName(fileListBean.getFileName());
                fileMessage.setType(fileListBean.getFileType());
                fileMessage.setSize(fileListBean.getFileSize());
                Message message = Message.obtain(targetId, conversationType, fileMessage);
                RongIM.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onProgress(Message message, int i) {
                    }

                    @Override
                    public void onCanceled(Message message) {
                    }

                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }
        finish();
    }

    /**
     * Returns true once the selection has reached the limit, so one more pick would exceed it.
     */
    private boolean willOutOfRange() {
        if (selctData.size() >= getUpperLimitCount()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: with 2 selected and a limit of 5, the counted string is formatted with 2 and 5. At
     * 0 selected, the label falls back to the plain text.
     */
    private void setOptionTvText() {
        int count = getUpperLimitCount();
        int selected = selctData.size();
        if (selctData.size() > 0) {
            tv_nav_option.setText(getString(R.string.rce_favorite_file_list_finish_to_send_with_number, selected, count));
        } else {
            tv_nav_option.setText(getString(R.string.rce_favorite_file_list_finish_to_send));
        }
    }

    private int getUpperLimitCount() {
        return 5;
    }

    /**
     * Divides by 1024 one unit at a time; from MB on it keeps hundredths. 800 gives "800 B", and
     * 5000 gives "4 KB". 1,572,864 is 1536 KB, 150 hundredths of a MB, and prints "1.50 MB".
     * 1,610,612,736 is 1572864 KB, 153600 hundredths of a MB, 150 of a GB: "1.50 GB".
     */
    public String getPrintSize(long size) {
        if (size < 1024) {
            return String.valueOf(size) +
                    " B";
        } else {
            size = size / 1024;
        }
        if (size < 1024) {
            return String.valueOf(size) +
                    " KB";
        } else {
            size = size * 100 / 1024;
        }
        if (size < 1024 * 100) {
            return String.valueOf((size / 100)) + "." +
                    String.format(Locale.US, "%02d", size % 100) + " MB";
        } else {
            size = size / 1024;
        }
        return String.valueOf((size / 100)) + "." +
                String.format(Locale.US, "%02d", size % 100) + " GB";
    }

    /**
     * Row adapter over the fetched files. Every override reads the activity's mFileListVO rather
     * than its own fileListVO field.
     */
    class MyFileAdapter extends BaseAdapter {
        FileListVO fileListVO;

        public MyFileAdapter(FileListVO fileListVO) {
            this.fileListVO = fileListVO;
        }

        @Override
        public int getCount() {
            // One row per file of the list; getItem and getView index getFileList() by position.
            return mFileListVO.getFileList().size();
        }

        @Override
        public Object getItem(int position) {
            return mFileListVO.getFileList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is its bean's getId() value.
            return mFileListVO.getFileList().get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileViewHolder holder = null;
            // Inflates the row and caches its child views in a FileViewHolder only once, then
            // reuses them through the view's tag.
            if (convertView == null) {
                convertView = View.inflate(CollectionFileListActivity.this, R.layout.rce_collection_file_list_item, null);
                holder = new FileViewHolder();
                holder.file_item_name = (TextView) convertView.findViewById(R.id.file_item_name);
                holder.file_item_size = (TextView) convertView.findViewById(R.id.file_item_size);
                holder.file_item_checkbox = convertView.findViewById(R.id.file_item_checkbox);
                holder.fileAddTime = (TextView) convertView.findViewById(R.id.tv_collection_file_add_time);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            FileListVO.FileListBean fileListBean = mFileListVO.getFileList().get(position);
            holder.file_item_name.setText(fileListBean.getFileName());
            holder.file_item_size.setText(getPrintSize(fileListBean.getFileSize()));
            holder.fileAddTime.setText(fileListBean.getCreatedDay());
            boolean ischecked = mFileListVO.getFileList().get(position).isIschecked();
            // The checkbox is a plain View whose background drawable shows selection. It is
            // redrawn on every bind because a recycled row still carries the previous row's state.
            if (ischecked) {
                holder.file_item_checkbox.setBackgroundResource(R.drawable.rce_file_selectsd);
            } else {
                holder.file_item_checkbox.setBackgroundResource(R.drawable.rce_file_unselectsd);
            }
            return convertView;
        }

        class FileViewHolder {
            TextView file_item_name;
            TextView file_item_size;
            TextView fileAddTime;
            View file_item_checkbox;
        }
    }
}
