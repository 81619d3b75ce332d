// Stand-in for the game's score upload server, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers GET /balloons/UPLOAD.PHP with 200 and prints each name and score it
// received (n0=NAME&s0=SCORE&...), and answers anything else with 404. The emulator reaches it
// through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Usage: UploadServer [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class UploadServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                int status = 404;
                if (exchange.getRequestURI().getPath().equals("/balloons/UPLOAD.PHP")) {
                    status = 200;
                    String[] pairs = query == null ? new String[0] : query.split("&");
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        System.out.println(URLDecoder.decode(pairs[i].substring(pairs[i].indexOf('=') + 1), "UTF-8")
                                + " " + pairs[i + 1].substring(pairs[i + 1].indexOf('=') + 1));
                    }
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Score server stand-in on 127.0.0.1:" + port);
    }
}
