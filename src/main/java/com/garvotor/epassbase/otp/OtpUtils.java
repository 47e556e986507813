package com.garvotor.epassbase.otp;

import android.content.Context;

import com.garvotor.epassbase.sp.SPUtils;

/**
 * OTP state of the ePass base module: the key and time step in use, set again on every start
 * (EpassBaseSDK.init) and whenever the step changes.
 */
public class OtpUtils {
    private static String otpKey;
    private static int otpStep;

    public static void initOtp(Context context, String key) {
        otpKey = key;
        otpStep = (Integer) SPUtils.get(context, "bambooclound_user_otp_step", 30);
    }
}
