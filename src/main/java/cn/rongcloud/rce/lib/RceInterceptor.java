/*
 * Turns HTTP error codes into session handling: USER_NO_LOGIN and USER_UNAUTHORIZED are logged and
 * passed to the dispatcher as a login-expired re-login, and other codes are ignored.
 */
package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.net.HttpClientHelper;

public class RceInterceptor {

  private static final String TAG = "RceInterceptor";

  private TaskDispatcher dispatcher;

  public void intercept(HttpClientHelper helper, RceErrorCode code) {

    switch (code) {
      case USER_NO_LOGIN:
      case USER_UNAUTHORIZED:
        RceLog.d(TAG, "intercept : " + code);
        dispatcher.reLogin(ITask.ReLoginType.TYPE_LOGIN_EXPIRED);
        break;
      default:
        break;
    }
  }

  /**
   * Must be called before intercept sees a login error, because dispatcher starts out null.
   */
  void setDispatcher(TaskDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }
}
