/*
 * Runs the processing that follows recording through a shared singleton. addTask cancels the
 * previous task and queues a MuxerTask on the video encoding executor; the task reads its files
 * from the VideoModel, optionally joins the clips' video (ffmpeg concat or MediaMuxerHelper) and
 * raw PCM audio, encodes the PCM to AAC, and copies video and AAC into the save file with ffmpeg.
 * Results reach the listener on the main thread, while isCompleted and isSuccess poll the latest
 * task. waitForMerge blocks on a latch that a merging task opens once its joining step ends.
 */
package com.welsatra.camera.open.shooting.record.video;

import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.shooting.helper.CancelableRunnable;
import com.welsatra.camera.open.shooting.record.audio.AacEncoder;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.utils.VideoFileUtil;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.linecorp.b612.android.ffmpeg.FFmpegHandler;
import com.linecorp.b612.android.filter.oasis.utils.Size;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.naver.android.commons.lang.LogObject;

public class MuxerCtrl {

    /**
     * Both callbacks are posted to the main handler. NULL is a do-nothing listener used whenever
     * none is set.
     */
    public static interface OnMuxCompletedListener {
        public static final OnMuxCompletedListener NULL = new OnMuxCompletedListener() {
            @Override public void onCompleted() {}
            @Override public void onError() {}
        };

        void onCompleted();
        void onError();
    }

    private static final LogObject LOG = new LogObject("LCVideo (Muxer)");
    private final HandyProfiler handyProfiler = new HandyProfiler(LOG);

    private static MuxerCtrl INSTANCE;

