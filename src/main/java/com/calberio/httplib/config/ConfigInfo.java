/*
 * Holds the settings read from the packaged config: brand, wsUrl, install type, a dialog flag and
 * game info text. ConfigUtils.getConfigInfo fills every field and writes "", 0 or false when a key
 * is absent. toString prints four of the five fields, one per line, and leaves out gameInfo.
 */
package com.calberio.httplib.config;

public class ConfigInfo {
    private String brand;
    private String wsUrl;
    private int installType;
    private boolean isInvisibleDialog;
    /**
     * Holds the JSON text of the nested gameInfo object, not a plain value.
     */
    private String gameInfo;

    /**
     * Both String fields stay null until their setters run.
     */
    public ConfigInfo() {

    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getWsUrl() {
        return wsUrl;
    }

    public void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public boolean isInvisibleDialog() {
        return isInvisibleDialog;
    }

    public void setInvisibleDialog(boolean invisibleDialog) {
        isInvisibleDialog = invisibleDialog;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(String gameInfo) {
        this.gameInfo = gameInfo;
    }



    @Override
    public String toString() {
        return "brand-->" + brand
                + "\nwsUrl-->" + wsUrl
                + "\ninstallType-->" + installType
                + "\nisInvisibleDialog-->" + isInvisibleDialog;
    }

}
