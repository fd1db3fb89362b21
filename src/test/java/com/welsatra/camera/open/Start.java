package com.welsatra.camera.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import java.io.FileOutputStream;

/**
 * Does the host's part only: starts an activity as Android would (default: the manifest's launcher),
 * taps views by id name (or by the text they show), follows the activities that they start, prints what the window shows.
 * Properties: start.activity, start.action, start.data, start.extras (k=v,k=v), start.taps (id,id),
 * start.wait (ms to let a tap's background work finish, default 3000), start.shot (a PNG path),
 * start.qualifiers (the device's screen, e.g. w360dp-h640dp-xhdpi), start.tree (true: print the views), start.grant (all: the manifest's permissions are granted before the app
 * starts, as by a user who allowed them earlier; none: nothing granted).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void start() throws Exception {
        if (!"none".equals(System.getProperty("start.grant", "all"))) {
            Permissions.grantManifestPermissions();
        }
        // The device: Robolectric's camera, a back and a front one.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        String qualifiers = System.getProperty("start.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        android.content.Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        Activity activity = follow(launch(intent));
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            int id = context.getResources().getIdentifier(tap, "id", context.getPackageName());
            View root = activity.getWindow().getDecorView();
            View view = id == 0 ? withText(root, tap) : root.findViewById(id);
            while (id == 0 && view != null && !view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            System.out.println("tap " + tap + (view == null ? ": no such view" : ""));
            if (view != null) view.performClick();
            settle(activity);
            activity = follow(activity);
        }
        settle(activity);
        activity = follow(activity);
        System.out.println("resumed: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        if (Boolean.getBoolean("start.tree")) printTree(root, "");
        String shot = System.getProperty("start.shot", "");
        if (!shot.isEmpty() && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + shot);
        }
    }

    /** A tap that names no id taps the view showing that text (or its clickable parent). */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Activity launch(Intent intent) {
        System.out.println("start: " + intent);
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        createSurfaces(activity.getWindow().getDecorView());
        return activity;
    }

    /** The device creates a SurfaceView's surface; Robolectric does not, so its callbacks are run here. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) view;
            for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                if (cb != surface) cb.surfaceCreated(surface.getHolder());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background work that a tap started finish (up to start.wait ms) before going on. */
    private static void settle(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 3000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()) return;
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
    }

    private static final java.util.Deque<Activity> stack = new java.util.ArrayDeque<>();

    /**
     * Opens each activity that the top one started, and goes back to the one below when the top
     * one finishes, as the system would.
     */
    private static Activity follow(Activity activity) {
        if (stack.isEmpty() || stack.peek() != activity) stack.push(activity);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity top = stack.peek();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                stack.push(launch(next));
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.pop();
                System.out.println("back to: " + stack.peek().getClass().getName());
            } else {
                return top;
            }
        }
    }

    private static void printTree(View view, String indent) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println("view: " + indent + view.getClass().getSimpleName() + " " + id + " " + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible"));
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
