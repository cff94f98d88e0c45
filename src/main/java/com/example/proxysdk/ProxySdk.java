package com.example.proxysdk;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProxySdk {
	private String TAG = "ProxySdk";
	/**
	 * Created when the class loads, so every caller shares this one object.
	 */
	private static ProxySdk instance=new ProxySdk();

	/**
	 * 
	 * 返回sdk对象
	 */
	public static ProxySdk getInstance(){

		return instance == null? new ProxySdk() : instance;


	}

	/**
	 * 通过socks5 代理系统创建socket对象
	 * 
	 * @param destIP
	 * @param destPort
	 * @param proxyIP  		socks5 代理系统ip
	 * @param proxyPort 	socks5 代理系统端口
	 * @param connTimeout 	连接超时时间，为0时不设置超时时间
	 * @return 出错时返回 null
	 */
	public Socket getProxySocket(String destIP,int destPort, String proxyIP,int proxyPort, int connTimeout){
		Socket sock = null;
		try {
			if(proxyIP!=null && !proxyIP.equals("")){
				// 代理服务器
				SocketAddress proxyAddr = new InetSocketAddress(proxyIP, proxyPort);

				// Only sets the SOCKS route; nothing is opened until connect below.
				sock = new Socket(new Proxy(Proxy.Type.SOCKS, proxyAddr));

				// A host name given as destIP is resolved here, on this device, before the proxy
				// is used.
				SocketAddress sockaddr = new InetSocketAddress(destIP,destPort);	

				// A connTimeout of 0 waits with no limit.
				sock.connect(sockaddr,connTimeout);	

				Log.d(TAG, "getProxySocket sock = "+sock);
			}else{
				// Connects at once with no timeout, because this constructor takes none.
				sock = new Socket(destIP,destPort);
			}

		} catch (Exception e) {

			Log.e(TAG, "error = "+e);
			// Closes a socket that was created but failed to connect, so the caller gets null, not
			// a half-open socket.
			if(sock != null){
				try {
					sock.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			sock = null;
		}

		return sock;

	}

	/**
	 * 通过http 代理系统创建 HttpUrlConnection 对象。
	 * 
	 * @param url	请求的url
	 * @param proxyIP http 代理系统ip
	 * @param proxyPort http 端口
	 * @return 出错时返回 null
	 */
	public HttpURLConnection getProxyHttpUrlConnection(URL url,String proxyIP,int proxyPort){
		HttpURLConnection conn = null;
		try {
			if(proxyIP!=null && !proxyIP.equals("")){
				InetSocketAddress sockaddr = new InetSocketAddress(proxyIP,proxyPort);
				Proxy httpProxy = new Proxy(Proxy.Type.HTTP, sockaddr);

				conn = (HttpURLConnection) url.openConnection(httpProxy);
				Log.d(TAG, "conn = "+conn.toString());
			}else{
				conn = (HttpURLConnection) url.openConnection();
			}

		} catch (Exception e) {
			Log.e(TAG, "error = "+e);
			conn = null;
		}

		return conn;
	}

	/**
	 * 通过proxyIP 代理地址和proxyPort 端口创建 HttpClient 对象，且代理 http请求。
	 * 
	 * @param proxyIP 代理系统的地址
	 * @param proxyPort 代理系统端口
	 * @return 出错时返回 null
	 */
	public HttpClient getProxyHttpClient(String proxyIP,int proxyPort){
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			if(proxyIP!=null && !proxyIP.equals("")){
				HttpHost proxy = new HttpHost(proxyIP,proxyPort);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

			}
			Log.d(TAG, "httpClient = "+httpClient.toString());
		} catch (Exception e) {
			Log.e(TAG, "error = "+e);
			httpClient = null;
		}
		return httpClient;
	}

	/**
	 * 
	 * 下载ftp远程文件
	 * 
	 * @param destIP		目标文件所在的ftp ip地址
	 * @param destPort		目标文件所在的ftp 端口
	 * @param proxyIP		ftp 代理系统的ip地址	
	 * @param proxyPort		ftp 代理系统的端口
	 * @param userName		用户名
	 * @param password		密码
	 * @param ftpPath		下载目标的ftp 路径
	 * @param fileName		要下载的文件名
	 * @param savePath		文件保存的本地路径
	 * @return 出错时返回 false
	 */
	public boolean ftpProxy(String destIP,int destPort, 
			String proxyIP,
			int proxyPort,
			String userName,
			String password,
			String ftpPath,
			String fileName,
			String savePath
	){
		boolean flag = false;
		try {
			// Exceptions from the download are logged and reported as false, the same as a failed
			// result.
			flag = Ftp.downFile(destIP,destPort,proxyIP, proxyPort, userName, password, ftpPath, fileName, savePath);
		} catch (Exception e) {
			Log.e(TAG, "error = "+e);
		}
		return flag;
	}
}
