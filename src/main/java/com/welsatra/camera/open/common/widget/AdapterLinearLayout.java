/*
 * Shows a list of items as child views of a LinearLayout through a pluggable adapter, reusing
 * existing children and hiding any left over. Each child holds its item as its tag, so one shared
 * click listener can pass the item back to the adapter.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AdapterLinearLayout<T> extends LinearLayout {
    
    public interface Adapter<T> {
        View getView(View convertView, T item, ViewGroup parent);
        void onClick(T item);
    }
    
    private Adapter<T> adapter;
    
    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<T> adapter) {
        this.adapter = adapter;
    }
    
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter == null) {
                return;
            }
            
            // The tag is set in setData on every fill, so it always holds the item last bound to
            // this child.
            Object tag = v.getTag();
            adapter.onClick((T) tag);
        }
    };
    
    /**
     * Child i is refilled through getView with itself as convertView, and the return value is
     * ignored; new children are created only past the current count and get the click listener
     * once. Example: 5 children and 3 items leaves children 3 and 4 GONE.
     */
    public void setData(T... datas) {
        if (adapter == null) {
            return;
        }
        
        int i=0;
        for (i=0; i<datas.length; i++) {
            T data = datas[i];
            
            View view;
            if (i < getChildCount()) {
                view = getChildAt(i);
                adapter.getView(view, data, this);
            } else {
                view = adapter.getView(null, data, this);
                addView(view);
                view.setOnClickListener(itemClickListener);
            }
            view.setTag(data);
            view.setVisibility(View.VISIBLE);
        }
        
        for (; i<getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }
    
}
