/*
 * Pins down InputValidator's accept and reject cases for phone numbers, mail addresses, names and
 * search input, one test per kind; each case is an independent call on a single string.
 */
package com.veldevel.lib.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input rules the account, search and contact screens check before they send a request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibInputValidatorTest {

    @Test
    public void phoneNumbersAreDigitsOfReasonableLength() {
        assertTrue(InputValidator.isPhoneNumber("13800138000"));
        assertTrue(InputValidator.isPhoneNumber("91234567"));
        // Digits only: a plus sign or spaces are rejected. 8 and 11 digits pass, 4 and 16 digits
        // fail, and null returns false instead of throwing.
        assertFalse(InputValidator.isPhoneNumber("+8613800138000"));
        assertFalse(InputValidator.isPhoneNumber("138 0013 8000"));
        assertFalse(InputValidator.isPhoneNumber("1234"));
        assertFalse(InputValidator.isPhoneNumber("1234567890123456"));
        assertFalse(InputValidator.isPhoneNumber(null));
    }

    @Test
    public void mailNeedsUserDomainAndSuffix() {
        assertTrue(InputValidator.isEmail("li.lei_01@mail.example.com"));
        assertFalse(InputValidator.isEmail("li.lei@"));
        assertFalse(InputValidator.isEmail("lilei.example.com"));
        assertFalse(InputValidator.isEmail("li lei@example.com"));
    }

    @Test
    public void namesAllowOnlyChineseLettersAndDigits() {
        assertTrue(InputValidator.isValid("张三"));
        assertTrue(InputValidator.isValid("Tom2"));
        assertFalse(InputValidator.isValid("Tom Lee"));
        assertFalse(InputValidator.isValid("张三!"));
        // An empty name is invalid rather than trivially valid.
        assertFalse(InputValidator.isValid(""));
        assertTrue(InputValidator.isChineseName("李四"));
        assertFalse(InputValidator.isChineseName("Li Si"));
    }

    @Test
    public void searchInputAndIndexLetters() {
        // Letters, digits, underscore, = and & pass, while spaces and Chinese characters are
        // flagged as illegal.
        assertFalse(InputValidator.isIllegalInput("group_join=12&k=abc"));
        assertTrue(InputValidator.isIllegalInput("ab cd"));
        assertTrue(InputValidator.isIllegalInput("张三"));
        // True for # and for a digit, false for a capital letter, matching the letters shown on an
        // index bar.
        assertTrue(InputValidator.isNotLetter("#"));
        assertTrue(InputValidator.isNotLetter("3"));
        assertFalse(InputValidator.isNotLetter("Z"));
    }
}
