/*
 * Keeps NeloEvents in a file-backed Nelo2Tape queue so logs can be held on the device instead of
 * only in memory. The constructor builds a per-instance file name and opens the tape, using Java
 * serialization to turn each event into bytes and back. saveNeloEventToDevice writes an event to
 * the tape and also drains events of the same instance out of the shared in-memory LogQueue into
 * it. checkExistingLogAsync moves stored events back into that LogQueue on a background task,
 * getSavedLogs hands them to the caller and clearLog discards them, each removing what it reads.
 * Every public method except toString does nothing or returns a fallback when the tape could not
 * be opened.
 */
package com.navercorp.nelo2.android;

import android.os.AsyncTask;

import com.navercorp.nelo2.android.exception.Nelo2Exception;
import com.navercorp.nelo2.android.tape.Nelo2Tape;
import com.navercorp.nelo2.android.util.LogUtil;
import com.navercorp.nelo2.android.util.Nelo2Security;
import com.navercorp.nelo2.android.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileHandler {

    /**
     * Null when the instance was not initialised or the tape could not be opened; each method that
     * touches its contents checks for null first.
     */
    private Nelo2Tape<NeloEvent> neloFileQueue = null;
    private final boolean debug;

    public FileHandler(String instanceName, boolean debug) {
        this.debug = debug;
        String newFileName = null;
        try {
            // Without an initialised instance there is no project name or files directory to build
            // a path from, so the handler is left without a tape.
            if (!NeloLog.isInit(instanceName)) {
                return;
            }

            StringBuilder fileName = new StringBuilder(instanceName);
            fileName.append("_");
            // Example: instance "main" with no project name gives "main_nelo2", which is hashed
            // with md5, so the raw names do not appear in the file name.
            fileName.append(StringUtils.defaultIsNull(NeloLog.getProjectName(instanceName), "nelo2"));
            String encrypedFileName = Nelo2Security.md5(fileName.toString());
            newFileName = NeloLog.getFilesDir(instanceName) + File.separator + encrypedFileName + ".1_0.nelolog";

            File outputFile = new File(newFileName);
            neloFileQueue = new Nelo2Tape<NeloEvent>(outputFile, new Nelo2Tape.Converter<NeloEvent>() {

                @Override
                public NeloEvent from(byte[] bytes) throws IOException {

                    // A failure inside readObject yields null, and getSavedLogs and the background
                    // task remove such an entry without returning it.
                    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    NeloEvent res = null;
                    try {
                        res = (NeloEvent) ois.readObject();
                    } catch (Exception e) {
                        // unreadable entry is returned as null
                    }
                    return res;
                }

                @Override
                public void toStream(NeloEvent object, ByteArrayOutputStream bos) throws IOException {

                    // A new ObjectOutputStream per event writes its own stream header, so each
                    // stored entry can be read back on its own by from.
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    try {
                        oos.writeObject(object);
                    } catch (Exception e) {
                        // serialization errors are ignored
                    }
                }
            }, debug);

            LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] queue Header : " + neloFileQueue.getQueueFile());

        } catch (Exception e) {
            // Without a tape the handler falls back to its null behaviour, and the file at the
            // computed path is deleted so a later FileHandler creates it anew.
            neloFileQueue = null;

            try {
                if (newFileName != null) {
                    File errorOutputFile = new File(newFileName);
                    if (errorOutputFile.exists()) {
                        if (errorOutputFile.delete()) {
                            LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] delete file success");
                        } else {
                            LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] delete file failed");
                        }
                    }
                }
            } catch (Exception de) {
                // failure to delete the broken file is ignored
            }
        }
    }

    public int getMaxFileSize() {
        if (neloFileQueue != null) {
            return neloFileQueue.getMaxFileSize();
        }
        // A missing tape gives -1 here but 0 from getFileSize.
        return -1;
    }

    public int getFileSize() {
        if (neloFileQueue != null) {
            return neloFileQueue.getFileSize();
        }
        return 0;
    }

    public void setMaxFileSize(int size) {
        if (neloFileQueue != null) {
            LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] setMaxFileSize : " + size);
            neloFileQueue.setMaxFileSize(size);
        } else {
            // With no tape the size is only logged, not stored anywhere.
            LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] neloFileQueue is null, Cann't set Max File Size");
        }
    }

    /**
     * Only Nelo2Exception is caught; other runtime exceptions reach the caller.
     */
    public void saveNeloEventToDevice(NeloEvent event) {
        try {

            // A missing tape also skips the drain of the in-memory queue below.
            if (neloFileQueue == null) {
                return;
            }

            if (event != null) {
                // The given event goes into the tape before the drained ones, so in the file it
                // comes ahead of older pending events of the same instance.
                neloFileQueue.add(event);
            }

            LogQueue queue = NeloLog.getLogQueue();
            LogUtil.printDebugLog(debug,"[NELO2]","[saveNeloEventToDevice] Log queue : " + queue.size());
            List<NeloEvent> temps = new ArrayList<NeloEvent>();
            // Moves every pending in-memory event for the same instance into the file. Events for
            // other instances are put back afterwards. When event is null, nothing matches and
            // every event is put back. The size check comes first because get() blocks when the
            // queue is empty, and both run under the queue's lock so the sender thread cannot take
            // the last event in between.
            synchronized (queue) {
                while (queue.size() != 0) {
                    NeloEvent messageEvent = queue.get();
                    // Matching ignores case, so events of "Main" and "main" go to the same file.
                    if (event != null && event.getInstanceName().equalsIgnoreCase(messageEvent.getInstanceName())) {
                        neloFileQueue.add(messageEvent);
                    } else {
                        temps.add(messageEvent);
                    }
                }
            }

            // Re-queuing happens after the lock is released; LogQueue.put drops its oldest entry
            // once it holds 2000, so putting events back can push others out if new ones arrive
            // meanwhile.
            for (NeloEvent e : temps) {
                queue.put(e);
            }

            LogUtil.printDebugLog(debug,"[NELO2]","[saveNeloEventToDevice] File queue : " + neloFileQueue.size() + " / FileSize : " + getFileSize() + " / MaxFileSize : "
                    + getMaxFileSize());
        } catch (Nelo2Exception e) {
            // events that cannot be stored are dropped
        }
    }

    /**
     * Returns the entry count at the time of the call, or -1 when there is no tape or it is empty;
     * the move happens later, and unreadable entries are dropped, so fewer events may actually
     * reach the LogQueue.
     */
    public int checkExistingLogAsync() {
        if (neloFileQueue == null || neloFileQueue.size() < 1) {
            return -1;
        }
        int result = neloFileQueue.size();
        new CheckExistLogAsyncTask().execute(neloFileQueue);
        return result;
    }

    public List<NeloEvent> getSavedLogs(){
        if (neloFileQueue == null || neloFileQueue.size() < 1) {
            // This empty fallback is immutable, unlike the ArrayList returned otherwise.
            return Collections.emptyList();
        }
        int queueSize = neloFileQueue.size();
        List<NeloEvent> result = new ArrayList<NeloEvent>();
        LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] checkExistingLog Queue Size : " + queueSize);

        // The loop runs once per entry counted at the start. Example: three entries with the
        // second unreadable return a list of two and leave the tape empty.
        for (int i = 0; i < queueSize; i++) {
            try {
                // If peek throws, remove is skipped for that turn, so the head entry stays and the
                // next turn tries it again; clearLog and the background task behave the same way.
                NeloEvent event = neloFileQueue.peek();
                if (event != null) {
                    result.add(event);
                    neloFileQueue.remove();
                } else {
                    neloFileQueue.remove();
                }
            } catch (Nelo2Exception e) {
                // broken entries are skipped
            }
        }
        return result;
    }

    public void clearLog() {
        if (neloFileQueue == null || neloFileQueue.size() < 1) {
            return;
        }

        int queueSize = neloFileQueue.size();
        LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] clearLog Queue Size : Before " + queueSize);

        for (int i = 0; i < queueSize; i++) {
            try {

                neloFileQueue.peek();
                neloFileQueue.remove();

            } catch (Nelo2Exception e) {
                // broken entries are skipped
            }
        }

        LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] clearLog Queue Size : After " + neloFileQueue.size());
    }

    @Override
    public String toString() {
        return "FileHandler{" + "neloFileQueue=" + neloFileQueue + '}';
    }

    /**
     * Non-static so it reads the outer debug flag; the tape comes in as the execute argument
     * rather than from the field.
     */
    public class CheckExistLogAsyncTask extends AsyncTask<Nelo2Tape<NeloEvent>, Void, Integer> {

        @Override
        protected Integer doInBackground(Nelo2Tape<NeloEvent>... params) {

            try {
                // checkExistingLogAsync passes exactly one tape.
                if (params.length != 1) {
                    return -1;
                }
                Nelo2Tape<NeloEvent> neloFileQueue = params[0];

                int queueSize = neloFileQueue.size();
                LogUtil.printDebugLog(debug,"[NELO2]","[FileHandler] checkExistingLog Queue Size : " + queueSize);

                for (int i = 0; i < queueSize; i++) {

                    NeloEvent event;
                    try {
                        event = neloFileQueue.peek();
                        if (event != null) {
                            // Each stored event goes back into the in-memory queue that
                            // saveNeloEventToDevice drains; since put evicts the oldest entry at
                            // 2000, a large file can push out pending events.
                            NeloLog.getLogQueue().put(event);
                            neloFileQueue.remove();
                        } else {
                            neloFileQueue.remove();
                        }
                    } catch (Nelo2Exception e) {
                        // broken entries are skipped
                    }
                }

                // The starting size is returned, not the number of events actually re-queued; any
                // other exception aborts the loop and gives -1.
                return queueSize;
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
