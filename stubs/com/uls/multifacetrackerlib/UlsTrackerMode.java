// Stand-in for the ULS face tracker library (not served): its tracking modes.
package com.uls.multifacetrackerlib;

public enum UlsTrackerMode {
    TRACK_FACE,
    TRACK_FACE_AND_POSE
}
