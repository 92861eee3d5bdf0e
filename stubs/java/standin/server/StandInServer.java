// Stand-in for the servers the code names (placeholder *.example hosts): a loopback HTTP server
// that serves /<host>/<path> from the data files under a folder (stubs/server), with byte ranges
// for resumed downloads. start() points StandInHosts at it.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInServer {

    private final HttpServer server;
    private final File root;
    /** The paths asked for, in order ("/<host>/<path>"). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the files under root and sends *.example URLs to it. */
    public static StandInServer start(File root) throws IOException {
        StandInServer s = new StandInServer(root);
        System.setProperty(StandInHosts.PROPERTY, "http://127.0.0.1:" + s.server.getAddress().getPort());
        return s;
    }

    public void stop() {
        System.clearProperty(StandInHosts.PROPERTY);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Math.min(body.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        int length = body.length - from;
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, from, length);
        }
    }
}
