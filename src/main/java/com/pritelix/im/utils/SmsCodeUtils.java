/*
 * Wraps SMSSDK calls that send and check verification codes, with country code 86. It also
 * validates phone numbers and password length locally.
 */
package com.pritelix.im.utils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * Description: 短信验证
 */
public class SmsCodeUtils {
    public static void sendSms(String phoneNum) {
        SMSSDK.getVerificationCode("86", phoneNum);
    }

    public static void checkSms(String phoneNum, String code) {
        SMSSDK.submitVerificationCode("86", phoneNum, code);
    }

    public static void unregisterEvent(EventHandler eh) {
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
    }


    /**
     * 验证手机号码
     */
    public static boolean isMobileNUM(String mobiles) {
        String telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches requires the whole string to fit, so the number must be exactly 11 digits:
        // 13812345678 passes, while 12812345678 fails on its second digit.
        return mobiles.matches(telRegex);
    }

    /**
     * 验证密码
     */
    public static boolean isRightPwt(String password) {
        String telRegex = ".{6,16}";
        // Accepts any 6 to 16 characters except line breaks; e.g. a 5-character password fails.
        return password.matches(telRegex);
    }
}
