package com.example.proxysdk;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * FTP 下载：proxyIP 为空时直连，否则经 socks5 代理
 */
public class Ftp {
	private static final String TAG = "Ftp";

	public static boolean downFile(String destIP, int destPort, String proxyIP, int proxyPort,
			String userName, String password, String ftpPath, String fileName, String savePath)
			throws Exception {
		FTPClient ftp = new FTPClient();
		// Both null and an empty string mean a direct connection.
		if (proxyIP != null && !proxyIP.equals("")) {
			ftp.setProxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxyIP, proxyPort)));
		}
		File localFile = new File(savePath, fileName);
		boolean done = false;
		try {
			ftp.connect(destIP, destPort);
			// A refused greeting reply short-circuits, so login is never tried on it.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(userName, password)) {
				Log.e(TAG, "login failed: " + ftp.getReplyString());
				return false;
			}
			ftp.changeWorkingDirectory(ftpPath);
			// Binary mode keeps the bytes unchanged. ASCII mode could rewrite line endings.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// Passive mode makes the client open the data connection, which works through the
			// socks proxy and NAT.
			ftp.enterLocalPassiveMode();
			// Truncates any existing local file of the same name.
			OutputStream out = new FileOutputStream(localFile);
			try {
				done = ftp.retrieveFile(fileName, out);
			} finally {
				out.close();
			}
			ftp.logout();
		} finally {
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
		// A failed transfer removes whatever part of the file was written.
		if (!done) {
			localFile.delete();
		}
		return done && localFile.exists();
	}
}
