/*
 * Answers connectivity questions for the logging code: whether any network or Wi-Fi is connected,
 * whether a NeloSendMode allows sending now, a readable label for the active network, and a local
 * IPv4 address. A null Context or missing ConnectivityManager yields the negative or default
 * answer. The private WithParams variants take the values to return for true and false, and the
 * public wrappers pass true and false through static flags.
 */
package com.navercorp.nelo2.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.navercorp.nelo2.android.NeloSendMode;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {

	/**
	 * These flags serve as the true and false results handed to the WithParams helpers.
	 */
	private static boolean NETWORK_CHECK_TRUE = true;
	private static boolean NETWORK_CHECK_FALSE = false;
	
	private static boolean WIFI_CHECK_TRUE = true;
	private static boolean WIFI_CHECK_FALSE = false;

	/**
	 * These are display-name prefixes matched by getCurrentNetworkIPAddress. "eth" is in both
	 * lists, so an eth interface qualifies under either active type.
	 */
	public static final String[] CELL_INTERFACES = new String[] { "rmnet", "ppp", "pdp",   "pnp", "rmnet_sdio", "uwbr", "wimax",   "vsnet", "usb",   "ccmni", "eth", };
	public static final String[] WIFI_INTERFACES = new String[] { "wlan", "eth", "tiwlan", "athwlan", "ra", };	
	
    /**
     * Returns trueResult if any listed type reports isConnected, otherwise falseResult, so a link
     * that is only connecting counts as down. Each lookup is null-checked because getNetworkInfo
     * returns null for types the device lacks.
     */
    private static boolean isNetworkConnectedWithParams(Context context, boolean trueResult, boolean falseResult) {
        if (context == null) {            
            return falseResult;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {	        	
            return falseResult;
        }

        NetworkInfo net;
        net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMMS = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
        NetworkInfo mSIPL = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
        NetworkInfo mDun = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
        NetworkInfo mHipri = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
        NetworkInfo mWimaxNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        NetworkInfo mBlueToothNet = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        NetworkInfo mDummy = cm.getNetworkInfo(ConnectivityManager.TYPE_DUMMY);
        NetworkInfo mEthernetNet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

        if ((net != null && net.isConnected()) || (mWifi != null && mWifi.isConnected()) || (mMMS != null && mMMS.isConnected())
                || (mSIPL != null && mSIPL.isConnected()) || (mDun != null && mDun.isConnected()) || (mHipri != null && mHipri.isConnected())
                || (mWimaxNet != null && mWimaxNet.isConnected()) || (mBlueToothNet != null && mBlueToothNet.isConnected())
                || (mDummy != null && mDummy.isConnected()) || (mEthernetNet != null && mEthernetNet.isConnected())) {
        	return trueResult;
        } else {
            return falseResult;
        }        
    }
    
    public static boolean isWIFIConnected(Context context) {
	    return isWIFIConnectedWithParams(context, WIFI_CHECK_TRUE, WIFI_CHECK_FALSE);
	 }

	 /**
	  * Only TYPE_WIFI is consulted, so Ethernet or other links do not count as Wi-Fi here.
	  */
	 private static boolean isWIFIConnectedWithParams(Context context, boolean trueResult, boolean falseResult) {
	     if (context == null) {	         
	         return falseResult;
	     } else {	    	 
	         ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	         if (cm == null) {	        	 
	             return falseResult;
	         } else {	        	 	        	 	        	 	        
	             NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	             
	             if (mWifi != null && mWifi.isConnected()) {	            	 
	                 return trueResult;
	             } else {	            	 
	                 return falseResult;
	             }
	         }
	     }  	     
	 }
	 
    public static boolean checkNeloCanSendLog(Context context, NeloSendMode neloSendMode) {
    	return checkNeloCanSendLogWithParam(context, neloSendMode, NETWORK_CHECK_TRUE, NETWORK_CHECK_FALSE);
    }       

    /**
     * SESSION_BASE returns false without touching the network, and with Wi-Fi connected any other
     * mode returns true. Without Wi-Fi, only ALL falls back to the any-network check. For example,
     * ALL on mobile data alone gives true, while any other mode there gives false.
     */
    private static boolean checkNeloCanSendLogWithParam(Context context, NeloSendMode neloSendMode, boolean trueResult, boolean falseResult) {	       
		boolean isSendLog = false;
	    if (neloSendMode == NeloSendMode.SESSION_BASE) {	    		    	
	    	 return false;
	     } else {
			 // trueResult and falseResult only shape the ALL fallback; the other branches produce
			 // literal values.
			 if (NetworkUtil.isWIFIConnected(context)) {			
				 isSendLog = true;
			 } else {
			     if (neloSendMode == NeloSendMode.ALL) {			    	 			    	
			         isSendLog = NetworkUtil.isNetworkConnectedWithParams(context, trueResult, falseResult);
			     }
			 }
	     }
	    
	    return isSendLog;    	    
    }
	 
	/**
	 * Maps the active network type to a label. "No Connection" is kept for a null context, manager
	 * or active network, and for a type that none of the switches matches.
	 */
	public static String getCurrentNetwork(Context ctxt) {    
	    String msg = "No Connection";
	    if (ctxt == null) {
	        return msg;
	    }	    
	        	
	    ConnectivityManager conMan = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (conMan == null) {
	        return msg;
	    }

	    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
	    if (netInfo == null) {
	        return msg;
	    }

	    int netType = netInfo.getType();

	    // Each switch assigns only for its own type constants, and types from newer API levels are
	    // compared only where those levels apply.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        switch (netType) {
	            case ConnectivityManager.TYPE_BLUETOOTH:
	                msg = "Bluetooth";
	                break;
	            case ConnectivityManager.TYPE_ETHERNET:
	                msg = "Ethernet";
	                break;
	        }
	    }

	    // For example, TYPE_MOBILE_HIPRI on FROYO or later yields "Cellular", and TYPE_WIFI yields
	    // "Wi-Fi" on every level.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        switch (netType) {
	            case ConnectivityManager.TYPE_MOBILE_MMS:
	            case ConnectivityManager.TYPE_MOBILE_SUPL:
	            case ConnectivityManager.TYPE_MOBILE_DUN:
	            case ConnectivityManager.TYPE_MOBILE_HIPRI:
	                msg = "Cellular";
	                break;
	            case ConnectivityManager.TYPE_WIMAX:
	                msg = "WIMAX";
	                break;
	        }
	    }

	    switch (netType) {
	        case ConnectivityManager.TYPE_MOBILE:
	            msg = "Cellular";
	            break;
	        case ConnectivityManager.TYPE_WIFI:
	            msg = "Wi-Fi";
	            break;
	    }		    
	    
	    return msg;
	}

    /**
     * Returns the first non-loopback, non-IPv6 address on an interface whose display name starts
     * with a prefix for the active type: WIFI_INTERFACES when the type name is "WIFI",
     * CELL_INTERFACES when it is "MOBILE".
     */
    public static String getCurrentNetworkIPAddress(Context ctxt) {
        // "localhost" is returned only for a null context or manager, or when the host-name lookup
        // below throws.
        String msg = "localhost";

        if (ctxt == null) {
            return msg;
        }
        
        ConnectivityManager conMan = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return msg;
        }
        
        NetworkInfo activeInfo = conMan.getActiveNetworkInfo();
                    
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!(inetAddress instanceof Inet6Address)) {                                                                        
                        if (!inetAddress.isLoopbackAddress()) {
                            // For example, with active type "WIFI", interface "wlan0" matches the
                            // prefix "wlan" and its address returns at once. Any other active
                            // type, or none, matches nothing and falls through.
                            if (activeInfo != null && activeInfo.getTypeName() != null && activeInfo.getTypeName().equalsIgnoreCase("WIFI")) {                            
                            	for (String WIFI_INTERFACE : WIFI_INTERFACES) {
	                                if (intf.getDisplayName().startsWith(WIFI_INTERFACE)) {	                                	
	                                    return inetAddress.getHostAddress();
	                                }
	                            }
                            } else if (activeInfo != null && activeInfo.getTypeName() != null && activeInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
	                            for (String CELL_INTERFACE : CELL_INTERFACES) {
	                                if (intf.getDisplayName().startsWith(CELL_INTERFACE)) {	                                	
	                                    return inetAddress.getHostAddress();
	                                }
	                            }
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // An enumeration failure moves on to the host-name step below.
            String errMsg = "[getCurrentNetworkIPAddress] SocketException : " + ex.toString() + " / message : " + ex.getMessage();	                
        }
        
        try {
            // When no interface matched, a host name is returned rather than an address, so
            // callers may receive either form.
            msg = InetAddress.getLocalHost().getHostName();
            
            return msg;
        } catch (Exception e) {
            String errMsg = "[getCurrentNetworkIPAddress] error occur when get HostName : " + e.toString() + " / message : " + e.getMessage();                
        }

        return msg;
    }
}
