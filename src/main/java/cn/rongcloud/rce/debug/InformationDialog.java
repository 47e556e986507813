/*
 * Debug dialog that shows one kind of app or server detail as lines of text. The constructor
 * stacks a list over a waiting text that shows while the list is empty, then fills mData by type.
 * The app key and package version lines are added at once, while server details arrive later
 * through a callback on the UI thread. Each fill step ends with notifyDataSetChanged so the list
 * replaces the waiting text.
 */
package cn.rongcloud.rce.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.ServerInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 信息提示对话框
 */
public class InformationDialog extends AlertDialog {

    private static final String TAG = "InformationDialog";

    /**
     * Type codes for the constructor; any other value sets no title and leaves only the waiting
     * text.
     */
    public static final int TYPE_SERVER_INFO = 0;
    public static final int TYPE_APPKEY_INFO = 1;
    public static final int TYPE_APPVERSION_INFO = 2;

    private LayoutInflater mInflater;
    private ListView mListView;
    private TextView mEmptyView;

    /**
     * Backing list for the adapter; lines are only ever appended.
     */
    private ArrayList<String> mData = new ArrayList<>();

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder viewHoder;
            // Inflates a row only when none is recycled and keeps its holder in the view tag, so
            // reused rows skip the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rc_item_debug_text, parent, false);
                viewHoder = new ViewHoder(convertView);
                convertView.setTag(viewHoder);
            } else {
                viewHoder = (ViewHoder) convertView.getTag();
            }
            viewHoder.getTextView().setText(mData.get(position));
            return convertView;
        }

        class ViewHoder {
            private View itemView;
            private TextView textView;

            public TextView getTextView() {
                return textView;
            }

            ViewHoder(View itemView) {
                this.itemView = itemView;
                this.itemView = itemView;
                // Each row hides its second divider, so the row layout must contain both this id
                // and title.
                itemView.findViewById(R.id.rce_divider_2).setVisibility(View.GONE);
                textView = (TextView) itemView.findViewById(R.id.title);
            }
        }
    };

    public InformationDialog(Context context, int type) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEmptyView = new TextView(context);
        mEmptyView.setText(R.string.rce_about_debug_wait);
        mListView = new ListView(context);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(mEmptyView);
        layout.addView(mListView);
        // Once set, the list view shows mEmptyView whenever the adapter count is zero and hides it
        // otherwise.
        mListView.setEmptyView(mEmptyView);
        setView(layout);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.rce_OK), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        // Chooses what fills the list; only the server case waits on a network result.
        switch (type) {
            case TYPE_SERVER_INFO:
                initServerInfo();
                break;
            case TYPE_APPKEY_INFO:
                initAppKeyInfo();
                break;
            case TYPE_APPVERSION_INFO:
                initAppVersionInfo();
                break;
            default:
                break;
        }
    }

    private void initAppKeyInfo() {
        setTitle(R.string.rce_about_debug_app_key);
        // Reads the "appkey" value from the "RceSp" preferences; a missing key still adds one
        // blank row.
        SharedPreferences sp = getContext().getSharedPreferences("RceSp", Context.MODE_PRIVATE);
        String appKey = sp.getString("appkey", "");
        mData.add(appKey);
        mAdapter.notifyDataSetChanged();
    }

    private void initAppVersionInfo() {
        setTitle(R.string.rce_about_debug_app_version);
        // get the package manager
        PackageManager pkgMag = getContext().getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = pkgMag.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = packageInfo.versionCode;
        String versionName = packageInfo.versionName;
        long lastUpdateTime = packageInfo.lastUpdateTime;
        // Formats the package's last-update time in epoch milliseconds as year-month-day in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String lastUpdateTimeStr = sdf.format(lastUpdateTime);

        StringBuilder sb = new StringBuilder();
        sb.append("VersionCode: ");
        sb.append(versionCode);
        mData.add(sb.toString());
        // Resetting the builder's contents lets one builder produce each label-and-value line in
        // turn.
        sb.replace(0, sb.length(), "VersionName: ");
        sb.append(versionName);
        mData.add(sb.toString());
        sb.replace(0, sb.length(), "LastUpdateTime: ");
        sb.append(lastUpdateTimeStr);
        mData.add(sb.toString());
        mAdapter.notifyDataSetChanged();
    }

    private void initServerInfo() {
        setTitle(R.string.rce_about_debug_server_version);
        // The result comes back through serverInfoCallback on the UI thread.
        AuthTask.getInstance().getServerInfo(serverInfoCallback);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the field after the dialog closes.
        serverInfoCallback = null;
    }

    /**
     * Field initialisers run before the constructor body, so this callback already exists when the
     * constructor calls initServerInfo, even though it is declared below.
     */
    private SimpleResultCallback<ServerInfo> serverInfoCallback = new SimpleResultCallback<ServerInfo>() {
        @Override
        public void onFailOnUiThread(RceErrorCode rceErrorCode) {
            super.onFailOnUiThread(rceErrorCode);
            if (mEmptyView != null)
                mEmptyView.setText(R.string.rce_about_debug_error);
        }

        @Override
        public void onSuccessOnUiThread(ServerInfo serverInfo) {
            StringBuilder sb = new StringBuilder();
            sb.append("Version: ");
            sb.append(serverInfo.getVersion());
            mData.add(sb.toString());
            sb.replace(0, sb.length(), "Branch: ");
            sb.append(serverInfo.getBranch());
            mData.add(sb.toString());
            sb.replace(0, sb.length(), "BuildTime: ");
            sb.append(serverInfo.getBuildTime());
            mData.add(sb.toString());
            mAdapter.notifyDataSetChanged();
        }
    };
}
