// Stand-in for the Vplay API server, which cannot be had here. Not the real server: a small one on
// the JDK's HTTP server, for trying the app on this machine.
// Run: java stubs/VplayApiStub.java <port> <folder>
//   /branding    the folder's branding.json
//   /activation  always {"active":false}: device activation is a licence, and this stand-in never grants it
//   anything else  the file of that name in the folder (playlist.m3u, get.php, logo.png), or 404
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class VplayApiStub {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = folder.resolve(path.equals("/branding") ? "branding.json" : path.substring(1)).normalize();
            byte[] body;
            int status = 200;
            if (path.equals("/activation")) {
                body = "{\"active\":false}".getBytes(StandardCharsets.UTF_8);
            } else if (file.startsWith(folder) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Vplay API stand-in on http://127.0.0.1:" + port + " serving " + folder);
    }
}
