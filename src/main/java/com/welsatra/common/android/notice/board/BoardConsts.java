/*
 * Holds board defaults (page size 20, body excluded, new-document term 3) and the query parameter
 * names used when requesting document lists and contents.
 */
package com.welsatra.common.android.notice.board;

public class BoardConsts {
    public static final long DEFAULT_LIST_SIZE = 20;
    public static final boolean DEFAULT_INCLUDE_BODY = false;
    public static final int DEFAULT_NEW_TERM = 3;

    public static final String PARAM_SIZE = "size";
    public static final String PARAM_DOCUMENTID = "documentId";
    public static final String PARAM_INCLUDEBODY = "includeBody";
    public static final String PARAM_NEXTSEQ = "nextSeq";
    public static final String PARAM_CONTENTID = "contentId";
}
