package com.welsatra.common.android.image;

public interface DirectDownloadSupportFileCacher {
    boolean checkCacheDir();

    String getCacheDir();

    /**
     * The downloader calls this right after renaming the finished file to getFilePathFromUrl(url).
     */
    void addCachedFileSet(String url);

    boolean existsAsFile(String url);

    String getFilePathFromUrl(String url);

    void remove(String url);

    /**
     * download 를 blocking 시켜서 cacher 가 어느 한가지 파일을 되고있는 상태를 만드는 메소드다. 이 메소드 수행 후
     * 반드시 addCachedFileSet 을 호출해서 lock 이 유지되는 상태를 만들지 않아야 한다.
     */
    void reserveCachedFileMap(String url);
}
