/*
 * Stand-in for the ePass sign-in SDK (com.garvotor.eaccount3), which can't be had here: a sign-in service, not
 * rebuilt. See EpassAccounts for what the stand-in checks.
 */
package com.garvotor.eaccount3.callback;

/** A chain sign-in step: the factors still needed and those done, comma-separated. */
public interface AuthCallBackByMessage {
    void doAuthSuccess(String notAuthed, String authed, String message, String code);

    /** The factors so far are right, but this device must be bound first (EpassAuthSDK.bindDevice). */
    void needBindDevice(String authed, String message, String code);

    void error(String code, String message);
}
