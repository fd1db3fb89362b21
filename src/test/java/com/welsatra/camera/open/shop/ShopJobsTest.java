/*
 * Runs the stamp shop screens under Robolectric against a local content server that is started
 * before each test and stopped after it. The tests cover the web shop's links, free and paid
 * section downloads, restore, the order screen's reorder and delete, a missing network, and the
 * order list's footer. Screens are built through detail() or order(). Results are polled with
 * await(), which idles the main looper between checks while downloads and requests run on other
 * threads. shown() flattens the visible texts into a "|"-joined string so assertions can match
 * what a screen displays. Downloads and deletions are confirmed through the shared
 * StampOverallContainer, StampDownloadService and DBContainer singletons.
 */
package com.welsatra.camera.open.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.Host;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.AbstractShopSectionOrderActivity;
import com.welsatra.camera.open.activity.FrameShopSectionOrderActivity;
import com.welsatra.camera.open.activity.SectionDownloadActivity;
import com.welsatra.camera.open.activity.StampShopSectionDetailActivity;
import com.welsatra.camera.open.activity.StampShopSectionOrderActivity;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.StampSectionDetailBo;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.standin.content.ContentServerStandIn;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import rx.subjects.PublishSubject;

/** The shop screens against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopJobsTest {
    static { Host.useFreeServerPort(); }

    /**
     * One server per test instance; start() binds it to the port of the LOCAL API URL and stop()
     * shuts it down after each test.
     */
    private final ContentServerStandIn server = new ContentServerStandIn(ContentServerStandIn.defaultDataDir());

    @Before
    public void start() throws Exception {
        Permissions.grantManifestPermissions();
        // With LazyApplication on, this call is what creates CameraApplication, and it happens
        // before the server type is switched.
        RuntimeEnvironment.getApplication();
        ServerTypeHelper.setServerType(ServerType.LOCAL);
        // The port is read from the LOCAL API URL, so the app's requests reach this server.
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
        // setup() must already have made the shop's WebView load the shop server URL.
        assertEquals(ServerTypeHelper.getShopServer(), shadowOf(web).getLastLoadedUrl());
        // A true return means the client handles the custom-scheme link itself; a stamp detail
        // link starts StampShopSectionDetailActivity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "linecamera://stamp/detail/101"));
        assertEquals(StampShopSectionDetailActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        // The return value is not checked here; only the started screen, the frame order activity,
        // is checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "linecamera://my/frame");
        assertEquals(FrameShopSectionOrderActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeSectionDownloadsFromItsDetailIntoTheEditorList() throws Exception {
        Activity detail = detail(101);
        // await() polls because the button may not exist until the detail has loaded from the
        // server.
        await(() -> detail.<View>findViewById(R.id.download_btn)).performClick();
        // Robolectric records started activities without launching them, so the intent is captured
        // and the download screen is built from it by hand.
        Intent next = await(() -> shadowOf(detail).getNextStartedActivity());
        Robolectric.buildActivity(SectionDownloadActivity.class, next).setup();
        // the screen's resume check may also open its fail dialog when the download ends first: look at every shown dialog
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shown(d.getWindow().getDecorView()).contains(text(R.string.download_complete))));
        // After completion, section 101 is in the container's id list, marked downloaded, and its
        // detail holds two stamps. Its unzipped files, for example s2_o.png, sit in the section
        // directory.
        assertTrue(StampOverallContainer.instance().getIdList().contains(101L));
        assertTrue(StampOverallContainer.instance().getMeta(101).isDownloaded());
        assertEquals(2, StampOverallContainer.instance().getDetail(101).stamps.size());
        assertTrue(new File(ZipSectionHelper.getSectionDir(101, ResourceType.STAMP), "s2_o.png").isFile());
    }

    @Test
    public void downloadScreenRecreatedWhileItsDownloadRunsShowsTheCompletion() throws Exception {
        // another section's download holds the services' one download thread until released
        StampSectionDetail other = new StampSectionDetailBo(StampOverallContainer.instance()).load(103);
        other.populate();
        CompletableFuture<Void> release = new CompletableFuture<>();
        PublishSubject<SectionDownloadService.DownloadProgress> held = PublishSubject.create();
        // The subscriber blocks in release.join() on the thread that emits progress, so section
        // 103's download stalls until the future completes; errors are ignored.
        held.subscribe(p -> release.join(), e -> { });
        StampDownloadService.instance().download(other, held, true);
        Activity detail = detail(101);
        await(() -> detail.<View>findViewById(R.id.download_btn)).performClick();
        Intent next = await(() -> shadowOf(detail).getNextStartedActivity());
        // recreate() destroys and rebuilds the download screen while 101's download is still
        // queued behind 103. The new instance is the one expected to show completion.
        Activity screen = Robolectric.buildActivity(SectionDownloadActivity.class, next).setup().recreate().get();
        // Completing the future unblocks the held thread, so the queued download of 101 can run.
        release.complete(null);
        // owner(d) == screen requires the completion dialog to belong to the recreated activity,
        // not the destroyed one.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && owner(d) == screen
                && shown(d.getWindow().getDecorView()).contains(text(R.string.download_complete))));
    }

    @Test
    public void paidSectionPurchaseEndsUnpaid() throws Exception {
        Activity detail = detail(102);
        // The paid section shows its price and then the purchase label, each followed by "|" as
        // shown() joins them.
        await(() -> shown(detail.getWindow().getDecorView()).contains("$0.99|" + text(R.string.purchase) + "|"));
        View buy = detail.findViewById(R.id.download_btn);
        // A width above 0 shows the button was laid out, not merely present in the tree.
        assertTrue(buy.isEnabled() && buy.getWidth() > 0);
        buy.performClick();
        // The purchase-failed string is a format, so only its text before the placeholder is
        // matched.
        await(() -> shown(dialog()).startsWith(prefix(ResourceType.STAMP.string.purchaseFailed)));
        // No screen is started and no meta row is stored for section 102.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(DBContainer.instance().stampSectionMetaDao.get(102));
    }

    /** The maker's billing key is not here (SecurityUtil's placeholder): the reservation fails, nothing is restored. */
    @Test
    public void restoreFindsNothing() throws Exception {
        Activity order = order();
        order.findViewById(R.id.section_order_restore).performClick();
        // Confirms the restore alert by tapping the button that carries the positive label.
        click(dialog(), text(R.string.alert_restore_message_positive));
        await(() -> shown(dialog()).startsWith(prefix(R.string.restore_failed)));
        // The purchase table keeps no product ID to key mapping.
        assertTrue(DBContainer.instance().purchaseDao.getProductIdKeyMap().isEmpty());
    }

    @Test
    public void orderScreenReordersAndDeletesDownloadedSectionsFromTheEditorList() throws Exception {
        // Both sections are downloaded straight through the service first, so the order screen
        // lists them. Each wait is up to 20 seconds for the progress stream to complete; an error
        // there is swallowed and the latch times out.
        for (long id : new long[]{101, 103}) {
            StampSectionDetail section = new StampSectionDetailBo(StampOverallContainer.instance()).load(id);
            section.populate();
            CountDownLatch done = new CountDownLatch(1);
            PublishSubject<SectionDownloadService.DownloadProgress> progress = PublishSubject.create();
            progress.subscribe(p -> { }, e -> { }, done::countDown);
            StampDownloadService.instance().download(section, progress, true);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
        Activity order = order();
        View root = order.getWindow().getDecorView();
        // The screen starts with the title Stars, then the text No time limit, then Hearts.
        assertTrue(shown(root).contains("Stars|No time limit|Hearts|"));
        order.findViewById(R.id.edit_btn).performClick();
        ListView list = order.findViewById(R.id.section_order_list);
        // Idling lets the list lay out its rows so getChildAt returns them.
        idle();
        // Moving the second row to the top swaps the two titles, and section 101's stored
        // sectionIndex becomes 1.
        list.getChildAt(1).findViewById(R.id.section_order_gototop).performClick();
        await(() -> shown(root).contains("Hearts|No time limit|Stars|"));
        await(() -> DBContainer.instance().stampSectionMetaDao.get(101).sectionIndex == 1);

        // After the swap the first row is section 101, which is deleted once the alert is
        // confirmed.
        list.getChildAt(0).findViewById(R.id.section_order_trash_icon).performClick();
        click(dialog(), text(R.string.alert_delete_message_positive));
        await(() -> StampOverallContainer.instance().getIdList().equals(Collections.singletonList(103L)));
        // Deleting keeps the meta row but resets it to NOT_DOWNLOADED, and removes the section
        // directory from disk.
        assertEquals(DownloadStatus.NOT_DOWNLOADED, DBContainer.instance().stampSectionMetaDao.get(101).getDownloadStatus());
        assertFalse(ZipSectionHelper.getSectionDir(101, ResourceType.STAMP).exists());
        // After the delete the screen's texts return to the Stars-first order seen at the start.
        await(() -> shown(root).contains("Stars|No time limit|Hearts|"));
    }

    @Test
    public void stoppedServerShowsTheNetworkError() throws Exception {
        // With the server stopped before the detail screen loads, its request fails: the network
        // error text appears and the text Hearts does not.
        server.stop();
        Activity detail = detail(101);
        await(() -> shown(detail.getWindow().getDecorView()).contains(text(R.string.exception_network)));
        assertFalse(shown(detail.getWindow().getDecorView()).contains("Hearts"));
    }

    @Test
    public void tappingTheInformationFooterOfTheOrderScreenOpensNothing() throws Exception {
        Activity order = order();
        ListView list = order.findViewById(R.id.section_order_list);
        // The footer is the adapter's last item. performItemClick needs a view, so one is built
        // from the adapter for that position.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, list.getAdapter().getItemId(footer));
        idle();
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /**
     * Builds the stamp detail screen for a section id through the activity's own intent factory,
     * and runs it to the resumed state with setup().
     */
    private static Activity detail(long id) {
        Intent intent = AbstractShopSectionDetailActivity.createIntent(RuntimeEnvironment.getApplication(),
                new SectionDetailParam(ResourceType.STAMP, id), StampShopSectionDetailActivity.class);
        return Robolectric.buildActivity(StampShopSectionDetailActivity.class, intent).setup().get();
    }

    /**
     * Opens the stamp order screen, passing the resource type by enum name, and idles the looper
     * so queued main-thread work has run before the caller looks at it.
     */
    private static Activity order() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StampShopSectionOrderActivity.class)
                .putExtra(AbstractShopSectionOrderActivity.PARAM_RESOURCE_TYPE, ResourceType.STAMP.name());
        Activity order = Robolectric.buildActivity(StampShopSectionOrderActivity.class, intent).setup().get();
        idle();
        return order;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The string up to its "%s". */
    private static String prefix(int id) {
        // For a resource such as "Failed: %s" this returns "Failed: ". If the string has no '%',
        // indexOf gives -1 and substring throws.
        return text(id).substring(0, text(id).indexOf('%'));
    }

    private static void idle() {
        // Runs the tasks currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the value is there (not null, not false); background work goes on meanwhile. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // 400 tries with 50 ms sleeps give about 20 seconds before the AssertionError.
        for (int i = 0; i < 400; i++) {
            idle();
            T got = value.get();
            // A Boolean result counts only when true, so the same helper serves both view lookups
            // and yes/no checks.
            if (got != null && !Boolean.FALSE.equals(got)) return got;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static Context owner(Dialog dialog) {
        // Walks getBaseContext() through ContextWrapper layers until an Activity is reached.
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    private static View dialog() {
        // Only the latest dialog is looked at. The result is null when none exists or it is no
        // longer showing, and shown(null) then gives "" so await() keeps polling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** The texts shown under the view, each followed by "|". */
    private static String shown(View view) {
        // Depth first: a TextView's text comes first (buttons included, being TextViews), then
        // each child's. A hidden view skips its whole subtree, so a visible layout with labels A
        // and B gives "A|B|".
        StringBuilder texts = new StringBuilder();
        if (view == null || !view.isShown()) return "";
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void click(View root, String text) {
        // Only touchable views are searched. The first TextView whose text equals the label
        // exactly is clicked and the looper idled; with no match, an AssertionError names the
        // label.
        for (View each : root.getTouchables()) {
            if (each instanceof TextView && text.contentEquals(((TextView) each).getText())) {
                each.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
