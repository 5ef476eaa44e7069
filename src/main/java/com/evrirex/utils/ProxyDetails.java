package com.evrirex.utils;

/**
 * Proxy server settings. A null String is kept as "", meaning not set.
 */
public class ProxyDetails {
    private boolean socksProxy;
    private String host;
    private String port;
    private String userName;
    private String password;
    private String noProxyFor;

    public ProxyDetails(boolean socksProxy, String host, String port, String userName, String password, String noProxyFor) {
        this.socksProxy = socksProxy;
        this.host = host == null ? "" : host;
        this.port = port == null ? "" : port;
        this.userName = userName == null ? "" : userName;
        this.password = password == null ? "" : password;
        this.noProxyFor = noProxyFor == null ? "" : noProxyFor;
    }

    public boolean isSocksProxy() {
        return socksProxy;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getNoProxyFor() {
        return noProxyFor;
    }
}
