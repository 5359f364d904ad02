/*
 * Requests config.jsp through the running host with a Referer header. An administrator must get a
 * page whose script carries the query endpoint, the signed token, the user, the version and both
 * licence URLs from env.json. Another role, or the guest name, must get the error page.
 */
package org.apache.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import org.junit.jupiter.api.Test;

class ConfigPageTest extends HostRunning {
  @Test
  void administratorGetsThePageThatChecksAndRegistersTheLicence() throws Exception {
    HttpResponse<String> response = get("config.jsp", true);
    String page = response.body();
    assertEquals(200, response.statusCode());
    assertTrue(page.contains("const ENDPOINT = '" + base + "api.jsp';"), page);
    // This token hashes "localhost" with config_jsp.TOKEN_SALT, so it is bound to the host name
    // rather than to the uid.
    assertTrue(page.contains("const TOKEN = '" + sha256("localhost" + config_jsp.TOKEN_SALT) + "';"));
    assertTrue(page.contains("uid: '2'"));
    assertTrue(page.contains("bbVersion: '3900.0.0'"));
    assertTrue(page.contains("const LICENSE_CHECK_URL = '" + env.get("LICENSE_CHECK_URL") + "';"));
    assertTrue(page.contains("const LICENSE_REGISTER_URL = '" + env.get("LICENSE_REGISTER_URL") + "';"));
  }

  @Test
  void onlyASignedInSystemAdministratorGetsThePage() throws Exception {
    // Even with a Referer, a user without the system role gets the page's "Error referrer"
    // message.
    System.setProperty("host.user.role", "NONE");
    assertErrorPage(get("config.jsp", true), "Error referrer");

    // Here the role is right but the user is the guest, who is still refused; HostRunning clears
    // these properties after each test.
    System.setProperty("host.user.role", "SYSTEM_ADMIN");
    System.setProperty("host.user.name", "guest");
    assertErrorPage(get("config.jsp", true), "Error referrer");
  }
}
