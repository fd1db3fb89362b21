/*
 * Holds one collage layout: its frame polygons, points and vectors, and a map from frame id to the
 * photo path and transform placed in that frame. Path assignment goes through CollageMapUpdater,
 * whose result replaces the map. Swapping, shuffling, saving from views and per-frame resets edit
 * the map's entries, and userTransformed records whether the user has moved images. In custom
 * mode, neighbouring points of polygons and vectors are linked. State is saved to and restored
 * from a Bundle under keys prefixed by a filter string, with points matched by index.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.graphics.Matrix;
import android.os.Bundle;

import com.welsatra.camera.open.edit.collage.helper.CollageMapUpdater;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.common.android.utils.attribute.StateRestorable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * we dont have size and unit model. all
 * model set relative information. if change ratio, set renew ratio.
 * 
 */
public class CollageLayoutModel implements CollageListItem, StateRestorable {

    public static final LogObject LOG = new LogObject("collage");

    /**
     * Upper bound on attempts in shuffle when the new map leaves every frame's path unchanged.
     */
    static final int MAX_COLLISION = 10;
    /**
     * Bundle key parts. Each is appended to the filter prefix, and orig is the prefix the
     * StateRestorable methods pass.
     */
    static final String PARAM_PREFIX_ORIG = "orig";
    static final String PARAM_LAYOUT_ID = "layoutId";
    static final String PARAM_MAP = "frameIdAndFrameTransformInfoMap";
    static final String PARAM_TRANSFORMED = "transformed";

    public String id;
    public ArrayList<UnitVector> vectors;
    public ArrayList<UnitPoint> points;
    public ArrayList<CollagePhotoFrameModel> frames;
    public ArrayList<CollageMoveButton> moveButtons;
    public CollageLayoutType layoutType;
    /**
     * Set by saveLayoutTransformInfo and cleared by resetTransfrom and shuffle. It is compared in
     * equals for non-FREE layouts and saved with the state.
     */
    private boolean userTransformed = false;

    // user can change image position
    public HashMap<String/* frameId */, FrameTransformInfo/* posInfo, matrix for image */> frameIdAndFrameTransformInfoMap;

    public CollageLayoutModel(CollageLayoutType layoutType, String id) {
        this.id = id;
        this.layoutType = layoutType;
        points = new ArrayList<UnitPoint>();
        vectors = new ArrayList<UnitVector>();
        frames = new ArrayList<CollagePhotoFrameModel>();
        frameIdAndFrameTransformInfoMap = new HashMap<String, FrameTransformInfo>();
    }

    /**
     * ** SAME UNITPOINT COPY!! only point value, not reference.
     */
    public CollageLayoutModel(CollageLayoutModel old) {
        // vectors and frames get new lists holding the same objects, and moveButtons is the same
        // list. Points are replaced by their copy(), and map values are rebuilt by the
        // FrameTransformInfo copy constructor under their own frameId.
        this.id = old.id;
        this.layoutType = old.layoutType;
        this.layoutType = old.layoutType;
        this.userTransformed = old.userTransformed;
        this.vectors = new ArrayList<UnitVector>(old.vectors);
        this.frames = new ArrayList<CollagePhotoFrameModel>(old.frames);
        this.moveButtons = old.moveButtons;
        this.points = new ArrayList<UnitPoint>();
        for (UnitPoint up : old.points) {
            this.points.add(up.copy());
        }
        frameIdAndFrameTransformInfoMap = new HashMap<String, FrameTransformInfo>();
        for (FrameTransformInfo info : old.frameIdAndFrameTransformInfoMap.values()) {
            frameIdAndFrameTransformInfoMap.put(info.frameId, new FrameTransformInfo(info));
        }
    }

