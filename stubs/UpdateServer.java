/*
 * Stand-in for the app's update server, which cannot be had here: a loopback HTTP server that
 * serves, under the path of UpdateRepository.BASE, the signed manifest envelope as
 * GuardScope-update.json and a given APK as GuardScope.apk, and answers the HEAD probe with
 * Last-Modified. The manifest describes the APK file itself (its SHA-256 and size), and the
 * envelope signs it with SHA256withRSA using the key in a given key store.
 *
 * Run: java stubs/UpdateServer.java BASE APK KEYSTORE PASSWORD VERSION_CODE VERSION_NAME
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;

public final class UpdateServer {
    private UpdateServer() { }

    public static void main(String[] args) throws Exception {
        start(args[0], new File(args[1]), key(new File(args[2]), args[3]),
                Integer.parseInt(args[4]), args[5]);
        System.out.println("Serving " + args[0] + "GuardScope-update.json");
    }

    /** The first private key in the key store, whose password also guards the key. */
    public static PrivateKey key(File keyStore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance(keyStore, password.toCharArray());
        return (PrivateKey) store.getKey(store.aliases().nextElement(), password.toCharArray());
    }

    /** The manifest that the app's Release reads, describing the APK file. */
    public static String manifest(String packageName, int versionCode, String versionName,
            String apkUrl, File apk) throws Exception {
        byte[] bytes = Files.readAllBytes(apk.toPath());
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        return String.format("{\"packageName\":\"%s\",\"versionCode\":%d,\"versionName\":\"%s\","
                + "\"apkUrl\":\"%s\",\"sha256\":\"%s\",\"bytes\":%d}",
                packageName, versionCode, versionName, apkUrl, sha256, bytes.length);
    }

    /** The envelope: the manifest and its SHA256withRSA signature, each in Base64. */
    public static String envelope(String manifest, PrivateKey key) throws Exception {
        byte[] data = manifest.getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key);
        signer.update(data);
        Base64.Encoder base64 = Base64.getEncoder();
        return String.format("{\"manifest\":\"%s\",\"signature\":\"%s\"}",
                base64.encodeToString(data), base64.encodeToString(signer.sign()));
    }

    /** Serves a release of the APK on BASE's loopback port; stop it with stop(0). */
    public static HttpServer start(String base, File apk, PrivateKey key, int versionCode,
            String versionName) throws Exception {
        URL url = new URL(base);
        byte[] release = Files.readAllBytes(apk.toPath());
        byte[] envelope = envelope(manifest("com.raldatia.app", versionCode, versionName,
                base + "GuardScope.apk", apk), key).getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            String name = exchange.getRequestURI().getPath().substring(url.getPath().length());
            byte[] body = name.equals("GuardScope-update.json") ? envelope
                    : name.equals("GuardScope.apk") ? release : null;
            if (name.equals("GuardScope.apk")) {
                exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(Instant.ofEpochMilli(apk.lastModified()).atZone(ZoneOffset.UTC)));
            }
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(body == null ? 404 : 200,
                    body == null || head ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null && !head) out.write(body);
            }
        });
        server.start();
        return server;
    }
}
