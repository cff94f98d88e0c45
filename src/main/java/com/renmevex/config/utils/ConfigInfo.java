/*
 * Holds the values that ConfigUtils.getConfigInfo reads from the packaged config. An absent key
 * gets an empty string, 0 or false there.
 */
package com.renmevex.config.utils;

/**
 * 配置文件信息实体类
 * 
 */
public class ConfigInfo {
	private String brand;
	private String wsUrl;
	private int installType;
	private boolean isInvisibleDialog;
	/**
	 * The nested "gameInfo" JSON object, stored re-serialized as a string.
	 */
	private String gameInfo;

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

	public void setInvisibleDialog(boolean isInvisibleDialog) {
		this.isInvisibleDialog = isInvisibleDialog;
	}

	public String getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	@Override
	public String toString() {
		// Lists every field except gameInfo, one per line.
		return "brand-->" + brand + "\nwsUrl-->" + wsUrl + "\ninstallType-->"
				+ installType + "\nisInvisibleDialog-->" + isInvisibleDialog;
	}

}