    /**
     * compareTo UnitPoint's ratio value.
     */
    public boolean equals(CollageLayoutModel collageLayoutModel) {
        // Checks run cheapest first. A FREE layout counts as equal once id and layoutType match,
        // without comparing points, userTransformed or the map.
        if (collageLayoutModel == null) {
            return false;
        } else if (!id.equals(collageLayoutModel.id)) {
            return false;
        } else if (!layoutType.equals(collageLayoutModel.layoutType)) {
            return false;
        } else if (CollageLayoutType.FREE.equals(layoutType)) {
            return true;
        } else if (userTransformed != collageLayoutModel.userTransformed) {
            return false;
        } else if (points.size() != collageLayoutModel.points.size()) {
            return false;
        } else {
            int size = points.size();
            for (int i = 0; i < size; i++) {
                // Points are compared by list position, so the same points in a different order
                // count as different.
                if (!points.get(i).equals(collageLayoutModel.points.get(i))) {
                    return false;
                }
            }
        }

        HashMap<String, FrameTransformInfo> otherMap = collageLayoutModel.frameIdAndFrameTransformInfoMap;
        if (this.frameIdAndFrameTransformInfoMap.size() != otherMap.size()) {
            return false;
        }

        // The sizes already match, so checking each key of this map against the other covers both
        // maps.
        for (Map.Entry<String, FrameTransformInfo> myEntry : frameIdAndFrameTransformInfoMap.entrySet()) {
            FrameTransformInfo otherValue = otherMap.get(myEntry.getKey());
            FrameTransformInfo myValue = myEntry.getValue();
            if (!myValue.equals(otherValue)) {
                return false;
            }
        }

        return true;
    }

