/*
 * Holds the package name and display label of an app that content can be shared to. Equality and
 * hash code cover both fields, so two instances with the same pair count as one.
 */
package com.welsatra.camera.open.share.model;

/**
 * 共有可能なアプリケーションの情報を保持します.<br />
 */
public class AppInfo {

    public String packageName;
    public String label;

    public AppInfo(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || AppInfo.class != o.getClass()) {
            return false;
        }

        AppInfo appInfo = (AppInfo) o;

        // Null-aware comparison: two null package names count as equal, while a null on only one
        // side makes the objects unequal. The label check below follows the same rule.
        if(packageName != null ? (!packageName.equals(appInfo.packageName)) : appInfo.packageName != null) {
            return false;
        }
        if(label != null ? (!label.equals(appInfo.label)) : appInfo.label != null) {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode() {
        int result = this.packageName != null ? this.packageName.hashCode() : 0;
        result = 31 * result + (this.label != null ? this.label.hashCode() : 0);
        return result;
    }

}
