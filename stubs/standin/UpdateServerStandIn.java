package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's update server. Over HTTPS on port 443 of 127.0.0.1, where runs point the
 * name updates.example (the hosts file stubs/hosts, through the JDK's jdk.net.hosts.file setting),
 * it serves update/VersionS.xml, naming the version it was started with, and the file that the
 * version names. Its certificate for updates.example is in stubs/updates.p12, which the test runs
 * also trust (javax.net.ssl.trustStore).
 */
public class UpdateServerStandIn {
    public static final String FILE_NAME = "Lizvie.apk";
    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final HttpsServer mServer;

    public UpdateServerStandIn(int version, byte[] file) throws IOException, GeneralSecurityException {
        final byte[] xml = ("<update>\n<version>" + version + "</version>\n<name>Lizvie</name>\n<url>https://updates.example/update/"
                + FILE_NAME + "</url>\n</update>\n").getBytes(StandardCharsets.UTF_8);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 10);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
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
