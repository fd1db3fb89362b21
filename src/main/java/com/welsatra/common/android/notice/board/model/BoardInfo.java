/*
 * Mutable per-board settings record whose public fields are read directly, for example by the list
 * request builder for page size and body inclusion.
 */
package com.welsatra.common.android.notice.board.model;

public class BoardInfo {

    public String category;
    public long listSize;
    public boolean includeBody;
    public int newMarkTerm;
    public boolean pcView;

    public String headerTitle; // 타이틀(게시판 이름)에 해당하는 텍스트
    public int headerResId; // 헤더의 이미지

    /**
     * Defaults are an empty category and title, 20 items per page, no bodies, newMarkTerm 3,
     * pcView off and header resource 0.
     */
    public BoardInfo() {
        this.category = "";
        this.listSize = 20L;
        this.includeBody = false;
        this.newMarkTerm = 3;
        this.pcView = false;

        this.headerTitle = "";
        this.headerResId = 0;

    }

    /**
     * Applies all defaults first, then overrides only the category.
     */
    public BoardInfo(String category) {
        this();
        this.category = category;
    }

    @Override
    public String toString() {
        return "BoardInfo [category=" + category + ", listSize=" + listSize
                + ", includeBody=" + includeBody + ", newMarkTerm="
                + newMarkTerm + ", pcView=" + pcView + ", headerTitle="
                + headerTitle + ", headerResId=" + headerResId + "]";
    }

}
