/*
 * Screen that lets the user draw a gesture on a lock grid and then sends it to the authentication
 * or self-service SDK. The launching intent supplies two separate switches: INTO_MODE picks the
 * drawing flow (a single check, or a repeat-to-confirm flow, with modify first taking the old
 * gesture), and INTO_AUTH_MODE picks which SDK call receives the result. The drawn node ids are
 * joined into a digit string. Every outcome, including back or cancel, goes through
 * returnGestureData, which writes result extras onto the launching intent, sets the activity
 * result and finishes.
 */
package org.sytavik.wbpalmstar.plugin.uexbcepass.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvotor.eaccount3.call.EpassAuthSDK;
import com.garvotor.eaccount3.callback.AuthCallBackByMessage;
import com.garvotor.eaccount3.callback.AuxAuthCallBack;
import com.garvotor.eaccount3.callback.SingalAuthCallBackByMessage;
import com.garvotor.epassself.api.EpassSelfSDK;
import com.garvotor.epassself.callback.CommonResultByMessageListener;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexbcepass.bcepassuilib.R;
import org.sytavik.wbpalmstar.plugin.uexbcepass.lib.dialog.LoadingDialog;
import org.sytavik.wbpalmstar.plugin.uexbcepass.lib.ui.GestureLockViewGroup;

/**
 * 说明：绘制手势密码
 */
public class GestureLockActivity extends AppCompatActivity {

    /**
     * Key for the gesture string echoed back in the result; for example, nodes [1,2,5,8] become
     * "1258".
     */
    public static final String IK_GESTURE_PASSWORD = "gesture_password";
    /**
     * Rebuilt from scratch on every accepted gesture, so no digits carry over from an earlier
     * attempt.
     */
    private StringBuilder mGesture;//手势密码
    /**
     * Extra key for the boolean traceless-gesture flag; it is passed to the grid's setTrace and
     * chooses the hint text.
     */
    public static final String IS_TRACK = "is_track";
    /**
     * Extra key for the mode string, which must be one of MODE_AUTH, MODE_ADD or MODE_MODIFY for a
     * drawn gesture to be handled.
     */
    public static final String INTO_MODE = "into_mode";
    public static final String MODE_AUTH = "auth";
    public static final String MODE_ADD = "add";
    public static final String MODE_MODIFY = "modify";
    public static final String IK_RESULT_SUCCESS = "result_success";
    public static final String IK_RESULT_IS_CANCELLED = "result_is_cancelled";
    public static final String IK_RESULT_NEED_BIND_DEVICE = "result_need_bind_device";
    public static final String IK_RESULT_CODE = "result_code";
    public static final String IK_RESULT_MESSAGE = "result_message";
    public static final String IK_RESULT_AUTH_LIST = "result_auth_list";
    public static final String IK_RESULT_AUTHED_LIST = "result_authed_list";
    private boolean isTraceless;
    /**
     * Chooses the flow in onLastChoose; a value matching none of the three constants leaves
     * finished gestures unhandled.
     */
    private String mode;//modify add auth
    /**
     * Read from INTO_AUTH_MODE and compared with the REQUEST_CODE_ constants, both for the title
     * and for choosing the SDK call.
     */
    private int inRequestCode = 0;
    /**
     * Stays 0 until a gesture is submitted, then becomes AUTH_GESTURE_RESULT_CODE or
     * SELF_GESTURE_RESULT_CODE. Back and cancel report this value, so a cancel before any
     * submission reports 0, the platform value of Activity.RESULT_CANCELED.
     */
    private int inResultCode = 0;

    private LoadingDialog mLoadingDialog;

    public static final String INTO_AUTH_MODE = "into_auth_mode";
    public static final String CALLBACK_ID = "callback_id";
    /**
     * The 1000x values select the SDK operation; none of them selects the drawing flow.
     */
    public static final int REQUEST_CODE_AUTH_ONCE_GESTURE = 10000; //手势一次授权
    public static final int REQUEST_CODE_AUTH_CHAIN_GESTURE = 10001; //手势链式授权
    public static final int REQUEST_CODE_AUTH_ASSIST_GESTURE = 10002; //手势辅助认证   引导认证
    public static final int REQUEST_CODE_SAVE_GESTURE = 10003; //保存手势密码
    public static final int REQUEST_CODE_MODIFY_GESTURE = 10004; //修改手势密码    重设手势密码
    public static final int REQUEST_CODE_DELETE_GESTURE = 10005; //删除手势密码

