/*
 * Tests the notice library's board, popup, help, list paging, error and polling paths under
 * Robolectric against local notice servers. setUp() starts a server for app id camapp and points
 * LineNoticeConfig at it with English and US settings. tearDown() clears the static server URLs in
 * LineNoticeConfig and HelpUtils, restores a default notice BoardInfo and stops the server, so no
 * test inherits another's settings. Results of the library's asynchronous calls are gathered into
 * lists by collect(), and await() sleeps and idles the main looper until the expected count has
 * arrived. Screen tests read the URL each WebView loaded and fetch it over HTTP to check the
 * served content.
 */
package com.welsatra.common.android.notice.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.welsatra.common.android.bbshelp.BBSHelpActivity;
import com.welsatra.common.android.bbshelp.limited.HelpUtils;
import com.welsatra.common.android.bbshelp.test.TestBBSHelpActivity;
import com.welsatra.common.android.notice.LineNotice;
import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.board.model.BoardInfo;
import com.welsatra.common.android.notice.board.model.DocumentContent;
import com.welsatra.common.android.notice.board.model.DocumentList;
import com.welsatra.common.android.notice.commons.SimpleHttpClient;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.model.NoticeException;
import com.welsatra.common.android.notice.notification.NoticeNotificationActivity;
import com.welsatra.common.android.notice.notification.NotificationCheckLoopThread;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.standin.notice.NoticeServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The notice board, notice popup and help screens against the notice server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {
    private NoticeServerStandIn server;
    /**
     * Root URL returned by start(); tests build the expected request URLs from it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new NoticeServerStandIn("camapp");
        base = server.start();
        LineNotice.init(RuntimeEnvironment.getApplication());
        LineNoticeConfig.setServerUrl(base);
        LineNoticeConfig.setAppId("camapp");
        LineNoticeConfig.setLanguage("en");
        LineNoticeConfig.setCountry("US");
    }

    @After
    public void tearDown() {
        // Resets the static settings tests change: the server URLs, and the BoardInfo that the
        // paging test replaces with a list size of 2.
        LineNoticeConfig.setServerUrl(null);
        HelpUtils.serverUrl = null;
        LineNoticeConfig.setBoardInfo(new BoardInfo("notice"));
        server.stop();
    }

    @Test
    public void boardScreenLoadsTheServedNoticePage() throws Exception {
        server.addDocument("notice", "Spring update", "New frames", System.currentTimeMillis());
        Intent intent = new Intent().putExtra(NoticeBoardActivityImpl.EXTRA_CATEGORY, "notice");
        NoticeBoardActivity activity = Robolectric.buildActivity(NoticeBoardActivity.class, intent).setup().get();

        // The board's WebView must have loaded the document path for app camapp and category
        // notice, followed by a query string.
        String url = shadowOf(activity.nbi.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "/camapp/android/document/notice?"));
        // fetch() requests that URL again, so the served page itself, not the WebView, is checked
        // for the title.
        assertTrue(fetch(url).contains("Spring update"));
    }

    @Test
    public void popupScreenShowsTheServedNotification() throws Exception {
        long now = System.currentTimeMillis();
        // The notification's window runs from one minute before now to one hour after (60000 ms
        // and 3600000 ms).
        server.addNotification("system", "Maintenance tonight", "Back at 3am", now - 60000, now + 3600000);
        List<NoticeCallbackResult<UnifiedNotices>> results = new ArrayList<NoticeCallbackResult<UnifiedNotices>>();
        // showNotices answers asynchronously; the callback appends to results and await() waits
        // for the first one.
        LineNotice.showNotices(true, collect(results));
        await(results);
        assertEquals("Maintenance tonight", results.get(0).getData().notifications.getNotifications().get(0).getTitle());

        // Building NoticeNotificationActivity shows the notification as an AlertDialog titled with
        // the notification's title.
        Robolectric.buildActivity(NoticeNotificationActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maintenance tonight", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void helpScreenFromTheTestScreenLoadsTheServedHelpPage() throws Exception {
        NoticeServerStandIn help = new NoticeServerStandIn("qa_test1");
        // A second server with app id qa_test1 is used for help; HelpUtils.serverUrl is static,
        // which is why tearDown() clears it.
        HelpUtils.serverUrl = help.start();
        try {
            help.addDocument("help", "How to save", "Tap the button", System.currentTimeMillis());
            TestBBSHelpActivity test = Robolectric.buildActivity(TestBBSHelpActivity.class).setup().get();
            // Called with a null view. The started intent is then captured and BBSHelpActivity is
            // built from it.
            test.onClickShowBBSHelp(null);
            Intent started = shadowOf(test).getNextStartedActivity();

            BBSHelpActivity page = Robolectric.buildActivity(BBSHelpActivity.class, started).setup().get();
            // findWebView searches the decor view tree for the help page's WebView.
            String url = shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
            assertTrue(url, url.startsWith(HelpUtils.serverUrl + "/helppage/viewHelpPage.nhn?serviceId=qa_test1"));
            assertTrue(fetch(url).contains("How to save"));
        } finally {
            help.stop();
        }
    }

    @Test
    public void documentListPagesByNextSeqAndUnknownDocumentIsAServerError() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            // Three documents are added in the order n1, n2, n3, each with a slightly earlier
            // timestamp than the last.
            server.addDocument("notice", "n" + i, "b" + i, now - i);
        }
        BoardInfo two = new BoardInfo("notice");
        // A list size of 2 splits the three documents over two pages: n3 leads the first page and
        // n1 the second.
        two.listSize = 2;
        LineNoticeConfig.setBoardInfo(two);
        List<NoticeCallbackResult<DocumentList>> pages = new ArrayList<NoticeCallbackResult<DocumentList>>();
        LineNotice.getBoardList("notice", 0, collect(pages));
        await(pages);
        DocumentList first = pages.get(0).getData();
        assertEquals(2, first.getCount());
        assertEquals("n3", first.getDocuments().get(0).getTitle());
        // The first page's getNextSeq() starts the second request; the last page reports a next
        // seq of 0.
        LineNotice.getBoardList("notice", first.getNextSeq(), collect(pages));
        await(pages, 2);
        DocumentList second = pages.get(1).getData();
        assertEquals("n1", second.getDocuments().get(0).getTitle());
        assertEquals(0, second.getNextSeq());

        List<NoticeCallbackResult<DocumentContent>> missing = new ArrayList<NoticeCallbackResult<DocumentContent>>();
        // Document 999 does not exist, and the library reports that as a failed result of type
        // SERVER_ERROR.
        LineNotice.getBoardContent("notice", "999", collect(missing));
        await(missing);
        assertFalse(missing.get(0).isSuccess());
        assertEquals(NoticeException.Type.SERVER_ERROR, missing.get(0).getError().getType());
    }

    @Test
    public void unknownAppIdIsRefusedAndNoServerIsANetworkError() throws Exception {
        // An app id the server was not started for gets a refusal, reported as SERVER_ERROR.
        LineNoticeConfig.setAppId("other");
        List<NoticeCallbackResult<DocumentList>> refused = new ArrayList<NoticeCallbackResult<DocumentList>>();
        LineNotice.getBoardList("notice", 0, collect(refused));
        await(refused);
        assertEquals(NoticeException.Type.SERVER_ERROR, refused.get(0).getError().getType());

        // With the server stopped the connection itself fails, which is reported as NETWORK_ERROR
        // instead.
        server.stop();
        List<NoticeCallbackResult<DocumentList>> down = new ArrayList<NoticeCallbackResult<DocumentList>>();
        LineNotice.getBoardList("notice", 0, collect(down));
        await(down);
        assertEquals(NoticeException.Type.NETWORK_ERROR, down.get(0).getError().getType());
    }

    @Test
    public void closingOneClientLeavesTheOthersWorking() throws Exception {
        server.addDocument("notice", "Spring update", "New frames", System.currentTimeMillis());
        // Two clients with the same user-agent string; closing the second must not stop the first
        // from fetching.
        SimpleHttpClient kept = new SimpleHttpClient("ua");
        new SimpleHttpClient("ua").close();
        assertTrue(kept.getText(base + "/camapp/android/document/notice").contains("Spring update"));
    }

    @Test
    public void pollingTurnedOffAndOnAgainKeepsRunning() {
        try {
            // Start, stop and start again with the same argument; the loop thread's shared running
            // flag must be true after the restart. The finally block stops polling so no loop
            // outlives the test.
            LineNotice.startNoticePolling(1);
            LineNotice.stopNoticePolling();
            LineNotice.startNoticePolling(1);
            assertTrue(NotificationCheckLoopThread.getAtomicIsRunningObject().get());
        } finally {
            LineNotice.stopNoticePolling();
        }
    }

    /**
     * Adapts a list to the callback, appending every result whether it succeeded or not.
     */
    private static <T> LineNoticeCallback<T> collect(final List<NoticeCallbackResult<T>> into) {
        return new LineNoticeCallback<T>() {
            @Override
            public void onResult(boolean isSuccess, NoticeCallbackResult<T> result) {
                into.add(result);
            }
        };
    }

    private static void await(List<?> results) throws InterruptedException {
        await(results, 1);
    }

    private static void await(List<?> results, int count) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about 5 seconds. The final
        // assert also fails if more results than expected arrived.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null if there is none.
     */
    private static android.webkit.WebView findWebView(android.view.View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static String fetch(String url) throws Exception {
        // Asserts status 200, then reads the whole body and decodes it as UTF-8. The loop ends
        // when read() returns -1 at end of stream.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        assertNotNull(out);
        return out.toString("UTF-8");
    }
}
