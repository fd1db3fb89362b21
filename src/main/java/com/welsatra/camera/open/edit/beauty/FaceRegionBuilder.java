/*
 * Turns face landmarks from one of two trackers into a CosmeticFilter FaceRegion of pixel
 * rectangles for the eyes, mouth, chin and face. Both overloads look only at the first face and
 * return null when there is no face. The Mobile Vision overload estimates every rectangle from six
 * landmark points and the distance between the eyes. The ULS overload reads the tracker's shape
 * array for face 0 and has UlsLandmark build each rectangle.
 */
package com.welsatra.camera.open.edit.beauty;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;

import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.nhn.android.common.image.filter.CosmeticFilter.FaceRegion;
import com.uls.multifacetrackerlib.UlsMultiTracker;

public class FaceRegionBuilder {


    /**
     * buildFaceRegion
     *
     * @param detectedFaces detected faces
     * @return a detected face region or null
     */
    public static FaceRegion buildFaceRegion(SparseArray<Face> detectedFaces) {
        if (detectedFaces == null) {
            return null;
        }
        if (detectedFaces.size() == 0) {
            // no face detected
            return null;
        }

        // Only the face at index 0 of the SparseArray is used, and any other faces are ignored.
        Face face = detectedFaces.valueAt(0);

        PointF leftEye = new PointF();
        PointF rightEye = new PointF();
        PointF bottomMouth = new PointF();
        PointF leftMouth = new PointF();
        PointF rightMouth = new PointF();
        PointF nose = new PointF();

        // Counts landmarks of the six listed types. Fewer than six matches means at least one of
        // the six points was never set and still sits at (0,0).
        int detectedLandMarkCount = 0;

        for (Landmark landmark : face.getLandmarks()) {
            PointF pos = landmark.getPosition();
            switch (landmark.getType()) {
                case Landmark.BOTTOM_MOUTH:
                    bottomMouth.set(pos);
                    break;
                case Landmark.LEFT_EYE:
                    leftEye.set(pos);
                    break;
                case Landmark.RIGHT_EYE:
                    rightEye.set(pos);
                    break;
                case Landmark.LEFT_MOUTH:
                    leftMouth.set(pos);
                    break;
                case Landmark.RIGHT_MOUTH:
                    rightMouth.set(pos);
                    break;
                case Landmark.NOSE_BASE:
                    nose.set(pos);
                    break;
                default:
                    // Other landmark types skip the counter increment below.
                    continue;
            }
            // not going to here unless we can detect the landmark above
            detectedLandMarkCount++;
        }

        //
        // basic sanity check
        //
        if (detectedLandMarkCount < 6) {
            ELog.w("detectedLandMarkCount is too low : " +
                    detectedLandMarkCount);
            return null;
        }

        // The eye distance scales every eye rectangle and the face inset. With a distance of 60, y
        // is 10 and y0 is about 2.86, so each eye box is 40 wide and 20 tall, centred about 3
        // pixels above the eye point.
        float eyeDistance = GraphicUtils.getDistance(leftEye, rightEye);
        float y = eyeDistance / 6;
        float y0 = y / 3.5f;
        FaceRegion region = new FaceRegion();

        // left eye
        region.leftEye.set((int) leftEye.x, (int) (leftEye.y - y0),
                (int) leftEye.x, (int) (leftEye.y - y0));
        // A negative inset grows the zero-size rectangle outward by a third of the eye distance on
        // each side, and by y above and below.
        region.leftEye.inset(-(int) (eyeDistance / 3), -(int) y);

        // right eye
        region.rightEye.set((int) rightEye.x, (int) (rightEye.y - y0),
                (int) rightEye.x, (int) (rightEye.y - y0));
        region.rightEye.inset(-(int) (eyeDistance / 3), -(int) y);

        // mouth
        region.mouth.left = (int) rightMouth.x;
        region.mouth.top = Math.min((int) leftMouth.y, (int) rightMouth.y);
        region.mouth.right = (int) leftMouth.x;
        region.mouth.bottom = (int) bottomMouth.y;
        // The mouth box spans the corners horizontally and runs from the higher corner down to the
        // bottom lip, then grows by half its height on every side. Corners at y 200 and a lip at y
        // 220 give a box 40 tall.
        region.mouth.inset(-(int) (region.mouth.height() / 2.0f),
                -(int) (region.mouth.height() / 2.0f));

        // we use ratio between mouth-nose for chin detection.
        new PointF().set((rightMouth.x + leftMouth.x) / 2,
                (rightMouth.y + leftMouth.y) / 2);
        PointF chinPoint = new PointF();
        // The chin centre extends the nose-to-bottom-lip vector past the lip by 0.7 of its length.
        // A nose at y 180 and a lip at y 220 give a chin at y 248.
        chinPoint.set(bottomMouth.x + RATIO_FOR_CHIN_DISTANCE_FROM_NOSE_TO_BOTTOM_MOUTH * (bottomMouth.x - nose.x),
                bottomMouth.y + RATIO_FOR_CHIN_DISTANCE_FROM_NOSE_TO_BOTTOM_MOUTH * (bottomMouth.y - nose.y));

        // The chin box is 1.1 times the mouth width and 0.8 times the mouth height, centred on the
        // chin point.
        float rw = region.mouth.width() / 2.0f;
        float rh = region.mouth.height() / 2.0f;
        rw *= 1.1f;
        rh *= 0.8f;

        // chin
        region.chin.set((int) (chinPoint.x - rw), (int) (chinPoint.y - rh),
                (int) (chinPoint.x + rw), (int) (chinPoint.y + rh));

        PointF pos = face.getPosition();
        region.face.set((int) pos.x, (int) pos.y,
                (int) (pos.x + face.getWidth()),
                (int) (pos.y + face.getHeight()));

        // The cast applies before the division, so an eye distance of 60.9 narrows the face by 6
        // pixels per side.
        region.face.inset((int) eyeDistance / 10, 0);
        // The face box is stretched down to cover the chin. Its top then moves a third of the way
        // toward the higher eye box, so a top of 100 and an eye top of 160 give 120.
        region.face.bottom = Math.max(region.face.bottom, region.chin.bottom);
        region.face.top += (Math.min(region.leftEye.top, region.rightEye.top) - region.face.top) / 3;

        ELog.d(region.toString());
        return region;
    }

    /**
     * buildFaceRegion from ULS library
     *
     * @return a detected face region
     */
    public static FaceRegion buildFaceRegion(
            UlsMultiTracker tracker, int detectedFaceCount) {
        // A count of zero or less returns null before the tracker is queried.
        if (detectedFaceCount <= 0) {
            return null; // no face detected
        }

        // Only the shape of face 0 is read. The nose rectangle is filled only in this overload.
        final float[] shape = tracker.getShape(0);
        FaceRegion region = new FaceRegion();
        region.leftEye.set(UlsLandmark.buildRightEyeRect(shape));
        region.rightEye.set(UlsLandmark.buildLeftEyeRect(shape));

        region.nose.set(UlsLandmark.buildNoseRect(shape));
        region.mouth.set(UlsLandmark.buildMouthRect(shape));
        region.chin.set(UlsLandmark.buildChinRect(shape));
        region.face.set(UlsLandmark.buildFaceRect(shape));

        return region;
    }

    static float RATIO_FOR_CHIN_DISTANCE_FROM_NOSE_TO_BOTTOM_MOUTH = 0.7f;
}
