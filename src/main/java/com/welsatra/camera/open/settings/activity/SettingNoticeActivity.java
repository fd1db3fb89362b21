package com.welsatra.camera.open.settings.activity;

import com.welsatra.common.android.notice.board.NoticeBoardActivity;

/**
 * The notice board as the settings' "news" screen: the notice library opens it for a board or a
 * document.
 */
public class SettingNoticeActivity extends NoticeBoardActivity {
}
