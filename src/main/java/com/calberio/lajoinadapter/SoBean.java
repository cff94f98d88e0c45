/*
 * Plain data holder that describes one native library: its name, version name, download URL and
 * two storage paths, the download path and the local path. Each field has a getter and a setter,
 * with no validation or defaults, so any field may be null until it is set.
 */
package com.calberio.lajoinadapter;

public class SoBean {
	private String soName;
	private String soVersionName;
	private String soDownloadPath;
	//so库下载地址
	private String soURL;
	//sdk存放so的路径
	private String soLocalPath;
	public String getSoDownloadPath() {
		return soDownloadPath;
	}
	public void setSoDownloadPath(String soDownloadPath) {
		this.soDownloadPath = soDownloadPath;
	}
	
	public String getSoName() {
		return soName;
	}
	public void setSoName(String soName) {
		this.soName = soName;
	}
	
	public String getSoURL() {
		return soURL;
	}
	public void setSoURL(String soURL) {
		this.soURL = soURL;
	}
	public String getSoVersionName() {
		return soVersionName;
	}
	public void setSoVersionName(String soVersionName) {
		this.soVersionName = soVersionName;
	}
	public String getSoLocalPath() {
		return soLocalPath;
	}
	public void setSoLocalPath(String soLocalPath) {
		this.soLocalPath = soLocalPath;
	}
	
	
}
