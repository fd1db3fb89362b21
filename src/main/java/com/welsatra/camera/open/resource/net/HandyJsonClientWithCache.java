/*
 * Loads JSON from a URL and passes the data, or the failure, to listener callbacks.
 */
package com.welsatra.camera.open.resource.net;

public interface HandyJsonClientWithCache {

  interface OnLoadJsonListener {
    void onReadyToParse(JsonWithEtag data) throws Exception; 
    void onException(Exception e);
  }
  
  public void load(String url, OnLoadJsonListener listener);
}
