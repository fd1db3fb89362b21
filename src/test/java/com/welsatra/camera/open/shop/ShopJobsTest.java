package com.welsatra.camera.open.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.FrameShopSectionOrderActivity;
import com.welsatra.camera.open.activity.StampShopSectionDetailActivity;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.standin.content.ContentServerStandIn;

import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The shop screens against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopJobsTest {
    static {
        if (System.getProperty(ServerType.LOCAL_PORT_PROPERTY) == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(ServerType.LOCAL_PORT_PROPERTY, String.valueOf(free.getLocalPort()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());

    @Before
    public void start() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        server.start(new URL(ServerTypeHelper.getApiServer()).getPort());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void shopLoadsTheServerPageAndItsLinksOpenTheSectionScreens() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        WebView web = (WebView) shop.findViewById(R.id.webview);
        assertEquals(ServerTypeHelper.getShopServer(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "linecamera://stamp/detail/101"));
        assertEquals(StampShopSectionDetailActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "linecamera://my/frame");
        assertEquals(FrameShopSectionOrderActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }
}
