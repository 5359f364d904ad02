/*
 * Serves a Blackboard page to an authenticated, non-guest user whose request carries a referer. It
 * gathers locale labels and plugin and platform properties, then hashes the numeric user id with
 * the request's own b2-api.jsp URL into a SHA-256 token. It asks an external license service for a
 * status, then writes HTML plus a script that stores these values client-side and opens the client
 * page in a new tab. Static helpers read env.json, build URLs, hash tokens, check and run SQL with
 * JSON or XML output, and post license check and registration requests. Tag handler pools are
 * created in _jspInit and released in _jspDestroy.
 */
package org.apache.jsp;

import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.platform.session.BbSession;
import blackboard.servlet.tags.ngui.GenericPageTag;
import blackboard.servlet.tags.ngui.JavascriptBlockTag;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.tomcat.InstanceManager;
import org.json.simple.JSONObject;

/**
 * JSP page to generate Blackboard session/user tokens and hand them to the client
 *
 * This page:
 * 1. Validates the HTTP referer header
 * 2. Retrieves the current Blackboard session and user information
 * 3. Generates a user token using SHA-256 hash of user ID, path, and salt
 * 4. Checks license status via external service
 * 5. Stores session data in storedObject and opens the client page
 */
public final class getVisualData_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Read and parse env.json configuration file
   * @param application ServletContext
   * @return Map of environment configuration values, or null on error
   */
  @SuppressWarnings("unchecked")
  public static java.util.Map<String, Object> readEnvConfig(ServletContext application) {
    // Reads env.json from disk on every call, with no caching, so each getEnvConfigValue call
    // parses the file again. Candidates are tried in order: the webapp root, the same root joined
    // with "WEB-INF/../env.json", then a relative path resolved against the process working
    // directory. Any failure, including a parse error or a top-level JSON value that is not an
    // object, is printed and becomes null, which callers treat as "use the default".
    try {
      // getRealPath returns null when the container cannot map the context to a directory. If both
      // calls return null, the File(parent, child) constructor treats the null parent as absent
      // and resolves "env.json" against the working directory.
      String webappRoot = application.getRealPath("/");
      if (webappRoot == null) {
        webappRoot = application.getRealPath("");
      }
      
      // Try multiple possible locations for env.json
      java.io.File envFile = new java.io.File(webappRoot, "env.json");
      
      // If not found in webapp root, try parent directory (for WEB-INF context)
      if (!envFile.exists()) {
        java.io.File webinfFile = new java.io.File(webappRoot, "WEB-INF/../env.json");
        if (webinfFile.exists()) {
          envFile = webinfFile;
        } else {
          // Last resort: env.json in src/main/webapp (for development)
          envFile = new java.io.File("src/main/webapp/env.json");
        }
      }
      
      // The warning prints only the first candidate path, whichever candidates were actually
      // tried.
      if (!envFile.exists()) {
        System.err.println("Warning: env.json not found. Tried: " + new java.io.File(webappRoot, "env.json").getAbsolutePath());
        return null;
      }
      
      org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
      // json-simple parses a JSON object into a JSONObject, which is a Map, so the unchecked cast
      // holds for objects. A top-level array throws ClassCastException, which the catch below
      // turns into null.
      try (java.io.FileReader reader = new java.io.FileReader(envFile)) {
        return (java.util.Map<String, Object>) parser.parse(reader);
      }
    } catch (Exception e) {
      System.err.println("Error reading env.json: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Get environment config value with fallback
   * @param application ServletContext
   * @param key Config key
   * @param defaultValue Default value if key not found
   * @return Config value or default
   */
  public static String getEnvConfigValue(ServletContext application, String key, String defaultValue) {
    // A key that is present with a JSON null value also yields the default. Non-string values come
    // back through toString, so {"VERSION": 6} gives "6" and a nested object gives its JSON text.
    java.util.Map<String, Object> config = readEnvConfig(application);
    if (config != null && config.containsKey(key)) {
      Object value = config.get(key);
      return value != null ? value.toString() : defaultValue;
    }
    return defaultValue;
  }

  /**
   * Get version from env.json
   * @param application ServletContext
   * @return Version string, "0.0.0" if not configured
   */
  public static String getVersion(ServletContext application) {
    // The version is later appended as the v= query parameter of client URLs, so changing VERSION
    // in env.json changes those URLs without touching code.
    return getEnvConfigValue(application, "VERSION", "0.0.0");
  }

  /**
   * Salt used for token generation
   */
  public static final String TOKEN_SALT = "<TOKEN_SALT>";

  /**
   * Get the full base path of the current context
   * @param request HttpServletRequest
   * @return Full base path (scheme://host[:port]/context)
   */
  public static String getPath(HttpServletRequest request) {
    // Same as passing an empty path: scheme, host, optional port and context path, with no
    // trailing slash.
    return getPath(request, null);
  }

  /**
   * Get the full path of the current context with optional path component
   * @param request HttpServletRequest
   * @param path Optional path to append (e.g., "/b2-api.jsp"), null/empty for base path only
   * @return Full path (base path, followed by the path component if given)
   */
  public static String getPath(HttpServletRequest request, String path) {
    // Every part comes from the incoming request, and getServerName reflects the host name the
    // client used. The same deployment reached under two host names therefore yields two different
    // paths, and so two different tokens.
    String scheme = request.getScheme();
    String serverName = request.getServerName();
    int serverPort = request.getServerPort();
    String contextPath = request.getContextPath();
    
    // Build base URL
    boolean defaultPort = ("http".equals(scheme) && serverPort == 80) ||
                          ("https".equals(scheme) && serverPort == 443);
    String basePath = scheme + "://" + serverName + 
                      (defaultPort ? "" : ":" + serverPort) + 
                      contextPath;
    
    // Append path component if provided
    if (path != null && !path.isEmpty()) {
      // Ensure path starts with /
      if (!path.startsWith("/")) {
        // A missing leading slash is added, so "b2-api.jsp" and "/b2-api.jsp" give the same URL. A
        // null or empty path returns only the base path.
        path = "/" + path;
      }
      return basePath + path;
    }
    
    return basePath;
  }

  /**
   * Generate user token using SHA-256 hash
   * Token is hashed from userId + path + salt, not from the session hash
   * @param userId User ID from Blackboard session (numeric ID part only)
   * @param request HttpServletRequest for getting full path
   * @return SHA-256 hash token as hex string, or null on error
   */
  public static String generateUserToken(String userId, HttpServletRequest request) {
    // The hash joins the user id, the absolute URL of b2-api.jsp under the current request's base
    // path, and TOKEN_SALT, with no separators. For one user on one host the token stays the same
    // across sessions, and it changes if the scheme, host, non-default port or context path
    // changes. validateUserToken depends on recomputing it the same way. A null userId is
    // concatenated as the text "null".
    try {
      // Get full path for the API endpoint (required for token generation)
      String path = getPath(request, "/b2-api.jsp");
      
      // Generate SHA-256 hash: userId + path + salt
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      String input = userId + path + TOKEN_SALT;
      // UTF-8 is fixed so the digest does not depend on the platform's default charset.
      byte[] hashbytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
      
      // Convert to hex string
      StringBuffer hexString = new StringBuffer();
      // Turns the 32 digest bytes into 64 lowercase hex characters. The 0xff mask stops negative
      // bytes from sign-extending: byte -1 becomes 255 and prints "ff" rather than "ffffffff".
      // toHexString drops leading zeros, so byte 10 prints "a" and gets a '0' prefix to become
      // "0a", which keeps every byte at two characters.
      for (int i = 0; i < hashbytes.length; i++) {
        String hex = Integer.toHexString(0xff & hashbytes[i]);
        if (hex.length() == 1) {
          hexString.append('0');
        }
        hexString.append(hex);
      }
      return hexString.toString();
    } catch (Exception e) {
      // Any exception gives null. _jspService turns that into an error page, and validateUserToken
      // turns it into false.
      System.err.println("Error generating token: " + e.getMessage());
      return null;
    }
  }

  /**
   * Generate license token using SHA-256 hash of hostname + salt
   * @param endpointUrl The endpoint URL to extract hostname from
   * @return SHA-256 hash token as hex string, or null on error
   */
  public static String generateLicenseToken(String endpointUrl) {
    try {
      java.net.URL url = new java.net.URL(endpointUrl);
      String hostname = url.getHost();
      
      // Generate SHA-256 hash: hostname + salt
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      String input = hostname + TOKEN_SALT;
      byte[] hashbytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
      
      // Convert to hex string
      StringBuffer hexString = new StringBuffer();
      // Same byte-to-hex conversion as generateUserToken: each byte is masked to 0..255 and
      // zero-padded to two characters, giving 64 characters.
      for (int i = 0; i < hashbytes.length; i++) {
        String hex = Integer.toHexString(0xff & hashbytes[i]);
        if (hex.length() == 1) {
          hexString.append('0');
        }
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
   * Validate user token by regenerating it
   * @param token The token to validate
   * @param userId The user ID to validate against
   * @param request HttpServletRequest for getting full path
   * @return true if token is valid, false otherwise
   */
  public static boolean validateUserToken(String token, String userId, HttpServletRequest request) {
    // Any null argument fails before hashing. The expected token is rebuilt from the request being
    // validated, so a token issued under one host name or context path does not validate under
    // another. The comparison is exact and case-sensitive, which matches the lowercase hex that
    // generateUserToken produces.
    if (token == null || userId == null || request == null) {
      return false;
    }
    
    // Generate what the token should be using userId and path
    String expectedToken = generateUserToken(userId, request);
    if (expectedToken == null) {
      return false;
    }
    
    return expectedToken.equals(token);
  }

  /**
   * Security: Maximum query length
   */
  public static final int MAX_QUERY_LENGTH = 10000;

  /**
   * Security: Maximum rows returned
   */
  public static final int MAX_ROWS_RETURNED = 10000;

  /**
   * Validate SQL query for dangerous patterns
   * @param sql SQL query to validate
   * @return true if safe, false if potentially dangerous
   */
  public static boolean isSQLInjectionSafe(String sql) {
    // Checks run in a fixed order. On an uppercased, trimmed copy: the statement must begin with
    // one of four verbs, no listed keyword may appear as a whole word anywhere (literals and
    // identifiers included), and no REPLACE INTO or REPLACE name SET form may appear. On the
    // original text: no semicolon. Null or empty text is rejected first. Text starting with "(" or
    // a comment fails the prefix test, so "(SELECT 1)" is rejected.
    if (sql == null || sql.isEmpty()) {
      return false;
    }
    
    String upperSQL = sql.toUpperCase().trim();
    
    // Must start with SELECT, INSERT, UPDATE, or DELETE
    if (!upperSQL.startsWith("SELECT") && !upperSQL.startsWith("INSERT") && 
        !upperSQL.startsWith("UPDATE") && !upperSQL.startsWith("DELETE")) {
      return false;
    }
    
    // Check for dangerous DDL/DCL statements
    String[] dangerousKeywords = {
      "DROP", "CREATE", "ALTER", "EXEC", "EXECUTE", "TRUNCATE",
      "MERGE", "GRANT", "REVOKE", "COMMIT", "ROLLBACK", "SAVEPOINT"
    };
    for (String keyword : dangerousKeywords) {
      // \b treats '_' as a word character, so a column named CREATE_DATE passes. "SELECT * FROM t
      // WHERE note = 'drop'" fails, because DROP stands alone between two quotes. A fresh Pattern
      // is compiled for each of the twelve keywords on every call.
      if (java.util.regex.Pattern.compile("\\b" + keyword + "\\b").matcher(upperSQL).find()) {
        return false;
      }
    }
    
    // Check for REPLACE INTO (MySQL specific)
    if (upperSQL.matches(".*\\bREPLACE\\s+INTO\\b.*") || 
        upperSQL.matches(".*\\bREPLACE\\s+\\w+\\s+SET\\b.*")) {
      // Reached for forms such as REPLACE INTO t or REPLACE t SET. Function calls such as
      // REPLACE(col, 'a', 'b') do not match, because a parenthesis follows REPLACE, and so they
      // pass.
      return false;
    }
    
    // Reject any semicolon (multiple statements), even inside string literals or comments
    if (sql.contains(";")) {
      // The untrimmed original is scanned, so even "SELECT 1;" with only a trailing semicolon is
      // rejected.
      return false;
    }
    
    return true;
  }

  /**
   * Control characters, escaped in JSON strings
   */
  private static final java.util.regex.Pattern CONTROL_CHARACTERS = java.util.regex.Pattern.compile("[\\x00-\\x1f]");

  /**
   * What an XML element name can't hold, or can't start with, in a column label
   */
  private static final java.util.regex.Pattern NON_NAME_CHARACTERS = java.util.regex.Pattern.compile("(?U)^(?=[\\d.-])|[^\\w.-]");

  /**
   * Escape string for use inside a JSON string literal
   * @param str String to escape
   * @return JSON-escaped string, empty for null
   */
  public static String escapeJsonString(String str) {
    // Backslashes are doubled first, so the backslashes added by the later replacements are not
    // doubled again. For example, a"b becomes a\"b. Newline, carriage return and tab get their
    // short escapes, and null returns an empty string rather than the text null.
    if (str == null) {
      return "";
    }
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
   * Escape string for XML
   * @param str String to escape
   * @return XML-safe string
   */
  public static String escapeXmlString(String str) {
    // & is replaced first, so the entities added for the other characters are not escaped again:
    // "<" becomes "&lt;", not "&amp;lt;". Null returns an empty string. Only the five markup
    // characters change; control characters pass through.
    if (str == null) {
      return "";
    }
    return str.replace("&", "&amp;")
              .replace("<", "&lt;")
              .replace(">", "&gt;")
              .replace("'", "&#039;")
              .replace("\"", "&#034;");
  }

  /**
   * Replace invalid XML 1.1 characters with numerical XML character references
   * @param str String to escape
   * @return XML 1.1-safe string
   */
  public static String escapeXml11(String str) {
    // Unlike the other two escapers, null returns null, and _jspService relies on this to detect a
    // missing referer. Each char goes through the switch. Markup characters become named entities,
    // the listed C0 and C1 controls become decimal references, and 0x00, 0xFFFE and 0xFFFF are
    // dropped. Everything else is copied as is, including tab, line feed, carriage return and
    // 0x85. Example: "a<b&c" becomes "a&lt;b&amp;c", and a single quote becomes "&apos;".
    if (str == null) {
      return null;
    }
    // The input length is only a starting capacity; entities make the output longer than the
    // input.
    StringBuilder out = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
      // always escape <, &, etc.
      case '<':
        out.append("&lt;"); //$NON-NLS-1$
        break;
      case '&':
        out.append("&amp;"); //$NON-NLS-1$
        break;
      case '>':
        out.append("&gt;"); //$NON-NLS-1$
        break;
      case '"':
        out.append("&quot;"); //$NON-NLS-1$
        break;
      case '\'':
        out.append("&apos;"); //$NON-NLS-1$
        break;
      // control characters must be escaped as of XML 1.1
      case 0x01:
      case 0x02:
      case 0x03:
      case 0x04:
      case 0x05:
      case 0x06:
      case 0x07:
      case 0x08:
      case 0x0B:
      case 0x0C:
      case 0x0E:
      case 0x0F:
      case 0x10:
      case 0x11:
      case 0x12:
      case 0x13:
      case 0x14:
      case 0x15:
      case 0x16:
      case 0x17:
      case 0x18:
      case 0x19:
      case 0x1A:
      case 0x1B:
      case 0x1C:
      case 0x1D:
      case 0x1E:
      case 0x1F:
      case 0x7F:
      case 0x80:
      case 0x81:
      case 0x82:
      case 0x83:
      case 0x84:
      case 0x86:
      case 0x87:
      case 0x88:
      case 0x89:
      case 0x8A:
      case 0x8B:
      case 0x8C:
      case 0x8D:
      case 0x8E:
      case 0x8F:
      case 0x90:
      case 0x91:
      case 0x92:
      case 0x93:
      case 0x94:
      case 0x95:
      case 0x96:
      case 0x97:
      case 0x98:
      case 0x99:
      case 0x9A:
      case 0x9B:
      case 0x9C:
      case 0x9D:
      case 0x9E:
      case 0x9F:
        // Writes a decimal numeric reference: 0x1B becomes "&#27;" and 0x7F becomes "&#127;".
        out.append("&#").append((int) c).append(';'); //$NON-NLS-1$
        break;
      // These three values never reach the output.
      case 0x00:
      case 0xFFFE:
      case 0xFFFF:
        // these are invalid, omit them completely
        break;
      default:
        // check if it's a surrogate pair
        if (Character.isHighSurrogate(c)
            && i + 1 < str.length()
            && Character.isLowSurrogate(str.charAt(i + 1))) {
          // A well-formed high/low pair is copied as one code point, and ++i skips the low half so
          // it is not examined again. A surrogate that is not part of such a pair fails both tests
          // and is dropped.
          out.append(c).append(str.charAt(++i));
        } else if (!Character.isSurrogate(c)) {
          out.append(c);
        }
        break;
      }
    }
    return out.toString();
  }

  /**
   * Convert List to JSON array string
   * @param list List of items (e.g. maps representing rows)
   * @return JSON array string
   */
  @SuppressWarnings("unchecked")
  public static String convertListToJson(java.util.List<?> list) {
    // Null and empty lists both give "[]". Elements are dispatched by type: maps go through
    // convertMapToJson, strings are quoted and escaped, and numbers and booleans are written by
    // toString. Anything else is quoted as String.valueOf, including null elements and nested
    // lists. So [null] becomes ["null"], and a nested list of a and b becomes the string "[a, b]".
    if (list == null) {
      return "[]";
    }
    StringBuilder json = new StringBuilder();
    json.append("[");
    boolean first = true;
    for (Object item : list) {
      // The comma goes before every element except the first, so there is never a trailing comma.
      if (!first) {
        json.append(",");
      }
      if (item instanceof java.util.Map) {
        json.append(convertMapToJson((java.util.Map<?, ?>) item));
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
   * Convert Map to JSON string
   * @param map Map to convert
   * @return JSON string
   */
  @SuppressWarnings("unchecked")
  public static String convertMapToJson(java.util.Map<?, ?> map) {
    // Null gives "{}". Keys pass through String.valueOf and are escaped, so an Integer key 1
    // becomes "1". Lists and maps recurse, numbers and booleans are bare, and null becomes the
    // JSON null literal. Other objects, such as timestamps, are quoted by their escaped toString.
    // Output order follows the map's own iteration, which is unspecified for the HashMaps built in
    // this class. Example: a→1, b→x"y gives {"a":1,"b":"x\"y"} in some key order.
    if (map == null) {
      return "{}";
    }
    StringBuilder json = new StringBuilder();
    json.append("{");
    boolean first = true;
    for (java.util.Map.Entry<?, ?> entry : map.entrySet()) {
      if (!first) {
        json.append(",");
      }
      String key = String.valueOf(entry.getKey());
      Object value = entry.getValue();
      json.append("\"").append(escapeJsonString(key)).append("\":");
      if (value instanceof String) {
        json.append("\"").append(escapeJsonString((String) value)).append("\"");
      } else if (value instanceof Number || value instanceof Boolean) {
        json.append(value);
      } else if (value instanceof java.util.List) {
        json.append(convertListToJson((java.util.List<?>) value));
      } else if (value instanceof java.util.Map) {
        json.append(convertMapToJson((java.util.Map<?, ?>) value));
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
   * Convert ResultSet to List of Maps
   * @param rs ResultSet to convert
   * @return List of maps representing rows
   */
  public static java.util.List<java.util.Map<String, Object>> resultSetToList(ResultSet rs) throws java.sql.SQLException {
    // Each row becomes a HashMap keyed by the lowercased column name. Two columns with the same
    // name, such as ID from both sides of a join, collapse to one key holding the later column's
    // value. Reading stops after MAX_ROWS_RETURNED rows with no marker that rows were left out.
    // Because rs.next() is evaluated before the count test, the cursor moves once past the last
    // row kept. The caller owns and closes the ResultSet.
    java.util.List<java.util.Map<String, Object>> results = new java.util.ArrayList<>();
    ResultSetMetaData metaData = rs.getMetaData();
    int columnCount = metaData.getColumnCount();
    int rowCount = 0;
    
    while (rs.next() && rowCount < MAX_ROWS_RETURNED) {
      java.util.Map<String, Object> row = new java.util.HashMap<>();
      for (int i = 1; i <= columnCount; i++) {
        String columnName = metaData.getColumnName(i);
        Object value = rs.getObject(i);
        
        // Handle BLOB/binary data - convert to base64
        if (value instanceof java.sql.Blob) {
          java.sql.Blob blob = (java.sql.Blob) value;
          // JDBC blob positions start at 1. The length is narrowed to int, and the whole blob is
          // read into memory before Base64 encoding.
          byte[] bytes = blob.getBytes(1, (int) blob.length());
          value = java.util.Base64.getEncoder().encodeToString(bytes);
        } else if (value instanceof byte[]) {
          byte[] bytes = (byte[]) value;
          // Binary values become Base64 text so convertListToJson writes them as JSON strings, not
          // through the byte array's toString.
          value = java.util.Base64.getEncoder().encodeToString(bytes);
        }
        
        row.put(columnName.toLowerCase(), value);
      }
      results.add(row);
      rowCount++;
    }
    
    return results;
  }

  /**
   * Convert ResultSet to JSON string
   * @param rs ResultSet to convert
   * @return JSON string
   */
  public static String resultSetToJsonArray(ResultSet rs) throws java.sql.SQLException {
    java.util.List<java.util.Map<String, Object>> results = resultSetToList(rs);
    return convertListToJson(results);
  }

  /**
   * Convert ResultSet to XML string (<myTable> element per row)
   * @param rs ResultSet to convert
   * @return XML string
   */
  public static String resultSetToXml(ResultSet rs) throws java.sql.SQLException {
    // Writes one <myTable> element per row, with one child per column and no XML declaration or
    // root element; executeQuery adds the wrapper. The row limit and cursor behaviour match
    // resultSetToList.
    StringBuilder xml = new StringBuilder();
    ResultSetMetaData metaData = rs.getMetaData();
    int columnCount = metaData.getColumnCount();
    int rowCount = 0;
    
    while (rs.next() && rowCount < MAX_ROWS_RETURNED) {
      xml.append("<myTable>");
      for (int i = 1; i <= columnCount; i++) {
        // Column labels are element names: characters that a name can't hold become '_'
        String columnName = NON_NAME_CHARACTERS.matcher(metaData.getColumnName(i).toLowerCase()).replaceAll("_");
        String columnType = metaData.getColumnTypeName(i).toUpperCase();
        Object value = rs.getObject(i);
        
        // Handle BLOB/binary data - convert to base64
        if (value instanceof java.sql.Blob || "BLOB".equals(columnType) || "IMAGE".equals(columnType)) {
          // Binary is detected either by the value's type or by the driver's type name BLOB or
          // IMAGE. When only the name matched, getObject may have returned another type, so the
          // column is read again with getBlob. A null blob yields an empty element.
          java.sql.Blob blob = rs.getBlob(i);
          String base64 = "";
          // NULL blob columns are written as empty elements
          if (blob != null) {
            byte[] bytes = blob.getBytes(1, (int) blob.length());
            base64 = java.util.Base64.getEncoder().encodeToString(bytes);
          }
          xml.append("<").append(columnName).append(">")
             .append(base64)
             .append("</").append(columnName).append(">");
        } else {
          // SQL NULL and an empty string both produce an empty element, so XML consumers cannot
          // tell them apart.
          String field = value != null ? value.toString() : "";
          // Escape XML fields
          field = escapeXmlString(field);
          xml.append("<").append(columnName).append(">")
             .append(field)
             .append("</").append(columnName).append(">");
        }
      }
      xml.append("</myTable>");
      rowCount++;
    }
    
    return xml.toString();
  }

  /**
   * Create JSON response for success
   * @param data Response data
   * @return JSON string
   */
  public static String createJSONSuccessResponse(java.util.Map<String, Object> data) {
    // The shape is {"success":true,"timestamp":<epoch millis>,"data":{...}}. The data member is
    // left out entirely when data is null or empty, giving for example
    // {"success":true,"timestamp":1000}.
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
   * Create JSON response for error
   * @param errorId Error code
   * @param message Error message
   * @return JSON string
   */
  public static String createJSONErrorResponse(String errorId, String message) {
    // The error object is always present. A null id or message becomes an empty string through
    // escapeJsonString, so id Q and message m give
    // {"success":false,"timestamp":...,"error":{"id":"Q","message":"m"}}.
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
   * Create XML response for error
   * @param errorId Error code
   * @param message Error message
   * @return XML string
   */
  public static String createXMLErrorResponse(String errorId, String message) {
    // Null arguments become empty elements through escapeXmlString. A newline follows the
    // declaration.
    StringBuilder xml = new StringBuilder();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    xml.append("<results><error>");
    xml.append("<errorcode>").append(escapeXmlString(errorId)).append("</errorcode>");
    xml.append("<errormsg>").append(escapeXmlString(message)).append("</errormsg>");
    xml.append("</error></results>");
    return xml.toString();
  }

  /**
   * Parse and validate responsetype parameter
   * Supports: json, xml (formatted); rawjson, rawxml (unformatted - default)
   * Also supports dojson header
   * @param request HttpServletRequest
   * @return Validated responsetype (defaults to "rawxml")
   */
  public static String parseResponseType(HttpServletRequest request) {
    // First, check responsetype parameter (preferred)
    String responsetype = request.getParameter("responsetype");
    // A recognised responsetype parameter wins; it is lowercased and trimmed, so " JSON" becomes
    // "json". An unrecognised value such as "csv" falls through to the header test. There, any
    // dojson header, even an empty one, selects rawjson. Otherwise the result is rawxml.
    if (responsetype != null && !responsetype.isEmpty()) {
      responsetype = responsetype.toLowerCase().trim();
      // Validate responsetype
      if ("json".equals(responsetype) || "xml".equals(responsetype) || 
          "rawjson".equals(responsetype) || "rawxml".equals(responsetype)) {
        return responsetype;
      }
    }
    
    // Check dojson header
    String dojsonHeader = request.getHeader("dojson");
    if (dojsonHeader != null) {
      return "rawjson";
    }
    
    // Default: rawxml
    return "rawxml";
  }
  
  /**
   * Execute SQL query using Blackboard's ConnectionManager
   * Supports SELECT, INSERT, UPDATE, DELETE with security measures
   * Returns response in requested format (json, xml, rawjson, rawxml)
   * @param sqlQuery SQL query to execute
   * @param responseType Response format (json, xml, rawjson, rawxml)
   * @return Map with "statusCode" (int), "response" (String), optionally "rowCount" (int)
   */
  public static java.util.Map<String, Object> executeQuery(String sqlQuery, String responseType) {
    // Determine if response should be formatted (json/xml) or raw (rawjson/rawxml)
    boolean includeMetadata = "json".equals(responseType) || "xml".equals(responseType);
    // Stripping "raw" leaves "json" or "xml" for the four accepted types. This line runs before
    // the try block, so a null responseType throws NullPointerException to the caller instead of
    // producing a result map.
    String format = responseType.replace("raw", "").toLowerCase(); // "json" or "xml"
    // Every return from here on sets both statusCode and response. rowCount is added only for the
    // json type.
    java.util.Map<String, Object> result = new java.util.HashMap<>();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
      // Validate input
      if (sqlQuery == null || sqlQuery.isEmpty()) {
        // Rejections happen before any connection is taken. The json and xml types get an error
        // document, while the raw types get an empty JSON array or an empty DocumentElement, so
        // for raw callers only statusCode shows the failure. Every error path below uses the same
        // split.
        result.put("statusCode", 400);
        if (includeMetadata) {
          result.put("response", "xml".equals(format) ? 
              createXMLErrorResponse("QUERY_REQUIRED", "SQL query is required") :
              createJSONErrorResponse("QUERY_REQUIRED", "SQL query is required"));
        } else {
          result.put("response", format.equals("json") ? "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
        }
        return result;
      }
      
      // Security: Check query length
      if (sqlQuery.length() > MAX_QUERY_LENGTH) {
        // The limit counts UTF-16 chars: 10000 is accepted, and 10001 gets a 400.
        result.put("statusCode", 400);
        if (includeMetadata) {
          result.put("response", "xml".equals(format) ? 
              createXMLErrorResponse("QUERY_TOO_LONG", "SQL query too long. Maximum length is " + MAX_QUERY_LENGTH + " characters") :
              createJSONErrorResponse("QUERY_TOO_LONG", "SQL query too long. Maximum length is " + MAX_QUERY_LENGTH + " characters"));
        } else {
          result.put("response", format.equals("json") ? "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
        }
        return result;
      }
      
      // Security: Validate SQL query for injection patterns
      if (!isSQLInjectionSafe(sqlQuery)) {
        // A statement that isSQLInjectionSafe refuses gets a 400 and is never sent to the
        // database.
        result.put("statusCode", 400);
        if (includeMetadata) {
          result.put("response", "xml".equals(format) ? 
              createXMLErrorResponse("SQL_INJECTION_DETECTED", "SQL query contains potentially dangerous content") :
              createJSONErrorResponse("SQL_INJECTION_DETECTED", "SQL query contains potentially dangerous content"));
        } else {
          result.put("response", format.equals("json") ? "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
        }
        return result;
      }
      
      // Get database connection
      conn = ConnectionManager.getDefaultConnection();
      // The connection comes from ConnectionManager. The finally block hands it back with
      // releaseDefaultConnection rather than closing it directly.
      stmt = conn.createStatement();
      // The timeout is in seconds, so 300 means five minutes. When it runs out, the driver throws
      // SQLException, reported as SQL_EXECUTION_ERROR with status 500.
      stmt.setQueryTimeout(300); // 5 minutes timeout
      
      // Determine if query is SELECT or other (INSERT/UPDATE/DELETE)
      String upperSQL = sqlQuery.toUpperCase().trim();
      // isSQLInjectionSafe has already required one of four leading verbs. Anything not starting
      // with SELECT is therefore INSERT, UPDATE or DELETE and goes through executeUpdate.
      if (upperSQL.startsWith("SELECT")) {
        // SELECT query - execute and return results
        rs = stmt.executeQuery(sqlQuery);
        
        // Convert ResultSet to requested format (json or xml)
        if ("xml".equals(format)) {
          String xmlData = resultSetToXml(rs);
          if (includeMetadata) {
            // Wrap XML in results element with metadata
            StringBuilder xmlResponse = new StringBuilder();
            xmlResponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xmlResponse.append("<results>");
            // Counts rows by splitting on "<myTable>". n rows give n+1 pieces with an empty first
            // piece, so subtracting 1 yields n; no rows give one empty piece and 0. Cell text is
            // escaped and column names are sanitized, so neither can contain that tag.
            xmlResponse.append("<rowCount>").append(xmlData.split("<myTable>").length - 1).append("</rowCount>");
            xmlResponse.append("<data>").append(xmlData).append("</data>");
            xmlResponse.append("</results>");
            result.put("response", xmlResponse.toString());
          } else {
            // Wrap in results element for raw XML
            StringBuilder xmlResponse = new StringBuilder();
            xmlResponse.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // Raw XML keeps only the row elements inside <results>, so zero rows give
            // "<results></results>".
            xmlResponse.append("<results>").append(xmlData).append("</results>");
            result.put("response", xmlResponse.toString());
          }
        } else { // json
          // Metadata JSON nests as
          // {"success":true,"timestamp":...,"data":{"rowCount":n,"results":[...]}}. rowCount is
          // also copied into the result map for the caller.
          java.util.List<java.util.Map<String, Object>> results = resultSetToList(rs);
          if (includeMetadata) {
            java.util.Map<String, Object> responseData = new java.util.HashMap<>();
            responseData.put("rowCount", results.size());
            responseData.put("results", results);
            result.put("response", createJSONSuccessResponse(responseData));
            result.put("rowCount", results.size());
          } else {
            result.put("response", convertListToJson(results));
          }
        }
      } else {
        // INSERT/UPDATE/DELETE - execute and return affected rows
        int rowsAffected = stmt.executeUpdate(sqlQuery);
        
        // The affected-row count from executeUpdate appears only in the xml and json forms. The
        // raw forms return an empty DocumentElement or "[]".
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
        } else { // json
          if (includeMetadata) {
            java.util.Map<String, Object> responseData = new java.util.HashMap<>();
            responseData.put("rowCount", rowsAffected);
            responseData.put("results", new java.util.ArrayList<>());
            result.put("response", createJSONSuccessResponse(responseData));
            result.put("rowCount", rowsAffected);
          } else {
            result.put("response", "[]");
          }
        }
      }
      
      // Reached only when every step above succeeded; exceptions skip it and set 500 instead.
      result.put("statusCode", 200);
      
    } catch (java.sql.SQLException e) {
      // The driver's message text is embedded in the error response for the xml and json types.
      result.put("statusCode", 500);
      if (includeMetadata) {
        result.put("response", "xml".equals(format) ? 
            createXMLErrorResponse("SQL_EXECUTION_ERROR", "Error executing SQL query: " + e.getMessage()) :
            createJSONErrorResponse("SQL_EXECUTION_ERROR", "Error executing SQL query: " + e.getMessage()));
      } else {
        result.put("response", format.equals("json") ? "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
      }
    } catch (Exception e) {
      // Catches failures that are not SQLException, such as a runtime exception from the
      // connection lookup.
      result.put("statusCode", 500);
      if (includeMetadata) {
        result.put("response", "xml".equals(format) ? 
            createXMLErrorResponse("INTERNAL_ERROR", "Internal error: " + e.getMessage()) :
            createJSONErrorResponse("INTERNAL_ERROR", "Internal error: " + e.getMessage()));
      } else {
        result.put("response", format.equals("json") ? "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />");
      }
    } finally {
      // Clean up resources, ignoring close errors
      if (rs != null) {
        // Closes in reverse order of creation: result set, statement, then connection. Each close
        // swallows its own error, so one failed close does not skip the next.
        try {
          rs.close();
        } catch (java.sql.SQLException e) {
        }
      }
      if (stmt != null) {
        try {
          stmt.close();
        } catch (java.sql.SQLException e) {
        }
      }
      if (conn != null) {
        try {
          ConnectionManager.releaseDefaultConnection(conn);
        } catch (Exception e) {
        }
      }
    }
    
    return result;
  }

  /**
   * Check license status using external service
   * @param request HttpServletRequest for getting endpoint
   * @param eacVersion Plugin version
   * @param bbVersion Blackboard version
   * @param username Blackboard username
   * @return License status: "true", "false", or "pl:module1,module2" etc., or null on error
   */
  public static String checkLicense(HttpServletRequest request, String eacVersion, String bbVersion, String username) {
    // Builds the api.jsp URL from the current request and hashes its host with TOKEN_SALT. It adds
    // the optional version and user fields, leaving out null or empty ones, and looks up
    // LICENSE_CHECK_URL in env.json. It then POSTs the JSON body and reads the "license" member of
    // the reply. A missing URL setting, a non-200 status, a missing member or any exception gives
    // null, which _jspService treats as a fully active licence.
    try {
      // Generate endpoint and license token
      String endpoint = getPath(request, "/api.jsp");
      String token = generateLicenseToken(endpoint);
      
      if (token == null) {
        return null;
      }
      
      // Build request JSON
      java.util.Map<String, Object> requestBody = new java.util.HashMap<>();
      requestBody.put("endpoint", endpoint);
      requestBody.put("token", token);
      
      // Add optional version and user info
      if (eacVersion != null && !eacVersion.isEmpty()) {
        requestBody.put("eacVersion", eacVersion);
      }
      if (bbVersion != null && !bbVersion.isEmpty()) {
        requestBody.put("bbVersion", bbVersion);
      }
      if (username != null && !username.isEmpty()) {
        requestBody.put("username", username);
      }
      
      // Make HTTP request to license check service
      String licenseCheckUrl = getEnvConfigValue(request.getServletContext(), "LICENSE_CHECK_URL", null);
      // Without a configured URL, no network request is made.
      if (licenseCheckUrl == null) {
        return null;
      }
      java.net.URL url = new java.net.URL(licenseCheckUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      // Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds for reads.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      
      // Send request
      try (java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
        // The body comes from convertMapToJson; its key order follows HashMap iteration and is
        // unspecified.
        writer.write(convertMapToJson(requestBody));
        writer.flush();
      }
      
      // Read response
      int responseCode = conn.getResponseCode();
      // Any status other than 200 gives null, including other 2xx codes. An unreachable service
      // makes getResponseCode throw IOException, which is caught below.
      if (responseCode != 200) {
        return null;
      }
      
      StringBuilder response = new StringBuilder();
      try (java.io.BufferedReader reader = new java.io.BufferedReader(
          new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        // readLine drops line breaks, which JSON does not need between tokens.
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
      }
      
      // Parse JSON response
      org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
      // A reply whose top level is not a JSON object fails this cast and ends in the catch,
      // returning null.
      org.json.simple.JSONObject jsonResponse = (org.json.simple.JSONObject) parser.parse(response.toString());
      
      Object licenseObj = jsonResponse.get("license");
      if (licenseObj == null) {
        return null;
      }
      
      // Handle different license response formats
      if (licenseObj instanceof Boolean) {
        // Normalizes three reply forms. {"license":false} gives "false", {"license":"pl:tt,rt"} is
        // returned unchanged, and a number such as 1 gives "1" through toString.
        return ((Boolean) licenseObj) ? "true" : "false";
      } else if (licenseObj instanceof String) {
        return (String) licenseObj;
      } else {
        return licenseObj.toString();
      }
      
    } catch (Exception e) {
      System.err.println("Error checking license: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Register/activate license using external service
   * @param request HttpServletRequest for getting endpoint
   * @param licenseKey License key to register
   * @param eacVersion Plugin version
   * @param bbVersion Blackboard version
   * @param username Blackboard username
   * @return License status: "true", "false", or "pl:module1,module2" etc., or null on error
   */
  public static String registerLicense(HttpServletRequest request, String licenseKey, String eacVersion, String bbVersion, String username) {
    // Same request flow and reply handling as checkLicense, with two differences: licenseKey is
    // always in the body, and the target URL comes from LICENSE_REGISTER_URL.
    try {
      // Generate endpoint and license token
      String endpoint = getPath(request, "/api.jsp");
      String token = generateLicenseToken(endpoint);
      
      if (token == null) {
        return null;
      }
      
      // Build request JSON
      java.util.Map<String, Object> requestBody = new java.util.HashMap<>();
      requestBody.put("endpoint", endpoint);
      requestBody.put("token", token);
      // A null licenseKey is still sent; convertMapToJson writes it as "licenseKey":null.
      requestBody.put("licenseKey", licenseKey);
      
      // Add optional version and user info
      if (eacVersion != null && !eacVersion.isEmpty()) {
        requestBody.put("eacVersion", eacVersion);
      }
      if (bbVersion != null && !bbVersion.isEmpty()) {
        requestBody.put("bbVersion", bbVersion);
      }
      if (username != null && !username.isEmpty()) {
        requestBody.put("username", username);
      }
      
      // Make HTTP request to license register service
      String licenseRegisterUrl = getEnvConfigValue(request.getServletContext(), "LICENSE_REGISTER_URL", null);
      if (licenseRegisterUrl == null) {
        return null;
      }
      java.net.URL url = new java.net.URL(licenseRegisterUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setDoOutput(true);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      
      // Send request
      try (java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
        writer.write(convertMapToJson(requestBody));
        writer.flush();
      }
      
      // Read response
      int responseCode = conn.getResponseCode();
      if (responseCode != 200) {
        return null;
      }
      
      StringBuilder response = new StringBuilder();
      try (java.io.BufferedReader reader = new java.io.BufferedReader(
          new java.io.InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
      }
      
      // Parse JSON response
      org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
      org.json.simple.JSONObject jsonResponse = (org.json.simple.JSONObject) parser.parse(response.toString());
      
      Object licenseObj = jsonResponse.get("license");
      if (licenseObj == null) {
        return null;
      }
      
      // Handle different license response formats
      if (licenseObj instanceof Boolean) {
        return ((Boolean) licenseObj) ? "true" : "false";
      } else if (licenseObj instanceof String) {
        return (String) licenseObj;
      } else {
        return licenseObj.toString();
      }
      
    } catch (Exception e) {
      System.err.println("Error registering license: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Shared factory that the page uses to get and release page contexts and to reach the expression
   * factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each resource path to a modification time in milliseconds. getDependants hands it to the
   * JSP runtime.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/WEB-INF/config/taglibs/bbNG.tld", Long.valueOf(1792003176265L));
    _jspx_dependants.put("/WEB-INF/util.jspf", Long.valueOf(1792003176232L));
    _jspx_dependants.put("file:/home/devuser/EAC/eac/.claude/worktrees/b2-plugin-6.2.316/apps/b2/b2-plugin/blackboard-libs/bb-taglibs.jar", Long.valueOf(1792002973024L));
    _jspx_dependants.put("jar:file:/home/devuser/EAC/eac/.claude/worktrees/b2-plugin-6.2.316/apps/b2/b2-plugin/blackboard-libs/bb-taglibs.jar!/META-INF/loginUI.tld", Long.valueOf(1476866894000L));
  }

  /**
   * Package and class imports handed to the JSP runtime through getPackageImports and
   * getClassImports. The static block below fills them once, and nothing changes them afterwards.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // LinkedHashSet keeps insertion order; the capacity argument only sizes the initial table.
    _jspx_imports_packages = new java.util.LinkedHashSet<>(59);
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("blackboard.platform.session");
    _jspx_imports_packages.add("java.nio");
    _jspx_imports_packages.add("blackboard.persist");
    _jspx_imports_packages.add("blackboard.data");
    _jspx_imports_packages.add("java.util.zip");
    _jspx_imports_packages.add("java.security.spec");
    _jspx_imports_packages.add("java.net");
    _jspx_imports_packages.add("java.util.regex");
    _jspx_imports_packages.add("blackboard.persist.content");
    _jspx_imports_packages.add("blackboard.platform.log");
    _jspx_imports_packages.add("blackboard.persist.gradebook");
    _jspx_imports_packages.add("blackboard.data.gradebook.impl");
    _jspx_imports_packages.add("java.security");
    _jspx_imports_packages.add("blackboard.platform.intl");
    _jspx_imports_packages.add("blackboard.persist.user.impl");
    _jspx_imports_packages.add("blackboard.xml");
    _jspx_imports_packages.add("blackboard.platform.security");
    _jspx_imports_packages.add("blackboard.platform.context");
    _jspx_imports_packages.add("blackboard.data.navigation");
    _jspx_imports_packages.add("blackboard.persist.course");
    _jspx_imports_packages.add("blackboard.platform.plugin.impl");
    _jspx_imports_packages.add("java.lang");
    _jspx_imports_packages.add("blackboard.xss.request");
    _jspx_imports_packages.add("blackboard.data.content");
    _jspx_imports_packages.add("blackboard.platform.vxi.service");
    _jspx_imports_packages.add("java.sql");
    _jspx_imports_packages.add("javax.crypto");
    _jspx_imports_packages.add("blackboard.db");
    _jspx_imports_packages.add("java.util");
    _jspx_imports_packages.add("blackboard.persist.user");
    _jspx_imports_packages.add("blackboard.platform.vxi.persist.impl");
    _jspx_imports_packages.add("blackboard.persist.gradebook.impl");
    _jspx_imports_packages.add("blackboard.persist.navigation");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_packages.add("blackboard.util");
    _jspx_imports_packages.add("java.nio.charset");
    _jspx_imports_packages.add("blackboard.data.gradebook");
    _jspx_imports_packages.add("org.json.simple");
    _jspx_imports_packages.add("blackboard.platform.plugin");
    _jspx_imports_packages.add("blackboard.platform.config");
    _jspx_imports_packages.add("blackboard.platform.filesystem");
    _jspx_imports_packages.add("java.math");
    _jspx_imports_packages.add("blackboard.platform.security.authentication");
    _jspx_imports_packages.add("blackboard.platform.persistence");
    _jspx_imports_packages.add("blackboard.platform.vxi.data");
    _jspx_imports_packages.add("blackboard.base");
    _jspx_imports_packages.add("blackboard.platform.context.impl");
    _jspx_imports_packages.add("javax.crypto.spec");
    _jspx_imports_packages.add("blackboard.platform");
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("java.text");
    _jspx_imports_packages.add("java.io");
    _jspx_imports_packages.add("blackboard.data.user");
    _jspx_imports_packages.add("blackboard.data.course");
    _jspx_imports_packages.add("org.json.simple.parser");
    _jspx_imports_packages.add("javax.net.ssl");
    _jspx_imports_packages.add("blackboard.platform.db");
    _jspx_imports_packages.add("blackboard.platform.security.EscapeUtility");
    _jspx_imports_classes = new java.util.LinkedHashSet<>(5);
    _jspx_imports_classes.add("java.util.Base64");
    _jspx_imports_classes.add("java.util.Properties");
    _jspx_imports_classes.add("java.util.Enumeration");
    _jspx_imports_classes.add("java.security.MessageDigest");
    _jspx_imports_classes.add("java.nio.charset.StandardCharsets");
  }

  /**
   * One pool per tag kind used in the page body, created in _jspInit and emptied in _jspDestroy.
   * Handlers are borrowed with get and returned with reuse, but only after a normal end.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbbNG_005fgenericPage_0026_005fauthentication;
  private TagHandlerPool _005fjspx_005ftagPool_005fbbNG_005fjsBlock;

  /**
   * volatile is what lets the double-checked lazy initialization in the two getters below publish
   * fully built objects to other threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  @Override
  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  @Override
  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked locking: the unsynchronized first test keeps the common path lock-free, and the
   * second test inside synchronized(this) ensures only one thread builds the factory.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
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
   * Same double-checked pattern. _jspService uses the instance manager when releasing tag
   * handlers.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Must run before _jspService, which takes handlers from both pools.
   */
  public void _jspInit() {
    _005fjspx_005ftagPool_005fbbNG_005fgenericPage_0026_005fauthentication = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbbNG_005fjsBlock = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * After release, the pools must not hand out handlers again.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fbbNG_005fgenericPage_0026_005fauthentication.release();
    _005fjspx_005ftagPool_005fbbNG_005fjsBlock.release();
  }

  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Requests arriving through an error dispatch skip the method test. All other requests must be
    // GET, POST or HEAD; anything else gets 405 and no page output.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method) && !DispatcherType.ERROR.equals(request.getDispatcherType())) {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context and writer exist, so output is encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments give error page "error.jsp", a required session, an 8192 buffer and
      // autoflush on. Any Throwable thrown later, such as the RuntimeExceptions for a missing
      // referer or login, goes to handlePageException in the catch block below.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n\n\n\n\n\n");
      out.write("\n\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');

request.setAttribute("com.newrelic.agent.IGNORE", true);

// The context manager supplies both the request URL and the session below. Its context is released
// near the end of the method, after the tag output has been written.
ContextManager ctxMgr =(ContextManager) BbServiceManager.lookupService(ContextManager.class);

// Printed later into a single-quoted script string, after JSONObject.escape and single-quote
// escaping.
String host = ctxMgr.getContext().getRequestUrl();


// Security: Referrer validation
String myReferrer=escapeXml11(request.getHeader("referer"));
// escapeXml11 keeps null as null, so a missing header and an empty header both throw here and
// reach the error page. The escaped value is what later goes into the script. By then a single
// quote has become &apos; and cannot end the surrounding string literal.
if (myReferrer == null || myReferrer.equals("")){
throw new RuntimeException("Error referrer");
}
BbSession bbSession=ctxMgr.getContext().getSession();
// Requires an authenticated session whose user name is not GUEST in any letter case, because the
// name is uppercased before comparison.
if (!(bbSession.isAuthenticated() && !bbSession.getUserName().toUpperCase().equals("GUEST"))){
throw new RuntimeException("Error No login");
}

// Language (only es_ES is passed through, everything else falls back to en_US)
BbResourceBundle bbCommonBundle=BbServiceManager.getBundleManager().getBundle("rubrics");
// Only the exact locale "es_ES" is forwarded; "es_MX" or "fr_FR" fall back to "en_US". The client
// script later reduces this to 'es' or 'en' by prefix.
String langTemp = "en_US";
String langcode=bbCommonBundle.getLocale().getLocale();
if (langcode.equals("es_ES")) {
langTemp=langcode;
}

// Grid labels
String row1label= bbCommonBundle.getString("grid.row1.label");
// Six labels from the same "rubrics" bundle are forwarded to the client as the gridrowNlabel and
// gridcolumnNlabel fields.
String row2label= bbCommonBundle.getString("grid.row2.label");
String row3label= bbCommonBundle.getString("grid.row3.label");
String col1label= bbCommonBundle.getString("grid.column1.label");
String col2label= bbCommonBundle.getString("grid.column2.label");
String col3label= bbCommonBundle.getString("grid.column3.label");

        // Plugin information
        String pgId = "ea";
        String pgHandle = "eacvis";
        PlugInManager pgm = (PlugInManager) BbServiceManager.lookupService(PlugInManager.class);
        // Looks up the plugin by vendor id and handle; the same two strings build cmsUrl below.
        PlugIn pg = pgm.getPlugIn(pgId, pgHandle);

        pg.getVersion().toString();

        // URI stem of the plugin's web content. The url field sent to the client is this stem,
        // then the client page name, then the v= version parameter.
        String cmsUrl=PlugInUtil.getUriStem(pgId, pgHandle);

        // Get Blackboard version
        String bbVersion = ((ConfigurationService)BbServiceManager.lookupService(
                ConfigurationService.class)).getBbProperty("bbconfig.version.number");

        // User and database information
        String username=null, sessionHash=null, uid=null;
        // Database type property from Blackboard configuration, handed to the client as dbtype.
        String dbtype = ((ConfigurationService)BbServiceManager.lookupService(
                ConfigurationService.class)).getBbProperty("bbconfig.database.type");
        
        username = bbSession.getUserName();

        // Get user ID (numeric ID from Blackboard user)
        Id userId = bbSession.getUserId();
        // Splitting "_123_1" on "_" gives "", "123" and "1", so index 1 picks "123". A string with
        // no underscore throws ArrayIndexOutOfBoundsException, and the page goes to the error
        // page.
        uid = userId.toExternalString().split("_")[1]; // Extract numeric ID

        // Forwarded to the client as sessionHash; the token below does not use it.
        sessionHash = bbSession.getBbSecureSessionIdMd5();

        // Get version from env.json for constructing URLs
        String eacVersion = getVersion(application);

        // Generate URL for client redirect
        String url = cmsUrl + "EACHome.html?v=" + eacVersion;
        // Generate user token for authentication (uses userId, not sessionHash)
        String token = generateUserToken(uid, request);
        // A null token stops the page through error.jsp instead of handing the client an empty
        // token.
        if (token == null) {
            throw new RuntimeException("Token generation failed");
        }

        // Check license status (null when no license service is configured or reachable)
        String license = checkLicense(request, eacVersion, bbVersion, username);
        // checkLicense returns null when no URL is configured, the service fails, or the reply
        // lacks a license member. Each of these is treated as a fully licensed "true".
        if ( license == null ) {
            license = "true"; // Default to active
        }

        // Convert license to active boolean (license = "false" means inactive, otherwise active)
        boolean active = !"false".equals(license);

        // Maps licence text to flags. "true" gives active with all eleven permissions on, and
        // "false" gives inactive with all off. "pl:tt,rt" gives active with only tt and rt on. Any
        // other text, such as "1", gives active with all off.
        boolean permSet = "true".equals(license); // Only truly "true" licenses have all permissions

        // Parse permissions
        JSONObject permissions = new JSONObject();
        permissions.put("tt", permSet);
        permissions.put("rt", permSet);
        permissions.put("gt", permSet);
        permissions.put("ot", permSet);
        permissions.put("im", permSet);
        permissions.put("em", permSet);
        permissions.put("am", permSet);
        permissions.put("ig", permSet);
        permissions.put("eg", permSet);
        permissions.put("ag", permSet);
        permissions.put("gg", permSet);
        // Each name after "pl:" is set to true, overwriting one of the eleven keys or adding a new
        // one. "pl:" alone splits to one empty string and adds an "" key set to true.
        if ( license.startsWith("pl:") ) {
            String[] permList = license.substring(3).split(",");
            for (String perm : permList) {
                permissions.put(perm, true);
            }
        }

      out.write('\n');
      out.write('\n');
      // bbNG:genericPage

      final GenericPageTag _jspx_th_bbNG_005fgenericPage_005f0 = (GenericPageTag) _005fjspx_005ftagPool_005fbbNG_005fgenericPage_0026_005fauthentication.get(GenericPageTag.class);
      // Tracks whether the handler went back to its pool. releaseTag in the finally block gets
      // this flag, so a handler left mid-use by an exception is released instead of reused.
      boolean _jspx_th_bbNG_005fgenericPage_005f0_reused = false;
      try {
        _jspx_th_bbNG_005fgenericPage_005f0.setPageContext(_jspx_page_context);
        _jspx_th_bbNG_005fgenericPage_005f0.setParent(null);
        // The session and guest checks above have already run by the time this tag starts.
        _jspx_th_bbNG_005fgenericPage_005f0.setAuthentication("N");
        // doStartTag decides how the body is handled. SKIP_BODY writes nothing, and
        // EVAL_BODY_INCLUDE writes straight to out. Any other value swaps out for a body buffer,
        // which popBody restores after the loop.
        int _jspx_eval_bbNG_005fgenericPage_005f0 = _jspx_th_bbNG_005fgenericPage_005f0.doStartTag();
        if (_jspx_eval_bbNG_005fgenericPage_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          Context bbContext = null;
          if (_jspx_eval_bbNG_005fgenericPage_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bbNG_005fgenericPage_005f0);
          }
          // Read from page scope after the start tag and again after each body pass.
          bbContext = (Context) _jspx_page_context.findAttribute("bbContext");
          // The body is written once and repeated only while doAfterBody returns EVAL_BODY_AGAIN.
          do {
            // Clicking the outer box calls go(). Three panels follow, and the script below hides
            // the loading panel at once and shows either the success link or the licence error.
            out.write("\n\n<div style=\"width:100%; height:50%; display:flex; flex-direction:column; align-items:center; justify-content:center; font-size:200%; text-align:center;\" onclick=\"go()\">\n");
            out.write("    <img alt=\"EAC Logo\" src=\"Images/eaclogo.png\" style=\"margin:24px;\"/>\n");
            out.write("    <div id=\"loading\">\n");
            out.write("        <p id=\"loading_text\">Loading...</p>\n");
            out.write("    </div>\n");
            out.write("    <div id=\"success\" style=\"display: none;\">\n");
            out.write("        <p id=\"link_label\">Please click the following link:</p>\n");
            // The link target carries eacVersion as v, which follows the VERSION value in
            // env.json.
            out.write("        <p><a href=\"UI2/EacHome.html?v=");
            out.print( eacVersion );
            out.write("\" target= \"_blank\" id=\"link_text\">EAC Visual Data</a></p>\n");
            out.write("    </div>\n");
            out.write("    <div id=\"error\" style=\"display: none;\">\n");
            out.write("        <p id=\"expired\">License expired.</p>\n");
            out.write("        <p id=\"contact\">Contact your Blackboard administrator.</p>\n");
            out.write("    </div>\n");
            out.write("</div>\n\n");
            // bbNG:jsBlock

            final JavascriptBlockTag _jspx_th_bbNG_005fjsBlock_005f0 = (JavascriptBlockTag) _005fjspx_005ftagPool_005fbbNG_005fjsBlock.get(JavascriptBlockTag.class);
            boolean _jspx_th_bbNG_005fjsBlock_005f0_reused = false;
            try {
              _jspx_th_bbNG_005fjsBlock_005f0.setPageContext(_jspx_page_context);
              _jspx_th_bbNG_005fjsBlock_005f0.setParent(_jspx_th_bbNG_005fgenericPage_005f0);
              // Same start, body and end protocol as the outer tag, nested through setParent.
              int _jspx_eval_bbNG_005fjsBlock_005f0 = _jspx_th_bbNG_005fjsBlock_005f0.doStartTag();
              if (_jspx_eval_bbNG_005fjsBlock_005f0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                if (_jspx_eval_bbNG_005fjsBlock_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bbNG_005fjsBlock_005f0);
                }
                do {
                  out.write("\n    <script type=\"text/javascript\" src=\"Lib/Polyfill/Helpers.min.js\"></script>\n");
                  out.write("    <script type=\"text/javascript\" src=\"Lib/Underscore_1.9.1/underscore-min.js\"></script>\n");
                  out.write("    <script type=\"text/javascript\" src=\"UI2/util.js?v=6.2.316\"></script>\n");
                  out.write("    <script type=\"text/javascript\" src=\"Lang/lang.js?v=");
                  out.print( eacVersion );
                  out.write("\"></script>\n");
                  out.write("    <script type=\"text/javascript\" src=\"Core/Core.js?v=");
                  out.print( eacVersion );
                  out.write("\"></script>\n");
                  // The server values printed below are placed inside a JavaScript object literal
                  // in this script.
                  out.write("    <script type=\"text/javascript\">\n");
                  out.write("        // Store original parameters\n");
                  out.write("        // Use BACKEND_URL from env.json (loaded by Core.js) - can be relative or full URL\n");
                  out.write("        let BbUrl;\n");
                  out.write("        if (window.EAC_ENV_CONFIG && window.EAC_ENV_CONFIG.BACKEND_URL) {\n");
                  out.write("            const backendUrl = window.EAC_ENV_CONFIG.BACKEND_URL;\n");
                  out.write("            if (backendUrl.startsWith('http://') || backendUrl.startsWith('https://')) {\n");
                  out.write("                // Full URL - use as-is\n");
                  out.write("                BbUrl = backendUrl;\n");
                  out.write("            } else {\n");
                  out.write("                // Relative URL - construct full URL\n");
                  out.write("                const pathParts = window.location.pathname.split('/');\n");
                  // Takes the context path from the first two path segments:
                  // "/webapps/plug/page.jsp" gives "/webapps/plug", and a one-segment "/page"
                  // gives "/page".
                  out.write("                const contextPath = '/' + pathParts[1] + (pathParts[2] ? '/' + pathParts[2] : '');\n");
                  out.write("                BbUrl = window.location.protocol + '//' + window.location.host + contextPath + (backendUrl.startsWith('/') ? backendUrl : '/' + backendUrl);\n");
                  out.write("            }\n");
                  out.write("        } else {\n");
                  out.write("            // Fallback to old behavior if env.json not loaded\n");
                  out.write("            const pathParts = window.location.pathname.split('/');\n");
                  out.write("            const contextPath = '/' + pathParts[1] + (pathParts[2] ? '/' + pathParts[2] : '');\n");
                  // Defaults to b2-api.jsp under that context path, the same endpoint whose full
                  // URL generateUserToken hashes on the server.
                  out.write("            BbUrl = window.location.protocol + '//' + window.location.host + contextPath + '/b2-api.jsp';\n");
                  out.write("        }\n");
                  // BbLang receives langTemp, which is either "es_ES" or "en_US".
                  out.write("        const key = 'EAC', BbLang = '");
                  out.print( langTemp );
                  out.write("', ua = navigator.userAgent;\n");
                  out.write("        // Create query object with all data from JSP\n");
                  out.write("        // In JSP mode, BbUrl serves as the endpoint identifier for storage\n");
                  out.write("        const query = {\n");
                  out.write("            key: key,\n");
                  out.write("            BbUrl: BbUrl,\n");
                  out.write("            endpoint: BbUrl, // Use BbUrl as endpoint for storage keying (JSP mode)\n");
                  out.write("            lang: BbLang,\n");
                  out.write("            active: ");
                  // Printed as a bare true or false literal, not as a string.
                  out.print(active);
                  out.write(",\n");
                  out.write("            dbtype: '");
                  out.print(dbtype);
                  out.write("',\n");
                  out.write("            sessionHash: '");
                  out.print(sessionHash);
                  out.write("',\n");
                  out.write("            uid: '");
                  // uid is the value taken from between the underscores of the external id, the
                  // same value hashed into token.
                  out.print(uid);
                  out.write("', // CRITICAL: Actual Blackboard user ID from session\n");
                  out.write("            username: '");
                  // JSONObject.escape handles backslashes, double quotes and control characters
                  // but leaves single quotes. The added replace escapes those for the
                  // single-quoted literal.
                  out.print(JSONObject.escape(username).replace("'", "\\'"));
                  out.write("',\n");
                  out.write("            url: '");
                  out.print(url);
                  out.write("',\n");
                  out.write("            referrer: '");
                  // Carries escapeXml11 output, so quotes and markup characters arrive as
                  // entities.
                  out.print(myReferrer);
                  out.write("',\n");
                  out.write("            token: '");
                  // The token is 64 lowercase hex characters and needs no escaping.
                  out.print(token);
                  out.write("',\n");
                  out.write("            perms: ");
                  // JSONObject prints as JSON text, which works here as an object literal.
                  out.print(permissions);
                  out.write(",\n");
                  out.write("            host: '");
                  out.print(JSONObject.escape(host).replace("'", "\\'"));
                  out.write("',\n");
                  out.write("            gridrow1label: '");
                  out.print(row1label);
                  out.write("',\n");
                  out.write("            gridcolumn1label: '");
                  out.print(col1label);
                  out.write("',\n");
                  out.write("            gridrow2label: '");
                  out.print(row2label);
                  out.write("',\n");
                  out.write("            gridcolumn2label: '");
                  out.print(col2label);
                  out.write("',\n");
                  out.write("            gridrow3label: '");
                  out.print(row3label);
                  out.write("',\n");
                  out.write("            gridcolumn3label: '");
                  out.print(col3label);
                  out.write("',\n");
                  out.write("            isLegacy: true // Mark as JSP/legacy mode\n");
                  out.write("        };\n");
                  // window.name and the storedObject entry both use the key 'EAC'.
                  out.write("        window.name = key;\n");
                  out.write("        window.backed = false;\n");
                  out.write("        // Language and settings\n");
                  out.write("        var parent = window.opener, ui = 'UI2';\n");
                  out.write("        // storedObject is provided by UI2/util.js\n");
                  out.write("        // Store in legacy format for backward compatibility (initQuerySync uses this)\n");
                  // The query is saved under key before go or openTab can run, so the opened page
                  // finds it.
                  out.write("        storedObject.set(key, query, true);\n");
                  out.write("\n");
                  // Saved settings are looked up by uid, and a saved language string wins over
                  // query.lang. The final value becomes 'es' when it starts with "es" and 'en'
                  // otherwise.
                  out.write("        var savedSettings = storedObject.get(query.uid), settings = Util.normalizeSettings(savedSettings), lang = 'en', loading = true;\n");
                  out.write("        if (savedSettings && typeof savedSettings.language === 'string') lang = settings.language;\n");
                  out.write("        else if (query) lang = query.lang;\n");
                  out.write("        lang = typeof lang === 'string' && lang.startsWith('es') ? 'es' : 'en';\n");
                  out.write("        setLanguage(lang);\n");
                  out.write("\n");
                  // go() does nothing while loading is true. This same script sets loading to
                  // false further down, so only clicks after the script has run open the tab.
                  out.write("        function go() {\n");
                  out.write("            if (loading) return;\n");
                  out.write("            // Use Util.openTab which handles the new distributed storage approach\n");
                  out.write("            // It will properly categorize and store: env config, tokens, and URL params\n");
                  out.write("            Util.openTab(ui+'/EacHome.html', query);\n");
                  out.write("        }\n");
                  out.write("\n");
                  // The loading text is set and its panel hidden straight away, before the licence
                  // branch runs.
                  out.write("        document.getElementById('loading_text').innerText = Lang('grid.loadingOoo');\n");
                  out.write("        document.getElementById('loading').style.display = 'none';\n");
                  out.write("        loading = false;\n");
                  out.write("\n");
                  // An inactive licence shows the error panel. An active one opens the tab at once
                  // and shows the success link for opening it again.
                  out.write("        if (!query.active) {\n");
                  out.write("            document.getElementById('expired').innerText = Lang('msg.expired');\n");
                  out.write("            document.getElementById('contact').innerText = Lang('msg.contact');\n");
                  out.write("            document.getElementById('error').style.display = '';\n");
                  out.write("        } else {\n");
                  out.write("            Util.openTab(ui+'/EacHome.html', query);\n");
                  out.write("            document.getElementById('link_label').innerText = Lang('link_label');\n");
                  out.write("            document.getElementById('link_text').innerText = Lang('link_new');\n");
                  out.write("            document.getElementById('success').style.display = '';\n");
                  out.write("        }\n");
                  out.write("    </script>\n");
                  // Repeats the body only when the tag returns EVAL_BODY_AGAIN.
                  int evalDoAfterBody = _jspx_th_bbNG_005fjsBlock_005f0.doAfterBody();
                  if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
                if (_jspx_eval_bbNG_005fjsBlock_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = _jspx_page_context.popBody();
                }
              }
              // SKIP_PAGE ends the request at once; the finally blocks still release the tag and
              // the page context.
              if (_jspx_th_bbNG_005fjsBlock_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
              // The handler goes back to the pool only here, after a complete start, body and end
              // cycle.
              _005fjspx_005ftagPool_005fbbNG_005fjsBlock.reuse(_jspx_th_bbNG_005fjsBlock_005f0);
              _jspx_th_bbNG_005fjsBlock_005f0_reused = true;
            } finally {
              // Always runs; the reused flag tells releaseTag whether the pool already holds the
              // handler.
              JspRuntimeLibrary.releaseTag(_jspx_th_bbNG_005fjsBlock_005f0, _jsp_getInstanceManager(), _jspx_th_bbNG_005fjsBlock_005f0_reused);
            }
            out.write("\n");
            int evalDoAfterBody = _jspx_th_bbNG_005fgenericPage_005f0.doAfterBody();
            // bbContext is re-read after each outer body pass, before deciding whether to repeat.
            bbContext = (Context) _jspx_page_context.findAttribute("bbContext");
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
          if (_jspx_eval_bbNG_005fgenericPage_005f0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = _jspx_page_context.popBody();
          }
        }
        // Same early exit as the inner tag when doEndTag returns SKIP_PAGE.
        if (_jspx_th_bbNG_005fgenericPage_005f0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        _005fjspx_005ftagPool_005fbbNG_005fgenericPage_0026_005fauthentication.reuse(_jspx_th_bbNG_005fgenericPage_005f0);
        _jspx_th_bbNG_005fgenericPage_005f0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_bbNG_005fgenericPage_005f0, _jsp_getInstanceManager(), _jspx_th_bbNG_005fgenericPage_005f0_reused);
      }
      out.write('\n');
      out.write('\n');

// Releases the Blackboard context obtained through ctxMgr once all tag output is complete.
if (ctxMgr != null) {
  ctxMgr.releaseContext();
}

      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException is a normal early stop and gets no error handling. For anything else,
      // out is reset to the top-level writer, since a tag body buffer may still be pushed.
      // Buffered output is flushed if the response is already committed and otherwise discarded,
      // so the error page does not follow half a page. The exception then goes to error.jsp, or is
      // wrapped in ServletException when no page context exists.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit from the try block, including the early SKIP_PAGE returns.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }


}
