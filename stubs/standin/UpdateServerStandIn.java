package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's update server. On port 80 of 127.0.0.1, where runs point the name
 * updates.example (the hosts file stubs/hosts, through the JDK's jdk.net.hosts.file setting), it
 * serves update/VersionS.xml, naming the version it was started with, and the file that the
 * version names.
 */
public class UpdateServerStandIn {
    public static final String FILE_NAME = "Lizvie.apk";

    private final HttpServer mServer;

    public UpdateServerStandIn(int version, byte[] file) throws IOException {
        final byte[] xml = ("<update>\n<version>" + version + "</version>\n<name>Lizvie</name>\n<url>http://updates.example/update/"
                + FILE_NAME + "</url>\n</update>\n").getBytes(StandardCharsets.UTF_8);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 10);
        mServer.createContext("/update/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.endsWith("/VersionS.xml") ? xml : path.endsWith("/" + FILE_NAME) ? file : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (body != null) {
                    os.write(body);
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
