/*
 * Reads a stream to its end into memory and returns the bytes in reverse order.
 */
package com.linecorp.b612.android.filter.gpuimage.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LutRawUtil {

    /**
     * get lut data as byte[] type.
     * @param inputStream  open lut raw resource.
     * @return byte[]   lut data.
     */
    public static byte[] getLutByteArray(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        try {
            // Copies in 1024-byte chunks until read returns -1; the stream is left open for the
            // caller.
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } catch (IOException e) {
            String logs = "LutRawUtil.getLutByteArray IOException : " + e.getStackTrace();
        }

        // If read threw, the bytes gathered before the failure are still reversed and returned.
        byte[] lutByte = byteBuffer.toByteArray();

        // Swaps inward from both ends, so {1, 2, 3, 4} becomes {4, 3, 2, 1}; an empty array skips
        // the loop.
        for (int i = lutByte.length - 1, j = 0; i > j; i--, j++) {
            byte temp = lutByte[i];
            lutByte[i] = lutByte[j];
            lutByte[j] = temp;
        }

        return lutByte;
    }
}
