/*
 * Ordered list of request name/value pairs that keeps duplicates and adds shortcuts. add builds a
 * BasicNameValuePair from two strings, the varargs add skips a null array, and the append variants
 * do the same but return the list for chaining.
 */
package com.welsatra.common.android.notice.commons;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameValuePairList extends ArrayList<NameValuePair> {

    private static final long serialVersionUID = 8858917074268334427L;

    public NameValuePairList() {
        super();
    }

    public NameValuePairList(final int capacity) {
        super(capacity);
    }

    public NameValuePairList(final String name, final String value) {
        add(name, value);
    }

    public NameValuePairList(final NameValuePair... nameValuePairs) {
        add(nameValuePairs);
    }

    public void add(final String name, final String value) {
        add(new BasicNameValuePair(name, value));
    }

    public void add(final NameValuePair... nameValuePairs) {
        // A null array adds nothing, but null elements inside an array are added as null entries.
        if (nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.length; i++) {
                // Resolves to ArrayList.add(NameValuePair), not back to this varargs method, so
                // there is no recursion.
                add(nameValuePairs[i]);
            }
        }
    }

    public NameValuePairList append(final String name, final String value) {
        add(name, value);
        return this;
    }

    public NameValuePairList append(final NameValuePair nameValuePair) {
        add(nameValuePair);
        return this;
    }

    public NameValuePairList append(final NameValuePair... nameValuePairs) {
        add(nameValuePairs);
        return this;
    }

}
