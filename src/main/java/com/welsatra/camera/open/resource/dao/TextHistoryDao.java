/*
 * Declares the text history store: list entries, optionally filtered by font type and section id;
 * add an entry; delete by section or delete everything.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.TextHistory;

import java.util.List;

public interface TextHistoryDao {
    List<TextHistory> getList(FontType fontType, String sectionId);

    List<TextHistory> getList();

    String addAndDeleteIfMaxExceeded(TextHistory textHistory);

    void delete(String sectionId);

    void delete();
}
