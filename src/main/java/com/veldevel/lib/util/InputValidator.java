package com.veldevel.lib.util;

import java.util.regex.Pattern;

/**
 * Checks of user input: phone numbers, mail addresses, names and account search text.
 */
public class InputValidator {

    private static final String PHONE_REGEX = "^[0-9]{5,15}$";
    private static final String EMAIL_REGEX = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    /** Chinese characters, letters and digits only. */
    private static final String NAME_REGEX = "^[\\u4e00-\\u9fa5a-zA-Z0-9]+$";
    private static final String CHINESE_NAME_REGEX = "^[\\u4e00-\\u9fa5]+$";
    /** Printable ASCII without spaces: what an account, a tel or a scanned code consists of. */
    private static final String ACCOUNT_INPUT_REGEX = "^[\\x21-\\x7E]+$";

    public static boolean matches(String input, String regex) {
        return input != null && Pattern.matches(regex, input);
    }

    /** Digits only, 5 to 15 of them (the national number, without the country code). */
    public static boolean isPhoneNumber(String phone) {
        return matches(phone, PHONE_REGEX);
    }

    public static boolean isEmail(String mail) {
        return matches(mail, EMAIL_REGEX);
    }

    public static boolean isNumeric(String text) {
        return matches(text, "^[0-9]+$");
    }

    /** A display name made only of Chinese characters, letters and digits. */
    public static boolean isValid(String name) {
        return matches(name, NAME_REGEX);
    }

    public static boolean isChineseName(String name) {
        return matches(name, CHINESE_NAME_REGEX);
    }

    /** True when the index letter is not a single Latin letter (it then goes under "#"). */
    public static boolean isNotLetter(String letter) {
        return !matches(letter, "^[a-zA-Z]$");
    }

    /** True when the text holds spaces, control characters, emoji or other non-ASCII characters. */
    public static boolean isIllegalInput(String input) {
        return !matches(input, ACCOUNT_INPUT_REGEX);
    }
}
