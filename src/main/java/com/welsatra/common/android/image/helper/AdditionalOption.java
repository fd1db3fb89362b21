/*
 * Hook that is handed an Apache HttpUriRequest; EMPTY is a shared instance that leaves it
 * unchanged.
 */
package com.welsatra.common.android.image.helper;

import org.apache.http.client.methods.HttpUriRequest;

public interface AdditionalOption {
    public static AdditionalOption EMPTY = new AdditionalOption() {
        @Override
        public void onPreRequest(HttpUriRequest request) {

        }
    };
    public void onPreRequest(HttpUriRequest request);
}
