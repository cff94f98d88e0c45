/*
 * Plain data holder describing one APK: its name, version name, download URL, local download path,
 * package name, content text and an update flag. Nothing here checks or links the fields, and each
 * setter stores its value as given. toString joins five fields with semicolons and leaves out the
 * download path and the update flag.
 */
package com.calberio.lajoinadapter;

public class ApkBean {
    private String apkName;
    private String apkVersionName;
    private String apkURL;
    private String apkDownloadPath;
    private String apkPackage;
    private String apkContent;

    /**
     * Stays false until setApkUpdate is called.
     */
    private boolean apkUpdate;

    public boolean isApkUpdate() {
        return apkUpdate;
    }

    public void setApkUpdate(boolean apkUpdate) {
        this.apkUpdate = apkUpdate;
    }

    public String getApkDownloadPath() {
        return apkDownloadPath;
    }

    public void setApkDownloadPath(String apkDownloadPath) {
        this.apkDownloadPath = apkDownloadPath;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkPackage() {
        return apkPackage;
    }

    public void setApkPackage(String apkPackage) {
        this.apkPackage = apkPackage;
    }

    public String getApkURL() {
        return apkURL;
    }

    public void setApkURL(String apkURL) {
        this.apkURL = apkURL;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }

    public String getApkContent() {
        return apkContent;
    }

    public void setApkContent(String apkContent) {
        this.apkContent = apkContent;
    }

    @Override
    public String toString() {
        // Unset fields print as the text null, for example "apkName=null;apkPackage=null;...".
        return "apkName=" + apkName
                + ";apkPackage=" + apkPackage
                + ";apkURL=" + apkURL
                + ";apkVersionName=" + apkVersionName
                + ";apkContent=" + apkContent;
    }
}
