/*
 * A mutable holder for an unread document count that stays 0 until setNewCount is called; toString
 * gives e.g. "newCount : 3".
 */
package com.welsatra.common.android.notice.board.model;

/**
 * Number of board documents the user has not read yet.
 */
public class BoardNewCount {

    private int newCount;

    public int getNewCount() {
        return this.newCount;
    }

    public void setNewCount(final int newCount) {
        this.newCount = newCount;
    }

    @Override
    public String toString() {
        return "newCount : " + this.newCount;
    }
}
