/*
 * Stand-in for the activation website, which cannot be had here: a loopback HTTP server that
 * takes the POST that WebsiteActivation.activate sends to /products/mobileSync/activate and, as
 * a licence server's stand-in must, always refuses the code: 403 with the invalid_activation
 * error that WebsiteActivation.failureMessage reads as an invalid code.
 *
 * Run: java stubs/ActivationServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class ActivationServer {
    private ActivationServer() { }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Refusing activations at http://127.0.0.1:"
                + server.getAddress().getPort() + "/products/mobileSync/activate");
    }

    /** Starts on the given loopback port, 0 for any free one; stop it with stop(0). */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/products/mobileSync/activate", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            boolean post = exchange.getRequestMethod().equals("POST");
            byte[] body = (post ? "{\"error\":\"invalid_activation\"}" : "{\"error\":\"method\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(post ? 403 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
