/*
 * Checks how ShareUtils builds share intents and how ShareUtils and IntentStarter start them,
 * under Robolectric with the manifest permissions granted before each test. One holder becomes
 * ACTION_SEND and a list becomes ACTION_SEND_MULTIPLE. The target package decides two things:
 * whether the stream is the media store uri or a file provider uri made from the cached file, and
 * whether starting the intent opens an activity for result or shows a dialog. The last test
 * registers a browser for the store page, so the market helper's fallback route can be seen.
 */
package com.welsatra.camera.open.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welsatra.camera.open.Permissions;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.camera.open.share.model.UriHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/** The share intents: one item, several items, and how each target app is started. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShareIntentsTest {
    /**
     * The content uri that the jp.naver.line.android target must receive unchanged in
     * EXTRA_STREAM.
     */
    private final Uri media = Uri.parse("content://media/external/video/media/7");
    private UriHolder video;

    @Before
    public void setUp() throws Exception {
        Permissions.grantManifestPermissions();
        // The second uri points into the app cache at sharecrop/v.mp4. The file provider assertion
        // below expects exactly this relative path under its cache root, so the two strings must
        // change together.
        video = new UriHolder(media, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sharecrop/v.mp4")));
    }

    /** A target gets the stream and a read grant; apps without media uris get a file provider uri. */
    @Test
    public void oneItemIntents() {
        // With a null target package the intent has no extras at all, so no stream is attached.
        // The type follows ShareType.IMAGE even though the holder wraps a video.
        Intent plain = ShareUtils.makeShareIntent(RuntimeEnvironment.getApplication(), ShareType.IMAGE, video, null);
        assertEquals("image/*", plain.getType());
        assertNull(plain.getExtras());

        Intent line = ShareUtils.makeShareIntent(RuntimeEnvironment.getApplication(), ShareType.VIDEO, video, "jp.naver.line.android");
        assertEquals(Intent.ACTION_SEND, line.getAction());
        assertEquals(media, line.getParcelableExtra(Intent.EXTRA_STREAM));
        // The flags must equal the read grant exactly, so any extra flag added for this target
        // fails the test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, line.getFlags());

        Intent other = ShareUtils.makeShareIntent(RuntimeEnvironment.getApplication(), ShareType.VIDEO, video, "com.example.chat");
        // Any other package gets the cached file through the app's file provider, as
        // cache/sharecrop/v.mp4 under the provider authority, and the intent is pinned to that
        // package.
        assertEquals("content://com.welsatra.camera.open.fileprovider/cache/sharecrop/v.mp4",
                other.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("com.example.chat", other.getPackage());
    }

    @Test
    public void severalItemsGoAsSendMultiple() {
        ArrayList<UriHolder> two = new ArrayList<UriHolder>();
        two.add(video);
        // The second holder's file uri lies outside the cache; the size check shows that both
        // holders still reach EXTRA_STREAM.
        two.add(new UriHolder(Uri.parse("content://media/external/video/media/8"), Uri.parse("file:///x.mp4")));
        Intent intent = ShareUtils.makeShareIntent(RuntimeEnvironment.getApplication(), ShareType.VIDEO, two, "com.example.chat");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals(2, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** Other apps get the hashtag for result 101; LINE, when missing, gets the install alert instead. */
    @Test
    public void startShareIntentPerApp() {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.startShareIntent(owner, ShareType.IMAGE,
                ShareUtils.makeShareIntent(owner, ShareType.IMAGE, video, "com.example.chat"));
        // A target other than jp.naver.line.android is started for result with request code 101,
        // and HASH_TAG is added as EXTRA_TEXT.
        ShadowActivity.IntentForResult sent = shadowOf(owner).getNextStartedActivityForResult();
        assertEquals(101, sent.requestCode);
        assertEquals(ShareUtils.HASH_TAG, sent.intent.getStringExtra(Intent.EXTRA_TEXT));

        ShareUtils.startShareIntent(owner, ShareType.IMAGE,
                ShareUtils.makeShareIntent(owner, ShareType.IMAGE, video, "jp.naver.line.android"));
        // Nothing is installed under Robolectric, so for jp.naver.line.android no activity is
        // started and the latest dialog must be showing.
        assertNull(shadowOf(owner).getNextStartedActivityForResult());
        assertEquals(true, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** The store page opens in the store app, or in the browser where no store app is installed. */
    @Test
    public void marketFallsBackToBrowser() {
        Activity owner = Robolectric.buildActivity(Activity.class).setup().get();
        String page = "https://play.google.com/store/apps/details?id=com.example.chat";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // Only the browser resolves the store page. With checkActivities(true), starting an intent
        // that no activity resolves throws, so the started intent must be the ACTION_VIEW one
        // matched here.
        shadowOf(owner.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentStarter.startMarketDetailActivity(owner, "com.example.chat");
        // The started intent carries the same web page as data, which shows that the browser route
        // was taken.
        assertEquals(page,
                shadowOf(owner).getNextStartedActivity().getDataString());
    }
}
