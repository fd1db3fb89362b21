/*
 * Holds process-wide configuration as a singleton enum. init stores the context, then build turns
 * the debug flags off and points the LINECAMERA server at the API host from ServerTypeHelper. The
 * CDN host is filled in later, once SuffixedUrlBuilder.inited emits true, so until then cdnServer
 * keeps its built-in default.
 */
package com.elbenix.kale.android.config;

import android.content.Context;

import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public enum KaleConfig {
    INSTANCE;

    public Context context;
    private boolean logging = true;
    public boolean debugDetector = false;
    public boolean useDebugSticker = true;
    /**
     * Starts as true for subscribers; build pushes a new value once init runs.
     */
    public BehaviorSubject<Boolean> showDebug = BehaviorSubject.create(true);
    public Server server = Server.LINECAMERA;

    public void init(Context context) {
        this.context = context;
        build();
    }

    private void build() {

        logging();

        logging = false;
        useDebugSticker = false;
        debugDetector = false;
        // The conjunction with false makes this always emit false, whatever the previous value
        // was.
        showDebug.onNext(showDebug.getValue()&&false); // 디버그 표시 전담
        // This local shadows the server field. The host updates land on the shared LINECAMERA
        // constant, which the field also points to unless it is reassigned.
        final Server server = Server.LINECAMERA;

        server.apiServer = ServerTypeHelper.getApiServer();
        SuffixedUrlBuilder.inited
            .filter(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean inited) {
                    return inited;
                }
            })
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean inited) {
                    server.cdnServer = ServerTypeHelper.getCDNServer();
                }
            });
    }

    public static boolean logging() {
        return INSTANCE.logging;
    }

    /**
     * Enum constants with mutable host fields, so the changes made in build are seen everywhere
     * the constant is used.
     */
    public enum Server {
        LINECAMERA("http://cdn.resources.example/res2/", "http://api.service.example"),
        B612("http://proxy.upload.example/upload-resource-proxy/", "http://api.upload.example/v1");

        public String cdnServer;
        public String apiServer;

        Server(String cdnServer, String apiServer) {
            this.cdnServer = cdnServer;
            this.apiServer = apiServer;
        }

        public boolean isLC() {
            return this == Server.LINECAMERA;
        }
    }
}
