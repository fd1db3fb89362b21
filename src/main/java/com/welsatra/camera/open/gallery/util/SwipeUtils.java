/*
 * Tracks swipe timestamps in one static list: record appends the current time, getState judges
 * from the newest entries whether swiping is fast, and clear starts over.
 */
package com.welsatra.camera.open.gallery.util;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 早いスワイプの検出クラス.
 * 
 * 直近の一定区間でスライドの平均値の時間を計算して、
 * 早いかどうかの状態を提供します。
 * 
 */
public class SwipeUtils {

    public static final int NORMAL = 0;

    public static final int FAST = 1;
    
    private static List<Long> listSwipeTime = new LinkedList<Long>();

    /**
     * スワイプ状態(正常/速いスワイプ)を取得する.
     */
    public static int getState() {
        // Needs at least three records. Example: records at 0, 500 and 1000 ms; at 1100 the last
        // gap is 100, so FAST; at 1300 the gap is 300 but (1300 - 0) / 3 is 433, still FAST; at
        // 2000 both checks fail, so NORMAL.
        if (listSwipeTime.size() > 2) {
            int intervalOf2 = getAverageInterval(listSwipeTime.get(listSwipeTime.size() - 1), 1);
            if (intervalOf2 <= 200) {
                return FAST;
            }
            int intervalOf4 = getAverageInterval(listSwipeTime.get(listSwipeTime.size() - 3), 3);
            if (intervalOf4 <= 600) {
                return FAST;
            }
            return NORMAL;
        } else {
            return NORMAL;
        }
    }
    
    public static void clear() {
        listSwipeTime.clear();
    }
    
    /**
     * スライド時間の記録.
     */
    public static void record() {
        listSwipeTime.add(Calendar.getInstance().getTime().getTime());
        // When the list reaches 20 entries the 10 oldest are dropped, so it never holds more than
        // 19.
        if (listSwipeTime.size() >= 20) {
            for (int i = 0; i < 10; i++) {
                listSwipeTime.remove(0);
            }
        }
    }

    private static int getAverageInterval(long timeLimit, int count) {
        long now = Calendar.getInstance().getTime().getTime();
        return (int) (now - timeLimit) / count;
    }
}
