/*
 * Tests the home screen under Robolectric. The menu pager's grid entries and the settings button
 * each start their own activity. The campaign entry appears only when a content server answers on
 * the local API port. The test screen's photo stamp history button returns before its saves
 * finish. Every test first grants the manifest permissions, loads the application and marks the
 * welcome as shown. stop shuts down any server and resets the server type to RELEASE, so a LOCAL
 * type set by one test does not carry into the next.
 */
package com.welsatra.camera.open.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.Host;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.home.model.HomeMenu;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.standin.content.ContentServerStandIn;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the home menu pager opens each screen; the campaign entry shows only with the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeActivityTest {
    static { Host.useFreeServerPort(); }

    /**
     * Set only by campaignShowsWithTheContentServer; stop checks it for null before stopping it.
     */
    private ContentServerStandIn server;

    @Before
    public void start() throws Exception {
        Permissions.grantManifestPermissions();
        RuntimeEnvironment.getApplication();
        AppPreferenceAsyncImpl.instance().setWelcomeShown(true);
    }

    @After
    public void stop() {
        // Resetting to RELEASE after every test keeps LOCAL from leaking into the other tests of
        // the run.
        if (server != null) server.stop();
        ServerTypeHelper.setServerType(ServerType.RELEASE);
    }

    /**
     * Idles the main looper so the pager has attached its pages, then takes the first child of the
     * first page as the grid; this relies on that exact view nesting.
     */
    private static RecyclerView grid(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.home_menu_pager);
        return (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = grid(home);
        StringBuilder opened = new StringBuilder();
        // Clicks each entry that comes before CAMPAIGN. The expected string below names five menu
        // screens plus settings, so CAMPAIGN's ordinal must be 5.
        for (int i = 0; i < HomeMenu.CAMPAIGN.ordinal(); i++) {
            grid.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent it returns, so each click's intent is
            // read exactly once.
            Intent next = shadowOf(home).getNextStartedActivity();
            opened.append(next.getComponent().getShortClassName()).append(' ');
        }
        home.findViewById(R.id.home_button_setting).performClick();
        opened.append(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        assertEquals(".activity.CameraActivity .activity.LineGalleryActivity .activity.EditActivity "
                + ".activity.DrawModeActivity .shop.ShopActivity .settings.activity.SettingsMainActivity", opened.toString());
        // No content server: the campaign entry stays hidden.
        assertFalse(grid.getChildAt(HomeMenu.CAMPAIGN.ordinal()).isShown());
    }

    @Test
    public void campaignShowsWithTheContentServer() throws Exception {
        // With LOCAL, getApiServer returns a local URL, and the server is started on that URL's
        // port.
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());
        server.start(new URL(ServerTypeHelper.getApiServer()).getPort());
        org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView grid = grid(c.get());
        // Polls for up to 15 s. Each pass idles the looper and pauses and resumes the activity, so
        // work run on resume gets another chance to reach the server.
        long end = System.currentTimeMillis() + 15000;
        while (!grid.getChildAt(HomeMenu.CAMPAIGN.ordinal()).isShown() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().resume();
        }
        assertTrue(grid.getChildAt(HomeMenu.CAMPAIGN.ordinal()).isShown());
    }

    /** The test screen's CreateMyPhotoStampHistory button: the UI thread doesn't wait for the 100 saves; "end" follows them. */
    @Test
    public void photoStampHistoryIsMadeWithoutHoldingTheUiThread() throws Exception {
        CameraMainTestActivity test = Robolectric.buildActivity(CameraMainTestActivity.class).setup().get();
        // A null view is passed because the handler is called directly rather than through a
        // click.
        test.onClickCreateMyPhotoStampHistory(null);
        // the click has returned before the main looper ran again: it didn't wait there for the saves
        assertNull(ShadowToast.getTextOfLatestToast());
        // Polls for up to 20 s, idling the main looper every 100 ms so that toasts posted from the
        // background work get shown.
        long end = System.currentTimeMillis() + 20000;
        while (!"end".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("end", ShadowToast.getTextOfLatestToast());
    }
}
