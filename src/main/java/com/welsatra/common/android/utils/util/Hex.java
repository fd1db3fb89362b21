/*
 * Converts each byte to two lower-case hex digits and parses such text back into bytes; decode of
 * encode gives the original array.
 */
package com.welsatra.common.android.utils.util;

/**
 * Lower-case hexadecimal text of bytes and back, as SecurityUtil writes digests and cipher text.
 */
public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static char[] encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The & 0x0f drops the sign bits that >> copies from a negative byte, so (byte) 0xAB
            // gives 'a' and then 'b'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }

    /**
     * Accepts either case; an odd length or a non-hex character throws IllegalArgumentException.
     */
    public static byte[] decode(String hex) {
        // Checked first so the pair loop below never reads past the end of the string.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // The cast keeps the low eight bits: "ff" gives hi 15 and lo 15, which is 255, stored
            // as -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
