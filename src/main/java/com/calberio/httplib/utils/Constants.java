package com.calberio.httplib.utils;

/**
 * Fixed endpoints for the brand named by BRAND_HUBEI_TELECOM; HTTP and socket share one host but
 * use different ports.
 */
public class Constants {
    public static final String HTTP_IP_HUBEI_TELECOM = "203.0.113.10";
    public static final int HTTP_PORT_HUBEI_TELECOM = 8080;

    public static final String SOCKET_IP_HUBEI_TELECOM = "203.0.113.10";
    public static final int SOCKET_PORT_HUBEI_TELECOM = 1080;

    public static final String BRAND_HUBEI_TELECOM = "hubei";
}
