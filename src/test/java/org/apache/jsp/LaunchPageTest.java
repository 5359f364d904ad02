/*
 * Requests getVisualData.jsp through the running host and reads its script values with field. It
 * checks the user, database type, locale, query token, licence state and grid labels. It also
 * checks the Spanish locale, the escaping of quotes in values taken from the user and the address,
 * and the two ways a request is refused.
 */
package org.apache.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

class LaunchPageTest extends HostRunning {
  @Test
  void signedInUserGetsATokenTheLicenceStateAndTheLabels() throws Exception {
    HttpResponse<String> response = get("getVisualData.jsp", true);
    String page = response.body();
    assertEquals(200, response.statusCode());
    assertEquals("2", field(page, "uid"));
    assertEquals("administrator", field(page, "username"));
    assertEquals("pgsql", field(page, "dbtype"));
    assertEquals("en_US", field(page, "BbLang"));
    // The token is the SHA-256 of the uid, the query page's full address and the salt, so it works
    // only for user 2 calling b2-api.jsp. QueryServiceTest takes it from here.
    assertEquals(sha256("2" + base + "b2-api.jsp" + getVisualData_jsp.TOKEN_SALT), field(page, "token"));
    // The licence-server stand-in refuses: not active, and no permission
    assertEquals("false", field(page, "active"));
    // The greedy match runs from the first brace to the last "}," on that line, and the captured
    // object is parsed as JSON.
    Matcher perms = Pattern.compile("perms: (\\{.*\\}),").matcher(page);
    assertTrue(perms.find());
    Map<?, ?> permissions = (Map<?, ?>) new JSONParser().parse(perms.group(1));
    assertEquals(11, permissions.size());
    // The refusing licence stub grants nothing, so all eleven permissions must be false.
    assertFalse(permissions.containsValue(true));
    for (int i = 1; i <= 3; i++) {
      assertEquals("Row " + i, field(page, "gridrow" + i + "label"));
      assertEquals("Column " + i, field(page, "gridcolumn" + i + "label"));
    }
  }

  @Test
  void spanishLocaleComesThrough() throws Exception {
    // The bundle stub then loads the "_es" strings file, which holds the Spanish labels such as
    // "Fila 2".
    System.setProperty("host.locale", "es_ES");
    String page = get("getVisualData.jsp", true).body();
    assertEquals("es_ES", field(page, "BbLang"));
    assertEquals("Fila 2", field(page, "gridrow2label"));
  }

  @Test
  void quotesInTheUserNameAndTheAddressStayInsideTheScriptStrings() throws Exception {
    System.setProperty("host.user.name", "o'brien");
    String page = get("getVisualData.jsp?course=it's", true).body();
    // A single quote reaches the script as \', so "o'brien" cannot end the string early.
    assertTrue(page.contains("username: 'o\\'brien',"), page);
    assertTrue(page.contains("getVisualData.jsp?course=it\\'s',"), page);
  }

  @Test
  void guestAndRequestWithoutRefererGetTheErrorPage() throws Exception {
    // Each refusal has its own message: a missing Referer gives "Error referrer", and the guest
    // with a Referer gives "Error No login".
    assertErrorPage(get("getVisualData.jsp", false), "Error referrer");

    System.setProperty("host.user.name", "guest");
    assertErrorPage(get("getVisualData.jsp", true), "Error No login");
  }
}
