package com.welsatra.camera.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The host's parts that the start runner gives and Robolectric does not (its shadows, listed on Start). */
public final class Host {
    private Host() {
    }

    /**
     * On the phone SystemClock.sleep blocks its thread while time passes; Robolectric's moves the shared clock on at
     * once, so a thread that polls with it (the log sender) would run the clock far ahead of the runner's steps.
     */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; ) {
                try {
                    Thread.sleep(Math.max(1, (end - System.nanoTime()) / 1_000_000));
                } catch (InterruptedException e) {
                    // SystemClock.sleep ignores interrupts.
                }
            }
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
        private static final int STOPPED = 0, PAUSED = 1, RESUMED = 2;
        private Activity parent;
        private final Map<String, ActivityController<? extends Activity>> pages = new LinkedHashMap<>();
        private final Map<Activity, Integer> states = new HashMap<>();
        private String current;
        private boolean resumed;

        @Implementation
        protected void __constructor__(Activity parent, boolean singleMode) {
            this.parent = parent;
        }

        /** The pages of an activity group, else none. */
        static List<Activity> of(Activity activity) {
            List<Activity> children = new ArrayList<>();
            if (activity instanceof android.app.ActivityGroup) {
                TabPages shadow = Shadow.extract(((android.app.ActivityGroup) activity).getLocalActivityManager());
                for (ActivityController<? extends Activity> page : shadow.pages.values()) children.add(page.get());
            }
            return children;
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> page = pages.get(id);
            if (page != null && !page.get().getIntent().filterEquals(intent)) {
                destroyActivity(id, true);
                page = null;
            }
            if (current != null && !current.equals(id)) move(pages.get(current), PAUSED);
            if (page == null) {
                page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                shadowOf(page.get()).setParent(parent);
                page.create();
                ReflectionHelpers.setField(Activity.class, page.get(), "mParent", parent);
                ReflectionHelpers.setField(Activity.class, page.get(), "mEmbeddedID", id);
                page.start().postCreate(null);
                states.put(page.get(), PAUSED);
                pages.put(id, page);
            }
            current = id;
            if (resumed) move(page, RESUMED);
            return page.get().getWindow();
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> page = pages.remove(id);
            if (page == null) return null;
            move(page, STOPPED);
            page.destroy();
            states.remove(page.get());
            if (id.equals(current)) current = null;
            return page.get().getWindow();
        }

        private void move(ActivityController<? extends Activity> page, int to) {
            if (page == null) return;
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
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            if (current != null) move(pages.get(current), RESUMED);
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            resumed = false;
            if (current != null) move(pages.get(current), PAUSED);
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> page : pages.values()) move(page, STOPPED);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (String id : new ArrayList<>(pages.keySet())) destroyActivity(id, finishing);
        }
    }
}
