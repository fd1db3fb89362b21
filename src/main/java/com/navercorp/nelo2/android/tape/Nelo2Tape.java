/*
 * Keeps the queue in a RandomAccessFile opened in "rwd" mode, so every content write reaches the
 * storage device synchronously. The count and first fields mirror the header. writeHeader updates
 * the file and the fields together, while add's eviction loop changes only the fields until
 * compact or add's final writeHeader writes them. add serializes through the converter, drops old
 * entries, compacts when needed, appends, and writes the header last. peek and remove always work
 * on the entry at first. Every method that touches the file or the counters is synchronized on the
 * tape.
 */
package com.navercorp.nelo2.android.tape;

import com.navercorp.nelo2.android.exception.Nelo2Exception;
import com.navercorp.nelo2.android.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A first-in, first-out queue of objects kept in one file, so queued logs survive a restart.
 * <p>
 * File layout: an 8-byte header (entry count, offset of the first entry), then the entries, each
 * a 4-byte length followed by the bytes the converter wrote. Removing only moves the first-entry
 * offset; the space is given back when the queue empties or when an add needs it.
 * <p>
 * The file never grows past the max file size: an add drops the oldest entries until the new one
 * fits, and an entry that alone is larger than the limit is refused.
 */
public class Nelo2Tape<T> {

    private static final int HEADER_LENGTH = 8;

    /**
     * Turns an entry into bytes and back.
     */
    public interface Converter<T> {
        T from(byte[] bytes) throws IOException;

        void toStream(T object, ByteArrayOutputStream bos) throws IOException;
    }

    private final File file;
    private final RandomAccessFile raf;
    private final Converter<T> converter;
    private final boolean debug;
    /**
     * The default limit is 1 MiB, which is 1,048,576 bytes.
     */
    private int maxFileSize = 1024 * 1024;
    private int count;
    private int first;

    /**
     * Opens the file, creating an empty queue when the file is new or empty. A header that does not
     * fit the file throws IOException.
     */
    public Nelo2Tape(File file, Converter<T> converter, boolean debug) throws IOException {
        this.file = file;
        this.converter = converter;
        this.debug = debug;
        raf = new RandomAccessFile(file, "rwd");
        try {
            if (raf.length() < HEADER_LENGTH) {
                // A file shorter than the header counts as new, and any bytes it had are
                // overwritten.
                raf.setLength(HEADER_LENGTH);
                writeHeader(0, HEADER_LENGTH);
            } else {
                raf.seek(0);
                count = raf.readInt();
                first = raf.readInt();
                // An empty queue must have first at the end of the file: after a final remove,
                // count is 0, first is 8 and length is 8, which passes the check.
                if (count < 0 || first < HEADER_LENGTH || first > raf.length() || (count == 0) != (first == raf.length())) {
                    throw new IOException("broken queue file : " + file + " count=" + count + " first=" + first);
                }
            }
        } catch (IOException e) {
            // The file is closed before rethrowing, so a failed constructor does not leave it
            // open.
            raf.close();
            throw e;
        }
    }

    public File getQueueFile() {
        return file;
    }

