package com.welsatra.common.android.notice.board;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.board.model.BoardInfo;
import com.welsatra.common.android.notice.util.NoticePreference;

import java.util.HashMap;
import java.util.Map;

/**
 * 베스트 공지사항 공지사항 기능 제공 Class
 *
 */
public class BoardManager {
    private static Map<String, BoardInfo> boardMap;

    /**
     * 카테고리 별 공지사항 정보 입력
     * @param info 카테고리와 매핑할 공지사항 정보
     */
    public static void setBoardInfo(BoardInfo info) {
        if(info == null) {
            return;
        }

        // Keyed by info.category, so a later info for the same category replaces the earlier one.
        getBoardMap().put(info.category, info);
    }

    /**
     * 카테고리 별 공지사항 정보 반환
     * @param category 카테고리
     * @return 카테고리 별 공지사항 정보 반환
     */
    public static BoardInfo getBoardInfo(String category) {
        BoardInfo boardInfo = getBoardMap().get(category);
        // An unknown category gets a fresh BoardInfo on each call; it is not stored in the map.
        return (boardInfo == null) ? new BoardInfo(category) : boardInfo;
    }

    /**
     * 공지사항 열기
     * @param category 카테고리
     */
    public static void showBoard(String category) {
        // Read before updatePrefData overwrites it, so the activity gets the previous visit time,
        // or 0 if there was none.
        long timestamp = NoticePreference.loadLong("board_request_timestamp_" + category, 0);
        NoticeBoardActivityImpl.startActivityWithBoard(LineNoticeConfig.getContext(), category, timestamp);
        updatePrefData(category);
    }

    /**
     * 공지사항 게시물 상세보기
     * @param category 카테고리
     * @param contentId 게시물 아이디
     */
    public static void showBoardContent(String category, String contentId) {
        NoticeBoardActivityImpl.startActivityWithContent(LineNoticeConfig.getContext(), category, contentId);
        updatePrefData(category);
    }

    private static void updatePrefData(String category) {
        NoticePreference.saveLong("board_request_timestamp_" + category, System.currentTimeMillis());
        NoticePreference.saveInt("new_document_count_" + category, 0);
    }

    private static Map<String, BoardInfo> getBoardMap() {
        // Created lazily on first use.
        if(boardMap == null) {
            boardMap = new HashMap<>();
        }

        return boardMap;
    }
}
