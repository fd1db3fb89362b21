/*
 * Checks storage rules of the reporter without a server. Nelo2Tape, the file-backed queue, is
 * tested through a UTF-8 text converter for order across reopening, its 8-byte empty size, its
 * size cap and its refusal of a bad header. The tests also cover LogQueue's in-memory cap, expiry
 * in ExpiredMemoryCache and the version check in Transport's constructor.
 */
package com.navercorp.nelo2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.navercorp.nelo2.android.exception.Nelo2Exception;
import com.navercorp.nelo2.android.tape.Nelo2Tape;
import com.navercorp.nelo2.android.util.ExpiredMemoryCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NeloRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stores each string as its UTF-8 bytes, so entry sizes are easy to count: "event-01" is 8
     * bytes.
     */
    private static final Nelo2Tape.Converter<String> TEXT = new Nelo2Tape.Converter<String>() {
        public String from(byte[] bytes) {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        public void toStream(String text, ByteArrayOutputStream bos) throws IOException {
            bos.write(text.getBytes(StandardCharsets.UTF_8));
        }
    };

    @Test
    public void fileQueueKeepsOrderAcrossReopeningAndShrinksWhenEmptied() throws Exception {
        File file = folder.newFile("queue.nelolog");
        Nelo2Tape<String> tape = new Nelo2Tape<String>(file, TEXT, false);
        tape.add("first");
        tape.add("second");

        // A second tape on the same file reads what the first one wrote: both entries, oldest
        // first.
        Nelo2Tape<String> reopened = new Nelo2Tape<String>(file, TEXT, false);
        assertEquals(2, reopened.size());
        assertEquals("first", reopened.peek());
        reopened.remove();
        assertEquals("second", reopened.peek());
        reopened.remove();
        assertNull(reopened.peek());
        // Once emptied, the file is back to 8 bytes, its header alone.
        assertEquals(8, reopened.getFileSize());
    }

    @Test
    public void fileQueueDropsOldestAtMaxSizeAndRefusesOversizedEntries() throws Exception {
        Nelo2Tape<String> tape = new Nelo2Tape<String>(folder.newFile("small.nelolog"), TEXT, false);
        // Each 8-byte entry takes 12 bytes in the file, so 8 + 3 * 12 = 44 bytes holds the header
        // and exactly three entries.
        tape.setMaxFileSize(8 + 3 * 12);
        for (String entry : new String[]{"event-01", "event-02", "event-03", "event-04"}) {
            tape.add(entry);
        }
        // The fourth add pushed out the oldest entry, leaving event-02 to event-04.
        assertEquals(3, tape.size());
        assertEquals("event-02", tape.peek());
        assertEquals(8 + 3 * 12, tape.getFileSize());
        try {
            // 40 NUL chars are 40 UTF-8 bytes and 44 in the file; with the 8-byte header that
            // exceeds the whole 44-byte limit even for an empty queue, and the refusal leaves the
            // three entries in place.
            tape.add(new String(new char[40]));
            fail("an entry larger than the file limit must be refused");
        } catch (Nelo2Exception expected) {
            assertEquals(3, tape.size());
        }
    }

    @Test(expected = IOException.class)
    public void brokenQueueFileIsNotOpened() throws Exception {
        File file = folder.newFile("broken.nelolog");
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // The file holds only two ints and nothing after them, values the constructor rejects, so
        // opening it must throw.
        raf.writeInt(5);
        raf.writeInt(4096);
        raf.close();
        new Nelo2Tape<String>(file, TEXT, false);
    }

    @Test
    public void memoryQueueKeepsTheNewest2000() {
        LogQueue queue = new LogQueue();
        // i runs from 0 to 2000, which makes 2001 events, one past the cap.
        for (int i = 0; i <= 2000; i++) {
            NeloEvent event = new NeloEvent();
            event.setBody("event " + i);
            queue.put(event);
        }
        assertEquals(2000, queue.size());
        // The oldest, event 0, was dropped, so get returns the new head, event 1.
        assertEquals("event 1", queue.get().getBody());
    }

    @Test
    public void cachedHostExpiresAfterItsTimeToLive() throws Exception {
        // The test takes the first argument as the time to live in milliseconds: a cleanup right
        // away keeps the entry, and one 600 ms later removes it.
        ExpiredMemoryCache<String, String> cache = new ExpiredMemoryCache<String, String>(500L, 0L);
        cache.put("host", "device-host");
        cache.cleanup();
        assertEquals("device-host", cache.get("host"));
        Thread.sleep(600);
        cache.cleanup();
        assertNull(cache.get("host"));
    }

    @Test
    public void versionMustBeAlphanumericWithDots() throws Exception {
        // A plain dotted version is accepted, so the failures below come from the version alone.
        new Transport(RuntimeEnvironment.getApplication(), "project", "14.2.21", "127.0.0.1", new ThriftFactory(), "user", "", "-", false);
        // An empty version, one starting with a dot and one carrying a hyphen are each refused
        // with Nelo2Exception.
        for (String version : new String[]{"", ".1", "14.2.21-BETA"}) {
            try {
                new Transport(RuntimeEnvironment.getApplication(), "project", version, "127.0.0.1", new ThriftFactory(), "user", "", "-", false);
                fail("version accepted: " + version);
            } catch (Nelo2Exception expected) {
                // refused
            }
        }
    }
}
