/*
 * Copies already-encoded samples from MP4 files into a new MPEG-4 file with MediaExtractor and
 * MediaMuxer, without decoding. concat reads track 0 of each clip in list order and writes it into
 * a single output track, shifting each clip's timestamps so the clips play back to back. muxer
 * copies track 0 of a video file and track 0 of an audio file into two tracks of one output, video
 * first and then audio, each keeping its own timestamps. Both read every sample into a heap buffer
 * of BUFFER_SIZE.
 */
package com.welsatra.camera.open.shooting.record.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.welsatra.camera.open.shooting.record.model.VideoModel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.List;

/**
 * Muxer を使って複数の動画を結合する<br>
 */
@TargetApi(18)
public class MediaMuxerHelper {

    /**
     * Each sample is read whole into this 2 MiB buffer, so one sample must fit in it.
     */
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;
    /**
     * Only the first track of each input is copied; other tracks are never selected.
     */
    private static final int TRACK_INDEX = 0;

    /**
     * The output track takes its format from the first clip only, and later clips are written into
     * that same track. A clip with no tracks throws IOException; with an empty list no muxer is
     * created and no output is written.
     */
    public static void concat(List<VideoModel.Clip> videoList, String outputFile) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        MediaMuxer mediaMuxer = null;

        // Sum of all earlier clips' lengths in microseconds, added to the pts of each sample of
        // the current clip.
        long timeOffsetUs = 0;

        try {
            long lastFrameTime = 0;
            int destTrackIndex = 0;

            for (VideoModel.Clip videoClip : videoList) {

                // MediaExtractor 作成
                MediaExtractor mediaExtractor = new MediaExtractor();
                mediaExtractor.setDataSource(videoClip.getVideoFile().toString());

                // トラックがない場合は不正なファイル
                int trackCount = mediaExtractor.getTrackCount();
                if (trackCount == 0) {
                    throw new IOException("Invalid movie file");
                }

                // トラックの選択
                mediaExtractor.selectTrack(TRACK_INDEX);

                // 初回のみ初期化
                if (mediaMuxer == null) {
                    // TrackForamt を取得して MediaMuxer にセット
                    MediaFormat format = mediaExtractor.getTrackFormat(TRACK_INDEX);

                    // コンテナ作成
                    mediaMuxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                    destTrackIndex = mediaMuxer.addTrack(format);

                    // 転送スタート
                    mediaMuxer.start();
                }

                // Reset per clip so the offset step after the loop uses this clip's own last two
                // samples.
                long prevFrameTime = 0;
                lastFrameTime = 0;

                while (true) {
                    byteBuffer.clear();

                    // サンプルからデータを取得
                    int inputBufferSize = mediaExtractor.readSampleData(byteBuffer, 0);

                    // バッファをすべて読み終わった場合
                    if (inputBufferSize < 0) {
                        break;
                    }

                    // Extractor から BufferInfo に pts を渡す
                    bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime() + timeOffsetUs;

                    // BufferInfo にセット
                    bufferInfo.size = inputBufferSize;
                    bufferInfo.flags = mediaExtractor.getSampleFlags();

                    // 次のクリップのオフセット用に最後のサンプル時刻を記録
                    prevFrameTime = lastFrameTime;
                    // For a 30fps clip whose last two samples sit at 966666 and 1000000 µs,
                    // prevFrameTime ends as 966666 and lastFrameTime as 1000000, so the offset
                    // grows by 1000000 + 33334 = 1033334.
                    lastFrameTime = mediaExtractor.getSampleTime();

                    // 書き込み
                    mediaMuxer.writeSampleData(destTrackIndex, byteBuffer, bufferInfo);

                    // 次のサンプルに進む
                    mediaExtractor.advance();
                }

                // The offset grows by the timestamp of the clip's last sample plus the clip's last
                // sample interval. The next clip's first sample, at pts 0, therefore lands one frame later.
                timeOffsetUs += lastFrameTime + (lastFrameTime - prevFrameTime);

                mediaExtractor.release();
            }
        } finally {
            // stop writes out the container; being in finally, it also runs when a later clip
            // throws after the muxer was started.
            if (mediaMuxer != null) {
                // 絶対に入れる
                mediaMuxer.stop();
                mediaMuxer.release();
            }
        }
    }

    /**
     * Checks run in order: a null argument throws NullPointerException, a missing video or audio
     * file throws InvalidParameterException, and an input with no tracks throws
     * InvalidParameterException before the output is created.
     */
    public static void muxer(File video, File audio, File saveFile) throws IOException {
        if (video == null || audio == null || saveFile == null) {
            throw new NullPointerException();
        }

        if (!video.exists() || !audio.exists()) {
            throw new InvalidParameterException("file not exists");
        }

        MediaExtractor videoExtractor = new MediaExtractor();
        {
            videoExtractor.setDataSource(video.getAbsolutePath());

            if (videoExtractor.getTrackCount() == 0) {
                throw new InvalidParameterException("video file open failed");
            }
            videoExtractor.selectTrack(0); // video track
        }
        MediaFormat videoFormat = videoExtractor.getTrackFormat(0);

        MediaExtractor audioExtractor = new MediaExtractor();
        {
            audioExtractor.setDataSource(audio.getAbsolutePath());

            if (audioExtractor.getTrackCount() == 0) {
                throw new InvalidParameterException("video file open failed");
            }
            audioExtractor.selectTrack(0); // audio track
        }
        MediaFormat audioFormat = audioExtractor.getTrackFormat(0);

        MediaMuxer mediaMuxer = new MediaMuxer(saveFile.getAbsolutePath(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Both tracks must be added before start, since a started MediaMuxer takes no new tracks.
        int videoIndex = mediaMuxer.addTrack(videoFormat);
        int audioIndex = mediaMuxer.addTrack(audioFormat);
        mediaMuxer.start();

        // All video samples are written before any audio sample; the two tracks are not
        // interleaved here.
        addAll(mediaMuxer, videoExtractor, videoIndex);
        videoExtractor.release();

        addAll(mediaMuxer, audioExtractor, audioIndex);
        audioExtractor.release();

        mediaMuxer.stop();
        mediaMuxer.release();
    }

    /**
     * Copies every remaining sample of the extractor's selected track into the given muxer track,
     * with the source pts unchanged, until readSampleData returns a negative size. A new
     * BufferInfo is made for each sample.
     */
    private static void addAll(MediaMuxer mediaMuxer, MediaExtractor extractor, int track) {

        ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        while (true) {
            buffer.clear();
            // サンプルからデータを取得
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            int inputBufferSize = extractor.readSampleData(buffer, 0);

            // バッファをすべて読み終わった場合
            if (inputBufferSize < 0) {
                break;
            }

            // Extractor から BufferInfo に pts を渡す
            bufferInfo.presentationTimeUs = extractor.getSampleTime();

            // BufferInfo にセット
            bufferInfo.size = inputBufferSize;
            bufferInfo.flags = extractor.getSampleFlags();

            String str = "index : " + extractor.getSampleTime()
                    + ", bufferInfo.flags: " + bufferInfo.flags
                    + ", time: " + bufferInfo.presentationTimeUs;

            // 書き込み
            mediaMuxer.writeSampleData(track, buffer, bufferInfo);

            // 次のサンプルに進む
            extractor.advance();
        }
    }
}
