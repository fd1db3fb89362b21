/*
 * Sends usage logs to a log server without blocking the caller. sendLog wraps the work in a
 * runnable handed to LogExecutor's executor; the runnable builds a JSON body with the log id and
 * device and user identifiers, POSTs it to a URL derived from the LogType and optional
 * ResourceType, and reads back a possibly gzip-compressed JSON reply. The reply is only written to
 * the log in debug builds and is never returned to callers.
 */
package com.welsatra.camera.open.resource.helper;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.push.OldSNOUtil;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.api.GsonHelper;
import com.welsatra.camera.open.resource.net.HttpJsonBodyPostRequestStrategy;
import com.welsatra.camera.open.resource.net.NetworkHelper;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.ExceptionSafeRunnable;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.model.DeviceInfo;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class AppServerLogHelper {
    /**
     * Shares LogExecutor's logger, so request logging and profiling land in the same log.
     */
    public static final LogObject LOG = LogExecutor.LOG;
    /**
     * Eagerly created instance returned by getInstance; the class has no instance fields.
     */
    private static AppServerLogHelper appServerLogHelper = new AppServerLogHelper();

    public enum LogType{
        SECTION_CATEGORY_VIEW("SCV"),SECTION_DOWNLOAD_VIEW("SDV"),SECTION_PACKAGE_DOWNLOAD("SPD"),CAMPAIGN_VIEW("CPV","campaign"),
        CAMPAIGN_CLICK("CPD","campaign"),LINE_PROFILE_UPLOAD("LPU","line", true),LAUNCH_BCOOKIE("LBC", "launch");

        /**
         * value is the short code that ends the URL, pathPrefix the segment after the server root,
         * and isSecure picks the secure log server; the shorter constructors default to an empty
         * prefix and false, so only LINE_PROFILE_UPLOAD uses the secure server.
         */
        final String value;
        final String pathPrefix;
        final boolean isSecure;

        private LogType(String value){
            this(value, "");
        }
        private LogType(String value, String pathPrefix){
            this(value, pathPrefix, false);
        }
        private LogType(String value, String pathPrefix, boolean isSecure){
            this.value = value;
            this.pathPrefix = pathPrefix;
            this.isSecure = isSecure;
        }
    }

    public static AppServerLogHelper getInstance(){
        return appServerLogHelper;
    }

    /**
     * The int id is sent as its decimal string, and no resource type is added to the URL.
     */
    public void sendLog(LogType type, int resourceId){
        sendLog(type, Integer.toString(resourceId), null);
    }

    public void sendLog(LogType type, String id){
        sendLog(type, id, null);
    }

    public void sendLog(final LogType type, final String logId, final ResourceType resourceType) {
        // Everything below runs on the log executor's thread, not on the thread that called
        // sendLog.
        ExceptionSafeRunnable sendLogRunanble = new ExceptionSafeRunnable(){
            @Override
            public void runThreadSafely() throws Exception {
                HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
                JsonRequestBody input = new JsonRequestBody();
                final String logUrl = buildUrl();

                // Device id, SNO, TDID, old SNO and locale are read when the runnable executes,
                // not when sendLog was called.
                input.logId = logId;
                input.deviceId = DeviceInfo.getUUID();
                input.sno = SNOHelper.getSNO();
                input.locale = SuffixedUrlBuilder.getLocale();
                input.tdid = SNOHelper.getTDID();
                input.oldSno = OldSNOUtil.getOldSNO();

                HttpJsonBodyPostRequestStrategy strategy = new HttpJsonBodyPostRequestStrategy();
                strategy.setJsonBody(new Gson().toJson(input));
                httpClient.setHttpReqeustStategy(strategy);

                HandyProfiler profiler = new HandyProfiler(AppServerLogHelper.LOG);
                InputStream is = null;
                HttpEntity httpEntity = null;
                try {
                    // The URL is built again from the same type and resource type, giving the same
                    // string as logUrl.
                    HttpResponse httpResponse = httpClient.getHttpResponse(buildUrl());
                    httpEntity = httpResponse.getEntity();
                    Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                    // The body is unzipped only when the server declares gzip content encoding;
                    // otherwise the raw stream is read as is.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        is = new GZIPInputStream(httpEntity.getContent());
                    } else {
                        is = httpEntity.getContent();
                    }
                    InputStreamReader isr = new InputStreamReader(is);
                    Gson gson = GsonHelper.buildDateParsableGson();
                    // The parsed reply is used only for the debug log line below.
                    ServerResponse response = gson.fromJson(isr, ServerResponse.class);

                    if (AppConfig.isDebug()) {
                        AppServerLogHelper.LOG.info(String.format("sendLog to (%s), result = (%s), input = (%s)", logUrl, response,  input));
                    }
                } finally {
                    if (AppConfig.isDebug()) {
                        profiler.tockWithDebug("sendLog");
                    }
                    // Runs even when the request or parsing throws, so the stream, entity and
                    // client are released on every path.
                    NetworkHelper.cleanUp(is, httpEntity, httpClient);
                }
            }

            private String buildUrl() {
                StringBuilder sb = new StringBuilder();
                // Example: CAMPAIGN_VIEW with no resource type gives logServer +
                // "/campaign/log/CPV"; a type with an empty prefix plus a resource type gives
                // server + "/" + urlPath + "/log/" + code.
                sb.append(type.isSecure ? ServerTypeHelper.getSecureLogServer() : ServerTypeHelper.getLogServer())
                        .append("/").append(type.pathPrefix)
                        .append(resourceType == null ? "" : resourceType.urlPath)
                        .append("/log/")
                        .append(type.value);

                return sb.toString();
            }
        };

        Executor executor = LogExecutor.getExecutorService();
        executor.execute(sendLogRunanble);
    }

    /**
     * Only the result field is mapped from the server reply.
     */
    static class ServerResponse extends BaseModel {
        String result;
    }

    static class JsonRequestBody extends BaseModel {
        public String logId;
        public String deviceId;
        public String sno;
        public String tdid;
        public String locale;
        public String oldSno;
    }
}
