/*
 * Creates PriceParser instances for a raw price string. The context overload builds country hints
 * from the device, while the other overload passes the caller's hints and locale straight through,
 * with the final flag set to true instead of false.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welsatra.camera.open.common.helper.SimHelper;
import com.welsatra.camera.open.common.util.TelephonyManagerHelper;

import java.util.Locale;

public class PriceParserUtil {

    private static String[] getCountryHint(Context context, Locale locale) {
        
        TelephonyManager tm = TelephonyManagerHelper.INSTANCE.getTelephonyManager(context);
        
        // SIM 인식 또는 네트워크에 접속되어 있지 않으면 아무런 힌트도 사용할 수 없다. 
        if (TextUtils.isEmpty(SimHelper.getCountryIso()) && TextUtils.isEmpty(tm.getNetworkCountryIso())) {
            return null;
        }
        
        // Hints run from most to least specific: SIM country, network country, default-locale
        // country, then US. One of the first two may still be empty when only the other is known.
        return new String[] {
                SimHelper.getCountryIso(),
                tm.getNetworkCountryIso(),
                locale.getCountry()
                ,Locale.US.getCountry()
        };
    }
    
    public static PriceParser get(Context context, String priceStr) {
        return new PriceParser(priceStr, getCountryHint(context, Locale.getDefault()), Locale.getDefault(), false);
    }
    
    public static PriceParser get(String[] countryHints, Locale defaultLocale, String priceStr) {
        return new PriceParser(priceStr, countryHints, defaultLocale, true);
    }
}
