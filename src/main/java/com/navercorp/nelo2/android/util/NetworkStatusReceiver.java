/*
 * Reacts to connectivity broadcasts. When the active network is connected or connecting, it walks
 * every registered NeloLogInstance and, for each initialized one whose send mode NetworkUtil
 * allows on the current network, asks its FileHandler to check stored logs asynchronously.
 */
package com.navercorp.nelo2.android.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.navercorp.nelo2.android.FileHandler;
import com.navercorp.nelo2.android.NeloLog;
import com.navercorp.nelo2.android.NeloLogInstance;

import java.util.Map;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @SuppressLint("DefaultLocale")
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean debug = NeloLog.getDebug();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        String action = intent.getAction();

        // Other actions, or a broadcast with no active network, are ignored.
        if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) && (ni != null && ni.isConnectedOrConnecting())) {
            try {
                LogUtil.printDebugLog(debug, "[NELO2]", "Network " + ni.getTypeName() + " connected");
                            
                for (Map.Entry<String, NeloLogInstance> eachLogInfo : NeloLog.getInstanceList().entrySet()) {
					String appName = eachLogInfo.getKey();
					NeloLogInstance log = eachLogInfo.getValue();
					
					// Null entries and instances whose isInit() is false are skipped.
					if (log == null) {
						continue;
					}
                		
					if (!log.isInit()){
						continue;
					}			
					
                	FileHandler fileHandler = log.getFileHandler();					
                	
                	// SESSION_BASE never triggers a check here, and other modes follow
                	// NetworkUtil's Wi-Fi and ALL rules.
                	if (NetworkUtil.checkNeloCanSendLog(context, log.getNeloSendMode())){
						fileHandler.checkExistingLogAsync();
					}	
                }							
                					
            } catch (Exception e) {
                // An exception ends the walk for this broadcast, so later instances are not
                // checked until the next connectivity change.
                LogUtil.printDebugLog(debug, "[NELO2]", "Network check error occur : " + e.toString() + " / message : " + e.getMessage());
            }
        }
    }

}
