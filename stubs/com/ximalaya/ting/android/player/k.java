// Replacement for the helper class "k" of the ximalaya player library (not on Maven Central) that
// DecoderPresenter uses under that name: a(byte[]) gives the MD5 of the bytes as lower-case hex,
// computed through the JDK's MessageDigest.
package com.ximalaya.ting.android.player;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class k {

    public static String a(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
