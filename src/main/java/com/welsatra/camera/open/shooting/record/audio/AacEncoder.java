/*
 * Turns raw PCM into an AAC-LC stream that can be played as a standalone file. init configures and
 * starts a MediaCodec encoder and keeps the output stream. offerEncoder queues the PCM in
 * buffer-sized chunks with timestamps and drains encoded frames. Each frame is written behind a
 * 7-byte ADTS header built by writeAdtsHeader. close stops and releases the codec; the output
 * stream stays the caller's to close.
 */
package com.welsatra.camera.open.shooting.record.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit mono PCM at AudioRecorder.SAMPLE_RATE to AAC-LC with the platform codec and writes
 * it as an ADTS stream.
 */
public class AacEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int BIT_RATE = 64000;
    /**
     * Each dequeue waits at most 10 ms before the loop tries the other side.
     */
    private static final long TIMEOUT_US = 10000;
    /** ADTS sampling frequency index of 44100 Hz. */
    private static final int FREQ_INDEX_44100 = 4;

    private MediaCodec codec;
    private OutputStream out;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void init(OutputStream out) throws IOException {
        this.out = out;
        MediaFormat format = MediaFormat.createAudioFormat(MIME, AudioRecorder.SAMPLE_RATE, AudioRecorder.CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        // Caps each input buffer at 16384 bytes, so larger PCM blocks are split over several
        // buffers.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Encodes the PCM bytes; durationMs is the length they cover, used to time the samples.
     */
    public void offerEncoder(byte[] pcm, int offset, int length, long durationMs) throws IOException {
        int end = offset + length;
        int position = offset;
        boolean inputDone = false;
        while (true) {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer in = codec.getInputBuffer(inIndex);
                    in.clear();
                    int size = Math.min(in.remaining(), end - position);
                    in.put(pcm, position, size);
                    // The timestamp is proportional to the bytes already queued. Example: length
                    // 8820, durationMs 100, and a chunk starting 4410 bytes in gives 4410 * 100 *
                    // 1000 / 8820 = 50000 us.
                    long ptsUs = length == 0 ? 0 : (position - offset) * durationMs * 1000L / length;
                    position += size;
                    // The last chunk is queued with END_OF_STREAM, so the codec can flush all
                    // remaining output before the loop ends.
                    inputDone = position >= end;
                    codec.queueInputBuffer(inIndex, 0, size, ptsUs,
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex >= 0) {
                // Codec-config buffers are not written, because the ADTS header carries the stream
                // parameters for every frame.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0) {
                    ByteBuffer encoded = codec.getOutputBuffer(outIndex);
                    // 7 extra bytes for the header; the header's length field counts them too.
                    byte[] frame = new byte[info.size + 7];
                    writeAdtsHeader(frame, frame.length);
                    encoded.position(info.offset);
                    encoded.get(frame, 7, info.size);
                    out.write(frame);
                }
                codec.releaseOutputBuffer(outIndex, false);
                // The loop's normal exit is when the end-of-stream buffer comes out.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && length == 0) {
                break;
            }
        }
    }

    /** 7-byte ADTS header for one AAC-LC mono frame of the given total length. */
    static void writeAdtsHeader(byte[] packet, int packetLen) {
        int profile = 2; // AAC LC
        int chanCfg = AudioRecorder.CHANNEL_COUNT;
        // 0xFF 0xF1 holds the ADTS sync word, MPEG-4, and no CRC, which is why the header is 7
        // bytes.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        // Puts the profile minus one (1 for LC), the sampling index and the top bit of the channel
        // config in one byte.
        packet[2] = (byte) (((profile - 1) << 6) + (FREQ_INDEX_44100 << 2) + (chanCfg >> 2));
        // The 13-bit frame length is spread over bytes 3 to 5. Example: 300 gives 0 here, 300 &
        // 0x7FF >> 3 = 37 in byte 4, and (300 & 7) << 5 + 0x1F = 159 in byte 5.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    public void close() {
        if (codec != null) {
            // release runs even if stop throws. Clearing the field makes a second close do
            // nothing.
            try {
                codec.stop();
            } finally {
                codec.release();
                codec = null;
            }
        }
    }
}
