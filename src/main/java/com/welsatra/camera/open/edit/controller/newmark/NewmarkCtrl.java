/*
 * Keeps the in-memory newmark flags and the lists of recommended resource ids whose mark was
 * cleared, backed by NewmarkPreferences. load() reads all three on a background task and then
 * notifies the listener. refresh, the clear methods and load's success path all end by calling
 * onNewmarkLoaded, so the listener can query again. The has methods answer per tab, per
 * recommended item and per editor menu entry.
 */
package com.welsatra.camera.open.edit.controller.newmark;

import com.welsatra.camera.open.edit.bottom.FrameUIType;
import com.welsatra.camera.open.edit.bottom.StampUIType;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class NewmarkCtrl {

    public interface OnNewmarkLoadListener {
        void onNewmarkLoaded();
    }

    private final OnNewmarkLoadListener listener;

    /**
     * Empty until load's task or refresh fills it from getNewmarkMap, which puts an entry for
     * every type.
     */
    private EnumMap<NewmarkType, Boolean> newmarks = new EnumMap<>(NewmarkType.class);
    /**
     * Ids of recommended stamps whose mark was cleared; an id counts as newmarked while it is
     * absent here.
     */
    private List<Long> recommendStampList = new ArrayList<>();
    private List<Long> recommendFrameList = new ArrayList<>();

    public NewmarkCtrl(OnNewmarkLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the flag map and both lists off the calling thread and replaces the fields. The
     * listener runs only when the command reports a true result.
     */
    public void load() {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                newmarks            = NewmarkPreferences.instance().getNewmarkMap();
                recommendStampList  = NewmarkPreferences.instance().getRecommendStampList();
                recommendFrameList  = NewmarkPreferences.instance().getRecommendFrameList();
                return true;
            }

            @Override
            public void onResult(boolean result, Exception e) {
                if(result == false) return;
                listener.onNewmarkLoaded();
            }
        }).executeOnMultiThreaded();
    }

    /**
     * Rereads only the flags, synchronously, and leaves the recommend lists as they are.
     */
    public void refresh() {
        this.newmarks = NewmarkPreferences.instance().getNewmarkMap();
        this.listener.onNewmarkLoaded();
    }

    /**
     * Inverted check: true while resId has not been added by clearNewmarkRecommendStamp. With the
     * list [5], id 5 gives false and id 6 gives true.
     */
    public boolean hasNewmarkRecommendStamp(long resId) {
        return this.recommendStampList.contains(resId) == false;
    }

    public boolean hasNewmarkRecommendFrame(long resId) {
        return this.recommendFrameList.contains(resId) == false;
    }

    /**
     * Adds the id and persists the whole list, so an id cleared twice is stored twice; contains
     * still gives the same answer.
     */
    public void clearNewmarkRecommendStamp(long resId) {
        recommendStampList.add(resId);
        NewmarkPreferences.instance().putRecommendStampList(recommendStampList);
        this.listener.onNewmarkLoaded();
    }

    public void clearNewmarkRecommendFrame(long resId) {
        recommendFrameList.add(resId);
        NewmarkPreferences.instance().putRecommendFrameList(recommendFrameList);
        this.listener.onNewmarkLoaded();
    }

    /**
     * Only SHOP and LINEPLAY map to flags; every other tab reports no newmark.
     */
    public boolean hasNewmarkStampTab(StampUIType type) {
        switch (type) {
            case SHOP:          return this.newmarks.get(NewmarkType.STAMP_SHOP);
            case LINEPLAY:      return this.newmarks.get(NewmarkType.STAMP_LINEPLAY);
        }
        return false;
    }

    public boolean hasNewmarkFrameTab(FrameUIType type) {
        if (type == FrameUIType.SHOP)
            return this.newmarks.get(NewmarkType.FRAME_SHOP);
        return false;
    }

    /**
     * Does nothing when the flag is already false, so there is no write and no listener call.
     * Otherwise it persists all flags.
     */
    public void clearNewmark(NewmarkType type)
    {
        if(this.newmarks.get(type) == false)
            return;

        this.newmarks.put(type, false);
        NewmarkPreferences.instance().updateNewmarks(this.newmarks);
        this.listener.onNewmarkLoaded();
    }

    /**
     * True if any id in the stamp container's recommend list has not been cleared yet.
     */
    private boolean hasNewmarkStampRecommend() {
        List<Long> list = StampOverallContainer.instance().getRecommendIdList();
        if(list.isEmpty())
            return false;

        for(Long id : list){
            if ( hasNewmarkRecommendStamp(id) )
                return true;
        }

        return false;
    }

    private boolean hasNewmarkFrameRecommend() {
        List<Long> list = FrameOverallContainer.instance().getRecommendIdList();
        if(list.isEmpty())
            return false;

        for(Long id : list){
            if ( hasNewmarkRecommendFrame(id) )
                return true;
        }

        return false;
    }

    /**
     * A menu entry is marked if any of its tab flags is set or, for stamps and frames, if any
     * recommended item is still uncleared. BRUSH uses its flag alone, and other types never show a
     * mark.
     */
    public boolean hasNewmarkGNB(EditType type) {
        switch (type) {
            case STAMP:
                return  this.newmarks.get(NewmarkType.STAMP_SHOP) ||
                        this.newmarks.get(NewmarkType.STAMP_LINEPLAY) || hasNewmarkStampRecommend();
            case FRAME:
                return  this.newmarks.get(NewmarkType.FRAME_SHOP) || hasNewmarkFrameRecommend() ;
            case BRUSH:
                return  this.newmarks.get(NewmarkType.BRUSH);
        }
        return false;
    }
}
