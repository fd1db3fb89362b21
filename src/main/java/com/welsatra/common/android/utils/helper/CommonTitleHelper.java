/*
 * Makes taps on an activity's title_layout view scroll a list back to its first item. In a
 * standalone activity the click listener holds the list directly. For a container activity, the
 * contained activity registers a header listener bean in the shared container, and the container's
 * title click looks that bean up by type and invokes it.
 */
package com.welsatra.common.android.utils.helper;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.welsatra.camera.open.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

public abstract class CommonTitleHelper {

    protected final static LogObject LOG = new LogObject("njapp");
    
    static BeanContainer container = BeanContainerImpl.instance();

    public static void initTitleLayout(final Activity activity, final AbsListView listView) {
        View titleLayout = activity.findViewById(R.id.title_layout);
        // Activities without a title_layout view are left untouched.
        if (titleLayout == null) {
            return;
        }
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null list, the click is silently ignored.
                if (listView != null) {
                    LOG.info("TitleHelper.onClickHeader");
                    listView.setSelection(0);
                }
            }
        });
    }

    public static void initTitleLayoutForContainer(final Activity activity) {
        View titleLayout = activity.findViewById(R.id.title_layout);
        if (titleLayout == null) {
            return;
        }
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is looked up at click time, not at setup, so the listener registered
                // most recently under this type is the one that runs.
                OnClickContainerHeaderListener bean = container.getNullableBean(OnClickContainerHeaderListener.class);
                if (bean != null) {
                    bean.onClickContainerHeader();
                }
            }
        });
    }

    public static void initHeaderListenerForContainedActivity(final Activity activity, AbsListView listView) {
        // A weak reference keeps the container-held listener from keeping the list, and the
        // activity behind it, alive after that activity is gone.
        final Reference<AbsListView> ref = new WeakReference<AbsListView>(listView);
        OnClickContainerHeaderListener headerListener = new OnClickContainerHeaderListener() {
            @Override
            public void onClickContainerHeader() {
                LOG.info("TitleHelper.OnClickContainerHeaderListener");
                // Once the list has been collected, the tap does nothing.
                if (ref.get() != null) {
                    ref.get().setSelection(0);
                }
            }
        };
        // Registered by interface type, which is the key initTitleLayoutForContainer uses to fetch
        // it.
        container.registerBean(OnClickContainerHeaderListener.class, headerListener);
    }

    /**
     * Callback a container invokes when its header is tapped.
     */
    public interface OnClickContainerHeaderListener {
        public void onClickContainerHeader();
    }
}
