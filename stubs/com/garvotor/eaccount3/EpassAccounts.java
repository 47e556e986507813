/*
 * Stand-in for the ePass sign-in service behind the ePass SDKs (com.garvotor.eaccount3,
 * com.garvotor.epassself, com.garvotor.epasswork), which can't be had here: a sign-in service, not
 * rebuilt. It checks what a run gives it against what was set or sent before in the same run: the
 * accounts of accounts.json beside this file (password, phone, the factors a chain sign-in needs),
 * SMS codes it "sent" (kept here, nothing leaves the machine), QR codes it issued, gestures saved,
 * the devices bound; it keeps the signed-in session. It signs no one in by itself and makes no key.
 * Every answer comes on the main thread, after the call returns, as a service's would.
 */
package com.garvotor.eaccount3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvotor.epassbase.api.EpassBaseSDK;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class EpassAccounts {
    public static final String OK = "0";
    public static final String NOT_READY = "1000";
    public static final String WRONG_PASSWORD = "1001";
    public static final String WRONG_SMS_CODE = "1002";
    public static final String UNKNOWN_PHONE = "1003";
    public static final String NOT_SIGNED_IN = "1004";
    public static final String WRONG_GESTURE = "1005";
    public static final String NO_GESTURE = "1006";
    public static final String NO_FINGERPRINT = "1007";
    public static final String WRONG_QR_CODE = "1008";
    public static final String BIND_DEVICE = "1009";

    /** What an error code says. */
    public interface Errors {
        void error(String code, String message);
    }

    public static final class Account {
        public String account;
        public String password;
        public String phone;
        public List<String> chain;
        public String gesture;
        public boolean deviceBound;
    }

    private static final class Seed {
        List<Account> accounts;
    }

    private static EpassAccounts instance;

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<String> qrCodes = new HashSet<String>();
    private final Random random = new Random();
    /** The signed-in account and the factors it has passed, or null. */
    public Account signedIn;
    public final List<String> authed = new ArrayList<String>();
    /** The account last signed in on this device: its gesture is the one a gesture sign-in checks. */
    public Account deviceUser;

    public static synchronized EpassAccounts get() {
        if (instance == null) {
            instance = new EpassAccounts();
        }
        return instance;
    }

    /** Forgets everything the run did (a new run of the app). */
    public static synchronized void reset() {
        instance = null;
    }

    private EpassAccounts() {
        Seed seed = new Gson().fromJson(new InputStreamReader(
                EpassAccounts.class.getResourceAsStream("accounts.json"), StandardCharsets.UTF_8), Seed.class);
        for (Account account : seed.accounts) {
            accounts.put(account.account, account);
        }
    }

    /**
     * Answers later on the main thread: with NOT_READY when the app has not given the SDK its
     * server (EpassBaseSDK's base address), else through the step.
     */
    public void answer(final Context context, final Errors errors, final Runnable step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (EpassBaseSDK.Builder().getBaseUrl(context).isEmpty()) {
                    errors.error(NOT_READY, "SDK未初始化");
                } else {
                    step.run();
                }
            }
        });
    }

    public Account account(String name) {
        return accounts.get(name);
    }

    public Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    public boolean passwordRight(Account account, String password) {
        return account != null && account.password.equals(password);
    }

    /** "Sends" a six-digit code to the phone: the code is kept for the check. */
    public void sendSms(String phone) {
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    /** The last code sent to the phone (what its owner reads), or null. */
    public String sentSms(String phone) {
        return smsCodes.get(phone);
    }

    /** A code is right once: the one last sent to that phone. */
    public boolean smsRight(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /**
     * Issues the code a page on another device shows to be confirmed by scanning:
     * the prefix the app set (EpassBaseSDK qrDecryptPrefix), then a one-time token.
     */
    public String issueQrCode(Context context) {
        String code = EpassBaseSDK.Builder().getQrDecryptPrefix(context) + Long.toHexString(random.nextLong());
        qrCodes.add(code);
        return code;
    }

    /** An issued code, with the app's prefix, is used once. */
    public boolean useQrCode(Context context, String code) {
        return code != null && code.startsWith(EpassBaseSDK.Builder().getQrDecryptPrefix(context)) && qrCodes.remove(code);
    }

    /**
     * A factor was passed for the account: a new account starts a new session. Returns the
     * account's chain factors not passed yet, comma-separated.
     */
    public String pass(Account account, String factor) {
        if (signedIn != account) {
            signedIn = account;
            authed.clear();
        }
        deviceUser = account;
        if (!authed.contains(factor)) {
            authed.add(factor);
        }
        List<String> left = new ArrayList<String>(account.chain);
        left.removeAll(authed);
        return join(left);
    }

    public String authedList() {
        return join(authed);
    }

    /** One step of a chain sign-in: an unbound device must be bound first. */
    public void chainStep(Account account, String factor, com.garvotor.eaccount3.callback.AuthCallBackByMessage callBack) {
        String left = pass(account, factor);
        if (!account.deviceBound) {
            callBack.needBindDevice(authedList(), "请先绑定设备", BIND_DEVICE);
        } else {
            callBack.doAuthSuccess(left, authedList(), "认证成功", OK);
        }
    }

    public void signOut() {
        signedIn = null;
        authed.clear();
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(item);
        }
        return sb.toString();
    }
}
