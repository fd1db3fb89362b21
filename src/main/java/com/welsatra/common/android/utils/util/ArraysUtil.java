/*
 * Creates a typed array filled with freshly constructed objects.
 */
package com.welsatra.common.android.utils.util;

import java.lang.reflect.Array;

public class ArraysUtil {

    /**
     * An array of length size, each element a new instance made by clazz's no-argument
     * constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] buildArray(Class<T> clazz, int size) {
        // Array.newInstance creates an array whose runtime type really is T[], so the unchecked
        // cast holds; a negative size throws NegativeArraySizeException here, before the try.
        T[] array = (T[]) Array.newInstance(clazz, size);
        try {
            for (int i = 0; i < size; i++) {
                array[i] = clazz.newInstance();
            }
        } catch (Exception e) {
            // Any construction failure, such as an abstract class or no accessible no-argument
            // constructor, becomes IllegalArgumentException, and no partly filled array is
            // returned.
            throw new IllegalArgumentException("cannot instantiate " + clazz, e);
        }
        return array;
    }
}
