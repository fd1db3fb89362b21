/*
 * Turns numbered JPEG frames in the temp directory into a GIF with two FFmpeg runs. The first run
 * builds a colour palette PNG and the second maps the frames through that palette. It returns
 * false if anything thrown escapes either run.
 */
package com.welsatra.camera.open.motion.gif;

import com.welsatra.camera.open.shooting.record.utils.VideoFileUtil;
import com.linecorp.b612.android.ffmpeg.FFmpegHandler;

import java.io.File;

public class GifMakerHelper {

    public static boolean make(File gifFile, int frameRate, int lengthInMillisec) {
        try {
            File paletteFile = new File(VideoFileUtil.getTempDir(), "paletteFile.png");
            // The %03d pattern makes FFmpeg read giftemp_000.jpg, giftemp_001.jpg and so on in
            // order.
            String inputFilePath = VideoFileUtil.getTempDir().getAbsolutePath() + "/giftemp_%03d.jpg";
            // The length is passed to -t in seconds. For example, 2500 ms becomes "2.5".
            String frameLenInSec = String.valueOf(1f * lengthInMillisec / 1000);

            // palettegen
            {
                // Frames are read and sampled at a fixed 30 fps, and palettegen writes a palette
                // image that is overwritten by -y.
                String[] cmd = {"",
                        "-framerate", "30",
                        "-i", inputFilePath,
                        "-vf", "fps=30,palettegen",
                        "-t", frameLenInSec,
                        "-y", paletteFile.getAbsolutePath()};
                FFmpegHandler handler = new FFmpegHandler();
                handler.ffmpegMain(cmd);
            }

            // gif encoding
            {
                // The palette is the second input (1:v), and paletteuse maps each frame onto it
                // with Bayer dithering.
                String[] cmd = {"",
                        "-framerate", "30",
                        "-i", inputFilePath,
                        "-i", paletteFile.getAbsolutePath(),
                        "-lavfi", "fps=30 [x]; [x][1:v] paletteuse=dither=bayer:bayer_scale=3",
                        "-t", frameLenInSec,
                        "-y", gifFile.getAbsolutePath()};
                FFmpegHandler handler = new FFmpegHandler();
                handler.ffmpegMain(cmd);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        return true;
    }


}
