package org.apache.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Starts the host as its launcher does, once; the tests reach it on the port it serves. */
abstract class HostRunning {
  static String base;
  static Map<?, ?> env;

  @BeforeAll
  static synchronized void startHost() throws Exception {
    if (base != null) {
      return;
    }
    try (FileReader reader = new FileReader("src/main/webapp/env.json")) {
      env = (Map<?, ?>) new JSONParser().parse(reader);
    }
    base = "http://localhost:" + Launcher.start().getConnector().getLocalPort() + "/webapps/ea-eacvis/";
  }

  /** Signs the configured user back in after a test that signed in another. */
  @AfterEach
  void signInConfiguredUser() {
    System.clearProperty("host.user.name");
    System.clearProperty("host.user.role");
    System.clearProperty("host.locale");
  }

  static HttpResponse<String> get(String path, boolean withReferer) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
    if (withReferer) {
      request.header("Referer", base);
    }
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  static void assertErrorPage(HttpResponse<String> response, String message) {
    assertEquals(500, response.statusCode());
    assertTrue(response.body().contains("<p id=\"message\">" + message + "</p>"), response.body());
  }

  /** The value that the launch page's script gives a name: `name: 'value'`, `name: value` or `name = 'value'`. */
  static String field(String page, String name) {
    Matcher matcher = Pattern.compile("\\b" + name + "(?::| =) '?([^',\\n]*)").matcher(page);
    assertTrue(matcher.find(), name);
    return matcher.group(1);
  }

  static String sha256(String input) throws Exception {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
    return String.format("%064x", new BigInteger(1, hash));
  }
}
