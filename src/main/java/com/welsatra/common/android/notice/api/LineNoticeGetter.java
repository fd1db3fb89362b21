/*
 * Fetches one JSON resource over HTTP GET and returns it, or an error, inside a
 * NoticeApiResultPack instead of throwing. getData checks required configuration, obtains a client
 * whose User-Agent passes ApiHelper.isValidUserAgent, and fills query parameters through
 * makeParams. It then decodes a 2xx body with the per-instance jsonHandler and any other body with
 * the shared error parser. setJsonHandler has to be called before getData; otherwise the null
 * handler fails on a 2xx response and the generic catch reports UNKNOWN_ERROR. The board timestamp
 * and new-term helpers are protected so subclasses can add those parameters from their own
 * parameter methods.
 */
package com.welsatra.common.android.notice.api;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.board.BoardManager;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.NameValuePairList;
import com.welsatra.common.android.notice.commons.SimpleHttpClient;
import com.welsatra.common.android.notice.commons.StringUtils;
import com.welsatra.common.android.notice.handler.ErrorJsonParser;
import com.welsatra.common.android.notice.handler.NoticeJsonHandler;
import com.welsatra.common.android.notice.log.LoggingAsynTask;
import com.welsatra.common.android.notice.model.NoticeApiResultPack;
import com.welsatra.common.android.notice.model.NoticeErrorDto;
import com.welsatra.common.android.notice.model.NoticeException;
import com.welsatra.common.android.notice.util.DeviceUtil;
import com.welsatra.common.android.notice.util.NoticePreference;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class LineNoticeGetter<T> {

    protected final LogObject log = new LogObject("LAN-LineNoticeGetter");
    private NoticeJsonHandler<T> jsonHandler;
    /**
     * Static, so one error parser serves every instance whatever T is.
     */
    private static NoticeJsonHandler<NoticeErrorDto> errorJsonHandler =
            new NoticeJsonHandler<NoticeErrorDto>(new ErrorJsonParser());

    /**
     * Get data
     * 
     * @param url
     * @return NoticeApiResultPack
     */
    public NoticeApiResultPack<T> getData(String url) {
        log.debug("getData url : " + url);

        // Filled by exactly one branch below; a validation or client failure returns a fresh pack
        // instead.
        NoticeApiResultPack<T> resultPack = new NoticeApiResultPack<T>();
        // Missing language, country, versions, device or market code fail with ILLEGAL_PARAMETER
        // before any network work.
        if (!isValidParams()) {
            return new NoticeApiResultPack<T>(new NoticeException(NoticeException.Type.ILLEGAL_PARAMETER));
        }

        SimpleHttpClient httpClient = getSimpleHttpClient();
        if (httpClient == null) {
            return new NoticeApiResultPack<T>(new NoticeException(NoticeException.Type.UNKNOWN_ERROR, "httpClient create error"));
        }

        NameValuePairList requestParams = new NameValuePairList(10);
        makeParams(requestParams);

        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        try {
            httpResponse = httpClient.get(url, requestParams);
            inputStream = httpResponse.getEntity().getContent();
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            
            // Any status from 200 to 299 counts as success; a 2xx body that parses to null is
            // still reported as SERVER_ERROR.
            if (HttpStatus.SC_OK <= statusCode && statusCode < 300) {
                T responseData = jsonHandler.fromJson(inputStream);
                if (responseData != null) {
                    resultPack.setData(responseData);
                } else {
                    resultPack.setError(new NoticeException(NoticeException.Type.SERVER_ERROR, "api responseData null"));
                }
            }
            else {
                // Non-2xx bodies are parsed as error JSON and only the message is kept. If that
                // parse yields null, getErrorMessage throws and the generic catch records
                // UNKNOWN_ERROR.
                NoticeErrorDto errResonsePack = errorJsonHandler.fromJson(inputStream);
                resultPack.setError(new NoticeException(NoticeException.Type.SERVER_ERROR, errResonsePack.getErrorMessage()));
            }
        } catch (IOException e) {
            // IOException maps to NETWORK_ERROR, JSONException to SERVER_ERROR and anything else
            // to UNKNOWN_ERROR, so no exception escapes the method.
            log.error("IOException", e);
            resultPack.setError(new NoticeException(NoticeException.Type.NETWORK_ERROR, e));
        } catch (JSONException e) {
            log.error("JSONException", e);
            resultPack.setError(new NoticeException(NoticeException.Type.SERVER_ERROR, e));
        } catch (Exception e) {
            log.error("Exception", e);
            resultPack.setError(new NoticeException(NoticeException.Type.UNKNOWN_ERROR, e));
        } finally {
            // Hands the response to consumeContent on every path, even when get threw and
            // httpResponse is still null.
            SimpleHttpClient.consumeContent(httpResponse);
        }

        return resultPack;
    }

    /**
     * Get SimpleHttpClient with user-agent.
     * 
     * @return SimpleHttpClient
     */
    protected SimpleHttpClient getSimpleHttpClient() {
        SimpleHttpClient httpClient = null;
        String userAgent = "";

        // Up to three attempts. Each builds a fresh User-Agent and client and keeps the first that
        // passes validation. A failed attempt drops the client and waits 200 ms, so three failures
        // cost about 600 ms.
        for (int i = 0; i < 3; i++) {
            userAgent = ApiHelper.getUserAgent();
            httpClient = new SimpleHttpClient(userAgent);

            if (ApiHelper.isValidUserAgent(httpClient)) {
                break;
            }

            httpClient = null;
            try {
                // An interrupt is swallowed and the loop continues, which also clears the thread's
                // interrupted status.
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
        }
        log.debug("user-agent : " + userAgent);

        // After three failures the last User-Agent is reported through LoggingAsynTask and null is
        // returned, which getData turns into UNKNOWN_ERROR.
        if (httpClient == null) {
            new LoggingAsynTask("invalid userAgent : " + userAgent).execute();
            log.error("invalid userAgent");

            return null;
        }
        
        return httpClient;
    }

    /**
     * Verify common parameters
     * 
     * @return true if all parameters are valid
     */
    protected boolean isValidParams() {
        // Checks stop at the first empty value and log its name; app id and user id are not
        // checked here.
        if (StringUtils.isEmpty(LineNoticeConfig.getLanguage())) {
            log.debug("isValidParams language");

            return false;
        }

        if (StringUtils.isEmpty(LineNoticeConfig.getCountry())) {
            log.debug("isValidParams country");

            return false;
        }

        if (StringUtils.isEmpty(DeviceUtil.getAppVer())) {
            log.debug("isValidParams appVer");

            return false;
        }

        if (StringUtils.isEmpty(DeviceUtil.getPlatformVer())) {
            log.debug("isValidParams platformVer");

            return false;
        }

        if (StringUtils.isEmpty(DeviceUtil.getDevice())) {
            log.debug("isValidParams device");

            return false;
        }

        if (StringUtils.isEmpty(LineNoticeConfig.getMarketCode())) {
            log.debug("isValidParams marketCode");

            return false;
        }

        return true;
    }

    /**
     * Create parameters
     * 
     * @param nameValuePairList
     */
    protected void makeParams(NameValuePairList nameValuePairList) {
        // Common parameters are added before extras; subclasses can override either step.
        setCommonParams(nameValuePairList);
        setExtrasParams(nameValuePairList);
    }

    /**
     * Set common parameters
     * 
     * @param nameValuePairList
     */
    protected void setCommonParams(NameValuePairList nameValuePairList) {
        // isNewly is sent only when true, as the text true; otherwise the parameter is left out
        // rather than sent as false.
        if (LineNoticeConfig.isNewly()) {
            nameValuePairList.add(ApiHelper.PARAM_ISNEWLY, "true");
        }
    }

    /**
     * Set applications specific parameters
     * 
     * @param nameValuePairList
     */
    protected void setExtrasParams(NameValuePairList nameValuePairList) {
        Map<String, String> extrasParams = LineNoticeConfig.getExtras();
        // A null extras map adds nothing; otherwise each entry is added under its own key with its
        // value as given.
        if (extrasParams != null) {
            for (String key : extrasParams.keySet()) {
                nameValuePairList.add(key, extrasParams.get(key));
            }
        }
    }

    /**
     * Set timestamp of each board
     * 
     * @param nameValuePairList
     * @param boardId
     */
    protected void setBoardTimeStampParam(NameValuePairList nameValuePairList, String boardId) {
        setBoardTimeStampParam(nameValuePairList, boardId, null);
    }
    
    /**
     * Set timestamp of each board
     * 
     * @param nameValuePairList
     * @param boardId
     * @param parameterName Parameter name of timestamp
     */
    protected void setBoardTimeStampParam(NameValuePairList nameValuePairList, String boardId, String parameterName) {
        // Reads the value stored under board_request_timestamp_ plus the board id; 0 means none
        // stored and the parameter is omitted. Example: board faq with stored value 1500 and a
        // null name adds timestamp=1500.
        final long timestamp = NoticePreference.loadLong("board_request_timestamp_" + boardId, 0);
        if (timestamp != 0) {
            nameValuePairList.add(parameterName == null ? ApiHelper.PARAM_TIMESTAMP : parameterName, "" + timestamp);
        }
    }

    /**
     * Set new-mark term of each board
     * 
     * @param nameValuePairList
     * @param boardId
     */
    protected void setBoardNewTermParam(NameValuePairList nameValuePairList, String boardId) {
        setBoardNewTermParam(nameValuePairList, boardId, null);
    }
    
    /**
     * Set new-mark term of each board
     * 
     * @param nameValuePairList
     * @param boardId
     * @param parameterName Parameter name of newTerm
     */
    protected void setBoardNewTermParam(NameValuePairList nameValuePairList, String boardId, String parameterName) {
        // Only a positive newMarkTerm is sent, so a term of 7 adds newTerm=7 and 0 or below adds
        // nothing; getBoardInfo has to return non-null info for the board.
        int newTerm = BoardManager.getBoardInfo(boardId).newMarkTerm;
        if (newTerm > 0) {
            nameValuePairList.add(parameterName == null ? ApiHelper.PARAM_NEWTERM : parameterName, "" + newTerm);
        }
    }

    /**
     * Set jsonHandler
     * 
     * @param jsonHandler
     */
    public void setJsonHandler(NoticeJsonHandler<T> jsonHandler) {
        // Replaces the decoder used for 2xx bodies in later getData calls; the shared error parser
        // is unaffected.
        this.jsonHandler = jsonHandler;
    }
}
