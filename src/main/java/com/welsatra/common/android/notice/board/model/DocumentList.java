/*
 * Holds one page of board documents as the server returns it: the documents, their count, and the
 * sequence to ask for to get the following page. Each field is set and read back unchanged through
 * its own accessor.
 */
package com.welsatra.common.android.notice.board.model;

import java.util.List;

/**
 * One page of board documents. nextSeq is where the next page starts.
 */
public class DocumentList {

    private long nextSeq;
    private int count;
    private List<DocumentContent> documents;

    public long getNextSeq() {
        return this.nextSeq;
    }

    public void setNextSeq(final long nextSeq) {
        this.nextSeq = nextSeq;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public List<DocumentContent> getDocuments() {
        return this.documents;
    }

    public void setDocuments(final List<DocumentContent> documents) {
        this.documents = documents;
    }

    @Override
    public String toString() {
        // String concatenation prints a null list as "null", so this never throws on a half-filled
        // page.
        return "nextSeq : " + this.nextSeq + ", count : " + this.count + ", documents : " + this.documents;
    }
}
