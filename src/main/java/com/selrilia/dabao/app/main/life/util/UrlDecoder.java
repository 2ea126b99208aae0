/*
 * Decodes %uXXXX escapes to one char from four hex digits and %XX escapes to one char from two,
 * copying other text as is; %41 yields A. Each %XX becomes its own char, so bytes are not joined
 * into UTF-8 sequences, and a truncated escape or bad hex throws.
 */
package com.selrilia.dabao.app.main.life.util;

public class UrlDecoder {
    public static String decode(String s) {
        StringBuilder sb = new StringBuilder();
        sb.ensureCapacity(s.length());
        int offset = 0;
        while (offset < s.length()) {
            int pct = s.indexOf("%", offset);
            if (pct == offset) {
                if (s.charAt(pct + 1) == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(pct + 2, pct + 6), 16));
                    offset = pct + 6;
                } else {
                    sb.append((char) Integer.parseInt(s.substring(pct + 1, pct + 3), 16));
                    offset = pct + 3;
                }
            } else if (pct == -1) {
                sb.append(s.substring(offset));
                offset = s.length();
            } else {
                sb.append(s.substring(offset, pct));
                offset = pct;
            }
        }
        return sb.toString();
    }
}
