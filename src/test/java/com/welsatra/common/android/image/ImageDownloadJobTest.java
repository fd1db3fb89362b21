/*
 * Exercises the image download and cache helpers with native graphics, so PNG encoding and
 * decoding produce real pixels. The first test serves a generated 4×3 red PNG from a JDK
 * HttpServer on an ephemeral loopback port and counts the requests. It checks that
 * ImageDownloaderHelper stores the image in a ResourceImageFileCacherImpl, decodes it back, skips
 * a second fetch, and caches nothing for a path the server does not handle. The second test checks
 * that ImageCacheHelper keeps a SafeBitmap's bitmap after release() when that same SafeBitmap is
 * set on the view again.
 */
package com.welsatra.common.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Image download and cache: a picture from a server on this machine lands in the file cache once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloadJobTest {

    @Test
    public void downloadsOnceIntoTheFileCacheAndDecodesFromIt() throws Exception {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless (quality is ignored), so the decoded pixel can be compared exactly with
        // Color.RED.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back later through getAddress(); a backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /img.png has a handler; any other path, such as /none.png, gets the server's
        // default 404.
        server.createContext("/img.png", exchange -> {
            requests.incrementAndGet();
            // The exact body length is sent up front, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageFileCacherImpl cacher = new ResourceImageFileCacherImpl();
            // An owner that never reports cancellation, so no download is cut short.
            CancelledAware owner = () -> false;
            String url = base + "/img.png";

            assertTrue(new ImageDownloaderHelper(url, cacher, owner, null, null, null).execute());
            assertTrue(cacher.existsAsFile(url));
            // getBitmap decodes from the file cache; width 4 and red at (1,1) show that the file
            // holds the served image.
            Bitmap cached = ImageDownloaderHelper.getBitmap(url, cacher, owner);
            assertEquals(4, cached.getWidth());
            assertEquals(Color.RED, cached.getPixel(1, 1));

            // A second execute still returns true, but the handler count stays at 1, so the cached
            // file was used.
            assertTrue(new ImageDownloaderHelper(url, cacher, owner, null, null, null).execute());
            assertEquals("a cached picture is not fetched again", 1, requests.get());

            String missing = base + "/none.png";
            // The 404 makes execute return false, leaves no cache file and yields a null bitmap.
            assertFalse(new ImageDownloaderHelper(missing, cacher, owner, null, null, null).execute());
            assertFalse(cacher.existsAsFile(missing));
            assertNull(ImageDownloaderHelper.getBitmap(missing, cacher, owner));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** A row's view set again with the cached bitmap it shows keeps showing it. */
    @Test
    public void viewSetAgainWithItsBitmapKeepsIt() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        SafeBitmap safeBitmap = new SafeBitmap(bitmap, "row");
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageCacheHelper.setSafeBtimapInImageView(safeBitmap, view);
        // release() comes between the two set calls. assertSame checks identity, so a copy or a
        // new bitmap in either the SafeBitmap or the view's drawable would not pass.
        safeBitmap.release();
        ImageCacheHelper.setSafeBtimapInImageView(safeBitmap, view);
        assertSame(bitmap, safeBitmap.getBitmap());
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
