/*
 * Stand-in for the ePass SDK's work calls (com.garvotor.epasswork), which can't be had here: a
 * sign-in service, not rebuilt. It signs nothing: the token it hands out is an unsigned one
 * ("alg":"none") that names the signed-in user of EpassAccounts.
 */
package com.garvotor.epasswork;

import android.content.Context;
import android.util.Base64;

import com.garvotor.eaccount3.EpassAccounts;

import java.nio.charset.StandardCharsets;

public class EpassWorkSDK {
    private static final EpassWorkSDK INSTANCE = new EpassWorkSDK();

    public static EpassWorkSDK Builder() {
        return INSTANCE;
    }

    /** The session's token, or "" when no one is signed in. */
    public String getJwtString(Context context) {
        EpassAccounts.Account user = EpassAccounts.get().signedIn;
        if (user == null) {
            return "";
        }
        return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                + part("{\"sub\":\"" + user.account + "\",\"amr\":\"" + EpassAccounts.get().authedList() + "\"}") + ".";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
