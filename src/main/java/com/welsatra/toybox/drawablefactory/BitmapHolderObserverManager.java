/*
 * Tracks which drawables wait on each BitmapHolder and delivers their lifecycle callbacks, sending
 * the same callbacks to an optional global listener. addAndNotifyPrepare registers a drawable
 * under its holder and fires prepare callbacks at once on the caller's thread. The other notify
 * methods each wrap their arguments in a new runnable run on the main looper. The complete, fail
 * and cancel runnables remove the holder's whole list and call each drawable still alive, while
 * the cache-hit and prepare-failure runnables address one drawable and its per-call listener.
 * Drawables are held weakly, so the map never keeps them alive.
 */
package com.welsatra.toybox.drawablefactory;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BitmapHolderObserverManager {
    /**
     * Maps each holder to its weakly referenced waiting drawables. A list is created on first
     * registration and removed in one step by the complete, fail or cancel runnable, so each
     * registration gets at most one final callback. Registering the same drawable twice adds two
     * references and yields two callbacks.
     */
    protected HashMap<BitmapHolder, ArrayList<WeakReference<BitmapHolderDrawable>>> mObserverMap = new HashMap<>();
    protected BitmapStatusListener mEntireListener;//全局监听器

    protected final DrawableFactory mFactory;

    private final Handler mHandler;
    private final Thread mUiThread;
    /**
     * These runnables are not posted; each notify posts its own runnable, so a second notify
     * cannot overwrite the parameters of one that has not run yet.
     */
    private final CompleteAndClearObserverRunnable mCompleteAndClearObserverRunnable = new CompleteAndClearObserverRunnable();
    private final FailAndClearObserverRunnable mFailAndClearObserverRunnable = new FailAndClearObserverRunnable();
    private final CompleteFromCacheRunnable mCompleteFromCacheRunnable = new CompleteFromCacheRunnable();
    private final FailOnPrepareRunnable mFailOnPrepareRunnable = new FailOnPrepareRunnable();

    public BitmapHolderObserverManager(DrawableFactory factory) {
        mFactory = factory;
        mHandler = new Handler(Looper.getMainLooper());
        // The constructing thread is taken as the UI thread by runOnUiThread, so the manager must
        // be built on the main thread for inline runs to happen there.
        mUiThread = Thread.currentThread();
    }

    /**
     * Every callback reads this field when it runs, so a change also applies to notifications
     * already posted; null turns global callbacks off.
     */
    void setEntireListener(BitmapStatusListener listener) {
        mEntireListener = listener;
    }

    /**
     * Runs synchronously on the caller's thread: registration first, then the drawable's own
     * onPrepareCreate, then the global listener, whose exceptions are not caught here.
     */
    void addAndNotifyPrepare(DrawableFactory drawableFactory, BitmapHolder holder, BitmapHolderDrawable drawable) {
        ArrayList<WeakReference<BitmapHolderDrawable>> wrappers = mObserverMap.get(holder);
        if (wrappers == null) {
            wrappers = new ArrayList<>(4);
            mObserverMap.put(holder, wrappers);
        }

        wrappers.add(new WeakReference<>(drawable));

        //通知状态
        drawable.onPrepareCreate(drawableFactory, drawable);

        //回调默认BitmapStatusListener
        BitmapStatusListener listener = mEntireListener;
        if (listener != null) {
            listener.onPrepareCreate(drawableFactory, drawable);
        }
    }

    void notifyCompleteAndClearObserver(DrawableFactory drawableFactory, BitmapHolder holder) {
        CompleteAndClearObserverRunnable runnable = new CompleteAndClearObserverRunnable();
        runnable.setHolder(holder);
        runOnUiThread(runnable);
    }


    /**
     * The same exception object goes to every observer and to the global listener.
     */
    void notifyFailAndClearObserver(DrawableFactory drawableFactory, BitmapHolder holder, Exception failException) {
        FailAndClearObserverRunnable runnable = new FailAndClearObserverRunnable();
        runnable.setHolder(holder, failException);
        runOnUiThread(runnable);
    }

    void notifyCancelAndClearObserver(DrawableFactory drawableFactory, BitmapHolder holder) {
        runOnUiThread(new CancelAndClearObserverRunnable(holder));
    }

    /**
     * Eviction has no callback of its own: observers receive onFailCreate with a new
     * EvictException, the same path as a load failure.
     */
    void notifyEntryRemovedAndClearObserver(DrawableFactory drawableFactory, BitmapHolder holder) {
        FailAndClearObserverRunnable runnable = new FailAndClearObserverRunnable();
        runnable.setHolder(holder, new EvictException());
        runOnUiThread(runnable);
    }

    /**
     * On a cache hit no observer list is read or changed; only the given drawable and listener are
     * notified.
     */
    void notifyCompleteFromMemoryCache(DrawableFactory drawableFactory, BitmapHolderDrawable drawable, BitmapStatusListener listener) {
        CompleteFromCacheRunnable runnable = new CompleteFromCacheRunnable();
        runnable.setParam(drawable, listener);
        runOnUiThread(runnable);
    }

    void notifyFailOnPrepare(DrawableFactory drawableFactory, BitmapHolderDrawable drawable,
                                             Exception e, BitmapStatusListener listener) {
        FailOnPrepareRunnable runnable = new FailOnPrepareRunnable();
        runnable.setParam(drawable, e, listener);
        runOnUiThread(runnable);
    }

    /**
     * From any other thread the runnable is posted to the main looper and runs later. On the
     * constructing thread it runs before this method returns, so whether a callback precedes the
     * caller's next statement depends on the calling thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * A cache hit has no pending phase, so prepare and complete, with the from-cache flag true,
     * are sent back to back. Exceptions from the per-call listener are not caught, while those
     * from the global listener are swallowed.
     */
    class CompleteFromCacheRunnable implements Runnable {
        private BitmapHolderDrawable mDrawable;
        private BitmapStatusListener mListener;

        public void setParam(BitmapHolderDrawable drawable, BitmapStatusListener listener) {
            mDrawable = drawable;
            mListener = listener;
        }

        @Override
        public void run() {
            BitmapHolderDrawable drawable = mDrawable;
            BitmapStatusListener listener = mListener;

            // Fields are cleared before any callback, so the runnable keeps no references once it
            // has run, even if a callback throws.
            mDrawable = null;
            mListener = null;

            if (listener != null) {
                listener.onPrepareCreate(mFactory, drawable);
                listener.onCompleteCreate(mFactory, drawable, true);
            }

            BitmapStatusListener entireListener = mEntireListener;
            if (entireListener != null) {
                try {
                    entireListener.onPrepareCreate(mFactory, drawable);
                    mEntireListener.onCompleteCreate(mFactory, drawable, true);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Same order as the cache-hit runnable, ending in onFailCreate with the exception caught while
     * the cache was read or written in createDrawable.
     */
    class FailOnPrepareRunnable implements Runnable {
        private BitmapHolderDrawable mDrawable;
        private Exception mException;
        private BitmapStatusListener mListener;

        public void setParam(BitmapHolderDrawable drawable, Exception e, BitmapStatusListener listener) {
            mDrawable = drawable;
            mListener = listener;
            mException = e;
        }

        @Override
        public void run() {
            BitmapHolderDrawable drawable = mDrawable;
            BitmapStatusListener listener = mListener;
            Exception error = mException;

            mDrawable = null;
            mListener = null;
            mException = null;

            if (listener != null) {
                listener.onPrepareCreate(mFactory, drawable);
                listener.onFailCreate(mFactory, drawable, error);
            }

            BitmapStatusListener entireListener = mEntireListener;
            if (entireListener != null) {
                try {
                    entireListener.onPrepareCreate(mFactory, drawable);
                    mEntireListener.onFailCreate(mFactory, drawable, error);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Ends the holder's pending load as cancelled. The list is removed, each live drawable gets
     * onCancelCreate, and the global listener is called once per entry, receiving null where the
     * drawable has been collected.
     */
    class CancelAndClearObserverRunnable implements Runnable {
        private BitmapHolder mHolder;

        public CancelAndClearObserverRunnable(BitmapHolder holder) {
            mHolder = holder;
        }

        @Override
        public void run() {
            BitmapHolder holder = mHolder;

            mHolder = null;

            // Removing rather than reading the list means a later notification for this holder
            // finds nothing, and drawables registered afterwards start a new list.
            ArrayList<WeakReference<BitmapHolderDrawable>> wrappers = mObserverMap.remove(holder);
            if (wrappers != null) {
                for (WeakReference<BitmapHolderDrawable> wrapper : wrappers) {
                    BitmapHolderDrawable drawable = wrapper.get();
                    if (drawable != null) {
                        drawable.onCancelCreate(mFactory, drawable);
                    }

                    BitmapStatusListener entireListener = mEntireListener;
                    if (entireListener != null) {//回调默认BitmapStatusListener
                        try {
                            entireListener.onCancelCreate(mFactory, drawable);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }

        }
    }

    /**
     * Failure counterpart of the cancel runnable, passing the stored exception; it also carries
     * eviction, with an EvictException.
     */
    class FailAndClearObserverRunnable implements Runnable {
        private BitmapHolder mHolder;
        private Exception mException;

        public void setHolder(BitmapHolder holder, Exception exception) {
            mHolder = holder;
            mException = exception;
        }

        @Override
        public void run() {
            BitmapHolder holder = mHolder;
            Exception exception = mException;

            mHolder = null;
            mException = null;

            ArrayList<WeakReference<BitmapHolderDrawable>> wrappers = mObserverMap.remove(holder);
            if (wrappers != null) {
                for (WeakReference<BitmapHolderDrawable> wrapper : wrappers) {
                    BitmapHolderDrawable drawable = wrapper.get();
                    if (drawable != null) {
                        drawable.onFailCreate(mFactory, drawable, exception);
                    }

                    BitmapStatusListener entireListener = mEntireListener;
                    if (entireListener != null) {//回调默认BitmapStatusListener
                        try {
                            entireListener.onFailCreate(mFactory, drawable, exception);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }

        }
    }

    /**
     * Passes false as the from-cache flag, which is how callbacks tell a finished load from the
     * cache-hit path that passes true.
     */
    class CompleteAndClearObserverRunnable implements Runnable {
        private BitmapHolder mHolder;

        public void setHolder(BitmapHolder holder) {
            mHolder = holder;
        }

        @Override
        public void run() {
            BitmapHolder holder = mHolder;

            mHolder = null;

            ArrayList<WeakReference<BitmapHolderDrawable>> wrappers = mObserverMap.remove(holder);
            if (wrappers != null) {
                for (WeakReference<BitmapHolderDrawable> wrapper : wrappers) {
                    BitmapHolderDrawable drawable = wrapper.get();
                    if (drawable != null) {
                        drawable.onCompleteCreate(mFactory, drawable, false);
                    }

                    BitmapStatusListener entireListener = mEntireListener;
                    if (entireListener != null) {//回调默认BitmapStatusListener
                        try {
                            entireListener.onCompleteCreate(mFactory, drawable, false);
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }
        }
    }
}
