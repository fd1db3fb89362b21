package com.navercorp.nelo2.android;

import com.navercorp.nelo2.android.util.LogUtil;

import java.util.LinkedList;

/** 수집할 로그를 담는다. */
class LogQueue {

    /** Log Queue의 최대 크기 */
    private static int MAX_QUEUE_SIZE = 2000;

    /** 이벤트를 담을 큐 */
    private LinkedList<NeloEvent> queue = null;

    private boolean debug = false;

    /** 이벤트를 담을 큐를 생성한다. */
    public LogQueue() {

        queue = new LinkedList<NeloEvent>();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 로그 전송을 위해 이벤트를 Queue에 담는다. 이벤트는 시간순으로 담기며, 최대 Queue Size가 넘으면 가장 이전 이벤트부터 삭제된다.
     *
     * @param event
     *            수집할 로그 이벤트
     * @return 수집할 로그 이벤트가 존재하면 true, 없으면 false
     */
    synchronized public boolean put(NeloEvent event) {

        // When the queue holds 2000 events, the oldest one is dropped before the new one is added.
        // This check runs even when the event is null.
        int currentSize = queue.size();
        LogUtil.printDebugLog(debug,"[NELO2-LGOCAT] LogQue","[LogQueue] put : current / max > " + currentSize + " / " + LogQueue.MAX_QUEUE_SIZE);
        if (currentSize >= LogQueue.MAX_QUEUE_SIZE) {
            queue.poll();
        }

        if (event == null) {
            return false;
        }

        queue.offer(event);
        // Wakes any thread blocked in get().
        notifyAll();
        return true;
    }

    /**
     * 수집할 로그를 Queue 에서 가져온다.
     *
     * @return 수집할 로그 이벤트
     */
    synchronized public NeloEvent get() {

        // Blocks until an event arrives. An interrupt does not end the wait.
        NeloEvent event = queue.poll();
        while (event == null) {
            try {
                wait();
                event = queue.poll();
            } catch (InterruptedException e) {
                // keep waiting for an event
            }

        }

        LogUtil.printDebugLog(debug,"[NELO2-LGOCAT] LogQue","[LogQueue] get  called");
        return event;
    }

    synchronized public int size() {
        if (queue == null) {
            return -1;
        }

        return queue.size();

    }
}
