/*
 * Rates the device on a 1 to 3 scale from GPU texture limit, CPU core count and total RAM, and
 * keeps the weakest of the three as the shared deviceLevel. setMaxTextureSize must run first,
 * because the texture rating reads maxTextureSize and the whole level is computed only on that
 * first call. getTotalRAM reads the first /proc/meminfo line and getMaxCPUFreqMHz reads
 * per-frequency time statistics from sysfs. Both return a fallback value (0 or -1) instead of
 * throwing when the file cannot be read or parsed.
 */
package com.welsatra.camera.open.common.strategy;

import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.naver.android.commons.lang.LogObject;

public class DeviceInfo {

    /**
     * Zero means the level has not been computed yet. Every rating is at least 1, so once set it
     * is never recomputed.
     */
    public static AtomicInteger deviceLevel = new AtomicInteger(0);
    public static final LogObject LOG = new LogObject("DeviceInfo");

    private static int maxTextureSize = 0;

    public static void setMaxTextureSize(int texSize) {
        // Later calls are ignored entirely, so maxTextureSize keeps the value from the first call.
        // For example, calling with 4096 and then 2048 leaves 4096.
        if (deviceLevel.get() == 0) {
            maxTextureSize = texSize;
            // Example: texture 4096 rates 3, four cores rate 3, RAM of 1800000 rates 2, so the
            // level is 2.
            int level = Math.min(getTextureLevel(), getCoreLevel());
            level = Math.min(level, getProcessMemoryLevel());
            deviceLevel.set(level);
        }

        LOG.debug("deviceLevel : " + deviceLevel);
    }

    public static int getMaxTextureSize() {
        return maxTextureSize;
    }

    private static int getTextureLevel() {
        // Below 2048 rates 1, 2048 to 4095 rates 2, and 4096 or more rates 3.
        if (2048 > maxTextureSize) {
            return 1;
        } else if (4096 > maxTextureSize) {
            return 2;
        } else {
            return 3;
        }
    }

    private static int getCoreLevel() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // One core rates 1, two or three cores rate 2, and four or more rate 3.
        if (1 >= cpuCount) {
            return 1;
        } else if (4 > cpuCount) {
            return 2;
        } else {
            return 3;
        }
    }

    private static int getProcessMemoryLevel() {
        // The value is the MemTotal figure in kB, so 1500000 is roughly 1.5 GB. An unreadable file
        // yields 0 and therefore level 1.
        long maxMemory = getTotalRAM();
        if (1500000L > maxMemory) {
            return 1;
        } else if (2000000L > maxMemory) {
            return 2;
        } else {
            return 3;
        }
    }


    public static void collectInfos() {
        // Runs on its own thread so the file reads do not block the caller. Any exception is only
        // printed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties.put("manufacturer", Build.MANUFACTURER);
                    properties.put("brand", Build.BRAND);
                    properties.put("product", Build.PRODUCT);
                    properties.put("model", Build.MODEL);
                    properties.put("arch", System.getProperty("os.arch"));
                    properties.put("cpuMaxFreq", "" + getMaxCPUFreqMHz());
                    properties.put("totalRam", "" + getTotalRAM());
                    properties.put("maxTextureSize", "" + maxTextureSize);
                    properties.put("processors", "" + Runtime.getRuntime().availableProcessors());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();

    }

    /**
     * Each line holds a frequency in kHz and the time spent at it. The result is the highest
     * frequency in MHz that has a positive time, or -1 if nothing qualifies or the file fails.
     */
    public static int getMaxCPUFreqMHz() {
        int maxFreq = -1;
        try {
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");

            boolean done = false;
            while (!done) {
                String line = reader.readLine();
                if (null == line) {
                    done = true;
                    break;
                }

                // Splitting on whitespace, "1728000 5230" gives 1728000 kHz, which becomes 1728
                // MHz.
                String[] splits = line.split("\\s+");
                int timeInState = Integer.parseInt(splits[1]);
                // time spent in this state is irrelevant
                if (timeInState <= 0) {
                    continue;
                }
                int freqkHz = Integer.parseInt(splits[0]);
                int freqMHz = freqkHz / 1000;
                if (freqMHz > maxFreq) {
                    maxFreq = freqMHz;
                }
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maxFreq;

    }

    /**
     * Keeps every digit character of the first line, so "MemTotal: 2847564 kB" becomes "2847564".
     * On a read error the line stays empty, the parse fails and the method returns 0.
     */
    public static long getTotalRAM() {
        String line = "";
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");

            line = reader.readLine();
            reader.close();

            String target = "";
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);

                if ('0' <= ch && '9' >= ch) {
                    target += ch;
                }
            }

            line = target;
        } catch (IOException e) {
            e.printStackTrace();
        }

        long result = 0;
        try {
            result = Long.parseLong(line);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * This is the JVM heap ceiling for this process, not the device's physical RAM.
     */
    public static long getMaximumProcessMemory() {
        return Runtime.getRuntime().maxMemory();
    }


}
