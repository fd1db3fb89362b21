package com.welsatra.camera.open.resource.helper;

import com.welsatra.common.android.notice.model.LineNoticePhase;

/**
 * The server sets the app talks to: API, CDN, log, shop and web servers of one phase. LOCAL is
 * this machine: every server is the content server on 127.0.0.1, at the port that the system
 * property {@link #LOCAL_PORT_PROPERTY} names (default {@link #DEFAULT_LOCAL_PORT}).
 */
public enum ServerType {
    ALPHA("https://alpha-", LineNoticePhase.ALPHA, true),
    BETA("https://beta-", LineNoticePhase.BETA, true),
    RELEASE("https://", LineNoticePhase.REAL, false),
    LOCAL(null, LineNoticePhase.BETA, true);

    public static final String LOCAL_PORT_PROPERTY = "camera.server.port";
    public static final int DEFAULT_LOCAL_PORT = 8765;

    public final String apiServer;
    public final String cdnServer;
    public final String logServer;
    public final String secureLogServer;
    public final String shopServer;
    public final String webServer;
    public final LineNoticePhase lanPhase;
    private final boolean staged;

    ServerType(String prefix, LineNoticePhase lanPhase, boolean staged) {
        if (prefix == null) {
            String base = "http://127.0.0.1:" + Integer.getInteger(LOCAL_PORT_PROPERTY, DEFAULT_LOCAL_PORT);
            apiServer = base + "/api/";
            cdnServer = base + "/cdn/";
            logServer = base + "/log";
            secureLogServer = base + "/log";
            shopServer = base + "/shop/";
            webServer = base + "/web";
        } else {
            apiServer = prefix + "api.photo-app.example/";
            cdnServer = prefix + "cdn.photo-app.example/";
            logServer = prefix + "log.photo-app.example";
            secureLogServer = prefix + "slog.photo-app.example";
            shopServer = prefix + "shop.photo-app.example/";
            webServer = prefix + "photo-app.example";
        }
        this.lanPhase = lanPhase;
        this.staged = staged;
    }

    /** True for every server set but the released one. */
    public boolean isStaged() {
        return staged;
    }
}
