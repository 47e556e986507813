/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.R;
import io.rong.imkit.RongBaseActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.Locale;

/**
 * A file of a message (extras "FileMessage" and "Message"): its name and size; it is fetched
 * with a progress bar that can be cancelled, then opened with an app for its type.
 */
public class FilePreviewActivity extends RongBaseActivity {
    protected FileMessage mFileMessage;
    protected Message mMessage;
    private ProgressBar progress;
    private LinearLayout progressRow;
    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFileMessage = getIntent().getParcelableExtra("FileMessage");
        mMessage = getIntent().getParcelableExtra("Message");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_file_preview);
        progress = (ProgressBar) findViewById(R.id.rc_ac_pb_download_progress);
        progressRow = (LinearLayout) findViewById(R.id.rc_ac_download_progress_row);
        openButton = (Button) findViewById(R.id.rc_ac_btn_open);
        ImageView cancel = (ImageView) findViewById(R.id.rc_btn_cancel);
        if (mFileMessage == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.rc_ac_iv_file_type_image)).setImageResource(FileTypeUtils.fileTypeImageId(mFileMessage.getName()));
        ((TextView) findViewById(R.id.rc_ac_tv_file_name)).setText(mFileMessage.getName());
        ((TextView) findViewById(R.id.rc_ac_tv_file_size)).setText(Formatter.formatFileSize(this, mFileMessage.getSize()));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMessage != null) {
                    RongIM.getInstance().cancelDownloadMediaMessage(mMessage, null);
                }
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloaded()) {
                    openFile();
                } else {
                    download();
                }
            }
        });
        showState();
    }

    private boolean isDownloaded() {
        Uri local = mFileMessage.getLocalPath();
        return local != null && new File(local.getPath()).exists();
    }

    private void showState() {
        progressRow.setVisibility(View.GONE);
        openButton.setVisibility(View.VISIBLE);
        openButton.setText(isDownloaded() ? R.string.rc_ac_file_preview_open : R.string.rc_ac_file_preview_download);
    }

    private void download() {
        if (mMessage == null) {
            return;
        }
        mMessage.setContent(mFileMessage);
        openButton.setVisibility(View.GONE);
        progressRow.setVisibility(View.VISIBLE);
        progress.setProgress(0);
        RongIM.getInstance().downloadMediaMessage(mMessage, new IRongCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                mFileMessage.progress = 100;
                showState();
            }

            @Override
            public void onProgress(Message message, int percent) {
                mFileMessage.progress = percent;
                progress.setProgress(percent);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                showState();
                Toast.makeText(FilePreviewActivity.this, R.string.rc_ac_file_download_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCanceled(Message message) {
                showState();
            }
        });
    }

    private void openFile() {
        File file = new File(mFileMessage.getLocalPath().getPath());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                mFileMessage.getType() == null ? "" : mFileMessage.getType().toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.rc_ac_file_preview_can_not_open_file, Toast.LENGTH_SHORT).show();
        }
    }
}
