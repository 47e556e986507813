/*
 * Wraps the server's QR-code login endpoints and a kick-off call as POST requests sent through the
 * dispatcher's HTTP helper. Each of the three QR calls puts the scanned code's uuid into its path,
 * and the kick-off call sends its type in a request map. Every call reduces the reply to success
 * or failure: it reports true whenever the helper reaches onSuccess, whatever the body holds, and
 * passes any RceErrorCode through unchanged.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.internal.GsonBaseInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

import java.util.HashMap;
import java.util.Map;

public class QRCodeTask extends ITask {

    private QRCodeTask() {
    }

    /**
     * 校验二维码
     */
    private static final String VERIFY_TOKEN = "/user/qrcode/login/verify/%s";

    /**
     * 重置二维码
     */
    private static final String RESET_TOKEN = "/user/qrcode/login/reset/%s";

    /**
     * 确认登录
     */
    private static final String CONFIRM_LOGIN = "/user/qrcode/login/confirm/%s";

    /**
     * 踢人
     */
    private static final String KICK_OFF = "/user/kickoff";

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static QRCodeTask getInstance() {
        // Returns the single instance, created the first time the holder class is used.
        return SingleTonHolder.sIns;
    }

    private static class SingleTonHolder {
        private static QRCodeTask sIns = new QRCodeTask();
    }

    /**
     * 扫描二维码后，校验二维码
     *
     * @param uuid   二维码的标识
     * @param callback 服务端返回状态的回调。
     */
    public void verifyToken(String uuid, final BooleanResultCallback callback) {
        // Example: uuid abc gives /user/qrcode/login/verify/abc; a null uuid is formatted as the
        // text null.
        String verify = String.format(VERIFY_TOKEN, uuid);
        // Logs the path template, not the path filled with the uuid.
        RceLog.e(TAG, VERIFY_TOKEN);
        taskDispatcher.getHttpClientHelper().post(verify, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo object) {
                if (callback != null) {
                    // The parsed GsonBaseInfo is not inspected; reaching onSuccess alone counts as
                    // success.
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * 重置二维码
     *
     * @param uuid     二维码的标识
     * @param callback 服务端返回状态的回调。
     */
    public void resetToken(String uuid, final BooleanResultCallback callback) {
        // Same request shape as verifyToken, sent to the reset path.
        String resetToken = String.format(RESET_TOKEN, uuid);
        RceLog.e(TAG, RESET_TOKEN);
        taskDispatcher.getHttpClientHelper().post(resetToken, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo object) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * 确认登录
     *
     * @param uuid   二维码的标识
     * @param callback 服务端返回状态的回调。
     */
    public void confirmLogin(String uuid, final BooleanResultCallback callback) {
        // The uuid goes only into the path, and no request map is passed.
        String confirmLogin = String.format(CONFIRM_LOGIN, uuid);
        RceLog.e(TAG, CONFIRM_LOGIN);
        taskDispatcher.getHttpClientHelper().post(confirmLogin, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo object) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * 踢人
     *
     * @param type     下线类型
     * @param callback 同verify
     */
    public void kickOff(int type, final BooleanResultCallback callback) {
        // Unlike the QR calls, the path is fixed and the offline type is sent in the request map
        // under the key type.
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("type", type);
        taskDispatcher.getHttpClientHelper().post(KICK_OFF, requestData, new HttpClientHelper.Callback<GsonBaseInfo>() {
            @Override
            public void onSuccess(GsonBaseInfo object) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(RceErrorCode e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onInit(Context context, EABConfig config, TaskDispatcher taskDispatcher) {
        super.onInit(context, config, taskDispatcher);
    }
}