    public boolean modified() {
        // True as soon as any point reports modified; false when there are no points.
        for (UnitPoint point : points) {
            if (point.modified()) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        for (UnitPoint point : points) {
            point.reset();
        }
    }

    public void addPhotoModel(CollagePhotoFrameModel frame) {
        ArrayList<UnitPoint> polygon = frame.getPolygonList();
        int size = polygon.size();
        // A polygon needs at least three points; a shorter one is rejected before the frame is
        // added.
        if (size <= 2) {
            throw new IllegalArgumentException("Polygons should be greater than 2 points.");
        }
        frames.add(frame);
    }

    public void addVector(UnitVector vector) {
        vectors.add(vector);
    }

    public CollageLayoutType getCollageLayoutType() {
        return layoutType;
    }

    public int getPhotoFrameCount() {
        return frames.size();
    }

    public boolean isNewLayoutModel(CollageLayoutModel oldLayout) {
        if (oldLayout == null) {
            return true;
        }
        // Only the id decides, and a null old layout counts as new.
        return !oldLayout.id.equals(id);
    }

    public boolean isGridLayoutType() {
        return layoutType == CollageLayoutType.GRID;
    }

    public boolean isFreeLayoutType() {
        return layoutType == CollageLayoutType.FREE;
    }

    /* from CollageListItem */
    @Override
    public int getFrameSize() {
        return frames.size();
    }

    /* from CollageListItem */
    @Override
    public boolean isLayoutSet() {
        // Always false for a single layout model.
        return false;
    }

    public boolean isUserTransformed() {
        return userTransformed;
    }

    public void setUserTransformed(boolean userTransformed) {
        this.userTransformed = userTransformed;
    }

    public FrameTransformInfo getTransInfoByFrameId(String frameId) {
        return frameIdAndFrameTransformInfoMap.get(frameId);
    }

    public String getPathByFrameID(String frameId) {
        // frameId must have a map entry; for an absent id getTransInfoByFrameId returns null and
        // this call throws NullPointerException, as do the next two methods.
        return getTransInfoByFrameId(frameId).getPath();
    }

    public Matrix getTransformMatrixByFrameId(String frameId) {
        return getTransInfoByFrameId(frameId).getTransformMatrix();
    }

    public void setPathByFrameId(String frameId, String path) {
        getTransInfoByFrameId(frameId).setPath(path);
    }

    public void updateFrameTransformInfo(ArrayList<String> paths) {
        // An empty map is first seeded with an empty info per frame, then the paths are spread
        // without a focus frame.
        if (frameIdAndFrameTransformInfoMap.isEmpty()) {
            resetFrameTransformInfo();
        }
        updateTransformInfoMap(paths, null);
    }

    public void setPathToEmptyFrame(String mergedPath) {
        // Gives mergedPath to the first frame, in frames order, whose path is null. If every frame
        // already has a path, nothing changes.
        for (CollagePhotoFrameModel frame : frames) {
            if (getPathByFrameID(frame.getId()) == null) {
                setPathByFrameId(frame.getId(), mergedPath);
                break;
            }
        }
    }

    public void updateTransformInfoMap(ArrayList<String> paths, String autoFocusFrameId) {
        // The map is replaced, not edited, so any reference held to the old map goes stale.
        frameIdAndFrameTransformInfoMap = CollageMapUpdater.updateMap(frames, paths, frameIdAndFrameTransformInfoMap,
                autoFocusFrameId);
    }

    public void resetFrameTransformInfo() {
        frameIdAndFrameTransformInfoMap = CollageMapUpdater.buildEmptyMap(frames);
    }

    public void resetTransfrom(String frameId) {
        FrameTransformInfo transInfo = getTransInfoByFrameId(frameId);
        // Clears the layout-wide userTransformed flag, not just this frame's, before resetting the
        // frame's transform.
        setUserTransformed(false);
        transInfo.resetTransform();
    }

    public void reset(String frameId) {
        FrameTransformInfo transInfo = getTransInfoByFrameId(frameId);
        transInfo.reset();
    }

    /**
     * swap image between two photo frames
     * 
     * @param fromFrameId
     * @param toFrameId
     */
    public void swapImages(String fromFrameId, String toFrameId) {
        // Both matrices are reset, then the two infos exchange frameId and map slots, so each
        // info's frameId still equals its key. Example: A→info1(p1), B→info2(p2) becomes A→info2
        // and B→info1, with frameIds A and B. A missing id makes the call a no-op.
        FrameTransformInfo fromTransInfo = this.getTransInfoByFrameId(fromFrameId);
        FrameTransformInfo toTransInfo = this.getTransInfoByFrameId(toFrameId);

        if (fromTransInfo == null || toTransInfo == null) {
            return;
        }
        fromTransInfo.resetTransfromMatrix();
        toTransInfo.resetTransfromMatrix();

        String tempId = fromTransInfo.frameId;
        fromTransInfo.frameId = toTransInfo.frameId;
        toTransInfo.frameId = tempId;
        this.frameIdAndFrameTransformInfoMap.put(fromFrameId, toTransInfo);
        this.frameIdAndFrameTransformInfoMap.put(toFrameId, fromTransInfo);
    }

    /**
     * save photo layout pos information.edit and back in edit, push new pos
     * information.
     */
    public void saveLayoutTransformInfo(CollageLayoutView photoLayoutView) {
        LOG.debug("== saveLayoutTransformInfo ==");
        // The flag is set before copying. Every frame needs both a frame view in photoLayoutView
        // and a map entry.
        this.userTransformed = true;

        for (CollagePhotoFrameModel frame : frames) {
            String frameId = frame.getId();
            CollageFrameView photoFrameView = photoLayoutView.getCollageFrameView(frameId);
            FrameTransformInfo transformInfo = getTransInfoByFrameId(frameId);
            transformInfo.setTransformMatrix(photoFrameView.getTransformImageMatrix());
            transformInfo.setPureTransformInfo(photoFrameView.getPureTransformInfo());
        }
    }

    public void setCustomMode(boolean isCustomMode) {
        /* set Connected point */
        if (isCustomMode) {
            populateConnectedPoints();
        } else {
            clearConnectedPoints();
        }
    }

    private void populateConnectedPoints() {

        for (CollagePhotoFrameModel frame : frames) {
            ArrayList<UnitPoint> polygon = frame.getPolygonList();
            ArrayList<UnitPoint> tempList = new ArrayList<UnitPoint>();
            int listSize = polygon.size();
            // Wraps the polygon with its last point in front and its first point at the end, so
            // tempList[i-1] and tempList[i+1] are the cyclic neighbours of tempList[i]. Example:
            // [P0,P1,P2] becomes [P2,P0,P1,P2,P0]; i=1 links P0 to P2 and P1, and i=3 links P2 to
            // P1 and P0.
            tempList.add(polygon.get(listSize - 1));
            tempList.addAll(polygon);
            tempList.add(polygon.get(0));
            /* linked-add start point */
            for (int i = 1; i <= listSize; i++) {
                UnitPoint curPoint = tempList.get(i);
                curPoint.addConnectedPointSet(tempList.get(i - 1));
                curPoint.addConnectedPointSet(tempList.get(i + 1));
            }
        }
        for (UnitVector vector : vectors) {
            // Each end of a vector is passed the vector and the opposite end, after all polygon
            // edges are linked.
            vector.getStartUnitPoint().removePointsOnVectorAndAddConnectedPointSet(vector, vector.getEndUnitPoint());
            vector.getEndUnitPoint().removePointsOnVectorAndAddConnectedPointSet(vector, vector.getStartUnitPoint());
        }
    }

    private void clearConnectedPoints() {

        // Clears only the points held in this model's points list.
        for (UnitPoint p : points) {
            p.clearConnectdPointSet();
        }
    }

    public void shuffle(ArrayList<String> paths) {
        // Nothing to shuffle when there are no paths or fewer than two frames.
        if (paths.isEmpty() || frames.isEmpty() || frames.size() <= 1) {
            return;
        }

        HashMap<String, FrameTransformInfo> targetMap = null;
        ArrayList<CollagePhotoFrameModel> clonePhotoFrames = new ArrayList<CollagePhotoFrameModel>(frames);
        ArrayList<String> clonePaths = new ArrayList<String>(paths);

        // Each attempt builds a random map from an empty one, so no old entry is kept and all
        // paths are reassigned. The loop stops at the first map that differs from the current one
        // in some frame's path. After MAX_COLLISION identical results, the last map is used
        // anyway.
        for (int i = 0; i < MAX_COLLISION; i++) {
            targetMap = CollageMapUpdater.buildEmptyMap(clonePhotoFrames);
            targetMap = CollageMapUpdater.updateMap(clonePhotoFrames, clonePaths, targetMap);
            if (!isSameMap(targetMap)) {
                break;
            }
        }
        this.frameIdAndFrameTransformInfoMap = targetMap;
        // A reshuffled layout drops the user-transform flag.
        setUserTransformed(false);
    }

    private boolean isSameMap(HashMap<String, FrameTransformInfo> map) {
        // Compares getNonNullPath for each frame. Every key of map must exist in the current map.
        for (Map.Entry<String, FrameTransformInfo> entry : map.entrySet()) {
            FrameTransformInfo existInfo = frameIdAndFrameTransformInfoMap.get(entry.getKey());
            if (!entry.getValue().getNonNullPath().equals(existInfo.getNonNullPath())) {
                return false;
            }
        }
        return true;
    }

    /* from StateRestorable */
    @Override
    public void onRestoreState(Bundle bundle) {
        onRestoreState(PARAM_PREFIX_ORIG, bundle);

    }

    /* from StateRestorable */
    @Override
    public void onSaveState(Bundle bundle) {
        onSaveState(PARAM_PREFIX_ORIG, bundle);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each info is followed by a comma and space, including the last one.
        for (FrameTransformInfo info : frameIdAndFrameTransformInfoMap.values()) {
            builder.append(info.toString() + ", ");
        }
        return builder.toString();
    }

    public void onRestoreState(String filter, Bundle bundle) {
        // Keys must match those written by onSaveState with the same filter.
        this.id = bundle.getString(filter + PARAM_LAYOUT_ID);
        this.userTransformed = bundle.getBoolean(filter + PARAM_TRANSFORMED);

        ArrayList<FrameTransformInfo> infoList = bundle.getParcelableArrayList(filter + PARAM_MAP);
        // Entries are added to the existing map, keyed by each info's frameId, without clearing it
        // first. The list must be present in the bundle.
        for (FrameTransformInfo info : infoList) {
            frameIdAndFrameTransformInfoMap.put(info.frameId, info);
        }

        // Points are restored by index, so the points list must have the same order and length as
        // when it was saved.
        for (int i = 0; i < points.size(); i++) {
            points.get(i).onRestoreState(i, filter, bundle);
        }
        if (AppConfig.isDebug()) {
            LOG.info(String.format("CollageLayoutModel.onRestoreState (%s, %s, %s, %s)", filter, this.id, this.points,
                    this.frameIdAndFrameTransformInfoMap));
        }
    }

    public void onSaveState(String filter, Bundle bundle) {
        bundle.putString(filter + PARAM_LAYOUT_ID, id);
        bundle.putBoolean(filter + PARAM_TRANSFORMED, userTransformed);

        // Map values are saved as a list; the keys are rebuilt from frameId on restore.
        ArrayList<FrameTransformInfo> infoList = new ArrayList<FrameTransformInfo>(
                frameIdAndFrameTransformInfoMap.values());
        bundle.putParcelableArrayList(filter + PARAM_MAP, infoList);

        for (int i = 0; i < points.size(); i++) {
            points.get(i).onSaveState(i, filter, bundle);
        }

        if (AppConfig.isDebug()) {
            LOG.info(String.format("CollageLayoutModel.onSaveState (%s, %s, %s, %s)", filter, this.id, this.points,
                    this.frameIdAndFrameTransformInfoMap));
        }
    }
}
