/*
 * Lets a user rate an app with whole stars, write a comment and post it to the store server. The
 * constructor inflates the layout, sizes or hides the title bar like the detail screen does, and
 * sends back and submit taps to onClick. submitDiscuss checks the rating, the text, its length and
 * the network in that order. It then shows a loading dialog and sends the evaluation through
 * AppHttpDataManager. The callback closes the dialog and reads the JSON status. On "ok" it closes
 * this screen through the plugin and refreshes the comment list; any other reply shows a failure
 * toast.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppHttpDataManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppStoreOptionVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.SubmitAppEvaluteVO;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * 提交应用评价View
 */
public class SubmitAppDiscussView extends RelativeLayout implements View.OnClickListener, AppStoreConstant {
    public static final String TAG = "SubmitAppDiscussTAG";

    // 被评价应用的appId
    private String appId;

    private TextView title;
    private ImageView back;
    private Button submitButton;
    private EditText content;
    private RatingBar score;

    private Context mContext;
    private WWidgetData mWgtData;
    /**
     * May be null. Every call through it is guarded, so without a plugin the screen simply never
     * closes itself.
     */
    private EUExAppStoreMgr mEuExAppStoreMgr = null;

    public SubmitAppDiscussView(final Context context, final EUExAppStoreMgr eubApp, final WWidgetData eubWgt,
                                final String appId) {
        super(context);
        this.mContext = context;
        this.mEuExAppStoreMgr = eubApp;
        this.mWgtData = eubWgt;
        this.appId = appId;
        View view = LayoutInflater.from(mContext).inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_submit_app_discuss"), this, true);
        View titleLayout = this.findViewById(EUExUtil.getResIdID("title"));
        if (AppStoreMainView.TITLE_HEIGHT > 0) {
            // In this layout the title bar's parent must be a LinearLayout, or the cast fails.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout
                    .getLayoutParams();
            params.height = AppStoreMainView.TITLE_HEIGHT;
            titleLayout.setLayoutParams(params);
        }
        if (AppStoreOptionVO.isShowAllViewsInWeb() == true) {
            titleLayout.setVisibility(View.GONE);
        }
        this.title = (TextView) view.findViewById(EUExUtil.getResIdID("centerTitle"));
        this.back = (ImageView) view.findViewById(EUExUtil.getResIdID("back"));
        this.submitButton = (Button) view.findViewById(EUExUtil.getResIdID("submitButton"));
        content = (EditText) view.findViewById(EUExUtil.getResIdID("contentEdit"));
        score = (RatingBar) view.findViewById(EUExUtil.getResIdID("userScore"));

        this.title.setText(EUExUtil.getString("plugin_appstore_evalute_action"));
        this.back.setImageResource(EUExUtil.getResDrawableID("plugin_appstoremgr_back"));

        submitButton.setOnClickListener(this);
        back.setOnClickListener(this);

        back.setVisibility(View.VISIBLE);
        // A step of 1 keeps the rating at whole stars, so the int cast in submitDiscuss loses
        // nothing.
        score.setStepSize(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Tells the two registered buttons apart by identity. Any other view is ignored.
        if (v == this.back) {
            if (mEuExAppStoreMgr != null) {
                mEuExAppStoreMgr.closeSubmitAppEvaluate(new String[0]);
            }
        } else if (v == this.submitButton) {
            submitDiscuss(appId);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Closing on detach tells the plugin the screen is gone, however it was removed.
        if (mEuExAppStoreMgr != null) {
            mEuExAppStoreMgr.closeSubmitAppEvaluate(new String[0]);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 提交评论
     */
    private void submitDiscuss(final String appId) {
        // The rating is cast to an int and sent as text. Example: 4.0 stars gives 4 and "4". A
        // rating of 0 means no star was picked, and the check below rejects it.
        int comment_level = (int) score.getRating();
        String comment = content.getText().toString().trim();
        String starLevel = String.valueOf(comment_level);
        if(comment_level == 0){
            Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_rate_app"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The text has already been trimmed, so a comment of only spaces counts as empty.
        if (comment == null || comment.length() == 0) {
            Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_enter_comment"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit applies after trimming. Example: 100 characters pass and 101 are rejected.
        if(comment.length() > 100){
            Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_enter_comment_limit"), Toast.LENGTH_SHORT).show();
            return;
        }

        // The network is checked only after every input check, so input errors are reported even
        // when offline.
        if (!NetworkUtils.isOnline(mContext)) {
            Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_hint_error_network"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog progressDialog = DialogView.showLoadingDialog(mContext,EUExUtil.getString("plugin_appstore_subit_comment"));
        progressDialog.show();
        try {
            SubmitAppEvaluteVO appEvaluteVo = new SubmitAppEvaluteVO();
            appEvaluteVo.setAppId(appId);
            appEvaluteVo.setEvaluteInfo(comment);
            appEvaluteVo.setStarLevel(starLevel);
            // The user name comes from static user info, not from this view.
            appEvaluteVo.setUserName(UserInfoVO.getUserName());
            AppHttpDataManager.submitAppEvalute(mContext, mWgtData, appEvaluteVo, new AppStoteHttpURLConnection.HttpRequestMgr() {
                @Override
                public void onRequestComplete(String result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // An empty reply or the literal text "null" counts as a failed submission.
                    if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
                        Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_subit_comment_fail"), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject mJsonObject = new JSONObject(result);
                            // optString returns an empty string when the key is missing, so a
                            // missing status also shows the failure toast.
                            String status = mJsonObject.optString("status");
                            if (status.equals("ok")) {
                                if (mEuExAppStoreMgr != null) {
                                    // Unlike the back button, a successful close passes the appId.
                                    // The web layer is told about the new comment only when views
                                    // are shown in web.
                                    mEuExAppStoreMgr.closeSubmitAppEvaluate(new String[]{appId});
                                    if (AppStoreOptionVO
                                            .isShowAllViewsInWeb() == true) {
                                        mEuExAppStoreMgr
                                                .onSubmitAppEvaluateComplete(appId);
                                    }

                                }
                                Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_subit_comment_success"),
                                        Toast.LENGTH_SHORT).show();
                                // Reloads the comment list so the new comment appears, while the
                                // detail screen is still shown.
                                if (AppInfoDiscussView.getInstance() != null) {
                                    AppInfoDiscussView.getInstance().refresh();
                                }
                            } else {
                                Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_subit_comment_fail"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is reported to the user as a failed
                            // submission.
                            e.printStackTrace();
                            Toast.makeText(mContext, EUExUtil.getString("plugin_appstore_subit_comment_fail"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });

        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged. No toast is
            // shown for them.
            LogUtils.logError("submitDiscuss" + e.getMessage());
        }
    }
}
