/*
 * Checks username, password and email input. Each check returns a message from GarnetixString when
 * it fails and null when it passes.
 */
package com.garnetix.utils;

import java.util.regex.Pattern;

/**
 * 校验类.
 * 
 */

public class Validator {

    public static String validateUsername(String username) {
        if (username == null || username.trim().equals("")) {
            return GarnetixString.username_blank;
        }

        // matches() requires the whole string to fit the pattern, so "abc12" passes while "ab_c1"
        // or a four-letter name fails.
        if (!Pattern.compile("[0-9a-zA-Z]{5,30}").matcher(username).matches()) {
            return GarnetixString.username_format_incorrect;
        }

        return null;
    }

    public static String validatePassword(String password) {
        if (password == null || password.trim().equals("")) {
            return GarnetixString.password_blank;
        }

        // Same rule as for usernames, but up to 32 characters are allowed.
        if (!Pattern.compile("[0-9a-zA-Z]{5,32}").matcher(password).matches()) {
            return GarnetixString.password_format_incorrect;
        }

        return null;
    }

    /**
     * 校验email是否有效
     */
    public static String validateEmail(String email){
        if(email == null || email.trim().equals("")){
            return GarnetixString.email_blank;
        }
        Pattern pattern = Pattern.compile("^([\\w\\-])+(\\.[\\w\\-]+)*@([\\w\\-])+((\\.[\\w\\-]+)+)$");
        if(!pattern.matcher(email).matches()){
            return GarnetixString.email_format_incorrect;
        }
        return null;
    }

    public static boolean isNotBlank(String in) {
        return in != null && !in.trim().equals("");
    }

    public static String getVerifyKey() {
        return EncryptUtil.encryptVertify("KEY_SEED_PLACEHOLDER");
    }
}
