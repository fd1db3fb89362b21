/*
 * A mutable bean for one board document with no logic of its own: every field has a plain getter
 * and setter, and unset fields stay null, 0 or false. toString shows only id, revision and title,
 * e.g. "id : 7, revision : 2, title : Hello", so the body never appears in it.
 */
package com.welsatra.common.android.notice.board.model;

/**
 * One board document: its id and revision, registration and update times, and its title and
 * body.
 */
public class DocumentContent {

    private String id;
    private long revision;
    private long registered;
    /**
     * Stored separately from registered; nothing here derives one from the other, so setting one
     * does not change the other.
     */
    private String fmtRegistered;
    private long updated;
    /**
     * Changed only through setNewBadge; nothing in this class works it out from the times.
     */
    private boolean newBadge;
    private String title;
    private String body;

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public long getRevision() {
        return this.revision;
    }

    public void setRevision(final long revision) {
        this.revision = revision;
    }

    public long getRegistered() {
        return this.registered;
    }

    public void setRegistered(final long registered) {
        this.registered = registered;
    }

    public String getFmtRegistered() {
        return this.fmtRegistered;
    }

    public void setFmtRegistered(final String fmtRegistered) {
        this.fmtRegistered = fmtRegistered;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(final long updated) {
        this.updated = updated;
    }

    public boolean isNewBadge() {
        return this.newBadge;
    }

    public void setNewBadge(final boolean newBadge) {
        this.newBadge = newBadge;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "id : " + this.id + ", revision : " + this.revision + ", title : " + this.title;
    }
}
