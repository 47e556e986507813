/*
 * Stand-in for the ePass sign-in SDK (com.garvotor.epassself), which can't be had here: a sign-in service, not
 * rebuilt. See EpassAccounts for what the stand-in checks.
 */
package com.garvotor.epassself.callback;

public interface CommonResultByMessageListener {
    void success(String code, String message);

    void error(String code, String message);
}
