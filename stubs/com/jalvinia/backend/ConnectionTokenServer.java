// Stand-in for the app's backend (a server that is not part of this project): it answers each POST
// with a new connection token, {"secret": "pst_test_<random>"}, on 127.0.0.1.
package com.jalvinia.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class ConnectionTokenServer {
  private final HttpServer server;

  /**
   * port 0 takes any free port.
   */
  public ConnectionTokenServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      if (!"POST".equals(exchange.getRequestMethod())) {
        exchange.sendResponseHeaders(405, -1);
        exchange.close();
        return;
      }
      byte[] body = ("{\"secret\": \"pst_test_" + UUID.randomUUID().toString().replace("-", "") + "\"}")
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/connection_token";
  }

  public void stop() {
    server.stop(0);
  }
}
