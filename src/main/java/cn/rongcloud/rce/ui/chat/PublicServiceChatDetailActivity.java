/*
 * Shows a public service account's name, avatar and description and opens its home page. onCreate
 * starts two lookups: the UI-thread callback fills the views, the title and publicServiceInfo,
 * while the server fetch only replaces publicServiceInfo. openPublicService reads the home page
 * URL from whichever result came last.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.ui.BaseActivity;

import io.rong.imkit.widget.AsyncImageView;

public class PublicServiceChatDetailActivity extends ChatDetailActivity {
	private AsyncImageView portraitImageView;
	private TextView userNameTextView;
	private TextView tvDetail;
	private PublicServiceInfo publicServiceInfo;
	/**
	 * Stored by onCreateActionBar and used to set the title once the lookup returns.
	 */
	private BaseActivity.ActionBar actionBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rce_activity_public_service_chat_detail);

		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		portraitImageView = (AsyncImageView) findViewById(R.id.userPortrait);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		// Hides the clear-messages row for public service chats.
		findViewById(R.id.clearChatMessage).setVisibility(View.GONE);
		PublicServiceTask.getInstance().getPublicServiceInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
			@Override
			public void onSuccessOnUiThread(PublicServiceInfo serviceInfo) {
				if (serviceInfo != null) {
					publicServiceInfo = serviceInfo;
					actionBar.setTitle(publicServiceInfo.getName());
					userNameTextView.setText(publicServiceInfo.getName());
					// Without a portrait URL the avatar is drawn from the account's id and name.
					if (publicServiceInfo.getPortraitUrl() != null && !TextUtils.isEmpty(publicServiceInfo.getPortraitUrl()))
						portraitImageView.setAvatar(Uri.parse(publicServiceInfo.getPortraitUrl()));
					else {
						portraitImageView.setAvatar(publicServiceInfo.getId(), publicServiceInfo.getName(), R.drawable.rc_default_portrait);
					}
					tvDetail.setText(publicServiceInfo.getDescription());
				}
			}
		});

		// Replaces only the cached info, without refreshing the views; failures are ignored, so
		// the earlier info stays.
		PublicServiceTask.getInstance().getPublicServiceInfoFromServer(targetId, new cn.rongcloud.rce.lib.Callback<PublicServiceInfo>() {
            @Override
            public void onSuccess(PublicServiceInfo info) {
				if (info != null) {
					publicServiceInfo = info;
				}
            }

            @Override
            public void onFail(RceErrorCode e) {
            }
        });

		initCommonView();
	}

	@Override
	public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
		super.onCreateActionBar(actionBar);
		this.actionBar = actionBar;
	}

	/**
	 * Public with a single View parameter, as a layout android:onClick handler needs. Without info
	 * or a home page URL the screen just closes; otherwise the URL goes to the webview action,
	 * with the intent limited to this app's package.
	 */
	public void openPublicService(View view){
		if (publicServiceInfo == null || TextUtils.isEmpty(publicServiceInfo.getHomePageUrl())) {
			finish();
			return;
		}
		Intent intent = new Intent("io.rong.imkit.intent.action.webview");
		intent.setPackage(view.getContext().getPackageName());
		intent.putExtra("url", publicServiceInfo.getHomePageUrl());
		view.getContext().startActivity(intent);
	}
}
