/*
 * Stand-in for the ePass sign-in SDK (com.garvotor.eaccount3), which can't be had here: a sign-in service, not
 * rebuilt. See EpassAccounts for what the stand-in checks.
 */
package com.garvotor.eaccount3.callback;

public interface SingalAuthCallBack {
    void signalAuthSuccess(boolean isAuthentication);

    void error(String code, String message);
}
