/*
 * Serves a page, open only to system administrators, that checks and registers the building
 * block's license, and holds static helpers for configuration, tokens, SQL execution and JSON/XML
 * output. Every getEnvConfigValue call rereads env.json through readEnvConfig; that file supplies
 * the version and both license API URLs. getPath builds absolute URLs from the current request,
 * and those URLs feed the SHA-256 tokens of generateUserToken and generateLicenseToken.
 * executeQuery validates a SQL string, runs it on the default Blackboard connection and renders
 * the rows through resultSetToList or resultSetToXml and the escape helpers. _jspService checks
 * the referrer, session and role, then writes HTML whose script posts to the license URLs from the
 * browser. Tag handler pools are created in _jspInit, used per request and released in
 * _jspDestroy.
 */
package org.apache.jsp;

import blackboard.db.ConnectionManager;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The JSP runtime calls _jspInit once, then _jspService for each request, then _jspDestroy. The
 * static helpers keep no state of their own, so other code can call them without an instance.
 */
public final class config_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  // ============ Configuration ============
  public static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";
  /**
   * executeQuery compares this limit with the query's length in Java chars. A 10001-character
   * query is refused with QUERY_TOO_LONG before any connection is taken.
   */
  public static final int MAX_QUERY_LENGTH = 10000;
  /**
   * resultSetToList and resultSetToXml stop reading at this many rows. The returned data carries
   * no marker that more rows existed.
   */
  public static final int MAX_ROWS_RETURNED = 10000;

  // ============ Environment Configuration ============
  public static Map<String, Object> readEnvConfig(ServletContext application) {
    // Reads and parses the file from disk on every call; nothing is cached. Candidates are tried
    // in order: env.json under the real path of "/" (or of "" when that is null), then
    // WEB-INF/../env.json under the same root, then src/main/webapp/env.json relative to the
    // process working directory. Any failure, from a missing file to malformed JSON, gives null,
    // so callers cannot tell the cases apart.
    try {
      // Try multiple ways to find env.json
      String webappRoot = application.getRealPath("/");
      // getRealPath returns null when the web application is not unpacked on disk. If both calls
      // return null, new File(null, "env.json") acts like new File("env.json") and resolves
      // against the working directory.
      if (webappRoot == null) {
        webappRoot = application.getRealPath("");
      }
      
      File envFile = new File(webappRoot, "env.json");
      
      // If not found, try relative to WEB-INF
      if (!envFile.exists()) {
        File webinfFile = new File(webappRoot, "WEB-INF/../env.json");
        if (webinfFile.exists()) {
          envFile = webinfFile;
        } else {
          // Try in src/main/webapp
          envFile = new File("src/main/webapp/env.json");
        }
      }
      
      if (!envFile.exists()) {
        // The warning names only the first candidate path, even though the later ones were also
        // tried.
        System.err.println("Warning: env.json not found. Tried: " + new File(webappRoot, "env.json").getAbsolutePath());
        return null;
      }
      
      JSONParser parser = new JSONParser();
      // FileReader decodes with the platform default charset, and try-with-resources closes it
      // even when parsing throws.
      try (FileReader reader = new FileReader(envFile)) {
        @SuppressWarnings("unchecked")
        Map<String, Object> config = (Map<String, Object>) parser.parse(reader);
        return config;
      }
    } catch (Exception e) {
      // IO, parse and cast errors all end here. The stack trace goes to standard error and the
      // caller gets null.
      System.err.println("Error reading env.json: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A key that is absent, or present with JSON null, yields defaultValue. Other values are
   * rendered with toString: json-simple parses an integer 3 as a Long, giving "3", and 1.5 as a
   * Double, giving "1.5". Every call reparses the whole file.
   */
  public static String getEnvConfigValue(ServletContext application, String key, String defaultValue) {
    Map<String, Object> config = readEnvConfig(application);
    if (config != null && config.containsKey(key)) {
      Object value = config.get(key);
      return value != null ? value.toString() : defaultValue;
    }
    return defaultValue;
  }

  // ============ Version, Path and Token Methods ============
  public static String getVersion(ServletContext application) {
    // Falls back to "0.0.0" when env.json is missing or unreadable or has no VERSION key.
    return getEnvConfigValue(application, "VERSION", "0.0.0");
  }

  /**
   * Gives the application's base URL with no page path appended.
   */
  public static String getPath(HttpServletRequest request) {
    return getPath(request, null);
  }

  public static String getPath(HttpServletRequest request, String path) {
    // All parts come from the incoming request. The same server reached under another host name,
    // scheme or port therefore yields a different URL and a different token.
    String scheme = request.getScheme();
    String serverName = request.getServerName();
    int serverPort = request.getServerPort();
    String contextPath = request.getContextPath();
    
    // Build base path
    boolean defaultPort = ("http".equals(scheme) && serverPort == 80) || 
                         ("https".equals(scheme) && serverPort == 443);
    String basePath = scheme + "://" + serverName + 
                      (defaultPort ? "" : ":" + serverPort) + 
                      contextPath;
    
    // If path is provided, append it
    if (path != null && !path.isEmpty()) {
      // Ensure path starts with /
      if (!path.startsWith("/")) {
        // Adding the leading slash makes "api.jsp" and "/api.jsp" give the same URL. Other slashes
        // in the path are kept as they are.
        path = "/" + path;
      }
      return basePath + path;
    }
    
    // A null or empty path returns the base URL alone.
    return basePath;
  }

  /**
   * Hashes userId, the absolute URL of /b2-api.jsp and TOKEN_SALT, joined with no separator, as
   * UTF-8 with SHA-256. The result is 64 lowercase hex characters. validateUserToken recomputes it
   * the same way, so both must see the same request URL parts.
   */
  public static String generateUserToken(String userId, HttpServletRequest request) {
    try {
      // The URL depends on the current request, so a token matches only when it is checked through
      // the same scheme, host, port and context path.
      String path = getPath(request, "/b2-api.jsp");
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      String input = userId + path + TOKEN_SALT;
      byte[] hashbytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < hashbytes.length; i++) {
        // The 0xff mask turns the signed byte into 0..255. Byte -1 becomes 255, giving "ff";
        // without the mask, toHexString(-1) would give "ffffffff".
        String hex = Integer.toHexString(0xff & hashbytes[i]);
        // Values below 16 give one digit, for example 10 gives "a", so a '0' is added to make
        // "0a". This keeps each byte at two characters and the total at 64.
        if (hex.length() == 1) hexString.append('0');
        hexString.append(hex);
      }
      return hexString.toString();
    } catch (Exception e) {
      // A failure gives null, and validateUserToken treats null as a mismatch.
      System.err.println("Error generating token: " + e.getMessage());
      return null;
    }
  }

  // ============ License Token Generation ============
  public static String generateLicenseToken(String endpointUrl) {
    // Only the host of endpointUrl goes into the hash. Two URLs that differ only in scheme, port
    // or path therefore get the same token. A malformed URL throws MalformedURLException, which
    // ends in the catch and returns null.
    try {
      // Extract hostname from endpoint URL
      java.net.URL url = new java.net.URL(endpointUrl);
      String hostname = url.getHost();
      
      // Generate token: SHA256(hostname + salt)
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // Host and salt are concatenated with no separator, then hashed as UTF-8.
      String input = hostname + TOKEN_SALT;
      byte[] hashbytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
      StringBuffer hexString = new StringBuffer();
      // Same two-digit-per-byte hex encoding as generateUserToken, giving 64 lowercase characters.
      for (int i = 0; i < hashbytes.length; i++) {
        String hex = Integer.toHexString(0xff & hashbytes[i]);
        if (hex.length() == 1) hexString.append('0');
        hexString.append(hex);
      }
      return hexString.toString();
    } catch (Exception e) {
      System.err.println("Error generating license token: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A null token, userId or request fails at once. Otherwise the expected token is rebuilt from
   * userId and the current request and compared with String.equals, so case matters: an uppercase
   * hex copy of a correct token does not match.
   */
  public static boolean validateUserToken(String token, String userId, HttpServletRequest request) {
    if (token == null || userId == null || request == null) {
      return false;
    }
    String expectedToken = generateUserToken(userId, request);
    return expectedToken != null && expectedToken.equals(token);
  }

  // ============ SQL Injection Prevention ============
  public static boolean isSQLInjectionSafe(String sql) {
    // Null or empty SQL is refused before any other test.
    if (sql == null || sql.isEmpty()) {
      return false;
    }
    
    // Every later test except the semicolon test runs on the uppercased, trimmed text. Leading
    // whitespace is therefore allowed, and keywords are matched in any case, including inside
    // quoted literals: SELECT 'drop' FROM t is refused.
    String upperSQL = sql.toUpperCase().trim();
    
    // Must start with SELECT, INSERT, UPDATE, or DELETE
    if (!upperSQL.startsWith("SELECT") && !upperSQL.startsWith("INSERT") && 
        !upperSQL.startsWith("UPDATE") && !upperSQL.startsWith("DELETE")) {
      // Only a prefix test is made. A query that begins with WITH, a comment or a parenthesis is
      // refused here even if a SELECT follows.
      return false;
    }
    
    // Check for dangerous keywords
    String[] dangerousKeywords = {
      "DROP", "CREATE", "ALTER", "EXEC", "EXECUTE", "TRUNCATE", 
      "MERGE", "GRANT", "REVOKE", "COMMIT", "ROLLBACK", "SAVEPOINT"
    };
    
    // Each keyword must stand as a whole word between \b boundaries. A column such as DROP_DATE or
    // CREATED passes, because the next character is a word character, while a standalone COMMIT
    // anywhere in the text fails.
    for (String keyword : dangerousKeywords) {
      if (java.util.regex.Pattern.compile("\\b" + keyword + "\\b").matcher(upperSQL).find()) {
        return false;
      }
    }
    
    // Check for REPLACE INTO (but allow REPLACE in SELECT)
    if (upperSQL.matches(".*\\bREPLACE\\s+INTO\\b.*") || 
        upperSQL.matches(".*\\bREPLACE\\s+\\w+\\s+SET\\b.*")) {
      // Refuses REPLACE INTO and REPLACE <word> SET. A REPLACE( function call passes, because the
      // parenthesis matches neither pattern.
      return false;
    }
    
    // Check for multiple statements
    if (sql.contains(";")) {
      // Any semicolon in the original text fails, including a single trailing one, so "SELECT 1;"
      // is refused.
      return false;
    }
    
    return true;
  }

  // ============ Data Conversion Methods ============
  private static final java.util.regex.Pattern CONTROL_CHARACTERS = java.util.regex.Pattern.compile("[\\x00-\\x1f]");
  /**
   * (?U) makes \w and \d Unicode-aware, so letters and digits of any script are kept. The first
   * alternative matches the empty position at the start when a name begins with a digit, dot or
   * hyphen, and replaceAll inserts "_" there. The second alternative matches each character other
   * than a word character, dot or hyphen. "2nd total" becomes "_2nd_total", "a:b" becomes "a_b",
   * and an empty name stays empty.
   */
  private static final java.util.regex.Pattern NON_NAME_CHARACTERS = java.util.regex.Pattern.compile("(?U)^(?=[\\d.-])|[^\\w.-]");

  public static String escapeJsonString(String str) {
    if (str == null) return "";
    String escaped = str.replace("\\", "\\\\")
              .replace("\"", "\\\"")
              .replace("\n", "\\n")
              .replace("\r", "\\r")
              .replace("\t", "\\t");
    // Other control characters as unicode escapes
    return CONTROL_CHARACTERS.matcher(escaped)
        .replaceAll(c -> String.format("\\\\u%04x", (int) c.group().charAt(0)));
  }

  /**
   * Gives "" for null. The ampersand is replaced first, so the entities added afterwards are not
   * escaped again: "a<b&c" gives "a&lt;b&amp;c". Quotes become numeric references, so the output
   * fits in both element text and attribute values. Control characters are passed through
   * unchanged.
   */
  public static String escapeXmlString(String str) {
    if (str == null) return "";
    return str.replace("&", "&amp;")
              .replace("<", "&lt;")
              .replace(">", "&gt;")
              .replace("'", "&#039;")
              .replace("\"", "&#034;");
  }

  // Codepoint-based XML 1.1 escape for node text
  public static String escapeXml11(String str) {
    // Unlike the other escape helpers, this one returns null for null input. It walks UTF-16 code
    // units one at a time and looks ahead only to pair surrogates.
    if (str == null) return null;
    StringBuilder out = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&':
          out.append("&amp;");
          break;
        case '<':
          out.append("&lt;");
          break;
        case '>':
          out.append("&gt;");
          break;
        case '"':
          out.append("&quot;");
          break;
        case '\'':
          out.append("&apos;");
          break;
        default:
          // Characters 0x01-0x08, 0x0B, 0x0C, 0x0E-0x1F, 0x7F-0x84 and 0x86-0x9F become decimal
          // character references, so 0x0B gives "&#11;". Tab, LF, CR and 0x85 fall through and are
          // appended as they are.
          if ((c >= 0x01 && c <= 0x08) ||
              c == 0x0B || c == 0x0C ||
              (c >= 0x0E && c <= 0x1F) ||
              (c >= 0x7F && c <= 0x84) ||
              (c >= 0x86 && c <= 0x9F)) {
            out.append("&#").append((int)c).append(';');
          } else if (Character.isHighSurrogate(c) && i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1))) {
            // A high surrogate followed by a low one is copied as a pair, and the pre-increment
            // moves the index past the low half so the low half is not seen again on its own.
            out.append(c).append(str.charAt(++i)); // keep full code point
          } else if (Character.isSurrogate(c)) {
            // drop stray surrogate
          } else if (c == '\0' || c == '\uFFFE' || c == '\uFFFF') {
            // drop NUL and non-characters
          } else {
            // Reached only by characters that were neither escaped nor dropped above. Unpaired
            // surrogates, NUL, U+FFFE and U+FFFF are left out, so the output can be shorter than
            // the input.
            out.append(c);
          }
      }
    }
    return out.toString();
  }

  /**
   * Builds a JSON array and gives "[]" for a null list. Maps recurse through convertMapToJson,
   * Strings are escaped and quoted, and Numbers and Booleans are written bare through toString.
   * Every other element goes through String.valueOf and is quoted: a null element comes out as the
   * string "null", and a nested List as its toString text.
   */
  @SuppressWarnings("unchecked")
  public static String convertListToJson(List<?> list) {
    if (list == null) return "[]";
    
    StringBuilder json = new StringBuilder();
    json.append("[");
    
    boolean first = true;
    for (Object item : list) {
      // The comma goes before every element except the first, so there is no trailing comma and an
      // empty list gives "[]".
      if (!first) json.append(",");
      
      if (item instanceof Map) {
        json.append(convertMapToJson((Map<?, ?>) item));
      } else if (item instanceof String) {
        json.append("\"").append(escapeJsonString((String) item)).append("\"");
      } else if (item instanceof Number || item instanceof Boolean) {
        json.append(item);
      } else {
        json.append("\"").append(String.valueOf(item)).append("\"");
      }
      first = false;
    }
    
    json.append("]");
    return json.toString();
  }

  /**
   * Writes a JSON object in the map's own iteration order; the HashMaps built elsewhere in this
   * class have no fixed key order. Keys pass through String.valueOf and are escaped, so a null key
   * becomes "null". String values are escaped and quoted, Number and Boolean values are bare, List
   * and Map values recurse, null gives JSON null, and anything else is quoted toString text. For
   * example, n=1 and s=a"b give {"n":1,"s":"a\"b"}.
   */
  @SuppressWarnings("unchecked")
  public static String convertMapToJson(Map<?, ?> map) {
    if (map == null) return "{}";
    
    StringBuilder json = new StringBuilder();
    json.append("{");
    
    boolean first = true;
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      if (!first) json.append(",");
      
      String key = String.valueOf(entry.getKey());
      Object value = entry.getValue();
      
      json.append("\"").append(escapeJsonString(key)).append("\":");
      
      if (value instanceof String) {
        json.append("\"").append(escapeJsonString((String) value)).append("\"");
      } else if (value instanceof Number || value instanceof Boolean) {
        json.append(value);
      } else if (value instanceof List) {
        json.append(convertListToJson((List<?>) value));
      } else if (value instanceof Map) {
        json.append(convertMapToJson((Map<?, ?>) value));
      } else if (value == null) {
        json.append("null");
      } else {
        json.append("\"").append(escapeJsonString(String.valueOf(value))).append("\"");
      }
      first = false;
    }
    
    json.append("}");
    return json.toString();
  }

  /**
   * Reads up to MAX_ROWS_RETURNED rows into new HashMaps keyed by the lowercased column name. The
   * caller keeps ownership of rs; it is neither closed nor rewound here. Two columns whose names
   * match after lowercasing, such as ID from each side of a join, share one key, and the later
   * column's value wins.
   */
  public static List<Map<String, Object>> resultSetToList(ResultSet rs) throws SQLException {
    List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
    ResultSetMetaData metaData = rs.getMetaData();
    int columnCount = metaData.getColumnCount();
    
    int rowCount = 0;
    // rs.next() is evaluated before the count test, so on the pass after the limit the cursor
    // moves onto one more row, which is then not read.
    while (rs.next() && rowCount < MAX_ROWS_RETURNED) {
      Map<String, Object> row = new HashMap<String, Object>();
      
      for (int i = 1; i <= columnCount; i++) {
        String columnName = metaData.getColumnName(i);
        Object value = rs.getObject(i);
        
        // Handle BLOB fields - encode as base64
        if (value instanceof java.sql.Blob) {
          java.sql.Blob blob = (java.sql.Blob) value;
          // JDBC blob positions start at 1, so this reads the whole blob. The length is cast to
          // int to fit getBytes.
          byte[] bytes = blob.getBytes(1, (int) blob.length());
          value = java.util.Base64.getEncoder().encodeToString(bytes);
        } else if (value instanceof byte[]) {
          byte[] bytes = (byte[]) value;
          // Raw byte arrays from binary columns are also turned into Base64 text, so the JSON
          // output holds only strings, numbers, booleans and nulls.
          value = java.util.Base64.getEncoder().encodeToString(bytes);
        }
        
        // toLowerCase uses the default locale, and the result is the key that JSON callers read.
        row.put(columnName.toLowerCase(), value);
      }
      
      results.add(row);
      rowCount++;
    }
    
    return results;
  }

  /**
   * Gives one JSON object per row. A row with column ID = 1 comes out as [{"id":1}], and an empty
   * result gives [].
   */
  public static String resultSetToJsonArray(ResultSet rs) throws SQLException {
    List<Map<String, Object>> results = resultSetToList(rs);
    return convertListToJson(results);
  }

  /**
   * Writes each row as a <myTable> element with one child per column, named by the sanitized
   * lowercase column name. No root element or XML declaration is added here; executeQuery wraps
   * the text. For example, id 7 and name a&b give
   * <myTable><id>7</id><name>a&amp;b</name></myTable>. Zero rows give "".
   */
  public static String resultSetToXml(ResultSet rs) throws SQLException {
    StringBuilder xml = new StringBuilder();
    ResultSetMetaData metaData = rs.getMetaData();
    int columnCount = metaData.getColumnCount();
    
    int rowCount = 0;
    while (rs.next() && rowCount < MAX_ROWS_RETURNED) {
      xml.append("<myTable>");
      
      for (int i = 1; i <= columnCount; i++) {
        // Column labels are element names: characters that a name can't hold become '_'
        String columnName = NON_NAME_CHARACTERS.matcher(metaData.getColumnName(i).toLowerCase()).replaceAll("_");
        // The type name comes from the driver and is uppercased so the BLOB and IMAGE comparisons
        // below match in any case.
        String columnType = metaData.getColumnTypeName(i).toUpperCase();
        Object value = rs.getObject(i);
        
        // Handle BLOB/BINARY fields - encode as base64
        if (value instanceof java.sql.Blob || "BLOB".equals(columnType) || "IMAGE".equals(columnType)) {
          java.sql.Blob blob = rs.getBlob(i);
          String base64 = "";
          // NULL blob columns are written as empty elements
          if (blob != null) {
            byte[] bytes = blob.getBytes(1, (int) blob.length());
            base64 = java.util.Base64.getEncoder().encodeToString(bytes);
          }
          xml.append("<").append(columnName).append(">");
          xml.append(base64);
          xml.append("</").append(columnName).append(">");
        } else {
          // Non-blob values use toString, so dates and decimals appear in the driver's format, and
          // a SQL NULL gives an empty element.
          String field = value != null ? value.toString() : "";
          field = escapeXmlString(field);
          xml.append("<").append(columnName).append(">");
          xml.append(field);
          xml.append("</").append(columnName).append(">");
        }
      }
      
      xml.append("</myTable>");
      // Counts rows written so the loop stops at MAX_ROWS_RETURNED, as resultSetToList does.
      rowCount++;
    }
    
    return xml.toString();
  }

  // ============ Response Formatting ============
  public static String createJSONSuccessResponse(Map<String, Object> data) {
    // Produces {"success":true,"timestamp":<epoch ms>} and adds ,"data":{...} only when data is
    // non-null and non-empty, so callers must allow for the data key being absent.
    StringBuilder json = new StringBuilder();
    json.append("{");
    json.append("\"success\":true,");
    json.append("\"timestamp\":").append(System.currentTimeMillis());
    if (data != null && !data.isEmpty()) {
      json.append(",\"data\":");
      json.append(convertMapToJson(data));
    }
    json.append("}");
    return json.toString();
  }

  /**
   * A null errorId or message is written as an empty string, because escapeJsonString maps null to
   * "". Example: {"success":false,"timestamp":...,"error":{"id":"QUERY_REQUIRED","message":"SQL
   * query is required"}}.
   */
  public static String createJSONErrorResponse(String errorId, String message) {
    StringBuilder json = new StringBuilder();
    json.append("{");
    json.append("\"success\":false,");
    json.append("\"timestamp\":").append(System.currentTimeMillis());
    json.append(",\"error\":{");
    json.append("\"id\":\"").append(escapeJsonString(errorId)).append("\",");
    json.append("\"message\":\"").append(escapeJsonString(message)).append("\"");
    json.append("}");
    json.append("}");
    return json.toString();
  }

  /**
   * Mirrors the JSON error shape under <results><error>, with a null id or message written as an
   * empty element. Unlike the JSON form, it carries no timestamp.
   */
  public static String createXMLErrorResponse(String errorId, String message) {
    StringBuilder xml = new StringBuilder();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    xml.append("<results><error>");
    xml.append("<errorcode>").append(escapeXmlString(errorId)).append("</errorcode>");
    xml.append("<errormsg>").append(escapeXmlString(message)).append("</errormsg>");
    xml.append("</error></results>");
    return xml.toString();
  }

  // ============ Response Type Parsing ============
  public static String parseResponseType(HttpServletRequest request) {
    // The responsetype parameter wins when it matches one of the four names after lowercasing and
    // trimming. Any other value, such as "csv", falls through to the header test. A dojson header
    // with any value, even an empty one, selects rawjson. Otherwise the result is rawxml.
    String responsetype = request.getParameter("responsetype");
    if (responsetype != null && !responsetype.isEmpty()) {
      responsetype = responsetype.toLowerCase().trim();
      if ("json".equals(responsetype) || "xml".equals(responsetype) || 
          "rawjson".equals(responsetype) || "rawxml".equals(responsetype)) {
        return responsetype;
      }
    }
    
    // Check for dojson header
    String dojsonHeader = request.getHeader("dojson");
    if (dojsonHeader != null) {
      return "rawjson";
    }
    
    // Default to rawxml
    return "rawxml";
  }

  // ============ SQL Execution ============
  public static Map<String, Object> executeQuery(String sqlQuery, String responseType) {
    // Returns a map with statusCode (400, 200 or 500), the response body and, for JSON with
    // metadata, rowCount. "json" and "xml" wrap data and errors in envelopes. "rawjson" and
    // "rawxml" give bare data, and on any failure only an empty "[]" or <DocumentElement />, so
    // raw callers see errors only through statusCode. responseType must not be null: the replace
    // on the next line runs outside the try and would throw.
    boolean includeMetadata = "json".equals(responseType) || "xml".equals(responseType);
    // Stripping "raw" maps rawjson to json and rawxml to xml, so one format test serves both
    // variants, while includeMetadata keeps the distinction.
    String format = responseType.replace("raw", "").toLowerCase();
    
    Map<String, Object> result = new HashMap<String, Object>();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
      // Validate query
      if (sqlQuery == null || sqlQuery.isEmpty()) {
        // The three checks run in order (empty, too long, keyword rules) and the first failure
        // returns 400 before any connection is opened.
        result.put("statusCode", 400);
        if (includeMetadata) {
          result.put("response", "xml".equals(format) ? 
            createXMLErrorResponse("QUERY_REQUIRED", "SQL query is required") :
            createJSONErrorResponse("QUERY_REQUIRED", "SQL query is required"));
        } else {
          result.put("response", format.equals("json") ? 
            "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
        }
        return result;
      }
      
      if (sqlQuery.length() > MAX_QUERY_LENGTH) {
        result.put("statusCode", 400);
        if (includeMetadata) {
          result.put("response", "xml".equals(format) ? 
            createXMLErrorResponse("QUERY_TOO_LONG", "SQL query too long. Maximum length is " + MAX_QUERY_LENGTH + " characters") :
            createJSONErrorResponse("QUERY_TOO_LONG", "SQL query too long. Maximum length is " + MAX_QUERY_LENGTH + " characters"));
        } else {
          result.put("response", format.equals("json") ? 
            "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
        }
        return result;
      }
      
      // Rejection here depends only on the text rules of isSQLInjectionSafe; the query is not
      // parsed.
      if (!isSQLInjectionSafe(sqlQuery)) {
        result.put("statusCode", 400);
        if (includeMetadata) {
          result.put("response", "xml".equals(format) ? 
            createXMLErrorResponse("SQL_INJECTION_DETECTED", "SQL query contains potentially dangerous content") :
            createJSONErrorResponse("SQL_INJECTION_DETECTED", "SQL query contains potentially dangerous content"));
        } else {
          result.put("response", format.equals("json") ? 
            "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
        }
        return result;
      }
      
      // Execute query
      conn = ConnectionManager.getDefaultConnection();
      // The connection comes from the Blackboard ConnectionManager and goes back through
      // releaseDefaultConnection in the finally block, on every path that reaches this line.
      stmt = conn.createStatement();
      // The timeout is in seconds. When it runs out, the driver throws a SQLException (a
      // SQLTimeoutException), and the catch below answers with status 500.
      stmt.setQueryTimeout(300); // 5 minute timeout
      
      String upperSQL = sqlQuery.toUpperCase().trim();
      // This uses the same uppercase-and-trim prefix test as isSQLInjectionSafe. Queries that
      // passed validation and do not start with SELECT begin with INSERT, UPDATE or DELETE and go
      // to executeUpdate.
      boolean isSelect = upperSQL.startsWith("SELECT");
      
      if (isSelect) {
        rs = stmt.executeQuery(sqlQuery);
        
        if ("xml".equals(format)) {
          // XML format
          String xmlData = resultSetToXml(rs);
          if (includeMetadata) {
            StringBuilder xmlResponse = new StringBuilder();
            xmlResponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xmlResponse.append("<results>");
            // The row count comes from splitting on "<myTable>". Two rows split into "",
            // "a</myTable>" and "b</myTable>", giving 3 - 1 = 2; no rows give [""], which is 0.
            // Field values are escaped and column names lowercased, so the exact tag text cannot
            // appear inside a row.
            xmlResponse.append("<rowCount>").append(xmlData.split("<myTable>").length - 1).append("</rowCount>");
            xmlResponse.append("<data>").append(xmlData).append("</data>");
            xmlResponse.append("</results>");
            result.put("response", xmlResponse.toString());
          } else {
            StringBuilder xmlResponse = new StringBuilder();
            xmlResponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The raw XML still gets a declaration and a <results> root, unlike the raw error
            // bodies, which use <DocumentElement />.
            xmlResponse.append("<results>").append(xmlData).append("</results>");
            result.put("response", xmlResponse.toString());
          }
        } else {
          // JSON format
          List<Map<String, Object>> results = resultSetToList(rs);
          // The envelope becomes
          // {"success":true,"timestamp":...,"data":{"rowCount":n,"results":[...]}}, with key order
          // inside data not fixed. rowCount is also put in the returned map so callers need not
          // parse the body.
          if (includeMetadata) {
            Map<String, Object> responseData = new HashMap<String, Object>();
            responseData.put("rowCount", results.size());
            responseData.put("results", results);
            result.put("response", createJSONSuccessResponse(responseData));
            result.put("rowCount", results.size());
          } else {
            result.put("response", convertListToJson(results));
          }
        }
      } else {
        // Non-SELECT query
        int rowsAffected = stmt.executeUpdate(sqlQuery);
        
        // executeUpdate returns the affected row count. Only the XML envelope reports it; raw XML
        // gives an empty document.
        if ("xml".equals(format)) {
          if (includeMetadata) {
            StringBuilder xmlResponse = new StringBuilder();
            xmlResponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xmlResponse.append("<results>");
            xmlResponse.append("<rowCount>").append(rowsAffected).append("</rowCount>");
            xmlResponse.append("<data></data>");
            xmlResponse.append("</results>");
            result.put("response", xmlResponse.toString());
          } else {
            result.put("response", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
          }
        } else {
          // An empty results array keeps the JSON envelope the same shape as a SELECT reply, so
          // clients can read results without testing for it.
          if (includeMetadata) {
            Map<String, Object> responseData = new HashMap<String, Object>();
            responseData.put("rowCount", rowsAffected);
            // Include empty results array
            List<Object> emptyResults = new ArrayList<Object>();
            responseData.put("results", emptyResults);
            result.put("response", createJSONSuccessResponse(responseData));
            result.put("rowCount", rowsAffected);
          } else {
            // Raw JSON callers of INSERT, UPDATE or DELETE get only "[]" with status 200; the
            // affected count is not returned.
            result.put("response", "[]");
          }
        }
      }
      
      // Status 200 is set only after the body is built. A failure while rendering, such as a blob
      // read error, still ends in a 500 reply.
      result.put("statusCode", 200);
      return result;
      
    } catch (SQLException e) {
      // The driver's message is placed in the error body for the json and xml types.
      result.put("statusCode", 500);
      if (includeMetadata) {
        result.put("response", "xml".equals(format) ? 
          createXMLErrorResponse("SQL_EXECUTION_ERROR", "Error executing SQL query: " + e.getMessage()) :
          createJSONErrorResponse("SQL_EXECUTION_ERROR", "Error executing SQL query: " + e.getMessage()));
      } else {
        result.put("response", format.equals("json") ? 
          "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
      }
      return result;
    } catch (Exception e) {
      // Catches everything else, such as a RuntimeException from the connection lookup, with the
      // same body layout as SQL errors but the INTERNAL_ERROR id.
      result.put("statusCode", 500);
      if (includeMetadata) {
        result.put("response", "xml".equals(format) ? 
          createXMLErrorResponse("INTERNAL_ERROR", "Internal error: " + e.getMessage()) :
          createJSONErrorResponse("INTERNAL_ERROR", "Internal error: " + e.getMessage()));
      } else {
        result.put("response", format.equals("json") ? 
          "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
      }
      return result;
    } finally {
      // Clean up resources
      if (rs != null) {
        // Resources are closed in the reverse order they were opened: result set, then statement,
        // then the connection returned to Blackboard. Close errors are swallowed so they cannot
        // replace the map already returned.
        try { rs.close(); } catch (SQLException e) {}
      }
      if (stmt != null) {
        try { stmt.close(); } catch (SQLException e) {}
      }
      if (conn != null) {
        try { ConnectionManager.releaseDefaultConnection(conn); } catch (Exception e) {}
      }
    }
  }

  // ============ License Check Function ============
  /**
   * Checks the license by calling the license API's check endpoint.
   * 
   * @param request The HTTP request
   * @param eacVersion EAC version
   * @param bbVersion Blackboard version
   * @param username Blackboard username
   * @return License status: "true", "false", or a string value
   */
  public static String checkLicense(
      HttpServletRequest request,
      String eacVersion,
      String bbVersion,
      String username) {
    // The token is hashed over the host of this server's /api.jsp URL. Optional fields are sent
    // only when non-empty, and the URL must come from LICENSE_CHECK_URL in env.json. The request
    // is a JSON POST with 10-second connect and read limits, and only HTTP 200 is accepted. Any
    // exception, such as ClassCastException from a non-HTTP URL or a non-object reply, also gives
    // null.
    try {
      // Get endpoint and generate token
      String endpoint = getPath(request, "/api.jsp");
      // Only the host of endpoint affects the token, while the full endpoint is sent alongside it
      // in the body.
      String token = generateLicenseToken(endpoint);
      
      if (token == null) {
        return null; // Return null if token generation fails
      }
      
      // Build request body
      Map<String, Object> requestBody = new HashMap<String, Object>();
      requestBody.put("endpoint", endpoint);
      requestBody.put("token", token);
      if (eacVersion != null && !eacVersion.isEmpty()) {
        requestBody.put("eacVersion", eacVersion);
      }
      if (bbVersion != null && !bbVersion.isEmpty()) {
        requestBody.put("bbVersion", bbVersion);
      }
      if (username != null && !username.isEmpty()) {
        requestBody.put("username", username);
      }
      
      // Get license check endpoint from env.json
      String licenseCheckUrl = getEnvConfigValue(request.getServletContext(), "LICENSE_CHECK_URL", null);
      
      if (licenseCheckUrl == null) {
        return null; // Return null if endpoint not configured
      }
      
      // Call license check endpoint
      java.net.URL url = new java.net.URL(licenseCheckUrl);
      java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      // Both limits are in milliseconds, so connecting and each read may each block for up to 10
      // seconds.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      
      // Write request body
      try (java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(
          conn.getOutputStream(), StandardCharsets.UTF_8)) {
        // The body comes from convertMapToJson over a HashMap, so field order in the JSON is not
        // fixed.
        writer.write(convertMapToJson(requestBody));
        writer.flush();
      }
      
      // Get response
      int responseCode = conn.getResponseCode();
      // Any other status, including 201 or 204, gives null without reading the body.
      if (responseCode != 200) {
        return null; // Return null if request fails
      }
      
      // Read response
      StringBuilder response = new StringBuilder();
      try (java.io.BufferedReader reader = new java.io.BufferedReader(
          new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // readLine drops line breaks, so the lines are joined directly. JSON stays parseable
          // because the breaks between tokens were only whitespace.
          response.append(line);
        }
      }
      
      // Parse JSON response
      JSONParser parser = new JSONParser();
      // parse returns a JSONObject only for a top-level object. An array reply makes this cast
      // throw, and the catch returns null.
      @SuppressWarnings("unchecked")
      JSONObject jsonResponse = (JSONObject) parser.parse(response.toString());
      
      // Check for license object
      Object licenseObj = jsonResponse.get("license");
      // A missing "license" key and an explicit JSON null both give null.
      if (licenseObj == null) {
        return null; // Return null if license field not found
      }
      
      // Return license value (string or boolean)
      if (licenseObj instanceof Boolean) {
        // A Boolean becomes "true" or "false", a String is returned as it is, and anything else
        // uses toString, so a numeric 1 parsed as a Long gives "1".
        return ((Boolean) licenseObj) ? "true" : "false";
      } else if (licenseObj instanceof String) {
        return (String) licenseObj;
      } else {
        return licenseObj.toString();
      }
      
    } catch (Exception e) {
      System.err.println("Error checking license: " + e.getMessage());
      e.printStackTrace();
      return null; // Return null on error
    }
  }

  // ============ License Registration Function ============
  /**
   * Registers a license key with the license API.
   * 
   * @param request The HTTP request
   * @param licenseKey The license key to register
   * @param eacVersion EAC version
   * @param bbVersion Blackboard version
   * @param username Blackboard username
   * @return License status: "true", "false", or a string value
   */
  public static String registerLicense(
      HttpServletRequest request,
      String licenseKey,
      String eacVersion,
      String bbVersion,
      String username) {
    // Follows the same steps as checkLicense, with two differences: the body always carries
    // licenseKey, and the URL comes from LICENSE_REGISTER_URL. It has the same null-on-failure
    // behavior and the same mapping of the "license" value.
    try {
      // Get endpoint and generate token
      String endpoint = getPath(request, "/api.jsp");
      String token = generateLicenseToken(endpoint);
      
      if (token == null) {
        return null; // Return null if token generation fails
      }
      
      // Build request body
      Map<String, Object> requestBody = new HashMap<String, Object>();
      requestBody.put("endpoint", endpoint);
      requestBody.put("token", token);
      // licenseKey is added without a check, so a null key is sent as JSON null instead of being
      // left out.
      requestBody.put("licenseKey", licenseKey);
      if (eacVersion != null && !eacVersion.isEmpty()) {
        requestBody.put("eacVersion", eacVersion);
      }
      if (bbVersion != null && !bbVersion.isEmpty()) {
        requestBody.put("bbVersion", bbVersion);
      }
      if (username != null && !username.isEmpty()) {
        requestBody.put("username", username);
      }
      
      // Get license registration endpoint from env.json
      String licenseRegisterUrl = getEnvConfigValue(request.getServletContext(), "LICENSE_REGISTER_URL", null);
      
      if (licenseRegisterUrl == null) {
        return null; // Return null if endpoint not configured
      }
      
      // Call license registration endpoint
      java.net.URL url = new java.net.URL(licenseRegisterUrl);
      java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      
      // Write request body
      try (java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(
          conn.getOutputStream(), StandardCharsets.UTF_8)) {
        writer.write(convertMapToJson(requestBody));
        writer.flush();
      }
      
      // Get response
      int responseCode = conn.getResponseCode();
      // Only HTTP 200 counts, just as in checkLicense; any other status returns null.
      if (responseCode != 200) {
        return null; // Return null if request fails
      }
      
      // Read response
      StringBuilder response = new StringBuilder();
      try (java.io.BufferedReader reader = new java.io.BufferedReader(
          new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
      }
      
      // Parse JSON response
      JSONParser parser = new JSONParser();
      @SuppressWarnings("unchecked")
      JSONObject jsonResponse = (JSONObject) parser.parse(response.toString());
      
      // Check for license object
      Object licenseObj = jsonResponse.get("license");
      if (licenseObj == null) {
        return null; // Return null if license field not found
      }
      
      // Return license value (string or boolean)
      if (licenseObj instanceof Boolean) {
        // A Boolean maps to "true" or "false", a String passes through, and any other type uses
        // its toString text.
        return ((Boolean) licenseObj) ? "true" : "false";
      } else if (licenseObj instanceof String) {
        return (String) licenseObj;
      } else {
        return licenseObj.toString();
      }
      
    } catch (Exception e) {
      System.err.println("Error registering license: " + e.getMessage());
      e.printStackTrace();
      return null; // Return null on error
    }
  }

  /**
   * The container's default JspFactory. It hands out and takes back the PageContext for each
   * request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Paths of the included fragment and tag library descriptors, each paired with a stored long
   * value. getDependants reports them so the JSP runtime can tell when one of them changed.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports, so the expression language can resolve
   * class names the page uses.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Single-class imports reported through getClassImports, used like the package set.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // The capacities are only sizing hints. LinkedHashSet keeps insertion order, so the imports
    // are reported in the order they are added.
    _jspx_dependants = new HashMap<String,Long>(3);
    _jspx_dependants.put("/WEB-INF/config/taglibs/bbUI.tld", Long.valueOf(1792003176244L));
    _jspx_dependants.put("/WEB-INF/util.jspf", Long.valueOf(1792003176232L));
    _jspx_dependants.put("/WEB-INF/config/taglibs/bbData.tld", Long.valueOf(1792003176232L));
    _jspx_imports_packages = new LinkedHashSet<String>(48);
    _jspx_imports_packages.add("java.sql");
    _jspx_imports_packages.add("javax.crypto");
    _jspx_imports_packages.add("blackboard.db");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("blackboard.persist.user");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("blackboard.platform.vxi.persist.impl");
    _jspx_imports_packages.add("blackboard.persist.gradebook.impl");
    _jspx_imports_packages.add("blackboard.platform.session");
    _jspx_imports_packages.add("java.nio");
    _jspx_imports_packages.add("blackboard.persist");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("java.util.zip");
    _jspx_imports_packages.add("blackboard.util");
    _jspx_imports_packages.add("java.nio.charset");
    _jspx_imports_packages.add("java.security.spec");
    _jspx_imports_packages.add("blackboard.data.gradebook");
    _jspx_imports_packages.add("blackboard.platform.plugin");
    _jspx_imports_packages.add("org.json.simple");
    _jspx_imports_packages.add("java.net");
    _jspx_imports_packages.add("java.util.regex");
    _jspx_imports_packages.add("blackboard.platform.log");
    _jspx_imports_packages.add("blackboard.persist.gradebook");
    _jspx_imports_packages.add("blackboard.platform.config");
    _jspx_imports_packages.add("blackboard.platform.filesystem");
    _jspx_imports_packages.add("blackboard.data.gradebook.impl");
    _jspx_imports_packages.add("blackboard.platform.persistence");
    _jspx_imports_packages.add("java.security");
    _jspx_imports_packages.add("blackboard.platform.vxi.data");
    _jspx_imports_packages.add("blackboard.persist.user.impl");
    _jspx_imports_packages.add("blackboard.xml");
    _jspx_imports_packages.add("blackboard.base");
    _jspx_imports_packages.add("blackboard.platform.context.impl");
    _jspx_imports_packages.add("blackboard.platform.context");
    _jspx_imports_packages.add("javax.crypto.spec");
    _jspx_imports_packages.add("blackboard.persist.course");
    _jspx_imports_packages.add("blackboard.platform.plugin.impl");
    _jspx_imports_packages.add("blackboard.platform");
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("java.lang");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("java.io");
    _jspx_imports_packages.add("blackboard.data.user");
    _jspx_imports_packages.add("blackboard.data.course");
    _jspx_imports_packages.add("org.json.simple.parser");
    _jspx_imports_packages.add("blackboard.data.content");
    _jspx_imports_packages.add("blackboard.platform.db");
    _jspx_imports_packages.add("blackboard.platform.vxi.service");
    _jspx_imports_classes = new LinkedHashSet<String>(3);
    _jspx_imports_classes.add("java.util.Base64");
    _jspx_imports_classes.add("java.util.Properties");
    _jspx_imports_classes.add("java.security.MessageDigest");
  }

  /**
   * Both fields are volatile so the double-checked locking in the getters below always publishes a
   * fully built object to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Each pool reuses handler instances for one tag and its attribute set. The pools are created in
   * _jspInit and released in _jspDestroy, and a pool is used before _jspInit only at the cost of a
   * NullPointerException.
   */
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fbbData_005fcontext_0026_005fid;
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fbbUI_005fdocTemplate;
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fbbUI_005fbreadcrumbBar_0026_005fhandle_005fenvironment;
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fbbUI_005fbreadcrumb;
  private org.apache.jasper.runtime.TagHandlerPool _005fjspx_005ftagPool_005fbbUI_005ftitleBar_0026_005ficonUrl;

  /**
   * Returns the shared static map itself, not a copy.
   */
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * A first unsynchronized read keeps the common path lock-free. The second read inside the lock
   * stops two threads from both creating the factory.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Created lazily in the same way. releaseTag uses this instance manager to dispose of tag
   * handlers that are not returned to their pool.
   */
  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Must run before the first _jspService call, because every tag pool used there is created here.
   */
  public void _jspInit() {
    _005fjspx_005ftagPool_005fbbData_005fcontext_0026_005fid = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbbUI_005fdocTemplate = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbbUI_005fbreadcrumbBar_0026_005fhandle_005fenvironment = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbbUI_005fbreadcrumb = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbbUI_005ftitleBar_0026_005ficonUrl = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held in each pool. No request may reach _jspService after this.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fbbData_005fcontext_0026_005fid.release();
    _005fjspx_005ftagPool_005fbbUI_005fdocTemplate.release();
    _005fjspx_005ftagPool_005fbbUI_005fbreadcrumbBar_0026_005fhandle_005fenvironment.release();
    _005fjspx_005ftagPool_005fbbUI_005fbreadcrumb.release();
    _005fjspx_005ftagPool_005fbbUI_005ftitleBar_0026_005ficonUrl.release();
  }

  /**
   * Runs the access checks first, then reads versions, the user id, the token and the license
   * URLs. It then writes the page inside nested Blackboard context and template tags. Any
   * throwable not handled by the context tag reaches the outer catch, which clears buffered output
   * and hands the error to error.jsp.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so a forward to an error page renders
    // whatever the original method was.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if (!("GET".equals(_jspx_method) || "POST".equals(_jspx_method) || "HEAD".equals(_jspx_method))) {
        // Any method other than GET, POST or HEAD gets 405 and no page.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Sets error.jsp as the error page, joins the session, uses an 8 KB buffer and autoflushes.
      // Since nothing has been flushed when the access checks throw, the catch can still clear the
      // buffer and show the error page instead.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Writes the line breaks left over from the page's directive lines.
      out.write("\n\n\n\n\n");
      out.write("\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');

    // Only allow here from UI - multiple referrer checks for security
    String myReferrer = request.getHeader("referer");
    
    // Primary check: Referrer must exist
    if (myReferrer == null || myReferrer.equals("")) {
        // A missing or empty Referer header ends the request here. The RuntimeException reaches
        // the outer catch and goes to error.jsp.
        throw new RuntimeException("Error referrer");
    }
    
    // Secondary check: Session must be valid
    blackboard.platform.context.ContextManager ctxMgr = (blackboard.platform.context.ContextManager)
        blackboard.platform.BbServiceManager.lookupService(blackboard.platform.context.ContextManager.class);
    // The session comes from the current Blackboard context, looked up through BbServiceManager.
    blackboard.platform.session.BbSession bbSession = ctxMgr.getContext().getSession();
    
    // Fails for an unauthenticated session and for a user named guest in any case. It throws the
    // same message as the referrer check, so the error page shows the same text for both.
    if (!bbSession.isAuthenticated() || bbSession.getUserName().toUpperCase().equals("GUEST")) {
        throw new RuntimeException("Error referrer");
    }
    
    // Tertiary check: User must be System Administrator
    blackboard.data.user.User currentUser = ctxMgr.getContext().getUser();
    // Only the SYSTEM_ADMIN system role passes. Other administrative roles are refused.
    if (currentUser.getSystemRole() != blackboard.data.user.User.SystemRole.SYSTEM_ADMIN) {
        throw new RuntimeException("Error referrer");
    }

    // The vendor id and handle passed to getPlugIn to look up this building block.
    String pgId="ea";
    String pgHandle="eacvis";

    // Look up the plugin via Building Block API; the EAC version itself comes from env.json
    blackboard.platform.plugin.PlugInManager pgm = (blackboard.platform.plugin.PlugInManager) blackboard.platform.BbServiceManager.lookupService(blackboard.platform.plugin.PlugInManager.class);
    blackboard.platform.plugin.PlugIn pg = pgm.getPlugIn(pgId, pgHandle);
    pg.getVersion().toString();
    // getVersion falls back to "0.0.0" when env.json or its VERSION key is missing, and that value
    // is printed into the script.
    String eacVersion = getVersion(application);
    
    // Get Blackboard version
    blackboard.platform.config.ConfigurationService configService = (blackboard.platform.config.ConfigurationService) 
        blackboard.platform.BbServiceManager.lookupService(blackboard.platform.config.ConfigurationService.class);
    // The value comes from the Blackboard configuration service. A null result would be printed
    // into the script as the text null.
    String bbVersion = configService.getBbProperty("bbconfig.version.number");
    
    // Get username (already have bbSession from early check)
    String username = bbSession.getUserName();
    
    // User ID: numeric part of the external id string
    blackboard.persist.Id userId = bbSession.getUserId();
    // An external id such as "_123_1" splits into "", "123" and "1", so index 1 is "123". An id
    // with no underscore would throw ArrayIndexOutOfBoundsException and end at the error page.
    String uid = userId.toExternalString().split("_")[1];
    
    // Generate endpoint and token for license check
    String endpoint = getPath(request, "/api.jsp");
    // The same host-based token that checkLicense computes for this server, embedded in the page
    // so the browser can send it.
    String token = generateLicenseToken(endpoint);
    
    if (token == null) {
        // Stops before any markup is written when hashing fails, so the script never receives a
        // null token.
        throw new RuntimeException("Token generation failed");
    }
    
    // Read license API URLs from env.json - no defaults, must be set in configuration
    String licenseCheckUrl = getEnvConfigValue(application, "LICENSE_CHECK_URL", null);
    String licenseRegisterUrl = getEnvConfigValue(application, "LICENSE_REGISTER_URL", null);
    
    // Both URLs are required even though the page calls only one of them at a time, and a missing
    // one ends at the error page.
    if (licenseCheckUrl == null || licenseRegisterUrl == null) {
        throw new RuntimeException("Required configuration values missing from env.json: LICENSE_CHECK_URL and LICENSE_REGISTER_URL are required");
    }

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      //  bbData:context
      blackboard.servlet.tags.data.ContextTag _jspx_th_bbData_005fcontext_005f0 = (blackboard.servlet.tags.data.ContextTag) _005fjspx_005ftagPool_005fbbData_005fcontext_0026_005fid.get(blackboard.servlet.tags.data.ContextTag.class);
      // Each tag follows the same steps: taken from its pool, given a context, parent and
      // attributes, then doStartTag, a body loop on doAfterBody, and doEndTag. The reused flag
      // turns true only after a normal end, so releaseTag in the finally block either returns the
      // handler to the pool or disposes of it.
      boolean _jspx_th_bbData_005fcontext_005f0_reused = false;
      try {
        _jspx_th_bbData_005fcontext_005f0.setPageContext(_jspx_page_context);
        _jspx_th_bbData_005fcontext_005f0.setParent(null);
        _jspx_th_bbData_005fcontext_005f0.setId("ctx");
        // The single-element array is shared with the nested tag helpers. They count each buffered
        // body they push, so the catch below can pop exactly that many on an exception.
        int[] _jspx_push_body_count_bbData_005fcontext_005f0 = new int[] { 0 };
        try {
          int _jspx_eval_bbData_005fcontext_005f0 = _jspx_th_bbData_005fcontext_005f0.doStartTag();
          if (_jspx_eval_bbData_005fcontext_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            blackboard.platform.context.Context ctx = null;
            // The context tag publishes the Blackboard context under the id "ctx". The variable is
            // fetched again after every body pass.
            ctx = (blackboard.platform.context.Context) _jspx_page_context.findAttribute("ctx");
            do {
              out.write("\n    ");
              //  bbUI:docTemplate
              blackboard.servlet.tags.ProductionDocTemplateTag _jspx_th_bbUI_005fdocTemplate_005f0 = (blackboard.servlet.tags.ProductionDocTemplateTag) _005fjspx_005ftagPool_005fbbUI_005fdocTemplate.get(blackboard.servlet.tags.ProductionDocTemplateTag.class);
              boolean _jspx_th_bbUI_005fdocTemplate_005f0_reused = false;
              try {
                _jspx_th_bbUI_005fdocTemplate_005f0.setPageContext(_jspx_page_context);
                _jspx_th_bbUI_005fdocTemplate_005f0.setParent(_jspx_th_bbData_005fcontext_005f0);
                int _jspx_eval_bbUI_005fdocTemplate_005f0 = _jspx_th_bbUI_005fdocTemplate_005f0.doStartTag();
                if (_jspx_eval_bbUI_005fdocTemplate_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                  do {
                    out.write("\n        ");
                    // The helper returns true when its tag asks to skip the rest of the page.
                    // _jspService then returns at once, and the finally blocks still release the
                    // tags and the page context.
                    if (_jspx_meth_bbUI_005fbreadcrumbBar_005f0(_jspx_th_bbUI_005fdocTemplate_005f0, _jspx_page_context, _jspx_push_body_count_bbData_005fcontext_005f0))
                      return;
                    out.write("\n        ");
                    if (_jspx_meth_bbUI_005ftitleBar_005f0(_jspx_th_bbUI_005fdocTemplate_005f0, _jspx_page_context, _jspx_push_body_count_bbData_005fcontext_005f0))
                      return;
                    out.write("\n        \n        <script type=\"text/javascript\">\n            const ENDPOINT = '");
                    // The endpoint and token are written between single quotes as JavaScript
                    // string literals, and the script sends them with every license request.
                    out.print( endpoint );
                    out.write("';\n            const TOKEN = '");
                    out.print( token );
                    // The four show functions switch which of the loadingState, readyState,
                    // licenseFormState and errorState rows is visible. They set the message, and
                    // showReady, showLicenseForm and showNoLicense also swap the ready box between
                    // green and red colors.
                    out.write("';\n            // License API URLs are defined in util.jsp - no duplication here\n            \n            // Base message - always shown\n            const BASE_MESSAGE = 'EAC Building Block is ready.';\n            const LTI_READY_MESSAGE = 'EAC LTI is ready.';\n            const LTI_PROBLEM_MESSAGE = 'There was a problem configuring LTI.';\n            const CONTACT_SUPPORT_MESSAGE = 'Please contact EAC support';\n            const ENTER_LICENSE_MESSAGE = 'To enable LTI please enter your license key.';\n            const NO_LICENSE_MESSAGE = 'No active EAC license found. For information about EAC please contact info@vendor.example\\nTo enable EAC Building Block and LTI please enter your license key.';\n            \n            // Contact information - always visible\n            const CONTACT_INFO = 'If you have questions about EAC, contact us at support@vendor.example';\n            \n            function showLoading() {\n                document.getElementById('loadingState').style.display = 'block';\n                document.getElementById('readyState').style.display = 'none';\n");
                    out.write("                document.getElementById('licenseFormState').style.display = 'none';\n                document.getElementById('errorState').style.display = 'none';\n            }\n            \n            function showReady(ltiReady) {\n                document.getElementById('loadingState').style.display = 'none';\n                document.getElementById('readyState').style.display = 'block';\n                document.getElementById('licenseFormState').style.display = 'none';\n                document.getElementById('errorState').style.display = 'none';\n                \n                const messageElement = document.getElementById('readyMessage');\n                if (ltiReady) {\n                    messageElement.innerHTML = BASE_MESSAGE + '<br/>' + LTI_READY_MESSAGE;\n                } else {\n                    messageElement.innerHTML = BASE_MESSAGE;\n                }\n                // Reset to green background\n                const readyStateDiv = document.getElementById('readyState').querySelector('div');\n                readyStateDiv.style.color = '#155724';\n");
                    out.write("                readyStateDiv.style.background = '#d4edda';\n                readyStateDiv.style.border = '1px solid #c3e6cb';\n            }\n            \n            function showNoLicense() {\n                document.getElementById('loadingState').style.display = 'none';\n                document.getElementById('readyState').style.display = 'block';\n                document.getElementById('licenseFormState').style.display = 'block';\n                document.getElementById('errorState').style.display = 'none';\n                \n                const messageElement = document.getElementById('readyMessage');\n                // Replace newlines with <br/> for HTML display\n                messageElement.innerHTML = NO_LICENSE_MESSAGE.replace(/\\n/g, '<br/>');\n                // Change background to red\n                const readyStateDiv = document.getElementById('readyState').querySelector('div');\n                readyStateDiv.style.color = '#721c24';\n                readyStateDiv.style.background = '#f8d7da';\n                readyStateDiv.style.border = '1px solid #f5c6cb';\n");
                    out.write("            }\n            \n            function showLicenseForm() {\n                document.getElementById('loadingState').style.display = 'none';\n                document.getElementById('readyState').style.display = 'block';\n                document.getElementById('licenseFormState').style.display = 'block';\n                document.getElementById('errorState').style.display = 'none';\n                \n                const messageElement = document.getElementById('readyMessage');\n                messageElement.innerHTML = BASE_MESSAGE + '<br/>' + ENTER_LICENSE_MESSAGE;\n                // Reset to green background\n                const readyStateDiv = document.getElementById('readyState').querySelector('div');\n                readyStateDiv.style.color = '#155724';\n                readyStateDiv.style.background = '#d4edda';\n                readyStateDiv.style.border = '1px solid #c3e6cb';\n            }\n            \n            function showError() {\n                document.getElementById('loadingState').style.display = 'none';\n");
                    out.write("                document.getElementById('readyState').style.display = 'block';\n                document.getElementById('licenseFormState').style.display = 'none';\n                document.getElementById('errorState').style.display = 'block';\n                \n                const messageElement = document.getElementById('readyMessage');\n                messageElement.innerHTML = BASE_MESSAGE + '<br/>' + LTI_PROBLEM_MESSAGE + '<br/>' + CONTACT_SUPPORT_MESSAGE;\n            }\n            \n            async function checkLicense() {\n                showLoading();\n                \n                // License API URL from env.json\n                const LICENSE_CHECK_URL = '");
                    // The browser calls the license API directly at this URL; the server-side
                    // checkLicense method is not used by the page.
                    out.print(licenseCheckUrl);
                    out.write("';\n                \n                try {\n                    const response = await fetch(LICENSE_CHECK_URL, {\n                        method: 'POST',\n                        headers: {\n                            'Content-Type': 'application/json',\n                        },\n                        body: JSON.stringify({\n                            endpoint: ENDPOINT,\n                            token: TOKEN,\n                            eacVersion: '");
                    out.print(eacVersion);
                    out.write("',\n                            bbVersion: '");
                    out.print(bbVersion);
                    out.write("',\n                            username: '");
                    out.print(username);
                    out.write("',\n                            uid: '");
                    out.print(uid);
                    // The client picks a state from the reply. A non-OK status or a network error
                    // shows ready without LTI. error true shows the error state. registered false
                    // shows the license form. license true or a non-empty string shows ready with
                    // LTI. Anything else shows the red no-license state with the form.
                    out.write("'\n                        })\n                    });\n                    \n                    if (!response.ok) {\n                        // API not reachable or error\n                        showReady(false);\n                        return;\n                    }\n                    \n                    const result = await response.json();\n                    \n                    // Check for error flag\n                    if (result.error === true) {\n                        showError();\n                        return;\n                    }\n                    \n                    // Show license form if not registered (based on registered property)\n                    if (result.registered === false) {\n                        showLicenseForm();\n                    } else if (result.license === true || (typeof result.license === 'string' && result.license.length > 0)) {\n                        // License is valid and registered\n                        showReady(true);\n                    } else {\n                        // License is false but registered - show no license state (red box)\n");
                    out.write("                        showNoLicense();\n                    }\n                } catch (error) {\n                    console.error('Failed to check license:', error);\n                    // API not reachable\n                    showReady(false);\n                }\n            }\n            \n            async function registerLicense() {\n                const licenseKey = document.getElementById('licenseKeyInput').value.trim();\n                \n                if (!licenseKey) {\n                    alert('Please enter a license key');\n                    return;\n                }\n                \n                // Show loading while registering\n                showLoading();\n                \n                // License API URL from env.json\n                const LICENSE_REGISTER_URL = '");
                    out.print(licenseRegisterUrl);
                    out.write("';\n                \n                try {\n                    const response = await fetch(LICENSE_REGISTER_URL, {\n                        method: 'POST',\n                        headers: {\n                            'Content-Type': 'application/json',\n                        },\n                        body: JSON.stringify({\n                            endpoint: ENDPOINT,\n                            token: TOKEN,\n                            licenseKey: licenseKey,\n                            eacVersion: '");
                    out.print(eacVersion);
                    out.write("',\n                            bbVersion: '");
                    out.print(bbVersion);
                    out.write("',\n                            username: '");
                    out.print(username);
                    out.write("',\n                            uid: '");
                    out.print(uid);
                    // After a registration POST, registered true with a truthy license, meaning
                    // true or a non-empty string, shows ready with LTI. registered true without
                    // one shows the no-license state. A non-OK status, any other reply or a
                    // network failure shows the error state.
                    out.write("'\n                        })\n                    });\n                    \n                    if (!response.ok) {\n                        showError();\n                        return;\n                    }\n                    \n                    const result = await response.json();\n                    \n                    // Check if registration was successful\n                    if (result.registered === true) {\n                        // Registration successful - show ready state\n                        if (result.license === true || (typeof result.license === 'string' && result.license.length > 0)) {\n                            showReady(true);\n                        } else {\n                            // License is false after registration - show no license state\n                            showNoLicense();\n                        }\n                    } else {\n                        showError();\n                    }\n                } catch (error) {\n                    console.error('Failed to register license:', error);\n");
                    // window.onload runs checkLicense once, and the Refresh button calls it again
                    // through refreshLicense.
                    out.write("                    showError();\n                }\n            }\n            \n            function exitIt() {\n                // Go back three times in browser history to properly close the configuration page\n                // Since the config page doesn't create a separate history entry, we need to go back 3 steps\n                window.history.go(-3);\n            }\n            \n            function refreshLicense() {\n                // Refresh the license check\n                checkLicense();\n            }\n            \n            // Check license when page loads\n            window.onload = function() {\n                checkLicense();\n            };\n        </script>\n        \n        <form id=\"form1\" style=\"display:block\">\n            <div id=\"theForm\" style=\"font-size: medium\">\n                <center>\n                    <table style=\"width: 760px\">\n                        <tr><td colspan=\"2\" align=\"center\">&nbsp;</td></tr>\n                        <tr><td colspan=\"2\" align=\"center\"><img alt=\"EAC Logo\" src=\"Images/eaclogo.png\"/></td></tr>\n");
                    // The row ids below must stay in step with the getElementById calls in the
                    // script; renaming one on either side breaks the state switching.
                    out.write("                        <tr><td colspan=\"2\" align=\"center\">&nbsp;</td></tr>\n                        \n                        <!-- Loading State -->\n                        <tr><td colspan=\"2\" align=\"center\" id=\"loadingState\">\n                            <div style=\"color: #0c5460; padding: 20px; background: #d1ecf1; border: 1px solid #bee5eb; border-radius: 8px; margin: 20px 0;\">\n                                <div style=\"border: 4px solid #f3f3f3; border-top: 4px solid #0c5460; border-radius: 50%; width: 40px; height: 40px; animation: spin 1s linear infinite; margin: 0 auto 20px;\"></div>\n                                <h3 style=\"margin: 0 0 10px 0;\">Checking license...</h3>\n                            </div>\n                        </td></tr>\n                        \n                        <!-- Ready State (Base message) -->\n                        <tr><td colspan=\"2\" align=\"center\" id=\"readyState\" style=\"display: none;\">\n                            <div style=\"color: #155724; padding: 20px; background: #d4edda; border: 1px solid #c3e6cb; border-radius: 8px; margin: 20px 0;\">\n");
                    // licenseKeyInput is read and trimmed by registerLicense, and an empty value
                    // stops the request with an alert before showLoading.
                    out.write("                                <h3 style=\"margin: 0 0 10px 0;\" id=\"readyMessage\"></h3>\n                            </div>\n                        </td></tr>\n                        \n                        <!-- License Form State (shown when license is false) -->\n                        <tr><td colspan=\"2\" align=\"center\" id=\"licenseFormState\" style=\"display: none;\">\n                            <div style=\"padding: 20px; margin: 20px 0; display: flex; justify-content: center; align-items: center; flex-direction: row; gap: 10px;\">\n                                <input type=\"text\" id=\"licenseKeyInput\" placeholder=\"Enter license key\" \n                                       style=\"padding: 10px; width: 300px; border: 1px solid #ccc; border-radius: 4px; font-size: 14px;\" />\n                                <button type=\"button\" onclick=\"registerLicense()\" \n                                        style=\"background: #007bff; color: white; border: none; padding: 10px 20px; border-radius: 4px; font-size: 14px; cursor: pointer;\">\n");
                    out.write("                                    Submit\n                                </button>\n                            </div>\n                        </td></tr>\n                        \n                        <!-- Error State -->\n                        <tr><td colspan=\"2\" align=\"center\" id=\"errorState\" style=\"display: none;\">\n                            <div style=\"color: #721c24; padding: 20px; background: #f8d7da; border: 1px solid #f5c6cb; border-radius: 8px; margin: 20px 0;\">\n                            </div>\n                        </td></tr>\n                        \n                        <tr><td colspan=\"2\" align=\"center\">&nbsp;</td></tr>\n                        \n                        <!-- Contact Information (Always Visible) -->\n                        <tr><td colspan=\"2\" align=\"center\"><b>Contact Information</b></td></tr>\n                        <tr><td colspan=\"2\" align=\"center\">If you have questions about EAC, contact us at support@vendor.example</td></tr>\n                        <tr><td colspan=\"2\" align=\"center\">&nbsp;</td></tr>\n");
                    out.write("                        \n                        <!-- Close and Refresh Buttons (Always Visible) -->\n                        <tr><td colspan=\"2\" align=\"center\">\n                            <button id=\"refreshButton\" onclick=\"refreshLicense()\" style=\"background: #28a745; color: white; border: none; padding: 12px 24px; border-radius: 6px; font-size: 16px; cursor: pointer; margin-right: 10px;\">Refresh</button>\n                            <button id=\"closeButton\" onclick=\"exitIt()\" style=\"background: #6c757d; color: white; border: none; padding: 12px 24px; border-radius: 6px; font-size: 16px; cursor: pointer;\">Close</button>\n                        </td></tr>\n                        <tr><td colspan=\"2\" align=\"center\">&nbsp;</td></tr>\n                    </table>\n                </center>\n            </div>\n        </form>\n        \n        <style>\n            @keyframes spin {\n                0% { transform: rotate(0deg); }\n                100% { transform: rotate(360deg); }\n            }\n            \n            button:hover {\n");
                    out.write("                opacity: 0.9;\n            }\n            \n            input:focus {\n                outline: 2px solid #007bff;\n                outline-offset: 2px;\n            }\n        </style>\n    ");
                    // The template body is written again only while doAfterBody asks for
                    // EVAL_BODY_AGAIN.
                    int evalDoAfterBody = _jspx_th_bbUI_005fdocTemplate_005f0.doAfterBody();
                    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                      break;
                  } while (true);
                }
                // SKIP_PAGE ends the request here. The finally block still releases the handler,
                // with reused still false.
                if (_jspx_th_bbUI_005fdocTemplate_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
                  return;
                _005fjspx_005ftagPool_005fbbUI_005fdocTemplate.reuse(_jspx_th_bbUI_005fdocTemplate_005f0);
                _jspx_th_bbUI_005fdocTemplate_005f0_reused = true;
              } finally {
                org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bbUI_005fdocTemplate_005f0, _jsp_getInstanceManager(), _jspx_th_bbUI_005fdocTemplate_005f0_reused);
              }
              out.write('\n');
              // After the context tag's body pass, ctx is fetched again in case the tag rebound
              // it.
              int evalDoAfterBody = _jspx_th_bbData_005fcontext_005f0.doAfterBody();
              ctx = (blackboard.platform.context.Context) _jspx_page_context.findAttribute("ctx");
              if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
          }
          if (_jspx_th_bbData_005fcontext_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
            return;
        } catch (java.lang.Throwable _jspx_exception) {
          // Pops every buffered body the nested tags pushed, so out points at the page writer
          // again before the tag sees the error.
          while (_jspx_push_body_count_bbData_005fcontext_005f0[0]-- > 0)
            out = _jspx_page_context.popBody();
          // The context tag receives the throwable through doCatch. Whether it reaches the outer
          // catch depends on whether doCatch throws it again.
          _jspx_th_bbData_005fcontext_005f0.doCatch(_jspx_exception);
        } finally {
          _jspx_th_bbData_005fcontext_005f0.doFinally();
        }
        _005fjspx_005ftagPool_005fbbData_005fcontext_0026_005fid.reuse(_jspx_th_bbData_005fcontext_005f0);
        _jspx_th_bbData_005fcontext_005f0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bbData_005fcontext_005f0, _jsp_getInstanceManager(), _jspx_th_bbData_005fcontext_005f0_reused);
      }
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. For other throwables, the buffer is flushed if
      // the response is already committed and cleared otherwise, so the error page does not follow
      // a half-written page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (final java.io.IOException e) {}
        // handlePageException forwards to error.jsp. Without a page context the throwable is
        // wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early returns, so the page context goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Renders the breadcrumb bar in the sys_admin environment under the admin_plugin_manage handle,
   * with one nested breadcrumb. It returns true only when a tag asks to skip the page.
   */
  private boolean _jspx_meth_bbUI_005fbreadcrumbBar_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_bbUI_005fdocTemplate_005f0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_bbData_005fcontext_005f0)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  bbUI:breadcrumbBar
    blackboard.servlet.tags.BreadcrumbBarTag _jspx_th_bbUI_005fbreadcrumbBar_005f0 = (blackboard.servlet.tags.BreadcrumbBarTag) _005fjspx_005ftagPool_005fbbUI_005fbreadcrumbBar_0026_005fhandle_005fenvironment.get(blackboard.servlet.tags.BreadcrumbBarTag.class);
    boolean _jspx_th_bbUI_005fbreadcrumbBar_005f0_reused = false;
    try {
      _jspx_th_bbUI_005fbreadcrumbBar_005f0.setPageContext(_jspx_page_context);
      _jspx_th_bbUI_005fbreadcrumbBar_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_bbUI_005fdocTemplate_005f0);
      _jspx_th_bbUI_005fbreadcrumbBar_005f0.setEnvironment("sys_admin");
      _jspx_th_bbUI_005fbreadcrumbBar_005f0.setHandle("admin_plugin_manage");
      int _jspx_eval_bbUI_005fbreadcrumbBar_005f0 = _jspx_th_bbUI_005fbreadcrumbBar_005f0.doStartTag();
      if (_jspx_eval_bbUI_005fbreadcrumbBar_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n            ");
          // The nested breadcrumb reports SKIP_PAGE through its return value, and that is passed
          // up to _jspService.
          if (_jspx_meth_bbUI_005fbreadcrumb_005f0(_jspx_th_bbUI_005fbreadcrumbBar_005f0, _jspx_page_context, _jspx_push_body_count_bbData_005fcontext_005f0))
            return true;
          out.write("\n        ");
          int evalDoAfterBody = _jspx_th_bbUI_005fbreadcrumbBar_005f0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_bbUI_005fbreadcrumbBar_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbbUI_005fbreadcrumbBar_0026_005fhandle_005fenvironment.reuse(_jspx_th_bbUI_005fbreadcrumbBar_005f0);
      _jspx_th_bbUI_005fbreadcrumbBar_005f0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bbUI_005fbreadcrumbBar_005f0, _jsp_getInstanceManager(), _jspx_th_bbUI_005fbreadcrumbBar_005f0_reused);
    }
    return false;
  }

  /**
   * Writes "EAC Configure" as the breadcrumb text. If doStartTag asks for a buffered body instead
   * of EVAL_BODY_INCLUDE, the text goes into a buffer the tag owns, and the shared counter records
   * the push so an exception can unwind it.
   */
  private boolean _jspx_meth_bbUI_005fbreadcrumb_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_bbUI_005fbreadcrumbBar_005f0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_bbData_005fcontext_005f0)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  bbUI:breadcrumb
    blackboard.servlet.tags.BreadcrumbTag _jspx_th_bbUI_005fbreadcrumb_005f0 = (blackboard.servlet.tags.BreadcrumbTag) _005fjspx_005ftagPool_005fbbUI_005fbreadcrumb.get(blackboard.servlet.tags.BreadcrumbTag.class);
    boolean _jspx_th_bbUI_005fbreadcrumb_005f0_reused = false;
    try {
      _jspx_th_bbUI_005fbreadcrumb_005f0.setPageContext(_jspx_page_context);
      _jspx_th_bbUI_005fbreadcrumb_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_bbUI_005fbreadcrumbBar_005f0);
      int _jspx_eval_bbUI_005fbreadcrumb_005f0 = _jspx_th_bbUI_005fbreadcrumb_005f0.doStartTag();
      if (_jspx_eval_bbUI_005fbreadcrumb_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_bbUI_005fbreadcrumb_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // The count rises before the buffer starts, so the outer catch pops it even if the body
          // throws.
          _jspx_push_body_count_bbData_005fcontext_005f0[0]++;
          out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bbUI_005fbreadcrumb_005f0);
        }
        do {
          out.write("EAC Configure");
          int evalDoAfterBody = _jspx_th_bbUI_005fbreadcrumb_005f0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_bbUI_005fbreadcrumb_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // A normal end pops the buffer and lowers the count again, leaving the count at zero for
          // the outer catch.
          out = _jspx_page_context.popBody();
          _jspx_push_body_count_bbData_005fcontext_005f0[0]--;
        }
      }
      if (_jspx_th_bbUI_005fbreadcrumb_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbbUI_005fbreadcrumb.reuse(_jspx_th_bbUI_005fbreadcrumb_005f0);
      _jspx_th_bbUI_005fbreadcrumb_005f0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bbUI_005fbreadcrumb_005f0, _jsp_getInstanceManager(), _jspx_th_bbUI_005fbreadcrumb_005f0_reused);
    }
    return false;
  }

  /**
   * Writes the title text beside the icon at Images/EAC_logo.png. It buffers its body on the same
   * rule as the breadcrumb and shares the same push counter.
   */
  private boolean _jspx_meth_bbUI_005ftitleBar_005f0(javax.servlet.jsp.tagext.JspTag _jspx_th_bbUI_005fdocTemplate_005f0, javax.servlet.jsp.PageContext _jspx_page_context, int[] _jspx_push_body_count_bbData_005fcontext_005f0)
          throws java.lang.Throwable {
    javax.servlet.jsp.PageContext pageContext = _jspx_page_context;
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  bbUI:titleBar
    blackboard.servlet.tags.TitlebarTag _jspx_th_bbUI_005ftitleBar_005f0 = (blackboard.servlet.tags.TitlebarTag) _005fjspx_005ftagPool_005fbbUI_005ftitleBar_0026_005ficonUrl.get(blackboard.servlet.tags.TitlebarTag.class);
    boolean _jspx_th_bbUI_005ftitleBar_005f0_reused = false;
    try {
      _jspx_th_bbUI_005ftitleBar_005f0.setPageContext(_jspx_page_context);
      _jspx_th_bbUI_005ftitleBar_005f0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_bbUI_005fdocTemplate_005f0);
      _jspx_th_bbUI_005ftitleBar_005f0.setIconUrl("Images/EAC_logo.png");
      int _jspx_eval_bbUI_005ftitleBar_005f0 = _jspx_th_bbUI_005ftitleBar_005f0.doStartTag();
      if (_jspx_eval_bbUI_005ftitleBar_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_bbUI_005ftitleBar_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // Increments the shared count before switching out to the tag's buffer, as the
          // breadcrumb does.
          _jspx_push_body_count_bbData_005fcontext_005f0[0]++;
          out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bbUI_005ftitleBar_005f0);
        }
        do {
          out.write("&nbsp;&nbsp;EAC Configuration");
          int evalDoAfterBody = _jspx_th_bbUI_005ftitleBar_005f0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_bbUI_005ftitleBar_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // Restores the enclosing writer and lowers the count after the buffered body is done.
          out = _jspx_page_context.popBody();
          _jspx_push_body_count_bbData_005fcontext_005f0[0]--;
        }
      }
      if (_jspx_th_bbUI_005ftitleBar_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbbUI_005ftitleBar_0026_005ficonUrl.reuse(_jspx_th_bbUI_005ftitleBar_005f0);
      _jspx_th_bbUI_005ftitleBar_005f0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bbUI_005ftitleBar_005f0, _jsp_getInstanceManager(), _jspx_th_bbUI_005ftitleBar_005f0_reused);
    }
    return false;
  }
}
