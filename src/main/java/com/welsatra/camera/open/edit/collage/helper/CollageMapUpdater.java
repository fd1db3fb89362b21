/*
 * Assigns photo paths to collage frames and returns a new map from frameId to FrameTransformInfo
 * each time. buildEmptyMap gives every frame an info with no path. updateMap starts from such a
 * map, keeps each old entry whose path is still requested, then hands the remaining paths to the
 * remaining frames in random order, optionally filling a focus frame first. The caller's list and
 * map are not modified, though the kept FrameTransformInfo objects are reused in the result.
 */
package com.welsatra.camera.open.edit.collage.helper;

import com.welsatra.camera.open.edit.collage.model.CollagePhotoFrameModel;
import com.welsatra.camera.open.edit.collage.model.FrameTransformInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CollageMapUpdater {

    /**
     * build empty map based on frame
     */
    public static HashMap<String, FrameTransformInfo> buildEmptyMap(ArrayList<CollagePhotoFrameModel> frames) {
        // Sized to the frame count; frames sharing an id collapse to one entry.
        HashMap<String, FrameTransformInfo> frameIdAndFrameTransformInfoMap = new HashMap<String, FrameTransformInfo>(
                frames.size());
        for (CollagePhotoFrameModel frame : frames) {
            frameIdAndFrameTransformInfoMap.put(frame.getId(), new FrameTransformInfo(frame.getId()));
        }
        return frameIdAndFrameTransformInfoMap;
    }

    /**
     * update map and no focus frameId
     */
    public static HashMap<String, FrameTransformInfo> updateMap(ArrayList<CollagePhotoFrameModel> frames,
            ArrayList<String> paths, HashMap<String, FrameTransformInfo> frameTransformInfoMap) {
        return updateMap(frames, paths, frameTransformInfoMap, null);
    }

    /**
     * update map and focus can focus on a frameId
     */
    public static HashMap<String, FrameTransformInfo> updateMap(ArrayList<CollagePhotoFrameModel> frames,
            ArrayList<String> paths, HashMap<String, FrameTransformInfo> frameTransformInfoMap, String focusFrameId) {
        // Working copies: clonePaths loses each path once it is placed, cloneMap holds old entries
        // not yet carried over, and notConsumed lists the frames still free.
        ArrayList<String> clonePaths = new ArrayList<String>(paths);
        HashMap<String, FrameTransformInfo> cloneMap = new HashMap<String, FrameTransformInfo>(frameTransformInfoMap);
        HashMap<String, FrameTransformInfo> newMap = buildEmptyMap(frames);

        ArrayList<String> notConsumed = new ArrayList<String>();
        for (CollagePhotoFrameModel frame : frames) {
            notConsumed.add(frame.getId());
        }

        // random
        Random random = new Random();
        // One Random shuffles both lists, so the order in which frames are filled and the order in
        // which paths are taken both vary per call.
        Collections.shuffle(notConsumed, random);
        Collections.shuffle(clonePaths, random);

        // Moving the focus frame to the front makes it the first free frame to get a new path,
        // unless its old path is kept in the next loop.
        if (focusFrameId != null) {
            notConsumed.remove(focusFrameId);
            notConsumed.add(0, focusFrameId);
        }

        /*
         * remove new map's photo-path-used entry, slot map, path clone paths
         */
        for (Map.Entry<String, FrameTransformInfo> entry : frameTransformInfoMap.entrySet()) {
            // Entries with a null path are skipped, and List.remove drops one occurrence, so a
            // path listed twice can be kept by two old frames. Example: frames A, B, C, old A→p1
            // and C→p2, paths [p1, p3]. A keeps its info. C's p2 is no longer requested, so C
            // holds an empty info unless it is picked for p3. p3 goes to B or C.
            if (entry.getValue().getPath() != null && clonePaths.remove(entry.getValue().getPath())) {
                notConsumed.remove(entry.getKey());
                cloneMap.remove(entry.getKey());
                newMap.put(entry.getKey(), entry.getValue());
            }
        }

        /*
         * if old map has path and has existed in new map, consume succeed. else, build new model of path and add to new map.
         */
        for (String path : clonePaths) {
            // Paths beyond the number of free frames are dropped.
            if (notConsumed.isEmpty()) {
                break;
            }
            // An old entry still in cloneMap with this path is moved over instead of a new info
            // being created.
            if (cosume(notConsumed, cloneMap, newMap, path)) {
                // already contains the same path
                continue;
            }

            // new entity
            newMap.put(notConsumed.get(0), new FrameTransformInfo(notConsumed.get(0), path));
            notConsumed.remove(0);
        }
        return newMap;
    }

    /**
     * Returns true after moving the first old entry whose path equals path into newMap and marking
     * its frame as used. The entry is removed during iteration, but the method returns at once, so
     * the iterator is not advanced again.
     */
    private static boolean cosume(ArrayList<String> notConsumed, HashMap<String, FrameTransformInfo> cloneMap,
            HashMap<String, FrameTransformInfo> newMap, String path) {

        for (Map.Entry<String, FrameTransformInfo> entry : cloneMap.entrySet()) {
            if (path.equals(entry.getValue().getPath())) {
                // remove from old, add to new(pos+path)
                cloneMap.remove(entry.getKey());
                newMap.put(entry.getKey(), entry.getValue());
                notConsumed.remove(entry.getKey());
                return true;
            }
        }
        return false;
    }

}
