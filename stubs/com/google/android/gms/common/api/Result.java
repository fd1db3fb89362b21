// Stand-in for Google Play services (not served): the outcome of an API call.
package com.google.android.gms.common.api;

/**
 * Unlike Play services' Result, which declares getStatus(), this one declares no method.
 */
public interface Result {
}
