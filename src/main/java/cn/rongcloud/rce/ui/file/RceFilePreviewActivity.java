/*
 * Reuses the library FilePreviewActivity and only restyles it. After the parent builds its views,
 * onCreate swaps the cancel button's image and resizes both it and the download progress bar.
 * onCreateActionbar installs a custom action bar whose title is the file name and whose back
 * button closes the screen.
 */
package cn.rongcloud.rce.ui.file;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.imkit.RongBaseActivity;
import io.rong.imkit.activity.FilePreviewActivity;

public class RceFilePreviewActivity extends FilePreviewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so the parent's views exist for the findViewById calls
        // below.
        super.onCreate(savedInstanceState);

        ImageView cancelIv = (ImageView) findViewById(R.id.rc_btn_cancel);
        cancelIv.setImageResource(R.drawable.rce_file_download_cancel);
        // The cancel icon becomes a square of rce_dimen_size_19 per side, with an
        // rce_dimen_size_14 right margin.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.rce_dimen_size_19), (int) getResources().getDimension(R.dimen.rce_dimen_size_19));
        ivParams.setMargins((int) getResources().getDimension(R.dimen.rce_dimen_size_0), (int) getResources().getDimension(R.dimen.rce_dimen_size_0), (int) getResources().getDimension(R.dimen.rce_dimen_size_14), (int) getResources().getDimension(R.dimen.rce_dimen_size_0));
        cancelIv.setLayoutParams(ivParams);

        ProgressBar downloadProgress = (ProgressBar) findViewById(R.id.rc_ac_pb_download_progress);
        // The bar's height is 8 raw pixels rather than a dimension resource. Weight 1 lets it take
        // the row's leftover width inside a LinearLayout parent.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8);
        progressParams.setMargins((int) getResources().getDimension(R.dimen.rce_dimen_size_14), (int) getResources().getDimension(R.dimen.rce_dimen_size_0), (int) getResources().getDimension(R.dimen.rce_dimen_size_0), (int) getResources().getDimension(R.dimen.rce_dimen_size_0));
        progressParams.gravity = Gravity.CENTER_VERTICAL;
        progressParams.weight = 1;
        downloadProgress.setLayoutParams(progressParams);
    }

    @Override
    protected void onCreateActionbar(RongBaseActivity.ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_action_bar_file_preview);
        TextView title = (TextView) view.findViewById(R.id.tv_nav_title);
        // mFileMessage is the parent's field. When it is null, the title keeps the layout's own
        // text.
        if (mFileMessage != null) {
            title.setText(mFileMessage.getName());
        }
        View backButton = view.findViewById(R.id.imgbtn_nav_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RceFilePreviewActivity.this.finish();
            }
        });
    }
}
