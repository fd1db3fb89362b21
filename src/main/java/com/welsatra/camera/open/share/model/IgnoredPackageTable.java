/*
 * Names packages to leave out of the share app list. isIgnored compares each entry exactly and
 * case-sensitively, and returns false for a null name.
 */
package com.welsatra.camera.open.share.model;

/**
 * 共有アプリ一覧から除外するパッケージ名を記述します.<br />
 */
public enum IgnoredPackageTable {

    LINE_CAMERA("com.welsatra.camera.open"),
    LINE("jp.naver.line.android"),;

    IgnoredPackageTable(String packageName) {
        this.packageName = packageName;
    }
    public final String packageName;

    /**
     * 共有アプリとして除外させたいパッケージなら<code>true</code>を返します.<br />
     *
     * @param packageName チェックしたいパッケージ名.
     * @return 除外対象の場合は <code>true</code>.
     */
    public static boolean isIgnored(String packageName) {
        for(IgnoredPackageTable table: values()) {
            if(table.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
