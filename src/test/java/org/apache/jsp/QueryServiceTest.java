/*
 * Exercises b2-api.jsp with a real token. The JUnit superclass setup starts the host first. This
 * class then rebuilds query_test with two rows straight through the database and takes the token
 * from the launch page. Each test sends uid 2, that token and URL-encoded SQL, then checks the
 * status, content type and body. The last test calls config_jsp's copy of executeQuery and the
 * query page's own copy directly, with no HTTP.
 */
package org.apache.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.db.ConnectionManager;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QueryServiceTest extends HostRunning {
  static String token;

  @BeforeAll
  static void makeTableAndTakeToken() throws Exception {
    try (Connection conn = ConnectionManager.getDefaultConnection(); Statement stmt = conn.createStatement()) {
      // Dropping the table first means every run starts from exactly rows 1 and 2, whatever an
      // earlier run left.
      stmt.execute("DROP TABLE IF EXISTS query_test");
      stmt.execute("CREATE TABLE query_test (id INT, name TEXT)");
      stmt.execute("INSERT INTO query_test VALUES (1, 'one'), (2, 'two')");
    }
    // The launch page needs the running host, which HostRunning's @BeforeAll starts before this
    // method runs.
    token = field(get("getVisualData.jsp", true).body(), "token");
  }

  static HttpResponse<String> query(String sql, String token, String responseType) throws Exception {
    // No Referer is sent. The SQL is encoded because it holds spaces, quotes and semicolons, while
    // the token is hex and goes in as it is.
    return get("b2-api.jsp?uid=2&token=" + token + "&sql=" + URLEncoder.encode(sql, StandardCharsets.UTF_8)
        + (responseType == null ? "" : "&responsetype=" + responseType), false);
  }

  @Test
  void tokenFromTheLaunchPageReadsRowsAsJson() throws Exception {
    HttpResponse<String> response = query("SELECT id, name FROM query_test ORDER BY id", token, "rawjson");
    assertEquals(200, response.statusCode());
    assertEquals("application/json;charset=UTF-8", response.headers().firstValue("Content-Type").get());
    // The exact string also fixes the key order that the service writes, with name before id.
    assertEquals("[{\"name\":\"one\",\"id\":1},{\"name\":\"two\",\"id\":2}]", response.body());
  }

  @Test
  void mistakesAnswerTheirCodes() throws Exception {
    // Changing the first character of the token breaks the signature, which gives 403 with the
    // wrapped INVALID_TOKEN error.
    HttpResponse<String> response = query("SELECT 1", "0" + token.substring(1), "json");
    assertEquals(403, response.statusCode());
    assertTrue(response.body().contains("\"id\":\"INVALID_TOKEN\""));

    // A second statement after the semicolon is refused with 400 before anything runs.
    response = query("SELECT 1; DELETE FROM query_test", token, "json");
    assertEquals(400, response.statusCode());
    assertTrue(response.body().contains("\"id\":\"SQL_INJECTION_DETECTED\""));

    response = query("", token, "json");
    assertEquals(400, response.statusCode());
    assertTrue(response.body().contains("\"id\":\"QUERY_REQUIRED\""));

    // The unknown column fails in the database and comes back as a 500.
    response = query("SELECT missing FROM query_test", token, "json");
    assertEquals(500, response.statusCode());
    assertTrue(response.body().contains("\"id\":\"SQL_EXECUTION_ERROR\""));
  }

  @Test
  void keywordsAreRefusedAsWholeWordsOnly() throws Exception {
    // created_at contains "create" only inside a word, so the query passes. "DROP" inside a string
    // literal still counts as a whole word and gives 400.
    assertEquals("[{\"created_at\":1}]", query("SELECT 1 AS created_at", token, "rawjson").body());
    assertEquals(400, query("SELECT 1 AS x WHERE 'a' <> 'DROP'", token, "json").statusCode());
  }

  @Test
  void nullsAndTextOfOtherTypesStayValidJson() throws Exception {
    // A SQL NULL stays a JSON null, and a json-typed value comes back as a string with its quotes
    // escaped.
    assertEquals("[{\"doc\":\"{\\\"a\\\":1}\",\"empty\":null}]",
        query("SELECT NULL AS empty, '{\"a\":1}'::json AS doc", token, "rawjson").body());
  }

  @Test
  void updateAnswersTheRowsItChanged() throws Exception {
    // Setting name to itself changes no data, yet both rows count as updated.
    HttpResponse<String> response = query("UPDATE query_test SET name = name", token, "json");
    assertEquals(200, response.statusCode());
    assertTrue(response.body().contains("\"rowCount\":2"), response.body());
  }

  @Test
  void xmlAnswersTheRowCountAndRawXmlIsTheDefault() throws Exception {
    HttpResponse<String> response = query("SELECT id FROM query_test ORDER BY id", token, "xml");
    assertEquals("text/xml;charset=UTF-8", response.headers().firstValue("Content-Type").get());
    // Wrapped XML adds rowCount and a data element. The raw default below puts the rows straight
    // under results.
    assertTrue(response.body().endsWith("<results><rowCount>2</rowCount><data><myTable><id>1</id></myTable>"
        + "<myTable><id>2</id></myTable></data></results>"), response.body());

    response = query("SELECT id FROM query_test ORDER BY id", token, null);
    assertTrue(response.body().endsWith("<results><myTable><id>1</id></myTable><myTable><id>2</id></myTable></results>"),
        response.body());

    // "row id" becomes row_id, and PostgreSQL's ?column? name for the unnamed sum becomes
    // _column_.
    response = query("SELECT 1 AS \"row id\", 1 + 1", token, "rawxml");
    assertTrue(response.body().endsWith("<results><myTable><row_id>1</row_id><_column_>2</_column_></myTable></results>"),
        response.body());
  }

  /** The settings page carries its own copy of the query helpers. */
  @Test
  void settingsPageCopyAnswersAsTheQueryService() {
    String sql = "SELECT 1 AS created_at, NULL AS empty, '{\"a\":1}'::json AS doc, 1 AS \"row id\", 1 + 1";
    for (String responseType : new String[] {"rawjson", "rawxml"}) {
      Map<String, Object> expected = getVisualData_jsp.executeQuery(sql, responseType);
      assertEquals(200, expected.get("statusCode"));
      // The whole result maps must be equal, so both copies have to give the same status and the
      // same body for JSON and for XML.
      assertEquals(expected, config_jsp.executeQuery(sql, responseType));
    }
  }
}
