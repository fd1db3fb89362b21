package com.welsatra.camera.open.resource.helper;

/**
 * Holds the server type of the process and gives the servers of it. It starts with the type that
 * the system property {@link #SERVER_TYPE_PROPERTY} names (e.g. LOCAL, to use the content server
 * on this machine), RELEASE when none or an unknown one is set.
 */
public class ServerTypeHelper {

    public static final String SERVER_TYPE_PROPERTY = "camera.server";

    private static volatile ServerType serverType = typeFromSetting(System.getProperty(SERVER_TYPE_PROPERTY));

    private ServerTypeHelper() {
    }

    static ServerType typeFromSetting(String name) {
        if (name != null) {
            for (ServerType type : ServerType.values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return ServerType.RELEASE;
    }

    public static void setServerType(ServerType type) {
        serverType = type;
    }

    public static ServerType getServerType() {
        return serverType;
    }

    public static String getApiServer() {
        return serverType.apiServer;
    }

    public static String getCDNServer() {
        return serverType.cdnServer;
    }

    public static String getLogServer() {
        return serverType.logServer;
    }

    public static String getSecureLogServer() {
        return serverType.secureLogServer;
    }

    public static String getShopServer() {
        return serverType.shopServer;
    }
}
