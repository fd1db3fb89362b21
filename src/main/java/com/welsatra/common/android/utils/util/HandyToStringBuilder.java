/*
 * Builds a debug string from an object's own declared instance fields using reflection. toString
 * writes the canonical class name, then one tab-indented "name:value" line per field that accept
 * lets through, with "(null)" for null values, and closes with a bracket. Fields inherited from
 * superclasses are not listed.
 */
package com.welsatra.common.android.utils.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.naver.android.commons.lang.LogObject;

public class HandyToStringBuilder {

    private static final LogObject LOG = new LogObject("njapp");
    private static final String BRACKET_OPEN = "[";
    private static final String BRACKET_CLOSE = "]";
    private static final char INNER_CLASS_SEPARATOR_CHAR = '$';

    public static String toString(Object o) {
        StringBuffer sb = new StringBuffer();

        final Class<? extends Object> clazz = o.getClass();
        String name = clazz.getCanonicalName();
        sb.append(name);

        sb.append(BRACKET_OPEN);
        sb.append("\n");

        Field[] fields = clazz.getDeclaredFields();
        // Opening every field up front lets private fields be read by field.get below.
        AccessibleObject.setAccessible(fields, true);

        for (Field field : fields) {
            if (accept(field)) {
                try {
                    Object fieldValue = field.get(o);
                    sb.append("\t");
                    sb.append(field.getName());
                    sb.append(":");
                    if (fieldValue != null) {
                        sb.append(fieldValue);
                    } else {
                        sb.append("(null)");
                    }
                    sb.append("\n");
                } catch (IllegalAccessException e) {
                    // A field that still cannot be read is logged and left out, and the rest are
                    // still printed.
                    LOG.error("", e);
                }
            }
        }

        sb.append(BRACKET_CLOSE);

        return sb.toString();
    }

    /**
     * Rejects field names containing '$', transient fields and static fields, so only ordinary
     * instance state is printed.
     */
    private static boolean accept(Field field) {
        // inner class
        if (field.getName().indexOf(INNER_CLASS_SEPARATOR_CHAR) != -1) {
            return false;
        }
        // skip transient fields
        if (Modifier.isTransient(field.getModifiers())) {
            return false;
        }
        return !Modifier.isStatic(field.getModifiers());
    }
}
