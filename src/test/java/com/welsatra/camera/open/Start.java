/*
 * Runs an app as a device would, in one Robolectric test: it sets up the device, starts the launch
 * or named activity or sends a broadcast, then plays each start.taps step and waits after it with
 * settle. settle and follow open the activities and services the app starts and go back when the
 * top activity finishes, keeping shared static state: the activity stack with its controllers, the
 * stopped and waiting activities, the services and what was already printed. report prints toasts,
 * notifications, permission prompts and new windows as they come; show and the file scan print the
 * final screen and the storage files that changed.
 */
package com.welsatra.camera.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the phone's (host's) part only: starts an activity as Android would (default: the manifest's launcher) or
 * delivers a broadcast to the manifest's receivers, runs the steps of start.taps as a user, follows the activities
 * and services that they start, and prints what the screen shows, toasts, notifications, loaded URLs and the files
 * written on the device's storage.
 * Properties: start.activity, start.action, start.data, start.extras (k=v,k=v), start.broadcast (an action),
 * start.photos (image and video files, already on the phone), start.apps (package:label,...: other apps that take a
 * share), start.taps (steps), start.wait (ms that each step's and each new screen's work may take, default 3000),
 * start.shot (a PNG path), start.keep (a folder: copies of the files written, kept after the run), start.qualifiers
 * (the device's screen, e.g. w360dp-h640dp-xhdpi), start.tree (true: print the views), start.grant (all: the
 * manifest's permissions are granted before the app starts, as by a user who allowed them earlier; none: nothing
 * granted).
 * Steps: an id name, {@code id/N} (its N-th child, from 0; {@code id/N/M}: that child's M-th) or a text shown
 * (dialogs and popups first); allow / deny (the permission prompt); notification (the latest one); link:URL (the
 * shown WebView's page link); type:WORDS (the keyboard); drag:ID:x1,y1,x2,y2 (a finger stroke, fractions of the view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Device.JpegCamera.class, Device.FrameEgl.class, Device.InputSurfaceCodec.class, Device.Ffmpeg.class,
        Device.BeautyFilter.class, Device.LevelFilter.class, Host.SleepingClock.class,
        Host.Tabs.class, Host.TabSpecs.class, Host.TabActivities.class, Host.TabPages.class, Host.Browser.class})
public class Start {

    // The activity stack: the top one is at the head (push and peek), the first one started at the
    // tail (peekLast).
    private static final Deque<Activity> stack = new ArrayDeque<>();
    // The controller of each activity on the stack; removed when the activity goes back or is
    // destroyed.
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    // The intent and request code each activity was started with; back delivers a result below
    // only for a request code of 0 or more.
    private static final Map<Activity, ShadowActivity.IntentForResult> startedWith = new HashMap<>();
    /** Activities started together with (before) the one over them, not created yet: the last one is the next below. */
    private static final Map<Activity, List<ShadowActivity.IntentForResult>> waiting = new HashMap<>();
    // Activities stopped because an opaque one lies over them; compared by identity and restarted
    // when they come to the top again.
    private static final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    // One controller for each service class, so a service is created once and then only started.
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    // Things already printed or answered, by identity: notifications, permission requests and
    // their permission arrays, and windows, so each is printed once and each prompt answered once.
    private static final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    // The newest notification reported, the one the notification step taps.
    private static StatusBarNotification latest;
    // How many of the shown toasts were already printed; report prints only those past it.
    private static int toasts;
    // Counts service starts across all services; the first start gets id 1.
    private static int starts;
    // Set from the security manager on whatever thread calls System.exit; volatile so the runner's
    // thread sees it at its next check.
    private static volatile Integer exit;

    /** The app ended its process (System.exit); the runner goes on to its report. */
    private static final class Exit extends SecurityException {
    }

    @Test
    public void start() throws Exception {
        // Anything other than "none" grants, and the default is "all"; this must come before
        // getApplication below creates the lazy application.
        if (!"none".equals(System.getProperty("start.grant", "all"))) {
            Permissions.grantManifestPermissions();
        }
        Device.setUp();
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        List<File> photos = new ArrayList<>();
        // start.photos is split at commas and empty parts dropped, so an unset property adds no
        // photos.
        for (String path : System.getProperty("start.photos", "").split(",")) {
            if (!path.isEmpty()) photos.add(new File(path));
        }
        if (!photos.isEmpty()) Device.addPhotos(photos);
        List<String> apps = new ArrayList<>();
        for (String app : System.getProperty("start.apps", "").split(",")) {
            if (!app.isEmpty()) apps.add(app);
        }
        Device.addApps(apps);
        // The storage as it is before the app runs, to compare with the scan at the end.
        Map<File, Long> before = files(Device.storageRoots());
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        String broadcast = System.getProperty("start.broadcast", "");
        // A broadcast wins over a named activity; it is limited to this package, so only the app's
        // receivers get it. A name starting with "." is taken within the package: ".Main" becomes
        // the package name plus ".Main".
        Intent intent = !broadcast.isEmpty() ? new Intent(broadcast).setPackage(context.getPackageName())
                : name.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
        String action = System.getProperty("start.action", "");
        // With a broadcast the action is the broadcast's own, so start.action is not applied.
        if (!action.isEmpty() && broadcast.isEmpty()) intent.setAction(action);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // "a=1,b=x=y" gives the string extras a="1" and b="x=y": each part splits at its first
        // '=', and a part without '=' or with an empty key is skipped.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        // Every permission check passes, so the manager only catches System.exit: it records the
        // status and throws Exit, which unwinds the app's call instead of ending the process.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit = status;
                throw new Exit();
            }
        });
        Activity activity;
        try {
            if (broadcast.isEmpty()) {
                // A request code of -1 asks for no result, and no activities wait below this one.
                launch(intent, -1, Collections.emptyList());
            } else {
                System.out.println("broadcast: " + intent);
                context.sendBroadcast(intent);
            }
            // settle returns the top activity once the app's work has come to rest, or null when
            // none shows.
            activity = settle();
            for (String step : steps(System.getProperty("start.taps", ""))) {
                step(activity, step);
                activity = settle();
            }
        } catch (RuntimeException e) {
            // With an exit recorded, a runtime exception (Exit itself or one caused by it) ends
            // the run as the app's end and is not reported as a failure; any other is rethrown.
            if (exit == null) throw e;
            activity = null;
        } finally {
            // The manager is removed in every case, so later exits of the process are not caught.
            System.setSecurityManager(null);
        }
        if (exit != null) System.out.println("exit: " + exit);
        if (activity != null) show(activity);
        // No screen of the app shows (it ended, or opened none): no picture, and none left from an earlier run.
        if (activity == null && !System.getProperty("start.shot", "").isEmpty()) {
            new File(System.getProperty("start.shot")).delete();
            System.out.println("screen: none (the app shows no screen)");
        }
        Map<File, Long> after = files(Device.storageRoots());
        for (Map.Entry<File, Long> file : after.entrySet()) {
            // A file new since the start has no earlier value, so it differs and is reported; a
            // deleted file is not listed.
            if (!file.getValue().equals(before.get(file.getKey()))) {
                System.out.println("file: " + file.getKey() + " " + file.getKey().length());
                keep(file.getKey());
            }
        }
    }

    /** start.keep: a copy of a written file, under its storage folder's name and path, outlives the run's device. */
    private static void keep(File file) throws Exception {
        // Without start.keep nothing is copied.
        String keep = System.getProperty("start.keep", "");
        if (keep.isEmpty()) return;
        for (File root : Device.storageRoots()) {
            if (file.toPath().startsWith(root.toPath())) {
                // With start.keep "out", a root "/x/sdcard" and a file "/x/sdcard/DCIM/a.jpg", the
                // copy goes to "out/sdcard/DCIM/a.jpg"; the first root that holds the file is
                // used.
                File copy = new File(new File(keep, root.getName()), root.toPath().relativize(file.toPath()).toString());
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("kept: " + copy);
                return;
            }
        }
    }

    /** The steps of start.taps, split at commas; a drag keeps its four figures. */
    private static List<String> steps(String taps) {
        List<String> steps = new ArrayList<>();
        // "a,drag:seek:0.1,0.5,0.9,0.5,b" splits into seven parts, which become three steps: a,
        // the drag with its four figures joined again by commas, and b.
        String[] parts = taps.split(",");
        for (int i = 0; i < parts.length; i++) {
            // A drag followed by fewer than three parts is kept as a step on its own; empty parts
            // (as in "a,,b") are dropped.
            if (parts[i].startsWith("drag:") && i + 3 < parts.length) {
                steps.add(String.join(",", parts[i], parts[++i], parts[++i], parts[++i]));
            } else if (!parts[i].isEmpty()) {
                steps.add(parts[i]);
            }
        }
        return steps;
    }

    private static void step(Activity activity, String step) throws Exception {
        // Read before the branches, since allow and deny answer the activity's last permission
        // request.
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        // Tapping the notification needs one with a content intent; without it the step falls
        // through to the branches below and is looked up like any other name.
        if (step.equals("notification") && latest != null && latest.getNotification().contentIntent != null) {
            System.out.println("tap notification: " + latest.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
            // An auto-cancel notification is removed before its intent is sent, as the status bar
            // does.
            if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancel(latest.getTag(), latest.getId());
            }
            latest.getNotification().contentIntent.send();
        } else if (activity == null) {
            System.out.println("tap " + step + ": no screen");
        } else if ((step.equals("allow") || step.equals("deny")) && request != null && seen.add(request.requestedPermissions)) {
            System.out.println("tap " + step);
            if (step.equals("allow")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            }
            // The results come from the permissions as granted or denied just now, and go straight
            // to the activity's callback with the request's code.
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.startsWith("link:")) {
            WebView web = (WebView) find(activity, v -> v instanceof WebView);
            System.out.println("tap " + step + (web == null ? ": no page shown" : ""));
            if (web != null) link(web, step.substring(5));
        } else if (step.startsWith("type:")) {
            View field = null;
            // Windows come top-most first; the first whose focused view is an EditText gives the
            // field, else any shown EditText is used.
            for (View window : windows(activity)) {
                if (field == null && window.findFocus() instanceof EditText) field = window.findFocus();
            }
            if (field == null) field = find(activity, v -> v instanceof EditText);
            System.out.println("tap " + step + (field == null ? ": no text field" : ""));
            if (field != null) type((EditText) field, step.substring(5));
        } else if (step.startsWith("drag:")) {
            // The last colon splits the view's name from the figures: "drag:seek:0.1,0.5,0.9,0.5"
            // gives the view "seek" and the four fractions 0.1, 0.5, 0.9 and 0.5.
            int at = step.lastIndexOf(':');
            View view = view(activity, step.substring(5, at));
            System.out.println("tap " + step + (view == null ? ": no such view" : ""));
            String[] f = step.substring(at + 1).split(",");
            if (view != null) drag(activity, view, Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]));
        } else {
            View view = view(activity, step);
            // A name that matches no view can still be a link's text on a shown WebView's page,
            // taken as a tap on that link.
            WebView web = view != null ? null : (WebView) find(activity, v -> v instanceof WebView && page(v).containsKey(step));
            System.out.println("tap " + step + (view == null && web == null ? ": no such view" : ""));
            if (view != null) tap(activity, view);
            if (web != null) link(web, page(web).get(step));
        }
    }

    /** A view named by id, id/N (its N-th child; id/N/M that child's M-th, and so on) or the text it shows, in the top-most window that has it. */
    private static View view(Activity activity, String name) {
        Context context = activity.getApplicationContext();
        // "list/2/0" gives the id name "list" and the path "/2/0": child 2 of the view with that
        // id, then that child's child 0.
        Matcher child = Pattern.compile("([^/]+)((?:/\\d+)+)").matcher(name);
        // getIdentifier returns 0 for an unknown name, and then only the shown texts are searched.
        int id = context.getResources().getIdentifier(child.matches() ? child.group(1) : name, "id", context.getPackageName());
        View view = id == 0 ? null : find(activity, v -> v.getId() == id);
        if (view instanceof ViewGroup && child.matches()) {
            // A step through a view that is no ViewGroup, or an index past its children, ends as
            // null.
            for (String n : child.group(2).substring(1).split("/")) view = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(Integer.parseInt(n)) : null;
            return view;
        }
        // Falls back to a TextView whose text equals the name exactly; a path whose id view is no
        // ViewGroup is searched as a text too.
        return view != null ? view : find(activity, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText()));
    }

    /** The shown view that matches, in the windows over the activity (top-most first, down to a dialog), then in its own. */
    private static View find(Activity activity, Predicate<View> match) {
        for (View window : windows(activity)) {
            View found = find(window, match);
            if (found != null) return found;
            // A dialog keeps the touches from the windows below it.
            int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
            // A window with neither FLAG_NOT_TOUCH_MODAL nor FLAG_NOT_FOCUSABLE ends the search
            // when it has no match, so the views under a dialog can't be tapped.
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) return null;
        }
        return null;
    }

    /** The top-most match (children drawn later lie over earlier ones) that shows on the screen. */
    private static View find(View view, Predicate<View> match) {
        // A view that isn't VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A WebView here measures no size (its page isn't drawn), yet shows its page.
        if (match.test(view) && (shows(view) || view instanceof WebView && view.isShown() && (view.getWidth() == 0 || view.getHeight() == 0))) return view;
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, since a later child is drawn over an earlier
            // one.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Whether a part of the view shows on the screen: shown, inside its parents and its window (not scrolled, paged
     * or moved out of sight, not faded out), and not under an opaque view drawn over it.
     */
    private static boolean shows(View view) {
        // The area is in the window's coordinates, the same ones covers gets from drawn for each
        // sibling.
        Rect area = drawn(view);
        if (!view.isShown() || area.isEmpty()) return false;
        // At each level up, a view at zero alpha hides everything in it, and any sibling after it
        // in its parent is drawn over it and may cover the area.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            if (child.getAlpha() <= 0) return false;
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                if (covers(parent.getChildAt(i), area)) return false;
            }
        }
        return true;
    }

    /** Whether the view, or a view in it, draws an opaque background over all of the area. */
    private static boolean covers(View view, Rect area) {
        // Only a visible, fully opaque view whose drawn area holds all of the given area can cover
        // it; one that covers part of it does not.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() < 1 || !drawn(view).contains(area)) return false;
        if (view.getBackground() != null && view.getBackground().getOpacity() == PixelFormat.OPAQUE) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (covers(((ViewGroup) view).getChildAt(i), area)) return true;
            }
        }
        return false;
    }

    /**
     * The view's area in its window as drawn: through each view's transformation and its view animation (running, or
     * kept after its end), clipped by the parents and the window; empty where nothing of it shows.
     */
    private static Rect drawn(View view) {
        // Starts from the view's own size and maps the rectangle one parent at a time up to the
        // window's root.
        RectF r = new RectF(0, 0, view.getWidth(), view.getHeight());
        View v = view;
        while (true) {
            Matrix m = new Matrix();
            Animation animation = v.getAnimation();
            // An animation that has started changes where the view draws; one that faded to zero
            // alpha leaves nothing shown.
            if (animation != null && animation.hasStarted()) {
                Transformation t = new Transformation();
                // getTransformation takes the state at the current uptime, the clock that the main
                // looper and draw move.
                animation.getTransformation(SystemClock.uptimeMillis(), t);
                if (t.getAlpha() <= 0) return new Rect();
                m.set(t.getMatrix());
            }
            // The animation's matrix is applied after the view's own transformation, the order the
            // view draws in.
            m.preConcat(v.getMatrix());
            m.mapRect(r);
            if (!(v.getParent() instanceof View)) break;
            View parent = (View) v.getParent();
            // Moves the rectangle into the parent's coordinates: a view at left 20, top 300 in a
            // parent scrolled down by 250 is offset by (20, 50).
            r.offset(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
            // A view lying fully outside a parent shows nothing, so the area is empty.
            if (!r.intersect(0, 0, parent.getWidth(), parent.getHeight())) return new Rect();
            v = parent;
        }
        Rect area = new Rect();
        // The root's own size clips last; the float rectangle rounds to whole pixels.
        if (r.intersect(0, 0, v.getWidth(), v.getHeight())) r.round(area);
        return area;
    }

    /**
     * A user's tap: the view that takes the touch (itself or the parent it lies in) gets its click; a row of a
     * list is clicked through its list (a touch on the row where the list keeps its listener to itself); where no
     * click listener takes it, a touch lands at the view's centre.
     */
    private static void tap(Activity activity, View view) {
        View taker = view;
        // Climbs to the first ancestor that takes clicks, but stops below a list, so a row's tap
        // is not taken by the list itself.
        while (!taker.hasOnClickListeners() && !taker.isClickable() && taker.getParent() instanceof View && !list(taker.getParent())) {
            taker = (View) taker.getParent();
        }
        // A disabled view with a listener gets no performClick and falls to the branches below.
        if (taker.hasOnClickListeners() && taker.isEnabled()) {
            taker.performClick();
        } else if (taker.getParent() instanceof AdapterView && !taker.isClickable() && !takesCentre(taker)) {
            AdapterView<?> list = (AdapterView<?>) taker.getParent();
            int position = list.getPositionForView(taker);
            // performItemClick returns false where the list has no item click listener; then a
            // touch at the row's centre reaches whatever listens to touches.
            if (!list.performItemClick(taker, position, list.getItemIdAtPosition(position))) {
                drag(activity, taker, 0.5f, 0.5f, 0.5f, 0.5f); // a list that keeps its own item listener: the finger's touch
            }
        } else {
            // The touch lands at the centre of the view named in the step, not of the ancestor
            // found above.
            drag(activity, view, 0.5f, 0.5f, 0.5f, 0.5f);
        }
    }

    /** Whether a view inside a list row takes a touch at the row's centre (then the list's item click doesn't come). */
    private static boolean takesCentre(View row) {
        Rect at = new Rect();
        // The row's centre in screen coordinates, compared with each child's global visible
        // rectangle.
        row.getGlobalVisibleRect(at);
        return find(row, v -> {
            Rect r = new Rect();
            return v != row && (v.hasOnClickListeners() || v.isClickable()) && v.getGlobalVisibleRect(r) && r.contains(at.centerX(), at.centerY());
        }) != null;
    }

    private static boolean list(Object view) {
        // The three list types at which the climb in tap stops.
        return view instanceof AdapterView || view instanceof RecyclerView || view instanceof it.sephiroth.android.library.widget.AdapterView;
    }

    /** One finger, down at (x1,y1) and up at (x2,y2) (fractions of the view's part inside its parents), moved in steps between. */
    private static void drag(Activity activity, View view, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        // The view's rectangle in window coordinates, clipped next by each ancestor.
        view.getLocationInWindow(at);
        Rect box = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        // A finger reaches only the part that lies inside its parents (a long list or page shows a part of it).
        for (Object parent = view.getParent(); parent instanceof View && !box.isEmpty(); parent = ((View) parent).getParent()) {
            ((View) parent).getLocationInWindow(at);
            // An ancestor that doesn't overlap it empties the box, and the loop ends.
            if (!box.intersect(at[0], at[1], at[0] + ((View) parent).getWidth(), at[1] + ((View) parent).getHeight())) box.setEmpty();
        }
        // A view clipped away entirely is touched within its full rectangle.
        if (box.isEmpty()) {
            view.getLocationInWindow(at);
            box.set(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        }
        // Fractions scale to the box: with left 0, top 100, width 400 and height 200, (0.5, 0.5)
        // lands at (200, 200).
        float left = box.left, top = box.top, width = box.width(), height = box.height();
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Equal start and end points make a tap, down then up; otherwise ten moves lie between,
        // the fifth at the halfway point.
        int moves = x1 == x2 && y1 == y2 ? 0 : 10;
        touch(activity, root, down, MotionEvent.ACTION_DOWN, left + x1 * width, top + y1 * height);
        for (int i = 1; i <= moves; i++) {
            float f = i / (float) moves;
            touch(activity, root, down, MotionEvent.ACTION_MOVE, left + (x1 + (x2 - x1) * f) * width, top + (y1 + (y2 - y1) * f) * height);
        }
        touch(activity, root, down, MotionEvent.ACTION_UP, left + x2 * width, top + y2 * height);
    }

    private static void touch(Activity activity, View root, long down, int action, float x, float y) {
        // Each event after the down comes 16 ms of main-looper time later, so the gesture takes
        // time as a finger's does.
        if (action != MotionEvent.ACTION_DOWN) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // A frame is drawn before each event, so views are laid out and their animations moved on
        // as on the screen.
        draw(activity);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // All events share the down time and go to the window's root, which routes them as the
        // system would.
        root.dispatchTouchEvent(event);
        event.recycle();
        // Idling runs the work posted by the event, such as the click a view posts on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keyboard commits the words into the field, then presses its action key (done) where the field has one. */
    private static void type(EditText field, String words) {
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        // The field fills in the EditorInfo with its own ime options; a field with no input
        // connection takes no words.
        InputConnection input = field.onCreateInputConnection(info);
        if (input == null) return;
        // A cursor position of 1 leaves the cursor after the committed words.
        input.commitText(words, 1);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // IME_ACTION_UNSPECIFIED (0) and IME_ACTION_NONE (1) press nothing, nor does a field
        // flagged IME_FLAG_NO_ENTER_ACTION; a field set to IME_ACTION_DONE (6) gets
        // performEditorAction(6).
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0 && action > EditorInfo.IME_ACTION_NONE) {
            input.performEditorAction(action);
        }
    }

    /** A tap on a page's link: the WebView asks its client, and loads the page if the client lets it. */
    private static void link(WebView web, String url) {
        // Presents the tap as a user's GET of the main frame, with no headers and no redirect.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A client that returns true has handled the URL and nothing loads; otherwise loadUrl goes
        // to Browser, which fetches the page.
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) web.loadUrl(url);
    }

    private static void launch(Intent started, int requestCode, List<ShadowActivity.IntentForResult> before) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = started;
        // An implicit intent that resolves to an activity of this app is made explicit; one that
        // resolves elsewhere, or nowhere, stays outside the app.
        if (intent.getComponent() == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(context.getPackageName())) {
                intent = new Intent(intent).setClassName(context, info.activityInfo.name);
            }
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
            // The system's permission prompt is printed as "permission:" and answered by allow / deny.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) System.out.println("start (outside the app): " + intent);
            // Nothing of another app runs here: the activity started before it comes to the top.
            if (!before.isEmpty()) launch(before.get(before.size() - 1).intent, before.get(before.size() - 1).requestCode, before.subList(0, before.size() - 1));
            else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) visit(started, requestCode);
            return;
        }
        System.out.println("start: " + intent);
        Activity below = stack.peek();
        // The activity below is paused only if it is resumed, read from its mResumed field.
        if (below != null && ReflectionHelpers.<Boolean>getField(below, "mResumed")) controllers.get(below).pause();
        // setup runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        Activity activity = controller.get();
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        // A translucent activity leaves the one below started; an opaque one stops it, and its
        // surfaces are destroyed, once.
        if (below != null && !a.getBoolean(0, false) && !stopped.contains(below)) {
            surfaces(below.getWindow().getDecorView(), false);
            stop(below);
            stopped.add(below);
        }
        a.recycle();
        controllers.put(activity, controller);
        // The intent as the app started it, before resolving, is the one passed back with a
        // result.
        startedWith.put(activity, new ShadowActivity.IntentForResult(started, requestCode, null));
        stack.push(activity);
        // A copy, since back takes entries from this list one at a time.
        if (!before.isEmpty()) waiting.put(activity, new ArrayList<>(before));
        task();
        // Surfaces are created after setup, once the views are laid out with their sizes.
        surfaces(activity.getWindow().getDecorView(), true);
    }

    /**
     * The other app's screen covers the app's top activity, and the user comes back from it: the activity is stopped,
     * then shown again (with no result from that screen, where one was asked for).
     */
    private static void visit(Intent started, int requestCode) {
        Activity top = stack.peek();
        // With no activity on top, or one finishing, the other app's screen has nothing to cover.
        if (top == null || top.isFinishing()) return;
        ActivityController<?> controller = controllers.get(top);
        if (ReflectionHelpers.<Boolean>getField(top, "mResumed")) controller.pause();
        // An activity already stopped is not stopped twice.
        if (stopped.add(top)) {
            surfaces(top.getWindow().getDecorView(), false);
            stop(top);
        }
        System.out.println("back to: " + top.getClass().getName());
        stopped.remove(top);
        controller.restart();
        // The result comes before onResume, as on a device: canceled with no data, given only when
        // a result was asked for.
        if (requestCode >= 0) shadowOf(top).receiveResult(started, Activity.RESULT_CANCELED, null);
        controller.resume();
        surfaces(top.getWindow().getDecorView(), true);
    }

    /**
     * Stops an activity as the system does: also its windows, which then take no layout passes until it restarts
     * (Robolectric's stop keeps them going; its restart starts them again).
     */
    private static void stop(Activity activity) {
        controllers.get(activity).stop();
        // Marks the activity's windows stopped by its token in the window manager.
        WindowManagerGlobal.getInstance().setStoppedState(ReflectionHelpers.getField(activity, "mToken"), true);
    }

    /** The phone's list of running tasks: the app's one task, from its first activity up to the resumed one. */
    private static void task() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = stack.peekLast().getComponentName();
        task.topActivity = stack.peek().getComponentName();
        task.numActivities = stack.size();
        // Running means started: every activity on the stack except those stopped.
        task.numRunning = stack.size() - stopped.size();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /** The links of the page a WebView shows: their shown text, and where they lead. */
    private static Map<String, String> page(View web) {
        // Works for every WebView, since Browser is its shadow in this test's Config.
        return ((Host.Browser) Shadow.extract(web)).links;
    }

    /** The device creates a SurfaceView's surface while its activity is shown; Robolectric does not, so its callbacks are run here. */
    private static void surfaces(View view, boolean created) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            // The SurfaceView itself can be among its holder's callbacks; it is skipped, so only
            // the app's callbacks run.
            for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                if (cb == surface) continue;
                if (!created) {
                    cb.surfaceDestroyed(surface.getHolder());
                } else {
                    cb.surfaceCreated(surface.getHolder());
                    // A created surface reports its format as OPAQUE and its size as the view's
                    // current size.
                    cb.surfaceChanged(surface.getHolder(), PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Walks the whole tree, so surfaces inside nested layouts get the callbacks too.
                surfaces(((ViewGroup) view).getChildAt(i), created);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class that can't be found ends the run with an unchecked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system runs a started service of the app: created once, then given each start. */
    private static void startService(Intent intent) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // A service of another app, or one without a component, is printed and not run.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(context.getPackageName())) {
            System.out.println("service (outside the app): " + intent);
            return;
        }
        System.out.println("service: " + intent);
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        ServiceController<?> service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create();
            services.put(type, service);
        }
        // Each start gets the next id across all services: a second start of any service gets id
        // 2.
        service.withIntent(intent).startCommand(0, ++starts);
    }

    /**
     * Waits up to start.wait ms after a step, and again after each screen that opens, while moving the main
     * looper's clock as time passes, so background, posted and delayed work runs before the next step.
     */
    private static Activity settle() throws Exception {
        Activity activity = follow();
        while (true) {
            // Each round may take start.wait ms (3000 when unset), and a new screen begins a new
            // round.
            long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
            long last = System.currentTimeMillis();
            while (System.currentTimeMillis() < end && !moved(activity)) {
                // Real time passes in 20 ms sleeps, and the main looper's clock is moved by
                // exactly the time that passed, so a message posted 1000 ms ahead runs about a
                // second into the round.
                Thread.sleep(20);
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
                // Drawing each pass moves view animations on and runs the layout work that drawing
                // brings.
                if (activity != null) draw(activity);
                report(activity);
            }
            Activity top = follow();
            // Done when follow finds the same top activity and nothing new was started or
            // finished; otherwise another round follows.
            if (top == activity && !moved(top)) return top;
            activity = top;
        }
    }

    private static boolean moved(Activity activity) {
        // An exit recorded on any thread ends the run here by throwing Exit.
        if (exit != null) throw new Exit();
        // True for a start of an activity or service not yet followed, or for a finishing top with
        // an activity to go back to; a last activity that finishes alone doesn't count.
        return ReflectionHelpers.callInstanceMethod(instrumentation(), "peekNextStartedActivity") != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                || activity != null && activity.isFinishing() && (stack.size() > 1 || waiting.containsKey(activity));
    }

    private static Object instrumentation() {
        // The instrumentation's shadow, whose start queues are called by name through reflection.
        return Shadow.extract(ShadowInstrumentation.getInstrumentation());
    }

    /**
     * Opens each activity that was started and runs each started service; goes back to the activity below when
     * the top one finishes (with its result, where one was asked for), as the system would.
     */
    private static Activity follow() throws Exception {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // A service start is handled before any activity start, one per pass of the loop.
            ShadowActivity.IntentForResult next = service != null ? null : ReflectionHelpers.callInstanceMethod(instrumentation(), "getNextStartedActivityForResult");
            // The plain start list is popped in step with the one for results, so moved, which
            // peeks at the plain list, sees no start already taken.
            if (next != null) ReflectionHelpers.callInstanceMethod(instrumentation(), "getNextStartedActivity");
            // Started in one go (newest first here): the system creates the top one; the others wait below it.
            List<ShadowActivity.IntentForResult> older = new ArrayList<>();
            // For A, B and C started in one go, C comes first, then B, then A, and older ends as
            // [A, B]: C is created, B is next below it, then A.
            for (ShadowActivity.IntentForResult more; next != null && (more = ReflectionHelpers.callInstanceMethod(instrumentation(), "getNextStartedActivityForResult")) != null; ) {
                ReflectionHelpers.callInstanceMethod(instrumentation(), "getNextStartedActivity");
                older.add(0, more);
            }
            Activity top = stack.peek();
            if (service != null) {
                startService(service);
            } else if (next != null) {
                launch(next.intent, next.requestCode, older);
            } else if (top != null && top.isFinishing() && (stack.size() > 1 || waiting.containsKey(top))) {
                back();
            } else if (top != null && !top.isFinishing() && Host.TabPages.of(top).stream().anyMatch(Activity::isFinishing)) {
                top.finishFromChild(Host.TabPages.of(top).stream().filter(Activity::isFinishing).findFirst().get());
            } else {
                // Finishing activities below the top are destroyed without being shown again.
                for (Activity below : new ArrayList<>(stack)) {
                    if (below != top && below.isFinishing()) {
                        controllers.remove(below).destroy();
                        stack.remove(below);
                        stopped.remove(below);
                        task();
                    }
                }
                report(top);
                return top;
            }
        }
    }

    private static void back() {
        Activity top = stack.pop();
        ActivityController<?> controller = controllers.remove(top);
        controller.pause();
        surfaces(top.getWindow().getDecorView(), false);
        // An activity with others waiting goes back to the newest of them, created now, and no
        // result is delivered to it.
        List<ShadowActivity.IntentForResult> started = waiting.remove(top);
        if (started != null) {
            // The activity started just before the top one is created now that it comes to the top.
            ShadowActivity.IntentForResult next = started.remove(started.size() - 1);
            startedWith.remove(top);
            // The new activity is set up before the old one is stopped and destroyed.
            launch(next.intent, next.requestCode, started);
            controller.stop().destroy();
            return;
        }
        Activity below = stack.peek();
        System.out.println("back to: " + below.getClass().getName());
        // The activity below is restarted only if it was stopped; one behind a translucent
        // activity was only paused.
        if (stopped.remove(below)) controllers.get(below).restart();
        task();
        ShadowActivity.IntentForResult with = startedWith.remove(top);
        if (with.requestCode >= 0) {
            // The result is the finished activity's result code and data, delivered before
            // onResume.
            shadowOf(below).receiveResult(with.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        controllers.get(below).resume();
        surfaces(below.getWindow().getDecorView(), true);
        controller.stop().destroy();
    }

    /** Prints what appeared: toasts, notifications, the permission prompt, dialogs and popups, pages loaded. */
    private static void report(Activity activity) {
        Context context = RuntimeEnvironment.getApplication();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts past the count are printed, so each is printed once.
        for (; toasts < shown.size(); toasts++) {
            Toast toast = shown.get(toasts);
            // The text set on the toast, read from its shadow's text field.
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text != null) System.out.println("toast: " + text);
            if (toast.getView() != null) printTexts(toast.getView(), "toast");
        }
        for (StatusBarNotification n : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            // A notification is new while its object has not been seen; a new object is printed
            // again even under the same id.
            if (seen.add(n.getNotification())) {
                latest = n;
                System.out.println("notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        if (activity == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Each permission request is printed once; allow and deny answer it.
        if (request != null && seen.add(request)) {
            System.out.println("permission: asks " + String.join(", ", request.requestedPermissions) + " (allow / deny)");
        }
        List<View> windows = windows(activity);
        for (View window : windows) {
            // Windows other than the activity's own are printed the first time they show, marked
            // popup or dialog.
            if (window != activity.getWindow().getDecorView() && seen.add(window)) printTexts(window, mark(window));
        }
        focus(windows);
    }

    /** The window manager gives the focus to the top-most focusable window (a dialog over its activity); the others lose it. */
    private static void focus(List<View> windows) {
        View focused = null;
        for (View window : windows) {
            int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
            // The first window in top-first order without FLAG_NOT_FOCUSABLE takes the focus.
            if (focused == null && (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) focused = window;
        }
        boolean changed = false;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only windows whose focus differs from the one chosen get a focus change.
            if (window.isAttachedToWindow() && window.hasWindowFocus() != (window == focused)) {
                ShadowViewRootImpl root = Shadow.extract(ReflectionHelpers.callInstanceMethod(window, "getViewRootImpl"));
                root.callWindowFocusChanged(window == focused);
                changed = true;
            }
        }
        // Idling runs the work that the focus changes posted.
        if (changed) shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown windows over the activity (dialogs, popups), top-most first, then the activity's own. A window of the
     * activity lies over the activity's own, also when added before it (a dialog shown in onResume); a window of no
     * activity lies over those added before it.
     */
    private static List<View> windows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The window manager lists windows in the order they were added.
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> windows = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            View window = all.get(i);
            boolean ofActivity = false;
            // Activities' own windows are left out here; only this activity's own is added last.
            for (Activity a : stack) ofActivity |= a.getWindow().getDecorView() == window;
            Activity owner = owner(window.getContext());
            // Keeps a shown window owned by this activity, or with no activity that was added
            // after this activity's own. Adding each at the front puts the top-most first: [own,
            // dialog, ownerless] gives [ownerless, dialog, own].
            if (window.isShown() && !ofActivity && (owner == activity || owner == null && i > all.indexOf(decor))) windows.add(0, window);
        }
        windows.add(decor);
        return windows;
    }

    /** The activity (the top one, for a tab page) that a window's context belongs to, else null. */
    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        // Context wrappers are unwrapped until an activity is found; a window whose context holds
        // none has no owner.
        Activity owner = context instanceof Activity ? (Activity) context : null;
        while (owner != null && owner.getParent() != null) owner = owner.getParent();
        // A tab page's window belongs to the group activity above it.
        return owner;
    }

    private static String mark(View window) {
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        // Sub-window types, which are attached to another window, are popups; any other type
        // counts as a dialog.
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "popup" : "dialog";
    }

    /** Prints the resumed activity and what the screen shows, and draws it (windows over the activity too) in start.shot. */
    private static void show(Activity activity) throws Exception {
        System.out.println("resumed: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        List<View> windows = windows(activity);
        // Printed bottom-most first: the activity's own texts, then the windows over it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            printTexts(windows.get(i), windows.get(i) == root ? "text" : mark(windows.get(i)));
            if (Boolean.getBoolean("start.tree")) printTree(windows.get(i), "");
        }
        String shot = System.getProperty("start.shot", "");
        // Draws even without start.shot; no bitmap comes back before the activity's window has a
        // size.
        Bitmap screen = draw(activity);
        if (!shot.isEmpty() && screen != null) {
            try (FileOutputStream out = new FileOutputStream(shot)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + shot);
        }
    }

    // One bitmap reused from frame to frame, made again only when the window's size changes.
    private static Bitmap screen;

    /** The display draws the shown windows (the activity's, and dialogs and popups over it), as for each frame on the phone. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet draws nothing.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return null;
        if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
            screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Cleared to black each frame, so nothing of the last frame remains.
        screen.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(screen);
        List<View> windows = windows(activity);
        // Drawn bottom-most first, so the windows over the activity are drawn over it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != root && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dim amount of 0.6 darkens everything below the window with black at alpha 153.
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            // Places the window in the screen by its gravity and offsets: a centered 600x400
            // dialog on a 1080x1920 screen gets a frame at left 240, top 760.
            Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, root.getWidth(), root.getHeight()),
                    lp.x, lp.y, frame, View.LAYOUT_DIRECTION_LTR);
            // The frame's time, by which the views' animations move on.
            Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
            // Animations move on to the frame's time as they are drawn.
            if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            canvas.save();
            // The activity's own window is drawn at the origin; the others are moved to their
            // frames.
            if (window != root) canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    /** The files under the device's storage, with their size and time. */
    private static Map<File, Long> files(List<File> roots) {
        // Sorted by path, so the changed files print in a stable order.
        Map<File, Long> files = new TreeMap<>();
        Deque<File> todo = new ArrayDeque<>(roots);
        while (!todo.isEmpty()) {
            File file = todo.pop();
            // listFiles returns null for anything that is not a readable folder; such an entry
            // counts only if it is a file.
            File[] children = file.listFiles();
            if (children != null) {
                Collections.addAll(todo, children);
            } else if (file.isFile()) {
                // Size and time in one number: a time of 1000 with 5 bytes gives 31005, so a
                // change in either almost always changes the value.
                files.put(file, file.lastModified() * 31 + file.length());
            }
        }
        return files;
    }

    private static void printTree(View view, String indent) {
        // An id name is printed only for a positive id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println("view: " + indent + view.getClass().getSimpleName() + " " + id + " " + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible"));
        // The children of a gone view are left out; those of an invisible view are still listed.
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Prints the texts that show on the screen (a toast's view, not in a window here, as a whole). */
    private static void printTexts(View view, String mark) {
        // A view that isn't VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A toast's view is in no window here, so it isn't checked for showing and its texts all
        // print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (shows(view) || !view.isAttachedToWindow())) {
            System.out.println(mark + ": " + ((TextView) view).getText());
        }
        // A shown WebView prints the text lines Browser kept from its page.
        if (view instanceof WebView && view.isShown()) ((Host.Browser) Shadow.extract(view)).lines.forEach(line -> System.out.println("page: " + line));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), mark);
            }
        }
    }
}
