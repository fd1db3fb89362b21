/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Every intercepted
 * event is fed to a GestureDetector; a completed single tap on a child reports its adapter
 * position to OnItemClickListener.onItemClick, and a long press reports onItemLongClick. When a
 * RecyclerViewScrollCtrl is supplied, the tapped position is then passed to its focusItem on a
 * later message-queue pass. The listener never consumes touches, so normal scrolling still
 * happens.
 */
package com.welsatra.camera.open.common.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.camera.open.edit.controller.RecyclerViewScrollCtrl;

public class RecyclerItemClickListener  implements RecyclerView.OnItemTouchListener  {

    private OnItemClickListener mListener;
    private RecyclerViewScrollCtrl mScrollCtrl;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
                                     OnItemClickListener listener, RecyclerViewScrollCtrl scrollCtrl) {
        this.mListener = listener;
        this.mScrollCtrl = scrollCtrl;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes mGestureDetector.onTouchEvent report true for the up event
                // that ends a single tap, which onInterceptTouchEvent uses as its click signal.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mListener != null) {
                    mListener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                }
            }
        });
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView,
                                     OnItemClickListener listener) {
        this(context, recyclerView, listener, null);
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is fed only while a child lies under the touch and a listener exists.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            final int index = view.getChildAdapterPosition(childView);
            if (index != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, index);
                if (mScrollCtrl != null) {
                    // Deferred with post so focusItem runs after this touch dispatch finishes;
                    // index is final so the Runnable can capture it.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollCtrl.focusItem(index);
                        }
                    });
                }
            }
        }
        // Always false, so RecyclerView never hands the gesture to this listener and onTouchEvent
        // below is never driven by it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

}