    /**
     * Activity result codes: 20000 after an authentication submission, 20001 after a save or
     * modify submission.
     */
    public static final int AUTH_GESTURE_RESULT_CODE = 20000; //授权
    public static final int SELF_GESTURE_RESULT_CODE = 20001; //保存/修改手势密码

    /**
     * Echoed back under CALLBACK_ID in every result, so the caller can match the reply to its
     * request.
     */
    private String callbackIdStr = "";

    private GestureLockViewGroup mGestureLockViewGroup;
    private TextView mTitle, mTitleInside, mHintText;

    private ImageView mBack;

    /**
     * Holds the first entry of a repeat-to-confirm pair; it is empty when the next gesture should
     * be taken as a new first entry.
     */
    private volatile List<Integer> mTempChoose = new ArrayList<>();
    /**
     * Old gesture captured on the first valid draw in modify mode, later passed as the current
     * password to modifyGesturePassword.
     */
    private String mInputAuthGestureData;
    /**
     * Becomes true once the old gesture has been captured in modify mode, so every later draw goes
     * into the confirm flow.
     */
    private boolean authBeforeModify = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bamboocloud_gesture_auth_layout);
        mTitle = findViewById(R.id.title);
        mTitleInside = findViewById(R.id.title_text);

        mGestureLockViewGroup = findViewById(R.id.id_gestureLockViewGroup);
        mHintText = findViewById(R.id.hint_text);
        mBack = findViewById(R.id.back);

        isTraceless = getIntent().getBooleanExtra(IS_TRACK, false);
        mode = getIntent().getStringExtra(INTO_MODE);
        inRequestCode = getIntent().getIntExtra(INTO_AUTH_MODE, 0);
        callbackIdStr = getIntent().getStringExtra(CALLBACK_ID);
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled as a cancel and always finishes with the cancel extras instead of the
        // default behaviour.
        returnGestureData(inResultCode);
    }

    private void initEvent() {
        // Configured before the listener is set, so the trace setting already applies to the first
        // gesture.
        mGestureLockViewGroup.setTrace(isTraceless);
        if (isTraceless) {
            mHintText.setText("已开启无痕手势");
        } else {
            mHintText.setText("已关闭无痕手势");
        }
        // An unknown request code matches no case and leaves the title as set in the layout.
        switch (inRequestCode) {
            case REQUEST_CODE_AUTH_ONCE_GESTURE:
            case REQUEST_CODE_AUTH_CHAIN_GESTURE:
            case REQUEST_CODE_AUTH_ASSIST_GESTURE:
                mTitle.setText(R.string.plugin_uexbcepass_lib_gesture_title_auth);
                break;
            case REQUEST_CODE_SAVE_GESTURE:
                mTitle.setText(R.string.plugin_uexbcepass_lib_gesture_title_add);
                break;
            case REQUEST_CODE_MODIFY_GESTURE:
                mTitle.setText(R.string.plugin_uexbcepass_lib_gesture_title_modify);
                break;
            case REQUEST_CODE_DELETE_GESTURE:
                mTitle.setText(R.string.plugin_uexbcepass_lib_gesture_title_delete);
                break;
        }

        mBack.setOnClickListener(view -> returnGestureData(inResultCode));
        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId) {
            }

            @Override
            public void onGestureEvent(boolean matched) {
            }

            @Override
            public void onUnmatchedExceedBoundary() {
            }

            @Override
            public void onLastChoose(List<Integer> choose) {
                // A null mode would make this string switch throw, so callers must set INTO_MODE.
                switch (mode) {
                    case MODE_ADD:
                        getGesture(choose);
                        break;
                    case MODE_AUTH:
                        authGesture(choose);
                        break;
                    case MODE_MODIFY:
                        authAndModifyGesture(choose);
                        break;
                }
            }
        });
    }

    /**
     * Modify takes three valid draws: the first is stored as the old gesture, and the next two
     * must match before submission. For example, drawing 1258, then 3698, then 3698 submits old
     * "1258" and new "3698". The old gesture is not checked here; it goes to the SDK along with
     * the new one.
     */
    private void authAndModifyGesture(List<Integer> choose) {
        // Gestures of 4 to 9 nodes are accepted; shorter or longer ones only show a toast and
        // change no state.
        if (choose.size() >= 4 && choose.size() <= 9) {
            mGesture = new StringBuilder();
            for (int item : choose) {
                mGesture.append(item);
            }
            if (!authBeforeModify) {//校验原手势密码
                mInputAuthGestureData = mGesture.toString();
                authBeforeModify = true;
                Toast.makeText(this, "请输入新的手势密码", Toast.LENGTH_SHORT).show();
            } else {
                getGesture(choose);
            }
        } else {
            Toast.makeText(this, "手势密码位数不对", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A single valid draw is submitted at once, with no confirmation step.
     */
    private void authGesture(List<Integer> choose) {
        if (choose.size() >= 4 && choose.size() <= 9) {
            mGesture = new StringBuilder();
            for (int item : choose) {
                mGesture.append(item);
            }
            inResultCode = AUTH_GESTURE_RESULT_CODE;
            handleGesturePassword(inResultCode, mGesture.toString());
        } else {
            Toast.makeText(this, "手势密码位数不对", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirm flow: the first valid draw is stored, and a second identical draw submits it. A
     * mismatch empties the buffer, so the user must start again from a new first entry.
     */
    private void getGesture(List<Integer> choose) {
        if (choose.size() >= 4 && choose.size() <= 9) {
            if (mTempChoose.size() > 0) {
                // List.equals compares node order as well as content, so [1,2,5,8] and [8,5,2,1]
                // do not match.
                if (mTempChoose.equals(choose)) {
                    // Emptied before submitting, so a later confirm flow starts fresh.
                    mTempChoose.clear();
                    mGesture = new StringBuilder();
                    for (int item : choose) {
                        mGesture.append(item);
                    }
                    inResultCode = SELF_GESTURE_RESULT_CODE;
                    handleGesturePassword(inResultCode, mGesture.toString());
                } else {
                    Toast.makeText(this, "前后输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    mTempChoose.clear();
                }
            } else {
                mTempChoose.addAll(choose);
                Toast.makeText(this, "请再输入一次", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "手势密码位数不对", Toast.LENGTH_SHORT).show();
            // An invalid length also drops any stored first entry.
            mTempChoose.clear();
        }
    }

    /**
     * 操作手势密码，复用Callback
     *
     * @param gesturePassword
     * @param resultCode
     */
    private void handleGesturePassword(int resultCode, String gesturePassword) {

        // One loading dialog is created lazily and reused for later submissions, and it is
        // dismissed in returnGestureData.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.create(GestureLockActivity.this);
        }
        mLoadingDialog.show();
        // The SDK call follows inRequestCode, not mode. Each callback reports through
        // returnGestureData, which sets the result and finishes, so only one outcome is delivered.
        if (inRequestCode == REQUEST_CODE_AUTH_ONCE_GESTURE) {
            EpassAuthSDK.Builder().signalGestureAuth(GestureLockActivity.this, gesturePassword, new SingalAuthCallBackByMessage() {
                @Override
                public void signalAuthSuccess(boolean needModifyPassword, String message, String code) {
                    returnGestureData(resultCode, true, false, code, message, "", "", gesturePassword);
                }

                @Override
                public void error(String code, String message) {
                    returnGestureData(resultCode, false, false, code, message, "", "", gesturePassword);
                }
            });
        } else if (inRequestCode == REQUEST_CODE_AUTH_CHAIN_GESTURE) {
            EpassAuthSDK.Builder().linkGestureAuth(GestureLockActivity.this, gesturePassword, new AuthCallBackByMessage() {
                @Override
                public void doAuthSuccess(String notAuthedStr, String authedStr, String message, String code) {
                    // The not-authed string goes under IK_RESULT_AUTH_LIST and the authed string
                    // under IK_RESULT_AUTHED_LIST, following the parameter order of
                    // returnGestureData.
                    returnGestureData(resultCode, true, false, code, message, notAuthedStr, authedStr, gesturePassword);
                }

                @Override
                public void needBindDevice(String authedStr, String message, String code) {
                    // needBindDevice is the only path that sets the bind-device flag; it reports
                    // failure and passes the authed string in the authList slot.
                    returnGestureData(resultCode, false, true, code, message, authedStr, "", gesturePassword);
                }

                @Override
                public void error(String code, String message) {
                    returnGestureData(resultCode, false, false, code, message, "", "", gesturePassword);
                }
            });
        } else if (inRequestCode == REQUEST_CODE_AUTH_ASSIST_GESTURE) {
            EpassAuthSDK.Builder().auxGestureAuth(GestureLockActivity.this, gesturePassword, new AuxAuthCallBack() {
                @Override
                public void auxAuthSuccess() {
                    // The auxiliary success callback has no code or message, so both are returned
                    // as empty strings.
                    returnGestureData(resultCode, true, false, "", "", "", "", gesturePassword);
                }

                @Override
                public void error(String code, String message) {
                    returnGestureData(resultCode, false, false, code, message, "", "", gesturePassword);
                }
            });
        } else if (inRequestCode == REQUEST_CODE_SAVE_GESTURE) {
            EpassSelfSDK.Builder().saveGesturePassword(GestureLockActivity.this, gesturePassword, new CommonResultByMessageListener() {
                @Override
                public void success(String code, String message) {
                    returnGestureData(resultCode, true, false, code, message, "", "", gesturePassword);
                }

                @Override
                public void error(String code, String message) {
                    returnGestureData(resultCode, false, false, code, message, "", "", gesturePassword);
                }
            });
        } else if (inRequestCode == REQUEST_CODE_MODIFY_GESTURE) {
            // Sends both the old gesture stored on the first draw in modify mode and the newly
            // confirmed one.
            EpassSelfSDK.Builder().modifyGesturePassword(GestureLockActivity.this, mInputAuthGestureData, gesturePassword, new CommonResultByMessageListener() {
                @Override
                public void success(String code, String message) {
                    returnGestureData(resultCode, true, false, code, message, "", "", gesturePassword);
                }

                @Override
                public void error(String code, String message) {
                    returnGestureData(resultCode, false, false, code, message, "", "", gesturePassword);
                }
            });
        } else if (inRequestCode == REQUEST_CODE_DELETE_GESTURE) {
            EpassSelfSDK.Builder().deleteGesturePassword(GestureLockActivity.this, gesturePassword, new CommonResultByMessageListener() {
                @Override
                public void success(String code, String message) {
                    returnGestureData(resultCode, true, false, code, message, "", "", gesturePassword);
                }

                @Override
                public void error(String code, String message) {
                    returnGestureData(resultCode, false, false, code, message, "", "", gesturePassword);
                }
            });
        }
    }

    /**
     * Extras are written onto the launching intent, so the caller also gets back the extras it
     * sent. The cancel flag is never set here, which marks the result as a completed attempt
     * whether or not it succeeded.
     */
    private void returnGestureData(int resultCode, boolean success, boolean needRegisterDevice, String code, String messgae, String authList, String authedList, String gesturePassword) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        Intent intent = getIntent();
        intent.putExtra(IK_GESTURE_PASSWORD, gesturePassword);
        intent.putExtra(IK_RESULT_SUCCESS, success);
        intent.putExtra(IK_RESULT_NEED_BIND_DEVICE, needRegisterDevice);
        intent.putExtra(IK_RESULT_CODE, code);
        intent.putExtra(IK_RESULT_MESSAGE, messgae);
        intent.putExtra(IK_RESULT_AUTH_LIST, authList);
        intent.putExtra(IK_RESULT_AUTHED_LIST, authedList);
        intent.putExtra(CALLBACK_ID, callbackIdStr);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Cancel result: success is false, the cancel flag is true, and a localized cancel message is
     * set. No gesture, code or lists are added.
     */
    private void returnGestureData(int resultCode) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        Intent intent = getIntent();
        intent.putExtra(IK_RESULT_SUCCESS, false);
        intent.putExtra(IK_RESULT_IS_CANCELLED, true);
        intent.putExtra(IK_RESULT_MESSAGE, getString(R.string.plugin_uexbcepass_lib_gesture_hint_cancelled));
        intent.putExtra(CALLBACK_ID, callbackIdStr);
        setResult(resultCode, intent);
        finish();
    }
}
