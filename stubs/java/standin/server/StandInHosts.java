// Stand-in setting for the servers the code names (placeholder *.example hosts): with the system
// property standin.server set (the base URL of StandInServer), a *.example URL is sent there, its
// host as the first path segment. Unset, every URL stays as written.
package standin.server;

import java.net.URI;

public final class StandInHosts {

    public static final String PROPERTY = "standin.server";

    public static String map(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || url == null) return url;
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null || !host.endsWith(".example")) return url;
            String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            return base + "/" + host + rest;
        } catch (Exception e) {
            return url;
        }
    }
}
