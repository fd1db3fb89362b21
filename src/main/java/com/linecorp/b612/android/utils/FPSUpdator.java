/*
 * Single-constant enum that acts as a singleton and has no fields or methods.
 */
package com.linecorp.b612.android.utils;

public enum FPSUpdator {
    INSTANCE;
}
