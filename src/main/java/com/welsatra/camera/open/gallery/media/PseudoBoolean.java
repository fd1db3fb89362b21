/*
 * Pairs each boolean with a byte, 1 for true and 0 for false, and converts between byte, boolean
 * and the two constants. A conversion from a byte treats any nonzero value, such as 5 or -1, as
 * TRUE.
 */
package com.welsatra.camera.open.gallery.media;

public enum PseudoBoolean {
    TRUE((byte) 1, true),
    FALSE((byte) 0, false);

    private byte byteValue;
    private boolean booleanValue;

    PseudoBoolean(byte byteVal, boolean boolVal) {
        byteValue = byteVal;
        booleanValue = boolVal;
    }

    public byte getByteValue() {
        return byteValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    /**
     * These overloads take primitives, so they don't override Object.equals; passing another
     * PseudoBoolean still compares by identity.
     */
    public boolean equals(boolean other) {
        return getBooleanValue() == other;
    }

    /**
     * Compares this constant with a byte, where any nonzero byte means TRUE.
     */
    public boolean equals(byte other) {
        return getBooleanValue() == (other != 0);
    }

    public static boolean toBoolean(byte other) {
        return toPseudoBoolean(other).getBooleanValue();
    }

    public static byte toByte(boolean other) {
        return toPseudoBoolean(other).getByteValue();
    }

    public static PseudoBoolean toPseudoBoolean(byte other) {
        return other == 0 ? PseudoBoolean.FALSE : PseudoBoolean.TRUE;
    }

    public static PseudoBoolean toPseudoBoolean(boolean other) {
        return !other ? PseudoBoolean.FALSE : PseudoBoolean.TRUE;
    }
}