    public synchronized int getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * Applies to the next add; entries already stored stay until then.
     */
    public synchronized void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public synchronized int getFileSize() {
        try {
            // The cast is safe in practice because adds keep the file under an int-sized
            // maxFileSize.
            return (int) raf.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized int size() {
        return count;
    }

    public synchronized void add(T object) throws Nelo2Exception {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            converter.toStream(object, bos);
            byte[] data = bos.toByteArray();
            // The 4 extra bytes hold the length prefix.
            int needed = 4 + data.length;
            // With the default limit, the largest data is 1,048,564 bytes: 8 + 4 + 1,048,564 =
            // 1,048,576, which is not above the limit.
            if (HEADER_LENGTH + needed > maxFileSize) {
                throw new Nelo2Exception("entry of " + needed + " bytes is larger than max file size " + maxFileSize);
            }
            int end = (int) raf.length();
            // Only live bytes count here, not the dead space before first. With limit 100, first
            // 40, end 90 and needed 30, the live size is 8 + 50 + 30 = 88, so nothing is dropped.
            while (count > 0 && HEADER_LENGTH + (end - first) + needed > maxFileSize) {
                LogUtil.printDebugLog(debug, "[NELO2]", "[Nelo2Tape] max file size reached, drop oldest entry");
                // Skips the oldest entry, its 4-byte prefix plus its length; readLength checks the
                // length first.
                first += 4 + readLength(first);
                count--;
            }
            // In the example, end + needed is 120, which is over 100, so compact moves the 50 live
            // bytes to offset 8 and the entry is appended at 58. An empty queue also compacts,
            // which shrinks the file back to the header.
            if (end + needed > maxFileSize || count == 0) {
                end = compact(end);
            }
            raf.seek(end);
            raf.writeInt(data.length);
            raf.write(data);
            // The header is written only after the data, with the count raised by one.
            writeHeader(count + 1, first);
        } catch (IOException e) {
            throw new Nelo2Exception("[Nelo2Tape] add failed : " + e.getMessage());
        }
    }

    /**
     * Returns the oldest entry without removing it, or null when the queue is empty. An entry the
     * converter cannot read throws and stays in place.
     */
    public synchronized T peek() throws Nelo2Exception {
        if (count == 0) {
            return null;
        }
        try {
            // readLength leaves the file pointer just after the prefix, so readFully reads exactly
            // the entry's bytes.
            byte[] data = new byte[readLength(first)];
            raf.readFully(data);
            return converter.from(data);
        } catch (IOException e) {
            throw new Nelo2Exception("[Nelo2Tape] peek failed : " + e.getMessage());
        }
    }

    /**
     * Removes the oldest entry; does nothing when the queue is empty.
     */
    public synchronized void remove() throws Nelo2Exception {
        if (count == 0) {
            return;
        }
        try {
            // readLength checks the entry's bounds before the entry is dropped.
            int next = first + 4 + readLength(first);
            if (count == 1) {
                // Removing the last entry truncates the file to the header, so an empty queue
                // takes 8 bytes and passes the constructor's check.
                raf.setLength(HEADER_LENGTH);
                next = HEADER_LENGTH;
            }
            writeHeader(count - 1, next);
        } catch (IOException e) {
            throw new Nelo2Exception("[Nelo2Tape] remove failed : " + e.getMessage());
        }
    }

    private int readLength(int offset) throws IOException {
        raf.seek(offset);
        int length = raf.readInt();
        // A negative length, or one reaching past the end of the file, throws IOException, which
        // callers turn into Nelo2Exception.
        if (length < 0 || offset + 4 + length > raf.length()) {
            throw new IOException("broken entry at " + offset);
        }
        return length;
    }

    /**
     * Moves the live entries to the front of the file and returns the new end.
     */
    private int compact(int end) throws IOException {
        // end - first is the size of the live region; with count 0 nothing is copied and the file
        // is just cut back to the header.
        byte[] live = new byte[count == 0 ? 0 : end - first];
        raf.seek(first);
        // The whole live region is read into memory first, so writing it to the lower offset is
        // safe even where source and target overlap.
        raf.readFully(live);
        raf.seek(HEADER_LENGTH);
        raf.write(live);
        // The header is updated before the file is shortened, so the stored first never points
        // past the end.
        writeHeader(count, HEADER_LENGTH);
        raf.setLength(HEADER_LENGTH + live.length);
        return HEADER_LENGTH + live.length;
    }

    private void writeHeader(int count, int first) throws IOException {
        raf.seek(0);
        raf.writeInt(count);
        raf.writeInt(first);
        // Keeps the fields in step with what was just written to the file.
        this.count = count;
        this.first = first;
    }

    @Override
    public synchronized String toString() {
        // getFileSize is also synchronized, which works here because the tape's monitor can be
        // re-entered by the same thread.
        return "Nelo2Tape{file=" + file + ", count=" + count + ", first=" + first + ", fileSize=" + getFileSize()
                + ", maxFileSize=" + maxFileSize + '}';
    }
}
