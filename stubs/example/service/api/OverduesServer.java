// Stand-in for the overdues API server (https://api.service.example), which can't be had here.
// Only the endpoint that the app calls: POST /api/overdues/create with "authorization: Bearer <token>"
// and a flat JSON object. It keeps each created overdue in memory, prints it as one line and answers 200
// with the created record as JSON. It listens on 127.0.0.1 only.
// Start: java stubs/example/service/api/OverduesServer.java PORT
package example.service.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class OverduesServer {
  private static final Pattern PAIR = Pattern.compile("\\s*\"([^\"\\\\]*)\"\\s*:\\s*"
      + "(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null)\\s*([,}])");

  /** Each created overdue as it was printed: the record, then the token that created it. */
  public final List<String> created = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public OverduesServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String auth = exchange.getRequestHeaders().getFirst("authorization");
    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    int status = 200;
    String answer;
    if (!exchange.getRequestURI().getPath().equals("/api/overdues/create")) {
      status = 404;
      answer = "not found";
    } else if (!exchange.getRequestMethod().equals("POST")) {
      status = 405;
      answer = "only POST";
    } else if (token.isEmpty()) {
      status = 401;
      answer = "no bearer token";
    } else {
      Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      if (fields == null) {
        status = 400;
        answer = "not a JSON object";
      } else if (!fields.getOrDefault("Amount", "").matches("[1-9]\\d*")) {
        status = 400;
        answer = "Amount is not a whole number above 0";
      } else {
        fields.put("Id", String.valueOf(created.size() + 1));
        answer = fields.entrySet().stream().map(e -> "\"" + e.getKey() + "\":" + e.getValue())
            .collect(Collectors.joining(",", "{", "}"));
        String line = answer + " by " + token;
        created.add(line);
        System.out.println(line);
      }
    }
    if (status != 200) {
      answer = "{\"error\":\"" + answer + "\"}";
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  /** The fields of a flat JSON object, each value as its JSON text; null when the body is not one. */
  static Map<String, String> parse(String body) {
    Map<String, String> fields = new LinkedHashMap<>();
    String text = body.trim();
    if (text.matches("\\{\\s*}")) {
      return fields;
    }
    if (!text.startsWith("{")) {
      return null;
    }
    Matcher pair = PAIR.matcher(text).region(1, text.length());
    while (pair.lookingAt()) {
      fields.put(pair.group(1), pair.group(2));
      if (pair.group(3).equals("}")) {
        return pair.end() == text.length() ? fields : null;
      }
      pair.region(pair.end(), text.length());
    }
    return null;
  }

  public static void main(String[] args) throws IOException {
    OverduesServer server = new OverduesServer(Integer.parseInt(args[0]));
    System.out.println("Overdues stand-in listening on http://127.0.0.1:" + server.port());
  }
}
