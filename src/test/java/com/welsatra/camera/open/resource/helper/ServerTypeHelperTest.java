/*
 * Plain JUnit tests of ServerTypeHelper: mapping a setting string to a ServerType, the LOCAL
 * server URLs, and which types are staged. The server type is set through static calls, so
 * restore() puts it back to RELEASE after each test.
 */
package com.welsatra.camera.open.resource.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ServerTypeHelperTest {

    @After
    public void restore() {
        ServerTypeHelper.setServerType(ServerType.RELEASE);
    }

    @Test
    public void settingNamesTheTypeAndUnknownFallsBackToRelease() {
        // The setting is matched after trimming and regardless of case, so " local " gives LOCAL;
        // an unknown name or null falls back to RELEASE.
        assertEquals(ServerType.LOCAL, ServerTypeHelper.typeFromSetting(" local "));
        assertEquals(ServerType.BETA, ServerTypeHelper.typeFromSetting("BETA"));
        assertEquals(ServerType.RELEASE, ServerTypeHelper.typeFromSetting("nowhere"));
        assertEquals(ServerType.RELEASE, ServerTypeHelper.typeFromSetting(null));
    }

    @Test
    public void localPointsEveryServerAtThisMachine() {
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        // The expected base uses the LOCAL port property when set, else DEFAULT_LOCAL_PORT.
        String base = "http://127.0.0.1:" + Integer.getInteger(ServerType.LOCAL_PORT_PROPERTY, ServerType.DEFAULT_LOCAL_PORT);
        assertEquals(base + "/api/", ServerTypeHelper.getApiServer());
        assertEquals(base + "/cdn/", ServerTypeHelper.getCDNServer());
        assertTrue(ServerTypeHelper.getShopServer().startsWith(base));
        assertTrue(ServerTypeHelper.getLogServer().startsWith(base));
        assertTrue(ServerTypeHelper.getServerType().isStaged());
    }

    @Test
    public void onlyReleaseIsNotStaged() {
        for (ServerType type : ServerType.values()) {
            // Every type but RELEASE is staged. All API and CDN URLs end in "/" so request paths
            // can be appended directly.
            assertEquals(type != ServerType.RELEASE, type.isStaged());
            assertTrue(type.apiServer.endsWith("/"));
            assertTrue(type.cdnServer.endsWith("/"));
        }
        assertFalse(ServerType.RELEASE.apiServer.contains("127.0.0.1"));
    }
}
