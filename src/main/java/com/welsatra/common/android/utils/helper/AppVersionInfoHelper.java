/*
 * Holds a process-wide server type, RELEASE by default, and maps it to a Phase. Calling
 * setServerType changes what getServer returns for every later caller in the process.
 */
package com.welsatra.common.android.utils.helper;

import jp.naver.android.commons.lang.Phase;

public class AppVersionInfoHelper {

    protected static ServerType serverType = ServerType.RELEASE;
    
    public static void setServerType(ServerType serverType) {
        AppVersionInfoHelper.serverType = serverType;
    }
    
    public static enum ServerType {
        ALPHA(Phase.ALPHA),  BETA(Phase.BETA), RELEASE(Phase.RELEASE);
        
        public Phase server;
        
        private ServerType(Phase server) {
            this.server = server;
        }

        public Phase getServer() {
            return server;
        }
        
    };
    
    /**
     * Reads the static field on each call, so it reflects the most recent setServerType call.
     */
    public static Phase getServer() {
        return serverType.getServer();
    }

}
