package com.welsatra.camera.open.resource.net;

public interface HandyJsonClientWithEtag {
    /**
     * Json을 가져온다.
     * @param url
     * @param etag
     * @return 만일 etag가 null이 아니고 원격 server의 etag값과 동일한 경우 null이 리턴된다.
     */
	JsonWithEtag getJsonWithEtag(String url, String etag);
}
