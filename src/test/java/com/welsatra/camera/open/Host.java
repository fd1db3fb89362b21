/*
 * Gives the Robolectric run device behaviour it lacks, as shadows that Start lists in its Config,
 * plus a setup helper for the LOCAL server port. SleepingClock makes SystemClock.sleep pass real
 * time, while the runner moves the paused clock itself by idling the main looper. Browser turns a
 * WebView load of a loopback URL into a real HTTP fetch, keeps the page as text lines and a
 * text-to-URL link map that Start reads through Shadow.extract, then runs the client's page
 * callbacks. TabPages runs an activity group's pages with activity controllers, tracking each
 * page's lifecycle state and the current page id.
 */
package com.welsatra.camera.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import com.welsatra.camera.open.resource.helper.ServerType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The host's parts that the start runner gives and Robolectric does not (its shadows, listed on Start). */
public final class Host {
    /**
     * Only static members and nested shadow classes; never instantiated.
     */
    private Host() {
    }

    /** Points the LOCAL server type at a free port of this machine, unless a run has named one, so a test's content stand-in binds no port in use. */
    public static void useFreeServerPort() {
        // A port named by the run always wins; a free one is picked only when the property is
        // still unset, so repeated calls keep the first choice.
        if (System.getProperty(ServerType.LOCAL_PORT_PROPERTY) == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty(ServerType.LOCAL_PORT_PROPERTY, String.valueOf(free.getLocalPort()));
            } catch (IOException e) {
                // A socket that can't be opened ends setup with an unchecked exception, so callers
                // declare nothing.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * On the phone SystemClock.sleep blocks its thread while time passes; Robolectric's moves the shared clock on at
     * once, so a thread that polls with it (the log sender) would run the clock far ahead of the runner's steps.
     */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The deadline is kept in nanoseconds: a sleep of 50 ms ends 50,000,000 ns after the
            // call. The loop sleeps again after an interrupt until the deadline, and the paused
            // clock is not moved here at all.
            for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; ) {
                try {
                    // Sleeps the whole milliseconds still left, and at least 1 so a remainder
                    // under a millisecond (say 0.4 ms) does not loop with Thread.sleep(0).
                    Thread.sleep(Math.max(1, (end - System.nanoTime()) / 1_000_000));
                } catch (InterruptedException e) {
                    // SystemClock.sleep ignores interrupts.
                }
            }
        }
    }

    /**
     * The phone's browser engine, without drawing: prints {@code url:} for each URL a WebView is asked to load, and
     * fetches an http(s) page of this machine's servers (stand-ins on 127.0.0.1; no other host is called), printing
     * its shown text as {@code page:} lines and its links as {@code link: URL (text)}, then runs the client's page
     * callbacks (started, finished; or the error where the server can't be reached).
     */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        private static final Pattern LOOPBACK = Pattern.compile("(?i)https?://(127\\.[0-9.]+|localhost)([:/?#].*)?");
        /**
         * The real WebView, passed to the client's onReceivedError.
         */
        @RealObject private WebView web;
        /** The shown text of the page's links, and where they lead. */
        final Map<String, String> links = new LinkedHashMap<>();
        /** The page's shown text, a block a line. */
        final List<String> lines = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // A javascript: URL loads no page: nothing is printed and the current page's lines and
            // links stay as they are.
            if (url.startsWith("javascript:")) {
                performNoPageLoadClientCallbacks();
                super.loadUrl(url, headers);
                return;
            }
            System.out.println("url: " + url);
            // Cleared before fetching, so a failed or non-local load leaves no text or links of
            // the earlier page behind.
            links.clear();
            lines.clear();
            String html = null;
            // Only loopback URLs are fetched; any other URL gets the no-page callbacks and no
            // network call.
            if (LOOPBACK.matcher(url).matches()) {
                try {
                    html = fetch(url, headers);
                } catch (IOException e) {
                    // An unreachable server prints the exception in place of the page, and the
                    // load then goes on as one with no page.
                    System.out.println("page: (not loaded: " + e + ")");
                    WebViewClient client = getWebViewClient();
                    if (client != null) {
                        // The error is posted to the main looper, so the client gets it when the
                        // runner next idles that looper, after this load's own callbacks.
                        new Handler(Looper.getMainLooper()).post(() -> client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url));
                    }
                }
            }
            if (html != null) {
                // page fills links and lines before the client's finished callback, so code run
                // from that callback already sees the parsed page.
                page(url, html);
                performSuccessfulPageLoadClientCallbacks();
            } else {
                performNoPageLoadClientCallbacks();
            }
            // The shadow's own load handling still runs after the page and its callbacks.
            super.loadUrl(url, headers);
        }

        private static String fetch(String url, Map<String, String> headers) throws IOException {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(5000);
            http.setReadTimeout(10000);
            // Sends the cookies that CookieManager holds for this URL, as a browser does; headers
            // given with the load are set after, so one with the same name replaces the cookie
            // header.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) http.setRequestProperty("Cookie", cookie);
            if (headers != null) headers.forEach(http::setRequestProperty);
            // getResponseCode sends the request; a failure here leaves as an IOException, which
            // loadUrl takes as an unreachable server.
            int status = http.getResponseCode();
            // The charset comes from the Content-Type: "text/html; charset=ISO-8859-1" gives
            // ISO-8859-1. A missing header becomes the string "null", which has no match, so the
            // body falls back to UTF-8.
            Matcher charset = Pattern.compile("(?i)charset=([\\w-]+)").matcher(String.valueOf(http.getContentType()));
            // For a status of 400 and above getInputStream throws, so the error stream is read;
            // that stream may be null, which the try block accepts and the read loop checks.
            try (InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KiB chunks until read returns -1 at the end.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                // An error page is still returned and shown, after a line with its status, e.g.
                // "page: (HTTP 404)".
                if (status >= 400) System.out.println("page: (HTTP " + status + ")");
                // An unknown charset name throws UnsupportedEncodingException, an IOException, so
                // the load counts as failed.
                return body.toString(charset.find() ? charset.group(1) : "UTF-8");
            }
        }

        /** Prints what the page shows: its text, a block a line, then its links. */
        private void page(String url, String html) {
            // Drops comments and whole script, style, head, template and noscript elements before
            // any text is taken; the backreference makes each element end at its own closing tag,
            // and (?s) lets a match span lines.
            html = html.replaceAll("(?is)<!--.*?-->|<(script|style|head|template|noscript)\\b.*?</\\1\\s*>", " ");
            // Finds anchors whose href is in single or double quotes; group 1 is the href, group 2
            // the anchor's inner HTML, from which its shown text is taken.
            Matcher a = Pattern.compile("(?is)<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a\\s*>").matcher(html);
            while (a.find()) {
                // Entities in the href are decoded too, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
                String href = text(a.group(1));
                if (href.isEmpty() || href.startsWith("javascript:")) continue;
                try {
                    href = new URL(new URL(url), href).toString();
                } catch (IOException e) {
                    // An app's own scheme: the WebView's client takes it as it is.
                }
                // The key is the link's trimmed text; a link with no text (an image only) is keyed
                // by the empty string.
                links.put(text(a.group(2)).trim(), href);
            }
            // Block-level tags and br become line breaks before text strips the other tags, so
            // inline tags such as b or span never split a line.
            html = html.replaceAll("(?i)<(br|/?(p|div|li|ul|ol|dl|dt|dd|h[1-6]|tr|table|section|article|header|footer|nav|form|button|title))\\b[^>]*>", "\n");
            for (String line : text(html).split("\n")) {
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
            lines.forEach(line -> System.out.println("page: " + line));
            links.forEach((text, href) -> System.out.println("link: " + href + (text.isEmpty() ? "" : " (" + text + ")")));
        }

        /** Text without tags, with the common entities decoded and spaces run together (line breaks kept). */
        private static String text(String html) {
            // Tags are stripped first, then the named entities other than &amp;; "&amp;" is
            // decoded last, so "&amp;lt;" ends as the text "&lt;" and not as "<".
            Matcher code = Pattern.compile("&#(?:[xX]([0-9a-fA-F]+)|([0-9]+));").matcher(html.replaceAll("<[^>]*>", "")
                    .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'"));
            StringBuffer out = new StringBuffer();
            while (code.find()) {
                // Hex or decimal references: "&#x41;" and "&#65;" both become "A".
                int c = code.group(1) != null ? Integer.parseInt(code.group(1), 16) : Integer.parseInt(code.group(2));
                // quoteReplacement keeps a decoded "$" or "\" from being read as a group reference
                // in the replacement.
                code.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(c))));
            }
            // Runs of spaces, tabs, carriage returns, form feeds and non-breaking spaces become
            // one space; line feeds stay, so page can split lines at them.
            return code.appendTail(out).toString().replace("&amp;", "&").replaceAll("[ \\t\\r\\x0B\\f\\u00a0]+", " ");
        }
    }

    /** A tab host as the platform's: Robolectric's stand-in keeps its tabs aside and shows no page. */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    /** A tab as the platform's (Robolectric's stand-in keeps no indicator or content). */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecs {
    }

    /** A tab activity's tab host is the one in its layout (Robolectric's stand-in makes another). */
    @Implements(TabActivity.class)
    public static class TabActivities extends ShadowActivityGroup {
    }

    /**
     * A tab host's pages (ActivityGroup's child activities): the phone's activity thread starts them inside their
     * parent and runs them with its lifecycle; Robolectric's cannot, so its activity controllers do it here.
     */
    @Implements(LocalActivityManager.class)
    public static class TabPages {
        /**
         * The states are ordered, so move can compare them with < and >.
         */
        private static final int STOPPED = 0, PAUSED = 1, RESUMED = 2;
        /**
         * The group activity from the constructor; each page built is given it as parent.
         */
        private Activity parent;
        /**
         * Pages by id in the order they were first started, the order of returns.
         */
        private final Map<String, ActivityController<? extends Activity>> pages = new LinkedHashMap<>();
        /**
         * Each page's lifecycle state as move last set it, keyed by its activity.
         */
        private final Map<Activity, Integer> states = new HashMap<>();
        /**
         * The id of the page shown, or null when none is.
         */
        private String current;
        /**
         * Whether the group is resumed (dispatchResume since the last dispatchPause); a page made
         * current is resumed only while this holds.
         */
        private boolean resumed;

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            this.parent = parent;
        }

        /** The pages of an activity group, else none. */
        static List<Activity> of(Activity activity) {
            List<Activity> children = new ArrayList<>();
            if (activity instanceof android.app.ActivityGroup) {
                // The group's manager is shadowed by this class, so extract gives the pages map
                // kept here.
                TabPages shadow = Shadow.extract(((android.app.ActivityGroup) activity).getLocalActivityManager());
                for (ActivityController<? extends Activity> page : shadow.pages.values()) children.add(page.get());
            }
            return children;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> page = pages.get(id);
            // Starting an id again with an intent that differs by filterEquals (action, data,
            // type, component, categories; extras are not compared) destroys the old page and
            // builds a new one; an equal intent reuses the page as it is.
            if (page != null && !page.get().getIntent().filterEquals(intent)) {
                destroyActivity(id, true);
                page = null;
            }
            // Switching to another id pauses the page shown until now; it is not stopped.
            if (current != null && !current.equals(id)) move(pages.get(current), PAUSED);
            if (page == null) {
                page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // The shadow's parent is set before create, so the page sees its group from
                // onCreate on.
                shadowOf(page.get()).setParent(parent);
                page.create();
                // Set again after create, so the page's mParent and mEmbeddedID hold the group and
                // the id whatever create left in them.
                ReflectionHelpers.setField(Activity.class, page.get(), "mParent", parent);
                ReflectionHelpers.setField(Activity.class, page.get(), "mEmbeddedID", id);
                page.start().postCreate(null);
                // A page that has run start and postCreate counts as paused: started and visible,
                // not resumed.
                states.put(page.get(), PAUSED);
                pages.put(id, page);
            }
            current = id;
            // A group not yet resumed leaves the new page paused; dispatchResume resumes it later.
            if (resumed) move(page, RESUMED);
            return page.get().getWindow();
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> page = pages.remove(id);
            // An id never started, or already destroyed, returns null and changes nothing.
            if (page == null) return null;
            // Stops the page first, so its controller goes through pause and stop before destroy.
            move(page, STOPPED);
            page.destroy();
            states.remove(page.get());
            if (id.equals(current)) current = null;
            return page.get().getWindow();
        }

        /**
         * Moves a page through the controller calls between two states: RESUMED to STOPPED runs
         * pause then stop, STOPPED to RESUMED runs restart then resume, and an equal state runs
         * nothing.
         */
        private void move(ActivityController<? extends Activity> page, int to) {
            if (page == null) return;
            // Every page in pages has a state here, so unboxing always finds one.
            int at = states.get(page.get());
            if (at == STOPPED && to > STOPPED) page.restart();
            if (at == RESUMED && to < RESUMED) page.pause();
            if (at > STOPPED && to == STOPPED) page.stop();
            if (at < RESUMED && to == RESUMED) page.resume();
            states.put(page.get(), to);
        }

        @Implementation
        protected Activity getActivity(String id) {
            return pages.containsKey(id) ? pages.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : getActivity(current);
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // No page state is saved for the group.
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            // The current page is resumed now; pages made current later are resumed in
            // startActivity.
            if (current != null) move(pages.get(current), RESUMED);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            resumed = false;
            // Only the current page needs pausing; the others were paused when the group switched
            // away from them.
            if (current != null) move(pages.get(current), PAUSED);
        }

        @Implementation
        protected void dispatchStop() {
            // Stops every page, also those paused in the background.
            for (ActivityController<? extends Activity> page : pages.values()) move(page, STOPPED);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            // Iterates over a copy of the ids, since destroyActivity removes each entry from
            // pages.
            for (String id : new ArrayList<>(pages.keySet())) destroyActivity(id, finishing);
        }
    }
}
