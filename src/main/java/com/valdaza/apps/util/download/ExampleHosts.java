package com.valdaza.apps.util.download;

/**
 * The one setting for the servers: with the system property "example.server" set (to a base URL
 * on this machine), URLs on *.example hosts are sent there as base/host/path; unset, URLs stay as
 * written.
 */
public final class ExampleHosts {

    public static String resolve(String url) {
        String server = System.getProperty("example.server");
        if (server == null || url == null) return url;
        int start = url.indexOf("://");
        if (start < 0) return url;
        int end = url.indexOf('/', start + 3);
        String host = end < 0 ? url.substring(start + 3) : url.substring(start + 3, end);
        if (!host.endsWith(".example")) return url;
        return server + "/" + host + (end < 0 ? "" : url.substring(end));
    }
}
