/*
 * Asks the server to reset this device's stamp and frame promotion events, and clears the local
 * promotion table. reset calls stamp() and then frame(). Each builds an init URL from the API
 * host, its own path and the device SNO, sends it through a new client, and then deletes the
 * promotionDao rows whatever status the response has.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;

import jp.naver.android.common.http.HandyHttpClientImpl;

import org.apache.http.HttpResponse;

public class StampPromotionResetApi {
    private String TAG = "Promotion";

    private final String STAMP = "/stamp/event/init/";
    private final String FRAME = "/frame/event/init/";


    public StampPromotionResetApi() {

    }

    /**
     * With SNO abc this yields the API host followed by /stamp/event/init/abc; getUrl2 builds the
     * same form with /frame/event/init/.
     */
    private String getUrl(String sno) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerTypeHelper.getApiServer());
        sb.append(STAMP);
        sb.append(sno);
        return sb.toString();
    }

    private String getUrl2(String sno) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerTypeHelper.getApiServer());
        sb.append(FRAME);
        sb.append(sno);
        return sb.toString();
    }

    /**
     * If stamp() throws, frame() is never reached, so the frame reset and its local delete do not
     * happen.
     */
    public void reset() {
        stamp();
        frame();
    }

    private void stamp() {
        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
        String url = getUrl(SNOHelper.getSNO());
        String urlMessage = "url: " + url;
        HttpResponse response = httpClient.getHttpResponse(url);
        String resultMessage = "result: " + String.valueOf(response.getStatusLine());
        DBContainer.instance().promotionDao.delete();
    }

    private void frame() {
        HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
        String url = getUrl2(SNOHelper.getSNO());
        String urlMessage = "url: " + url;
        HttpResponse response = httpClient.getHttpResponse(url);
        String resultMessage = "result: " + String.valueOf(response.getStatusLine());
        DBContainer.instance().promotionDao.delete();
    }
}
