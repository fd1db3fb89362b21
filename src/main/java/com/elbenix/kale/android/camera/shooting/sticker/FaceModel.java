/*
 * Keeps per-frame face-tracking state for sticker rendering: five FaceData slots, camera facts, a
 * frame counter and timers. It publishes the face count and the mouth-open and eye-blink flags
 * through BehaviorSubjects, so observers always get the latest value. Each build pass drops faces
 * similar to the last kept face, recounts, and pushes the three values. The TakeCtrl variant of
 * build also refreshes camera facing, preview size and rotation, passes the model to the renderer
 * and then advances the frame. set copies another model, either slot by slot or by greedily
 * pairing each existing slot with the nearest incoming face, so identities carry over between
 * frames.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.PictureSize;
import com.elbenix.kale.android.config.KaleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.subjects.BehaviorSubject;

public class FaceModel {

    static final KaleLog LOG = new KaleLog("FaceModel");

    /**
     * Seeded with 0 and false so getValue has a value before the first build; faceDetected and set
     * depend on this.
     */
    public BehaviorSubject<Integer> faceNum = BehaviorSubject.create(0);
    public BehaviorSubject<Boolean> mouthOpened = BehaviorSubject.create(false);
    public BehaviorSubject<Boolean> eyeBlinked = BehaviorSubject.create(false);

    /**
     * The constructor fills exactly five slots, and build and set index 0 to 4 directly, so the
     * list must keep five entries.
     */
    public List<FaceData> fds = new ArrayList<>();
    public Orientation orientation = Orientation.PORTRAIT_0;
    public boolean isFacingFront = false;
    public int compensatedCameraRotation = 270;
    public long frame = 0;
    public long currentTimeMillis = 0;
    public long stickerStartTime = 0;
    public PictureSize previewSize = new PictureSize(0, 0);

    public FaceModel() {
        this(false);
    }

    public FaceModel(boolean useLog) {
        // Each slot's initial id is its index.
        for (int i = 0; i< 5; i++) {
            fds.add(new FaceData(this, i));
        }

        if (useLog) {
            // distinctUntilChanged makes the log fire only when the count changes, not on every
            // frame.
            this.faceNum.distinctUntilChanged().subscribe(faceNum -> LOG.info("faceNum => " + faceNum));
        }
    }

    /**
     * Returns the slot with the latest face start time; ties keep the earlier slot. If no slot has
     * started, it still returns slot 0.
     */
    public FaceData getNewFace() {
        FaceData newFace = fds.get(0);

        for (FaceData fd : fds) {
            if (fd.getFaceStartTime() > newFace.getFaceStartTime()) {
                newFace = fd;
            }
        }

        return newFace;
    }

    public void build(TakeCtrl takeCtrl) {
        this.currentTimeMillis = System.currentTimeMillis();
        build();
        this.isFacingFront = takeCtrl.cm.isFacingFront();
        this.previewSize = takeCtrl.cm.getPreviewSize();
        this.compensatedCameraRotation = takeCtrl.cm.compensatedCameraRotation;
        // The renderer runs after the camera fields are refreshed, so it sees this frame's values,
        // and before the increment, so it sees the current frame number.
        takeCtrl.renderCtrl.getRenderer().buildFace(this, takeCtrl);
        ++this.frame;
    }

    void build() {
        // Filter similar faces
        FaceData baseFd = null;
        int faceNum = 0;
        boolean mouthOpened = false;
        boolean eyeBlinked = false;
        for (FaceData fd : fds) {
            if (fd.isValid) {
                if (baseFd != null && fd.isSimilar(baseFd)) {
                    fd.setIsValid(false);
                    continue;
                }
                ++faceNum;
                if (fd.mouthOpened) {
                    mouthOpened = true;
                }
                if (fd.eyeBlinked) {
                    baseFd = fd;
                    eyeBlinked = true;
                } else {
                    baseFd = fd;
                }
            }
        }

        // Published after the loop, so subscribers get one final count per pass rather than
        // partial values.
        this.faceNum.onNext(faceNum);
        this.mouthOpened.onNext(mouthOpened);
        this.eyeBlinked.onNext(eyeBlinked);
    }

    public boolean faceDetected() {
        return this.faceNum.getValue() > 0;
    }

    public void set(FaceModel model) {
        set(model, false, model.frame, null);
    }

    /**
     * The frame number is passed in rather than copied from model, and takeCtrl may be null, as
     * the one-argument overload shows.
     */
    public void set(FaceModel model, boolean alignIdOnly, long frame, TakeCtrl takeCtrl) {
        this.previewSize = model.previewSize;
        this.currentTimeMillis = model.currentTimeMillis;
        this.isFacingFront = model.isFacingFront;
        this.compensatedCameraRotation = model.compensatedCameraRotation;
        this.orientation = model.orientation;
        this.frame = frame;

        // 현재 인식된 얼굴의 갯수를 전송
        int newFaceNum = model.faceNum.getValue();
        this.faceNum.onNext(newFaceNum);
        // Plain copy path, used when ids are not aligned or no face is present: slot i takes
        // incoming slot i, and ids on both sides are reset to the index.
        if (!alignIdOnly || newFaceNum < 1) {
            for (int i = 0; i< 5; i++) {
                FaceData fd = fds.get(i);
                FaceData newFd = model.fds.get(i);
                fd.id = i;
                newFd.id = i;
                fd.set(model.fds.get(i), alignIdOnly, takeCtrl);
            }
            return;
        }

        // Incoming faces are sorted descending by their natural order and given displayOrder 0 to
        // 4. Each of five rounds then looks at the first newFaceNum remaining incoming faces and
        // finds the closest remaining slot for each. It keeps the overall nearest pair, with later
        // ties winning through <=, copies it, and removes both sides. For example, with 2 faces,
        // rounds one and two pair by distance. In rounds three to five the inner loop does not
        // run, so the leftovers pair in list order.
        List<FaceData> alignedFds = new ArrayList<>();
        List<FaceData> checkNewFds = new ArrayList<>(model.fds);
        Collections.sort(checkNewFds, Collections.reverseOrder());
        int faceID = 0;
        for (FaceData newFd : checkNewFds) {
            newFd.displayOrder = faceID;
            ++faceID;
        }
        List<FaceData> checkFds = new ArrayList<>(this.fds);
        for (int more = 0; more < 5; ++more) {
            FaceData minFd = checkFds.get(0);
            FaceData minNewFd = checkNewFds.get(0);

            for (int i=0; i<newFaceNum; ++i) {
                FaceData newFd = checkNewFds.get(i);
                Collections.sort(checkFds, (o1, o2) -> o1.getDistance(newFd) - o2.getDistance(newFd));
                FaceData tempFd = checkFds.get(0);
                if (tempFd.getDistance(newFd) <= minFd.getDistance(minNewFd)) {
                    minFd = tempFd;
                    minNewFd = newFd;
                }
            }

            minFd.set(minNewFd, alignIdOnly, takeCtrl);
            checkNewFds.remove(minNewFd);
            --newFaceNum;
            alignedFds.add(minFd);
            checkFds.remove(minFd);
        }
        // The five aligned slots are ordered by effective id, not by index, and replace fds.
        Collections.sort(alignedFds, (o1, o2) -> o1.getEffectiveId() - o2.getEffectiveId());
        this.fds = alignedFds;
    }

    /**
     * Restarts every face's timers and sets stickerStartTime and currentTimeMillis to the same
     * instant. It then rebuilds the flags without calling the renderer.
     */
    public void resetTime() {

        for (FaceData fd : fds) {
            fd.resetTime();
        }

        this.stickerStartTime = System.currentTimeMillis();
        this.currentTimeMillis = this.stickerStartTime;

        build();
    }

    /**
     * Goes through the full build with TakeCtrl, so the frame counter advances and the renderer is
     * called.
     */
    public void reset(TakeCtrl takeCtrl) {

        for (FaceData fd : fds) {
            fd.reset();
        }

        build(takeCtrl);
    }
}
