/*
 * ArrayList of request parameters with shortcuts: add wraps a name and value in a
 * BasicNameValuePair or adds a varargs batch, and append does the same but returns this so calls
 * can be chained. SimpleHttpClient uses it to wrap a single POST parameter in a list.
 */
package com.welsatra.common.android.billing.commons;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NameValuePairList extends ArrayList<NameValuePair> {
    private static final long serialVersionUID = 8858917074268334427L;

    public NameValuePairList() {
        super();
    }

    public NameValuePairList(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * The list starts with one pair.
     */
    public NameValuePairList(final String name, final String value) {
        add(name, value);
    }

    public NameValuePairList(final NameValuePair ... params) {
        add(params);
    }

    public void add(final String name, final String value) {
        add(new BasicNameValuePair(name, value));
    }

    /**
     * A null array adds nothing, but null elements inside the array are added as they are.
     */
    public void add(final NameValuePair... params) {
        if(params != null) {
            for(int i = 0; i < params.length; i++) {
                // A single-argument call resolves to ArrayList.add(E) ahead of this varargs
                // overload, so the loop does not call itself.
                add(params[i]);
            }
        }
    }

    public NameValuePairList append(final String name, final String value) {
        add(name, value);
        return this;
    }

    /**
     * Calls ArrayList.add(E) directly, so a null param is added as a null element.
     */
    public NameValuePairList append(final NameValuePair param) {
        add(param);
        return this;
    }

    public NameValuePairList append(final NameValuePair... params) {
        add(params);
        return this;
    }
}
