package com.calberio.httplib.utils;

/**
 * Endpoints for the brand named by BRAND_HUBEI_TELECOM; HTTP and socket share one host but use
 * different ports. The system properties hubei.proxy.host/port and hubei.socks.host/port override
 * the addresses written here.
 */
public class Constants {
    public static final String HTTP_IP_HUBEI_TELECOM = System.getProperty("hubei.proxy.host", "203.0.113.10");
    public static final int HTTP_PORT_HUBEI_TELECOM = Integer.getInteger("hubei.proxy.port", 8080);

    public static final String SOCKET_IP_HUBEI_TELECOM = System.getProperty("hubei.socks.host", "203.0.113.10");
    public static final int SOCKET_PORT_HUBEI_TELECOM = Integer.getInteger("hubei.socks.port", 1080);

    public static final String BRAND_HUBEI_TELECOM = "hubei";
}