    /**
     * Created on the first call and reused afterwards.
     */
    public static MuxerCtrl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MuxerCtrl();
        }
        return INSTANCE;
    }

    /**
     * Starts as CancelableRunnable.NULL so cancel and addTask work before any task exists;
     * isCompleted and isSuccess return false until a MuxerTask is stored here.
     */
    private CancelableRunnable lastLoading = CancelableRunnable.NULL;
    private OnMuxCompletedListener muxCompletedListener = OnMuxCompletedListener.NULL;
    /**
     * Starts at zero so waitForMerge returns at once until a merging task replaces it. Volatile
     * because it is written on the caller's thread and awaited on others.
     */
    private volatile CountDownLatch mergeLatch = new CountDownLatch(0);

    private MuxerCtrl() {
    }

    /**
     * One run of the pipeline for one model. Cancellation is cooperative: run checks cancelled()
     * only between stages, so a stage already running finishes first.
     */
    private class MuxerTask extends CancelableRunnable {

        private final File saveFile;
        private final File watermarkVideoFile;
        private final File mergeVideoFile;
        private final File tempAudioAACFile;
        private final long duration;
        private final Size videoSize;
        private final File tempVideoFile;
        private final File tempAudioFile;
        private final boolean shouldMerge;
        private final boolean hasAudio;
        private final List<VideoModel.Clip> videoClips;
        private boolean hasError;
        private boolean isCompleted;
        private volatile boolean watermarkDone;
        /**
         * Count 1 when clips must be merged, 0 otherwise; it is counted down after joining, on an
         * early cancel or on error, and counting down at zero has no effect.
         */
        private final CountDownLatch latch;

        /**
         * Runs on the thread that calls addTask, so a merging task's latch is already in
         * mergeLatch before the task is queued, and a waitForMerge after addTask waits for this
         * task.
         */
        public MuxerTask(VideoModel model) {
            saveFile = model.getSaveFile();
            watermarkVideoFile = model.getWatermarkVideoFile();
            mergeVideoFile = model.getMergeListFile();
            tempAudioAACFile = model.getTempAudioAACFile();
            duration = model.getDuration();
            videoSize = new Size(model.getVideoSize());
            tempVideoFile = model.getPreviewVideo();
            tempAudioFile = model.getPreviewAudio();
            shouldMerge = model.shouldMergeVideo();
            hasAudio = !model.isDisableAudio();
            if (shouldMerge) {
                latch = new CountDownLatch(1);
                mergeLatch = latch;
                videoClips = model.getClipList();
            } else {
                latch = new CountDownLatch(0);
                videoClips = null;
            }
        }

        @Override
        public void run() {
            LOG.debug("muxer thread start");
            // A task cancelled before it starts still releases its latch so threads in
            // waitForMerge do not block on it.
            if (cancelled()) {
                LOG.debug("muxer canceled (encode aac)");
                latch.countDown();
                return;
            }

            // Video is joined before audio; a failure in either goes to onError, which also
            // releases the latch.
            if (shouldMerge) {
                try {
                    handyProfiler.tick();
                    concatVideo(this);
                    handyProfiler.tockWithDebug("concat video with ffmpeg");
                    if (hasAudio) {
                        handyProfiler.tick();
                        concatAudio(this);
                        handyProfiler.tockWithDebug("concat audio");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onError();
                    return;
                }
            }
            // Waiters are released once concat is done, before AAC encoding starts. Without
            // merging, this task's latch is already at zero, so this has no effect.
            latch.countDown();

            // An encoding failure goes through onError and stops muxing.
            if (hasAudio) {
                // Encodes the PCM temp file into the AAC temp file that muxer reads next.
                try {
                    handyProfiler.tick();
                    encodeAAC(this);
                    handyProfiler.tockWithDebug("audio encode");
                } catch (IOException e) {
                    e.printStackTrace();
                    onError();
                    return;
                }
            }

            // A task cancelled at this point or later stops without calling either listener
            // method.
            if (cancelled()) {
                LOG.debug("muxer canceled (watermark)");
                return;
            }

            if (cancelled()) {
                LOG.debug("muxer canceled (muxer)");
                return;
            }

            // Without audio the mux step is skipped and completion is still reported.
            if (hasAudio) {
                try {
                    handyProfiler.tick();
                    muxer(this);
                    handyProfiler.tockWithDebug("mux video audio");
                } catch (IOException e) {
                    e.printStackTrace();
                    onError();
                    return;
                }
            }

            if (cancelled()) {
                LOG.debug("muxer canceled (finish)");
                return;
            }
            LOG.debug("muxer thread finish");
            // Set before the completion is posted, so a listener calling isCompleted while this is
            // still the latest task sees true.
            isCompleted = true;
            MainHandler.handler.post(new Runnable() {

                @Override
                public void run() {
                    muxCompletedListener.onCompleted();
                }
            });
        }

        @Override
        public void cancel() {
            LOG.debug("muxer thread cancel request");
            super.cancel();
        }

        /**
         * Marks the task failed, cancels it so no later stage runs, releases merge waiters and
         * posts onError to the main thread.
         */
        private void onError() {
            this.hasError = true;
            cancel();
            latch.countDown();
            MainHandler.handler.post(new Runnable() {

                @Override
                public void run() {
                    muxCompletedListener.onError();
                    // Dropping the listener after an error means a later task reports to nobody
                    // until setMuxCompletedListener is called again.
                    muxCompletedListener = OnMuxCompletedListener.NULL;
                }
            });
        }
    }

    /**
     * Only the newest task is tracked; the older one stops at its next cancellation check.
     */
    public void addTask(VideoModel model) {
        lastLoading.cancel();
        lastLoading = new MuxerTask(model);

        ThreadingPolicy.VIDEO_ENCORDING_EXECUTOR.execute(this.lastLoading);
    }

    public void cancel() {
        this.lastLoading.cancel();
    }

    /**
     * Runs on the encoding executor, not on the caller's thread.
     */
    public void clearTempFiles(final long deleteTime) {
        ThreadingPolicy.VIDEO_ENCORDING_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                VideoFileUtil.clearTempFiles(deleteTime);
            }
        });
    }

    public boolean isCompleted() {
        if (!(lastLoading instanceof MuxerTask)) {
            return false;
        }
        return ((MuxerTask) lastLoading).isCompleted;
    }

    /**
     * Reports true for a task still running or cancelled, as long as it has not hit an error.
     */
    public boolean isSuccess() {
        if (!(lastLoading instanceof MuxerTask)) {
            return false;
        }
        return !((MuxerTask) lastLoading).hasError;
    }

    public void setMuxCompletedListener(OnMuxCompletedListener muxCompletedListener) {
        if (muxCompletedListener == null) {
            this.muxCompletedListener = OnMuxCompletedListener.NULL;
            return;
        }
        this.muxCompletedListener = muxCompletedListener;
    }

    /**
     * Reads the whole PCM file into one array sized by available() with a single read call, then
     * hands it to the encoder in one offer along with the task duration.
     */
    private void encodeAAC(MuxerTask task) throws IOException{
        FileInputStream tempAudioReader = new FileInputStream(task.tempAudioFile);
        byte[] readBuffer = new byte[tempAudioReader.available()];
        if (tempAudioReader.read(readBuffer) < 0) return;

        AacEncoder aacEncoder = new AacEncoder();
        LOG.debug("create audio aac file: " + task.tempAudioAACFile);
        FileOutputStream fos = new FileOutputStream(task.tempAudioAACFile);
        aacEncoder.init(fos);

        aacEncoder.offerEncoder(readBuffer, 0, readBuffer.length, task.duration);

        aacEncoder.close();
        fos.close();
        tempAudioReader.close();
    }

    private void concatVideo(MuxerTask task) throws IOException {
        String videoFile = task.tempVideoFile.getAbsolutePath();
        // The ffmpeg path writes a concat list with one "file '<path>'" line per clip and runs the
        // concat demuxer with stream copy; "-y" overwrites an existing output.
        if (VideoCtrl.isFFMpegRecord()) {
            File listFile = task.mergeVideoFile;

            FileWriter writer = new FileWriter(listFile);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            for (VideoModel.Clip clip : task.videoClips) {
                String videoPath = "file '" + clip.getVideoFile().toString() + "'";
                ELog.d("file write: " + videoPath);
                bufferedWriter.write(videoPath);
                bufferedWriter.newLine();
            }
            bufferedWriter.close();
            writer.close();

            ArrayList<String> args1 = new ArrayList<String>(Arrays.asList(new String[] {
                        "ffmpeg",
                        "-f", "concat",
                        "-i", listFile.getAbsolutePath(),
                    "-c", "copy",
                    videoFile,
                    "-y"}));
            FFmpegHandler handler = new FFmpegHandler();
            handler.ffmpegMain(args1.toArray(new String[args1.size()]));
        } else {
            // Otherwise the clips are joined in Java with MediaMuxerHelper.
            MediaMuxerHelper.concat(task.videoClips, videoFile);
        }
    }

    /**
     * Appends each clip's raw PCM to the temp audio file in clip order, taking from each file the
     * number of bytes its duration implies rather than its full length.
     */
    private void concatAudio(MuxerTask task) throws IOException {
        FileOutputStream writer = new FileOutputStream(task.tempAudioFile);
        for (VideoModel.Clip clip : task.videoClips) {
            FileInputStream audioReader = new FileInputStream(clip.getAudioFile());
            // 44100Hz, 16bit mono PCM: 88200 bytes per second
            int dataLength = (int) (clip.getDuration() / 1000.0F * (44100 * 2));
            // For a 250 ms clip: 0.25 × 88200 = 22050 bytes, and 22050 % 4 = 2, so the array holds
            // 22052 bytes.
            byte[] audioBytes = new byte[dataLength + (dataLength % 4)];
            // One read call fills as much as it returns; the whole array is written either way, so
            // bytes not read stay zero.
            audioReader.read(audioBytes);

            writer.write(audioBytes);
            audioReader.close();
        }
        writer.close();
    }

    /**
     * Input 0 is the MP4 video and input 1 the ADTS AAC stream; "-c copy" avoids re-encoding, the
     * two maps take the first stream of each input, and aac_adtstoasc converts the ADTS headers to
     * the form MP4 stores.
     */
    private void muxer(MuxerTask task) throws IOException {
        LOG.debug("create muxed temp file: " + task.saveFile);
        ArrayList<String> args = new ArrayList<>(
                Arrays.asList("",
                        "-f", "mp4",
                        "-i", task.tempVideoFile.getAbsolutePath(),
                        "-f", "aac",
                        "-i", task.tempAudioAACFile.getAbsolutePath(),
                        "-c", "copy",
                        "-map", "0:0",
                        "-map", "1:0",
                        "-bsf:a", "aac_adtstoasc",
                        "-y",
                        "-f", "mp4",
                        task.saveFile.getAbsolutePath()));

        FFmpegHandler handler = new FFmpegHandler();
        handler.ffmpegMain(args.toArray(new String[args.size()]));
    }

    /**
     * Blocks until the newest merging task has joined its clips, failed, or been cancelled before
     * starting. If the newest task does not merge, this waits on the latch of the last one that
     * did.
     */
    public void waitForMerge() throws InterruptedException {
        mergeLatch.await();
    }
}
